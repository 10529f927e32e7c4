/*
 * Checks push device registration as MainActivity starts it, counting POSTs to the stub server's
 * insert and update endpoints. startApp builds the activity, then queues a latch on AsyncTask's
 * serial executor behind the registration and waits for it, while sent reads the preferences flag
 * set by a successful insert. The first test shows that a first start inserts and a later start
 * updates. The second walks through missing Play Services, no network, an unusable server, a
 * successful retry and missing metadata.
 */
package kr.co.cyviro.push;

import static kr.co.mimetor.happynewyear.StubServerClient.BASE;
import static kr.co.mimetor.happynewyear.StubServerClient.await;
import static kr.co.mimetor.happynewyear.StubServerClient.count;
import static kr.co.mimetor.happynewyear.StubServerClient.lastBody;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kr.co.mimetor.happynewyear.core.activitiy.MainActivity;

/** Push registration as the app starts it, against the stub server's device registry. */
@RunWith(RobolectricTestRunner.class)
public class PushCoreTest {
    static final String INSERT = Constants.INSERT_DEVICE_INFO_URL_FOR_PUSH;
    static final String UPDATE = Constants.UPDATE_DEVICE_INFO_URL_FOR_PUSH;
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Without this package the app shows a dialog instead of registering, as the second test
     * shows.
     */
    void installPlayServices() {
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(services);
    }

    /**
     * The flag becomes true once an insert is accepted and stays false after a skipped or failed
     * one.
     */
    boolean sent() {
        return app.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(Constants.IS_SENT_DEVICE_INFO_FOR_PUSH_IN_PREFERENCES, false);
    }

    /** Starts the app and waits until the registration it queued has run. */
    void startApp() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so the latch counts down only
        // after the registration queued during setup has run.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void firstStartRegistersATokenAndLaterStartsUpdateIt() throws Exception {
        installPlayServices();
        int inserts = count(INSERT);
        startApp();
        assertTrue(sent());
        assertEquals(inserts + 1, count(INSERT));
        PushCore push = PushCore.getInstance();
        JSONObject device = lastBody(INSERT);
        assertFalse(push.getToken().isEmpty());
        assertEquals(push.getToken(), device.getString("pushToken"));
        assertFalse(push.getAdvertisingId().isEmpty());
        assertEquals(push.getAdvertisingId(), device.getString("auctionId"));
        assertEquals(push.getDeviceId(), device.getString("luid"));
        assertEquals("happynewyear", device.getString("projectId"));
        assertEquals(Constants.DEVICE_TYPE, device.getString("deviceType"));
        // The first insert carries no profileNo; the update below sends 0.
        assertFalse(device.has("profileNo"));

        int updates = count(UPDATE);
        startApp();
        await(() -> count(UPDATE) == updates + 1);
        JSONObject update = lastBody(UPDATE);
        assertEquals(push.getToken(), update.getString("pushToken"));
        assertEquals(0, update.getInt("profileNo"));
        // The insert count is unchanged, so the second start updated instead of registering again.
        assertEquals(inserts + 1, count(INSERT));
    }

    @Test
    public void nothingIsSentWithoutNetworkOrPlayServicesAndAFailedAnswerIsRetried() throws Exception {
        int inserts = count(INSERT);
        // Without Play Services a dialog is shown and nothing is registered.
        startApp();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        installPlayServices();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the start posts no insert and sent stays false.
        shadowOf(network).setActiveNetworkInfo(null);
        startApp();
        assertEquals(inserts, count(INSERT));
        assertFalse(sent());

        shadowOf(network).setActiveNetworkInfo(online);
        android.os.Bundle settings = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Pointing the push server at /files gives an answer that is not accepted, so sent stays
        // false and the next start tries again.
        settings.putString(Constants.PROPERTY_PUSH_SERVER, BASE + "/files");
        startApp();
        assertFalse(sent());

        settings.putString(Constants.PROPERTY_PUSH_SERVER, BASE);
        // With the right server the retried insert is accepted and counted once.
        startApp();
        assertTrue(sent());
        assertEquals(inserts + 1, count(INSERT));

        // Clearing the preferences resets the sent flag, and the null metadata leaves no push
        // server setting, so this start leaves sent false.
        app.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        startApp();
        assertFalse(sent());
    }
}
