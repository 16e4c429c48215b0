/*
 * Checks that a push broadcast reaches GcmIntentService through the app's receiver and what the
 * service then does. Each test calls push, which broadcasts, idles the main looper, checks that a
 * held wake lock comes with the started service, runs it through SimServiceHost, and checks that
 * the lock is released. The result is notification 1. The send_error and deleted_messages types
 * post a text holding the header; a null type posts nothing and only logs the header.
 */
package com.solraria.ContiSIMService.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.solraria.ContiSIMService.SimServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/** Push messages: the host delivers each to the receiver, which hands it on to GcmIntentService. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a push as the host does, runs the service it starts; returns notification 1 or null. */
    private Notification push(String messageType, String header) {
        // The category and target package are the app's own package, so only this app's receiver
        // gets the broadcast.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("message_type", messageType).putExtra("header", header);
        app.sendBroadcast(push);
        // Broadcasts are delivered on the main looper, so the receiver runs only once it is idled;
        // until then no started service would be recorded.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The latest wake lock must be held while the service is pending and released once it has
        // run.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        SimServiceHost.run(GcmIntentService.class, started);
        assertFalse(wakeLock.isHeld());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This is null when nothing was posted under id 1, which the plain-message test relies on.
        return shadowOf(manager).getNotification(1);
    }

    private static String text(Notification notification) {
        // The notification must not be null; a push that posted nothing fails here.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void sendErrorReachesTheServiceAndIsNotified() {
        String text = text(push("send_error", "h1"));
        assertTrue(text, text.startsWith("Send error: ") && text.contains("h1"));
    }

    @Test
    public void deletedMessagesAreNotified() {
        String text = text(push("deleted_messages", "h2"));
        assertTrue(text, text.startsWith("Deleted messages on server: ") && text.contains("h2"));
    }

    @Test
    public void plainMessageLogsItsHeaderAndPostsNothing() {
        // A null message type posts no notification, so the header can only be found in the log
        // under the GcmIntentService tag.
        assertNull(push(null, "h3"));
        assertTrue(ShadowLog.getLogsForTag("GcmIntentService").stream()
                .anyMatch(log -> "Received Header: h3".equals(log.msg)));
    }
}
