package com.garrero.booiespizza.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garrero.api.GarreroApiServer;
import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.view.mainscreens.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

public class PushMessagesTest extends ApiTestCase {

    @Test
    public void theRegistrationIdReachesTheServerAsTheUsersDeviceToken() throws InterruptedException {
        signUp("pat@example.com");
        startScreen(SplashScreenActivity.class);
        String regId = RuntimeEnvironment.getApplication().getSharedPreferences("GCMHandler", Context.MODE_PRIVATE)
                .getString("GARRERO_GCM_REG_ID", null);
        assertNotNull(regId);
        // Registration and upload run off the test thread, so this polls every 5 ms for up to 30
        // s.
        long timeout = System.currentTimeMillis() + 30000;
        // The server keeps the device token per user, looked up by the sign-up email.
        while (!regId.equals(GarreroApiServer.deviceToken("pat@example.com"))) {
            assertTrue("timed out", System.currentTimeMillis() < timeout);
            Thread.sleep(5);
        }
    }

    @Test
    public void aMessagePostsANotificationWithItsText() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A payload that is not JSON posts no notification at all.
        deliver(app, "not json");
        assertEquals(0, shadowOf(notifications).size());

        deliver(app, "{\"text_message\":\"Your pizza is in the oven\"}");
        Notification notification = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Your pizza is in the oven", shadowOf(notification).getContentText());
    }

    /**
     * GCM hands the message to the receiver, which starts the service; the system runs it until it lets the
     * device sleep.
     */
    private static void deliver(Application app, String message) throws InterruptedException {
        // This is the action the GCM receiver is registered for; the message rides in the
        // "message" extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // The service is started by hand with flags 0 and start id 1. Building it from the
        // captured intent keeps the extras.
        Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
        long timeout = System.currentTimeMillis() + 30000;
        // The wake lock is held while the message is handled, so its release marks the
        // notification as posted or skipped.
        while (ShadowPowerManager.getLatestWakeLock().isHeld()) {
            assertTrue("timed out", System.currentTimeMillis() < timeout);
            Thread.sleep(5);
        }
    }
}
