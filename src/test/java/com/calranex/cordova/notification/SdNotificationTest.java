/*
 * Tests SdNotification. push posts a notification with the given text, and its tap intent brings
 * MainActivity back to the front. start asks for SdService, which reads the text at a URL, shows
 * it and stops itself. Notifications are read through the NotificationManager shadow.
 */
package com.calranex.cordova.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calranex.smc.cmmy.yunju.App;
import com.calranex.smc.cmmy.yunju.MainActivity;
import com.calranex.smc.cmmy.yunju.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdNotificationTest {
    private static List<Notification> notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushPostsANotificationWhoseTapBringsTheAppToTheFront() throws Exception {
        App app = App.start();
        app.exec("SdNotification", "push", "[\"年货到了\"]");
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        // The title 云聚 comes from the plug-in, and only the text comes from the call.
        assertEquals("云聚", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("年货到了", notification.extras.getString(Notification.EXTRA_TEXT));

        // The content intent is sent, and the looper is idled so the started activity can be read.
        notification.contentIntent.send();
        App.idle();
        Application application = RuntimeEnvironment.getApplication();
        Intent launched = shadowOf(application).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());
        // FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing MainActivity to the top instead of
        // stacking a new one.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void serviceShowsWhatTheUrlSays() throws Exception {
        try (TestServer server = new TestServer()) {
            App app = App.start();
            app.exec("SdNotification", "start", "[\"" + server.put("/notice", "今晚八点抢红包") + "\"]");
            // Robolectric only records a started service, so the recorded intent is taken and the
            // service is built and started by hand.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            ServiceController<SdService> service = Robolectric.buildService(SdService.class, started).create().startCommand(0, 1);
            // Waits up to 250 × 20 ms for the service to post its notification.
            for (int i = 0; i < 250 && notifications().isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertEquals("今晚八点抢红包", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
            // Then waits up to 1 s more for the service to call stopSelf.
            for (int i = 0; i < 50 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
                Thread.sleep(20);
            }
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        }
    }
}
