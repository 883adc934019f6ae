package com.talvivan.myacurite.http.chart;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.Response;

import java.io.IOException;

public class SummaryFileHttpLoader extends AsyncTaskLoader<Response>
{
    /**
     * The transport and JSON factory are static and shared by every loader instance.
     */
    private static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    private static final JsonFactory JSON_FACTORY = new GsonFactory();

    public static final int EXPECTED_STATUS_CODE = 200;

    private final String url;
    private final HttpRequestFactory requestFactory;

    private boolean refreshData = true;

    private SummaryFileResponse response;

    /**
     * @param context application's context
     * @param url     the URL to perform the request against
     */
    public SummaryFileHttpLoader(Context context, String url)
    {
        super(context);
        this.url = url;
        // Every request built by this factory gets a JSON parser attached.
        requestFactory = HTTP_TRANSPORT.createRequestFactory(request -> {
            // Set up the parser
            request.setParser(new JsonObjectParser(JSON_FACTORY));
        });
    }

    /**
     * Executes the request against the URL. Returns the parsed response.
     */
    private Response executeRequest() throws IOException
    {
        // Setup the request
        GenericUrl requestUrl = new GenericUrl(url);
        HttpRequest request = requestFactory.buildGetRequest(requestUrl);
        request.setThrowExceptionOnExecuteError(false);

        // Execute request and return parsed response
        return parseResponse(request.execute());
    }

    /**
     * The status is always recorded. Any status other than 200 sets an error message and leaves
     * summaryFile null.
     */
    private SummaryFileResponse parseResponse(HttpResponse response) throws IOException
    {
        SummaryFileResponse summaryFileResponse = new SummaryFileResponse();
        summaryFileResponse.setStatusCode(response.getStatusCode());

        if (response.getStatusCode() != EXPECTED_STATUS_CODE)
        {
            summaryFileResponse.setErrorMessage("Error retrieving summary file.");
            response.ignore();
        }
        else
        {
            summaryFileResponse.summaryFile = response.parseAsString();
        }

        return summaryFileResponse;
    }

    @Override
    protected void onStartLoading()
    {
        super.onStartLoading();

        // The first start skips redelivery. Later starts hand back the cached response if one
        // exists.
        if (refreshData)
        {
            refreshData = false;
        }
        else if (null != response)
        {
            deliverResult(response);
        }
    }

    /**
     * This is where the bulk of our work is done. This function is called in a background thread and
     * should generate a new set of data to be published by the loader.
     */
    @Override
    public Response loadInBackground()
    {
        try
        {
            // Cached so onStartLoading can redeliver it without a new request.
            response = (SummaryFileResponse) executeRequest();
        }
        catch (IOException e)
        {
            // An I/O failure becomes status 500 with the internal error text, so the result is
            // never null.
            response = new SummaryFileResponse();
            response.setStatusCode(500);
            response.setErrorMessage(getContext().getString(R.string.internal_error));
            Log.e(getContext().getString(R.string.log_error), e.getMessage());
        }
        return response;
    }

    /**
     * Holds the raw summary file body, set only on a 200 response.
     */
    public static class SummaryFileResponse extends Response
    {
        public String summaryFile;
    }
}
