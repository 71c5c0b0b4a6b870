/*
 * Receives Firebase Cloud Messaging pushes and turns them into in-app signals or system
 * notifications. onMessageReceived checks the notification payload and the data payload
 * separately, so a message carrying both goes through both paths. A notification payload is acted
 * on only while the app is in the foreground: its body is broadcast locally as "pushNotification"
 * and a sound plays. A data payload is converted to JSON, and handleDataMessage posts a
 * high-priority notification from its title and body, creating the notification channel first on
 * Android 8.0 and later.
 */
package com.melrarix.concorderp.FirebaseNotificationsServices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.NotificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FirebaseMessaging extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessaging";
    private NotificationUtils notificationUtils;
    /**
     * Fetched lazily on the first data message, then reused for the life of this service instance.
     */
    NotificationManager notificationManager;



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification().getBody());

        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // getData is a map of string keys to string values, so every field in the
                // resulting JSON is a string.
                JSONObject json = new JSONObject(remoteMessage.getData());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void handleNotification(String message) {
        // While the app is in the background, FCM shows notification payloads in the system tray
        // itself, so nothing more is done here in that case.
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            // A local broadcast stays inside this process, so only receivers registered with
            // LocalBroadcastManager for "pushNotification" get the message.
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }

    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());
        try {
            // A missing title or body leaves the empty string, so a notification still posts with
            // blank text.
            String title = "";
            if (json.has("title")) {
                title = json.getString("title");
            }


            String body = "";
            if (json.has("body")){
                body = json.getString("body");
            }


            String activityName;
            if (json.has("activity_name")) {
                activityName = json.getString("activity_name");
            }

            // Big-text style lets a long body expand past the single line that setContentText
            // shows when collapsed.
            NotificationCompat.BigTextStyle bigtext = new NotificationCompat.BigTextStyle();
            bigtext.bigText(body);

            if (notificationManager ==null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            Notification notification;

            NotificationCompat.Builder notificationBuilder;
            // Check if the API level supports notification channels
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8.0 and later, a notification posted to a channel that does not exist
                // is not shown, so the channel is created before notify. Once it exists, this
                // block is skipped and its light and vibration settings are not applied again.
                String channelId = "default_channel_id";
                notificationBuilder = new NotificationCompat.Builder(this, channelId);

                // Create notification channel if it does not exist
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    NotificationChannel channel = new NotificationChannel(channelId, "Default Channel", NotificationManager.IMPORTANCE_HIGH);
                    channel.setLightColor(Color.GREEN);
                    channel.enableVibration(true);
                    notificationManager.createNotificationChannel(channel);
                }
            } else {
                // Below Android 8.0 there are no channels, so the builder takes no channel id and
                // setPriority alone sets how intrusive the notification is.
                notificationBuilder = new NotificationCompat.Builder(this);
            }

            notification = notificationBuilder
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconsmall)
                    .setStyle(bigtext)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // The id comes from the millisecond clock cast to int, so each push gets a fresh id
            // and does not replace the previous notification unless two arrive in the same
            // millisecond.
            notificationManager.notify((int) System.currentTimeMillis(), notification);

        } catch (JSONException e) {
            Timber.e("Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Timber.e("Exception: " + e.getMessage());
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String activityName, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK is required to start an activity from a non-activity context, and with
        // CLEAR_TASK any existing task for that activity is cleared first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, activityName, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String activityName, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, activityName, intent, imageUrl);
    }

}
