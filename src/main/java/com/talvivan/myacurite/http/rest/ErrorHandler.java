package com.talvivan.myacurite.http.rest;

import android.content.Context;
import android.util.Log;

import com.talvivan.myacurite.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Response;

public class ErrorHandler
{
    /**
     * Trim down the error to a friendly, readable form.
     *
     * @return error message, or empty string if it can't be resolved without a context
     */
    public static String parseErrorMessage(Context context, Response<?> response)
    {
        // Any 5xx status gets the service-unavailable text without reading the body.
        if (response.code() >= 500 && response.code() < 600)
        {
            return (context != null ? context.getString(R.string.service_unavailable) : "");
        }

        String message = "";

        try
        {
            // Check whether the error body is JSON; JSONTokener throws a JSONException otherwise.

            if (response.errorBody() != null)
            {
                String errorJson = response.errorBody().string();

                // nextValue tells an object, an array and a plain value apart.
                Object json = new JSONTokener(errorJson).nextValue();

                if (json instanceof JSONObject)
                {
                    // An object is returned whole as JSON text.
                    return (new JSONObject(errorJson)).toString();
                }
                else if (json instanceof JSONArray)
                {
                    // Only the first array element is returned. An empty array throws and falls to
                    // the catch.
                    return (new JSONArray(errorJson)).getString(0);
                }
                else
                {
                    return errorJson; // response as raw plain text
                }
            }
            else
            {
                // With no error body, the default message is used, or an empty string without a
                // context.
                message = (context != null ? context.getString(R.string.http_error_default) : "");
            }
        }
        catch (JSONException | IOException e)
        {
            // On 404, the request URL is appended even when there is no context.
            if (response.code() == 404)
            {
                if (context != null)
                {
                    message = context.getString(R.string.http_error_not_found);
                }

                message += response.raw().request().url().toString();
            }
            else
            {
                // Without a context, a parse failure returns an empty string and nothing is
                // logged.
                if (context != null)
                {
                    Log.e(context.getString(R.string.log_error), "Error parsing error response message: " + e.getMessage());
                    message = context.getString(R.string.http_error_default);
                }
            }
        }

        return message;
    }
}
