package com.talvivan.myacurite.http.chart;

import M1.a_2;
import M1.e_2;
import M1.f_2;
import M1.h_2;
import M1.j_2;

import O1.b_2;
import O1.d_2;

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
    private static final j_2 HTTP_TRANSPORT = new N1.e_2();
    private static final b_2 JSON_FACTORY = new P1.a_2();

    public static final int EXPECTED_STATUS_CODE = 200;

    private final String url;
    private final f_2 requestFactory;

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
        requestFactory = HTTP_TRANSPORT.c(request -> {
            // Set up the parser
            request.h(new d_2(JSON_FACTORY));
        });
    }

    /**
     * Executes the request against the URL. Returns the parsed response.
     */
    private Response executeRequest() throws IOException
    {
        // Setup the request
        a_2 requestUrl = new a_2(url);
        e_2 request = requestFactory.a(requestUrl);
        request.j(false);

        // Execute request and return parsed response
        return parseResponse(request.a());
    }

    /**
     * The status is always recorded. Any status other than 200 sets an error message and leaves
     * summaryFile null.
     */
    private SummaryFileResponse parseResponse(h_2 response) throws IOException
    {
        SummaryFileResponse summaryFileResponse = new SummaryFileResponse();
        summaryFileResponse.setStatusCode(response.e());

        if (response.e() != EXPECTED_STATUS_CODE)
        {
            summaryFileResponse.setErrorMessage("Error retrieving summary file.");
        }
        else
        {
            summaryFileResponse.summaryFile = response.i();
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
