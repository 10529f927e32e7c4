package kr.co.mimetor.happynewyear.ib.service.gcm;

import static kr.co.mimetor.happynewyear.StubServerClient.BASE;
import static kr.co.mimetor.happynewyear.StubServerClient.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import kr.co.mimetor.happynewyear.R;
import kr.co.mimetor.happynewyear.core.activitiy.MainActivity;

/** Push messages as GCM broadcasts them, shown as notifications. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** The app is in the background: the home screen is the running task, as on a phone. */
    @Before
    public void homeScreenIsTheRunningTask() {
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
    }

    Intent message(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheAppWithTheTrackerExtras() {
        app.sendBroadcast(message("ocmp", "C7", "title", "New year sale", "body", "Today only"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification notification = notifications().get(0);
        assertEquals("New year sale", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.ticker_text), notification.tickerText.toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("C7", opens.getBundleExtra("CyviRoPush").getString("ocmp"));
    }

    @Test
    public void bigImageMakesABigPictureAndAMessageWithoutOcmpShowsNothing() throws Exception {
        request("PUT", "/files/splash.png", Files.readAllBytes(Path.of("stubs/server/files/splash.png")));
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class).create().get();
        service.onHandleIntent(message("title", "Sale"));
        assertTrue(notifications().isEmpty());

        service.onHandleIntent(message("ocmp", "C8", "title", "Sale", "body", "All day", "bigImage", BASE + "/files/splash.png"));
        Notification notification = notifications().get(0);
        assertEquals(app.getString(R.string.down_two_finger), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("All day", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        service.onHandleIntent(message("ocmp", "C9", "title", "Last call"));
        assertTrue(notifications().stream().anyMatch(shown -> "Last call".equals(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())));
    }
}
