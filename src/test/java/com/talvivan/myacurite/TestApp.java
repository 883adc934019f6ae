package com.talvivan.myacurite;

import android.content.Context;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** Shared by the tests: the stand-in server on a free port, and the app pointed at it. */
public final class TestApp {
    private TestApp() {
    }

    /** Starts the server (stubs/seed.json) and sets the app's base-URL preference to it. */
    public static StubServer startServer() {
        StubServer server = StubServer.start(0);
        pointAt(server.baseUrl() + "/");
        return server;
    }

    /** The app's base-URL setting, as a user or remote config would set it, and the REST client rebuilt. */
    public static void pointAt(String baseUrl) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.default_preference_key), Context.MODE_PRIVATE)
                .edit().putString(context.getString(R.string.base_url_key), baseUrl).commit();
        RetrofitFactory.updateRetrofitBaseUrl(context, baseUrl);
    }
}
