/*
 * Checks both Firebase services by creating them with Robolectric and calling them directly. A
 * received message must post a notification whose tap opens the link from the message's "body"
 * data as ACTION_VIEW. A message without that data still shows, with no address. A token refresh
 * must log "Refreshed token". Notifications, pending intents and logs are read from Robolectric's
 * shadows.
 */
package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

public class PushTest extends ScreenTest {

    static final String LINK = "http://app.example/offers/7";

    @Test
    public void messagePostsANotificationOpeningItsLink() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The link travels in the data map under "body", apart from the title and text shown.
        service.onMessageReceived(new RemoteMessage("New offer", "Tiles at half price",
                Collections.singletonMap("body", LINK)));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Exactly one notification is posted per message.
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("New offer", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tiles at half price", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        // The tap must start an activity rather than a broadcast or service.
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals(Uri.parse(LINK), opens.getData());

        // A message without a link still shows, and opens no address.
        service.onMessageReceived(new RemoteMessage("Notice", "Office closed", null));
        // Index 0 holds the second message, as its text assertion confirms.
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Office closed", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap still has an intent, but with no data URI.
        assertEquals(null, shadowOf(notice.contentIntent).getSavedIntent().getData());
    }

    @Test
    public void tokenRefreshAsksForTheToken() {
        // Logs are cleared first so an entry from an earlier test can't satisfy the check.
        ShadowLog.clear();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Any entry with exactly this message counts, whatever its tag or level.
            logged |= item.msg.equals("Refreshed token");
        }
        assertTrue(logged);
    }
}
