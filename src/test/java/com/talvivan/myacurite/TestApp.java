package com.talvivan.myacurite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.talvivan.myacurite.http.LoginResponse;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.Login;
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

    /** Signs in through the app's UserAPI and stores the session as the sign-in screen does. */
    public static void signIn(String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoginResponse r = RetrofitFactory.getUserApi(context).login(new Login(email, password)).execute().body();
        context.getSharedPreferences(context.getString(R.string.preferences_app), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.preferences_user_token), r.token)
                .putLong(context.getString(R.string.preferences_account_id), r.user.accountUsers.get(0).accountId)
                .putLong(context.getString(R.string.key_account_user_id), r.user.accountUsers.get(0).id)
                .putLong(context.getString(R.string.key_user_id), r.user.id)
                .commit();
    }

    /** Runs the main looper until the server's answers have been handled. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
