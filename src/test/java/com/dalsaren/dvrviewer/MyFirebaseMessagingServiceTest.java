/*
 * Feeds RemoteMessage objects built from Bundles straight into
 * MyFirebaseMessagingService.onMessageReceived. It checks the notification posted under id 1 on
 * the proeye2_channel channel with the app's notification icon. A data message's from and contents
 * become the title and text. A message flagged as a notification message shows its body as the
 * text under the title DVR event.
 */
package com.dalsaren.dvrviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    MyFirebaseMessagingService service;

    @Before
    public void createService() {
        // The host starts the manifest's FirebaseInitProvider before any service; Robolectric
        // leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class,
                "com.dalsaren.dvrviewer.firebaseinitprovider");
        // The service is built after the provider so that Firebase is set up before the service
        // exists.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    Notification receive(Bundle data) {
        // The notification is read right after the call, so the service must post it before
        // returning.
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager =
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(1);
        assertEquals("proeye2_channel", n.getChannelId());
        assertEquals(R.drawable.ic_stat_ic_notification, n.getSmallIcon().getResId());
        return n;
    }

    @Test
    public void dataMessagePostsItsContents() {
        Bundle data = new Bundle();
        data.putString("from", "dvr-sender");
        data.putString("contents", "Motion on camera 2");
        Notification n = receive(data);
        assertEquals("dvr-sender", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motion on camera 2", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void notificationMessagePostsDvrEvent() {
        Bundle data = new Bundle();
        // The gcm.n.e key set to 1 marks a notification message, and gcm.n.body holds its body.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.body", "Alarm input 1");
        Notification n = receive(data);
        assertEquals("DVR event", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Alarm input 1", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void newTokenRunsWithoutError() {
        service.onNewToken("new-token");
        // Idling runs anything the token handler posted; the test passes as long as nothing
        // throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
