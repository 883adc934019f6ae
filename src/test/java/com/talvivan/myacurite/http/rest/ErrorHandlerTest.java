/*
 * Checks how ErrorHandler.parseErrorMessage turns a failed Retrofit response into a message. A
 * JSON array body gives its first string, and other bodies come back as their text. A 503, an
 * empty array, a non-JSON 404 and a null context give the app's fixed texts or an empty string.
 */
package com.talvivan.myacurite.http.rest;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.R;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;

import retrofit2.Response;

@RunWith(AppTestRunner.class)
public class ErrorHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Response.error builds a failed response whose request URL is Retrofit's default localhost
     * URL, which the 404 case expects at the end of its message.
     */
    private static Response<?> error(int code, String body) {
        return Response.error(code, ResponseBody.create(body, MediaType.get("application/json")));
    }

    @Test
    public void messageComesFromTheErrorBody() {
        // Only the first array element is used; the second, x, is ignored.
        assertEquals("E-mail already taken", ErrorHandler.parseErrorMessage(context, error(422, "[\"E-mail already taken\",\"x\"]")));
        assertEquals("Invalid token", ErrorHandler.parseErrorMessage(context, error(401, "Invalid token")));
        // A JSON object is not unpacked: its text comes back unchanged.
        assertEquals("{\"error\":\"bad\"}", ErrorHandler.parseErrorMessage(context, error(400, "{\"error\":\"bad\"}")));
    }

    @Test
    public void serverErrorsAndUnreadableBodiesGetTheAppsTexts() {
        assertEquals(context.getString(R.string.service_unavailable),
                ErrorHandler.parseErrorMessage(context, error(503, "[\"down\"]")));
        assertEquals(context.getString(R.string.http_error_default),
                ErrorHandler.parseErrorMessage(context, error(400, "[]")));
        // 404 with a body that is not JSON: the not-found text and the request's URL
        assertEquals(context.getString(R.string.http_error_not_found) + "http://localhost/",
                ErrorHandler.parseErrorMessage(context, error(404, "")));
        // With a null context no string resource can be read, and a 500 then gives an empty
        // message.
        assertEquals("", ErrorHandler.parseErrorMessage(null, error(500, "")));
    }
}
