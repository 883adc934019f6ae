/*
 * Checks that the REST client factory builds its user and account APIs against whichever base URL
 * was in force at the last rebuild. Two local mock servers listen on ports the system picks. Each
 * test writes one server's URL into the base URL preference, rebuilds the client through
 * updateRetrofitBaseUrl, sends a call and then counts which server received it. Queued mock
 * responses supply the reply bodies, and the recorded requests expose the path and headers the
 * APIs produced.
 */
package com.talvivan.myacurite.http.rest;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.User;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetAddress;

import retrofit2.Response;

@RunWith(AppTestRunner.class)
public class RetrofitFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer first = new MockWebServer();
    private final MockWebServer second = new MockWebServer();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, so the two servers never collide;
        // server.url("/") later reports the actual address.
        first.start(InetAddress.getByName("127.0.0.1"), 0);
        second.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws Exception {
        // Each test rebuilds the client before using it, so no test depends on which server an
        // earlier test left configured.
        first.shutdown();
        second.shutdown();
    }

    /**
     * The URL from url("/") ends in a slash, as Retrofit requires of a base URL; commit writes
     * synchronously.
     */
    private void setBaseUrlPreference(MockWebServer server) {
        context.getSharedPreferences(context.getString(R.string.default_preference_key), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.base_url_key), server.url("/").toString()).commit();
    }

    @Test
    public void requestsGoToTheServerOfTheBaseUrlPreferenceAfterAnUpdate() throws Exception {
        first.enqueue(new MockResponse().setBody("{\"id\":7,\"email\":\"a@b.example\"}"));
        second.enqueue(new MockResponse().setBody("{\"id\":8}"));

        setBaseUrlPreference(first);
        // Passing null leaves the choice to the preference, so this rebuild must pick the first
        // server.
        RetrofitFactory.updateRetrofitBaseUrl(context, null);
        Response<User> response = RetrofitFactory.getUserApi(context).getUser("token-1", 7).execute();
        assertEquals(7, response.body().id);
        RecordedRequest request = first.takeRequest();
        assertEquals("/users/7", request.getPath());
        assertEquals("token-1", request.getHeader("X-ONE-VUE-TOKEN"));

        // the client is kept until it is rebuilt; then the new preference counts
        setBaseUrlPreference(second);
        RetrofitFactory.updateRetrofitBaseUrl(context, null);
        assertEquals(8, RetrofitFactory.getUserApi(context).getUser("token-2", 8).execute().body().id);
        // One request on each server proves the second call did not reach the old server.
        assertEquals(1, first.getRequestCount());
        assertEquals(1, second.getRequestCount());
    }

    @Test
    public void anExplicitBaseUrlWinsOverThePreference() throws Exception {
        second.enqueue(new MockResponse().setResponseCode(204));
        setBaseUrlPreference(first);
        // The URL passed here is used even though the preference still names the first server.
        RetrofitFactory.updateRetrofitBaseUrl(context, second.url("/").toString());
        assertEquals(204, RetrofitFactory.getAccountApi(context).deleteAccount("t", 3, 9).execute().code());
        // Account 3 becomes a path segment and user 9 becomes the deactivate_id query parameter.
        assertEquals("/accounts/3/account_users/deactivate?deactivate_id=9", second.takeRequest().getPath());
        assertEquals(0, first.getRequestCount());
    }
}
