/*
 * Runs device-token registration as queued background work. When the incoming intent carries a
 * token extra, the token is stored in shared preferences and the app subscribes to the listed
 * topics at once. Otherwise the current token is requested from Firebase, and the same
 * store-and-subscribe steps run in the completion listener. In both cases a local "registration
 * complete" broadcast follows.
 */
package com.talvivan.myacurite.alerts.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.JobIntentService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talvivan.myacurite.R;

public class GCMRegistrationService extends JobIntentService {
    /**
     * Every topic listed here is subscribed each time a token is handled.
     */
    private static final String[] TOPICS = {"global"};

    public static void enqueueWork(Context context, Intent work) {
        // JobIntentService requires the same job id for all work sent to one service class.
        JobIntentService.enqueueWork(context, GCMRegistrationService.class, 3892, work);
    }

    private void onTokenComplete(Task<String> task) {
        // A failed fetch is only logged; the stored token and the topic subscriptions stay as they
        // were.
        if (!task.isSuccessful()) {
            Log.w(getString(R.string.LogTag), "Fetching FCM registration token failed", task.getException());
            return;
        }

        // Get new FCM registration token
        String token = task.getResult();

        Log.i(getString(R.string.LogTag), "GCM Registration Token received");
        storeToken(token);
        subscribeToTopics();
    }

    private void storeToken(String token) {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.PreferenceKeyValue), Context.MODE_PRIVATE);
        String currentToken = preferences.getString(getString(R.string.RegistrationToken), "");
        // Writes only when the new token differs from the stored one, ignoring case, to avoid
        // needless preference writes.
        if (!currentToken.equalsIgnoreCase(token)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getString(R.string.RegistrationToken), token);
            editor.apply();
        }
    }

    private void subscribeToTopics() {
        for (String topic : TOPICS) {
            // subscribeToTopic returns a Task that is not awaited here, so a subscription failure
            // is not reported back.
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    @Override
    protected void onHandleWork(Intent work) {
        if (work.hasExtra(getString(R.string.AlertNotificationDeviceToken))) {
            storeToken(work.getStringExtra(getString(R.string.AlertNotificationDeviceToken)));
            subscribeToTopics();
        } else {
            try {
                // The listener runs later, so onHandleWork returns before the token is stored.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task -> onTokenComplete(task));
            } catch (Exception ex) {
                Log.e(getString(R.string.LogTag), "Failed to complete token refresh", ex);
            }
        }

        // Sent in both branches. In the fetch branch it goes out before the token has arrived, so
        // receivers can't assume it is already stored.
        Intent registrationComplete = new Intent(getString(R.string.RegistrationComplete));
        LocalBroadcastManager.getInstance(GCMRegistrationService.this).sendBroadcast(registrationComplete);
    }
}
