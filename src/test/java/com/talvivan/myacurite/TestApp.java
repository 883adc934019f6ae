package com.talvivan.myacurite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.talvivan.myacurite.http.LoginResponse;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.Login;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    /**
     * Runs the main looper until the server's answers have been handled: two seconds, and on a
     * loaded machine on until the REST client has no call open (at most 30 seconds more).
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long end = System.currentTimeMillis() + 30000;
        while (callsOpen() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether the app's REST client has a call running or queued. */
    private static boolean callsOpen() {
        try {
            java.lang.reflect.Field field = RetrofitFactory.class.getDeclaredField("retrofit");
            field.setAccessible(true);
            retrofit2.Retrofit retrofit = (retrofit2.Retrofit) field.get(null);
            okhttp3.Dispatcher calls = retrofit == null ? null : ((okhttp3.OkHttpClient) retrofit.callFactory()).dispatcher();
            return calls != null && calls.runningCallsCount() + calls.queuedCallsCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a pool thread of this name runs a task (an idle one waits in getTask). */
    private static boolean poolBusy(String name) {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getName().startsWith(name) && java.util.Arrays.stream(thread.getValue())
                    .noneMatch(frame -> frame.getMethodName().equals("getTask"))) {
                return true;
            }
        }
        return false;
    }

    /** Settles until {@code done} holds, for up to 30 seconds (a loaded machine answers late). */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        do {
            settle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /**
     * Ends a test: the app's REST calls answer, the Play services client's connection work
     * (GAC_Executor, whose errors its handler throws on the main looper) ends, their replies run,
     * and the background loopers (preference writes) finish, before the server stops; nothing of
     * this test runs in the next test's set-up.
     */
    public static void stop(StubServer server) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while ((callsOpen() || poolBusy("GAC_Executor")) && System.currentTimeMillis() < end);
        for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        server.stop();
    }

    /**
     * Starts an activity as Android does: one that finishes in onCreate (e.g. the main screen
     * opening onboarding) is not started or resumed, and the activity it started runs instead.
     */
    public static Activity launch(Intent intent) {
        while (true) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
            Activity activity = controller.get();
            if (!activity.isFinishing()) {
                controller.start().postCreate(null).resume().visible();
                shadowOf(Looper.getMainLooper()).idle();
                return activity;
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            intent = next;
        }
    }

    public static Activity launch(Class<? extends Activity> cls) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Taps the drawer's rows with these titles in turn, as the user does (a group row opens its children). */
    public static void tapDrawer(Activity activity, String... titles) {
        RecyclerView list = activity.findViewById(R.id.settings_recycler);
        for (String title : titles) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 5000);
            View row = null;
            for (int i = 0; i < list.getChildCount() && row == null; i++) {
                for (int id : new int[] {R.id.title, R.id.subtitle}) {
                    TextView t = list.getChildAt(i).findViewById(id);
                    if (t != null && title.contentEquals(t.getText())) {
                        row = list.getChildAt(i);
                    }
                }
            }
            if (row == null) {
                throw new AssertionError("no drawer row " + title);
            }
            row.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
