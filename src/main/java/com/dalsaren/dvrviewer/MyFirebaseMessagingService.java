/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a local notification.
 * onMessageReceived takes the sender and the contents value from a data payload, and a
 * notification payload overrides both with a fixed title and its body. The pair goes to
 * sendNotification2, which posts it on one channel under one fixed ID. Token refreshes only
 * trigger an instance ID lookup that is logged.
 */
package com.dalsaren.dvrviewer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyMS";

    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    private static final String NOTIFICATION_CHANNEL_ID = "proeye2_channel";
    private static final int NOTIFICATION_ID = 1;

    private void sendNotification2(String title, String text){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (API 26). Registering the same ID on each push
        // updates the existing channel rather than adding one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            channel.setDescription("Channel description");
            channel.enableLights(true);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
        Log.d(TAG, "title"+title+ " content"+text);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setVibrate(new long[] {0, 100, 100, 100, 100, 100})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(title)
                .setContentText(text);

        // Each call uses the same ID, so a new push replaces the notification still shown.
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

    }

    /**
     * Shows a simple notification with fixed title and text.
     */
    private void sendNotification(String messageBody) {
        // Posts under ID 0, separate from NOTIFICATION_ID, so it does not replace notifications
        // from sendNotification2.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle("My APP")
                .setContentText("aaa");

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived()");


        String from=null;
        String contents=null;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            from=remoteMessage.getFrom();
            contents = remoteMessage.getData().get("contents");
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // A notification payload, checked second, overrides both values. With neither payload
            // present, both stay null and a notification is still posted.
            from="DVR event";
            contents = remoteMessage.getNotification().getBody();
        }

        sendNotification2(from, contents);
    }

    private void sendToActivity(Context context, String from, String contents) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("contents", contents);
        // add flags
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // NEW_TASK is required to start an activity from a service context. SINGLE_TOP reuses a
        // MainActivity already on top and delivers the extras through onNewIntent.
        context.startActivity(intent);
    }
    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onNewToken(String token) {
        // Looks up the instance ID asynchronously. Only success has a listener, and it logs a
        // fixed message.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        Log.d(TAG, "onTokenRefresh().");
                        // Get new Instance ID token
                        String mToken = instanceIdResult.getToken();

                        // Log
                        Log.d(TAG, "Refreshed Token received");
                    }
                });
    }
}
