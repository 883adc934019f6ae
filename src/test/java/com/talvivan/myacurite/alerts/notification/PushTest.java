/*
 * Drives the push services directly as Robolectric services. The first test hands a token to the
 * listener and to the registration work, then waits until the Firebase messaging preferences queue
 * a subscription to the global topic. The second test signs in against the stub server, delivers a
 * data message and checks the notification it posts. It then launches that notification's tap
 * intent and expects the alert list in the main activity.
 */
package com.talvivan.myacurite.alerts.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import app.alert.ui.AlertListFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.TestApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** Push registration (token and topic), and a push alert shown as a notification whose tap opens the alerts. */
@RunWith(AppTestRunner.class)
public class PushTest {
    @Test
    public void newTokenIsStoredAndTheTopicSubscribed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The registration work reads the token from this extra.
        Intent delivered = new Intent().putExtra(context.getString(R.string.AlertNotificationDeviceToken), "token-1");
        Robolectric.buildService(AlertGCMListenerService.class).create().get().onNewToken("token-1");
        // onHandleWork is called directly on the test thread, not through a job scheduler.
        Robolectric.buildService(GCMRegistrationService.class).create().get().onHandleWork(delivered);
        // The subscription entry is written by background work, so waitFor settles repeatedly for
        // up to 30 seconds until it appears.
        TestApp.waitFor(() -> context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "").contains("S!global"));
        assertEquals("token-1", context.getSharedPreferences(context.getString(R.string.PreferenceKeyValue), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.RegistrationToken), null));
        // firebase-messaging queues the subscription here until it reaches its server
        assertTrue(context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "").contains("S!global"));
    }

    @Test
    public void pushAlertTapOpensTheAlerts() throws Exception {
        StubServer server = TestApp.startServer();
        TestApp.signIn("station@example.com", "Weather123");
        Context context = RuntimeEnvironment.getApplication();
        AlertGCMListenerService service = Robolectric.buildService(AlertGCMListenerService.class).create().get();
        // The alert text travels under the data key default and must become the notification's
        // content text.
        service.onMessageReceived(new RemoteMessage.Builder("station@gcm").addData("default", "Backyard: frost").build());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted with id 0 and no tag.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        assertEquals("Backyard: frost", shadowOf(notification).getContentText().toString());

        // getSavedIntent gives the intent inside the PendingIntent, which launch then starts as a
        // tap would.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MyAcuRiteActivity activity = (MyAcuRiteActivity) TestApp.launch(tap);
        TestApp.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AlertListFragment);
        // stop waits for open REST calls and background loopers before the server goes down.
        TestApp.stop(server);
    }
}
