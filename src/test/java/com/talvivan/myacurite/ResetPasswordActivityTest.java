/*
 * Drives the password reset screen end to end against the stub server. A forgot-password call
 * makes the server record a reset token, and a view intent for the reset link is resolved through
 * the package manager to the reset activity. submit then types a password, clicks submit and
 * settles. Success must change the stored password, save an account and start the main activity. A
 * link without a token must show the error text and leave the password alone.
 */
package com.talvivan.myacurite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talvivan.myacurite.http.rest.RetrofitFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A new password from the reset link of the e-mail. */
@RunWith(AppTestRunner.class)
public class ResetPasswordActivityTest {
    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private ResetPasswordActivity submit(Intent intent, String password) throws Exception {
        ResetPasswordActivity activity = (ResetPasswordActivity) TestApp.launch(intent);
        ((EditText) activity.findViewById(R.id.new_password_edit_text)).setText(password);
        // Idling after setText lets text listeners run before the click reads the field.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.password_submit_button).performClick();
        TestApp.settle();
        return activity;
    }

    @Test
    public void theLinkOpensTheResetScreenAndTheNewPasswordSignsIn() throws Exception {
        RetrofitFactory.getUserApi(context).sendForgotPassword(RequestBody.create(MediaType.get("application/json"),
                "{\"email\":\"station@example.com\"}")).execute();
        // The token is read directly from the server's user record.
        String token = server.store().user("station@example.com").get("reset_password_token").getAsString();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://weather-station.example/reset/" + token));
        // Resolving proves the manifest sends this https link to the reset activity. setClassName
        // then makes the intent explicit, because TestApp.launch reads the intent's component.
        ResolveInfo target = context.getPackageManager().resolveActivity(link, 0);
        assertEquals(ResetPasswordActivity.class.getName(), target.activityInfo.name);
        link.setClassName(context, target.activityInfo.name);

        ResetPasswordActivity activity = submit(link, "Stormy2025");

        assertEquals("Stormy2025", server.store().user("station@example.com").get("password").getAsString());
        assertFalse(context.getSharedPreferences(context.getString(R.string.preferences_app), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.preferences_account), "").isEmpty());
        assertEquals(MyAcuRiteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLinkWithoutATokenIsRefused() throws Exception {
        // An explicit intent with no data carries no token.
        ResetPasswordActivity activity = submit(new Intent(context, ResetPasswordActivity.class), "Stormy2025");

        TextView error = activity.findViewById(R.id.password_error_text);
        assertTrue(error.isShown());
        assertEquals(context.getString(R.string.signin_reset_link_without_token), error.getText().toString());
        // The seeded password is unchanged and no activity is started.
        assertEquals("Weather123", server.store().user("station@example.com").get("password").getAsString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
