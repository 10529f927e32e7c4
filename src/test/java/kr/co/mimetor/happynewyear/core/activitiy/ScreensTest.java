/*
 * Drives MainActivity and ScanActivity under Robolectric through the flows a page triggers via the
 * smartAppBridge JavaScript interface, checking results against the stub server. The splash tests
 * seed or delete the stub's splash image and the stored Last-Modified to cover download, reuse of
 * the saved file and hiding. The other tests call bridge methods directly, then feed activity
 * results back for the barcode reader and the file chooser. start keeps the new activity in a
 * shared field, so every helper reads the most recently started one.
 */
package kr.co.mimetor.happynewyear.core.activitiy;

import static kr.co.mimetor.happynewyear.StubServerClient.BASE;
import static kr.co.mimetor.happynewyear.StubServerClient.await;
import static kr.co.mimetor.happynewyear.StubServerClient.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import kr.co.mimetor.happynewyear.R;
import kr.co.mimetor.happynewyear.StubServerClient;
import kr.co.mimetor.happynewyear.util.BarCodeActivityBridge;
import kr.co.mimetor.happynewyear.util.SmartAppBridge;

/** The app's screens, each job started as the app and its pages start it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The reference image, read from the stub server's file tree relative to the working
     * directory; tests PUT it so the stub serves these exact bytes.
     */
    static final byte[] IMAGE = read("stubs/server/files/splash.png");

    MainActivity activity;

    /**
     * Turns the checked exception into an AssertionError so the method can initialise a static
     * field and be used inside lambdas.
     */
    static byte[] read(String path) {
        try {
            return Files.readAllBytes(Path.of(path));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    MainActivity start() {
        // Also stores the activity, so splashHidden, splash and bridge act on the latest start.
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    boolean splashHidden() {
        return activity.findViewById(R.id.splash_frame).getVisibility() == View.GONE;
    }

    SmartAppActivity.PlaceholderFragment splash() {
        return (SmartAppActivity.PlaceholderFragment) activity.getFragmentManager().findFragmentById(R.id.splash_frame);
    }

    SmartAppBridge bridge() {
        // The bridge is the JavaScript interface registered under smartAppBridge on the main
        // fragment's top WebView.
        return (SmartAppBridge) shadowOf(activity.mainFragment.getTopWebView()).getJavascriptInterface("smartAppBridge");
    }

    @Test
    public void newSplashImageIsDownloadedStoredShownThenHidden() throws Exception {
        // PUT makes the stub serve these bytes; /splash is then read for the values the app should
        // store.
        request("PUT", "/files/splash.png", IMAGE);
        JSONObject info = new JSONObject(new String(request("GET", "/splash", null), "UTF-8"));
        start();
        SharedPreferences stored = activity.getSharedPreferences(activity.getString(R.string.shop_id), Context.MODE_PRIVATE);
        // A bitmap on splash2 means the download and decode have finished.
        await(() -> splash().splash2.getDrawable() instanceof BitmapDrawable);
        assertEquals(info.getString("Splash-Screen"), stored.getString("Splash-Screen", null));
        assertEquals(info.getString("Last-Modified"), stored.getString("Last-Modified", null));
        // The downloaded file is written under files/mimetor with the same bytes the stub serves.
        assertArrayEquals(IMAGE, read(activity.getFilesDir() + "/mimetor/splash.png"));
        assertFalse(splashHidden());
        // After two seconds of main-looper time the splash is hidden; before that it is still
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splashHidden());
    }

    @Test
    public void unchangedSplashImageIsShownFromItsFileWithoutDownload() throws Exception {
        request("PUT", "/files/splash.png", IMAGE);
        JSONObject info = new JSONObject(new String(request("GET", "/splash", null), "UTF-8"));
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        File saved = new File(context.getFilesDir() + "/mimetor/splash.png");
        saved.getParentFile().mkdirs();
        // A different image is stored with matching Splash-Screen and Last-Modified, so an
        // unchanged answer must show this file without replacing it.
        byte[] kept = read("src/main/res/drawable/favicon.png");
        Files.write(saved.toPath(), kept);
        context.getSharedPreferences(context.getString(R.string.shop_id), Context.MODE_PRIVATE).edit()
                .putString("Splash-Screen", info.getString("Splash-Screen"))
                .putString("Last-Modified", info.getString("Last-Modified")).commit();
        start();
        await(() -> splash().splash2.getDrawable() instanceof BitmapDrawable);
        // The file still holds the favicon bytes, so no download overwrote it.
        assertArrayEquals(kept, read(saved.getPath()));
        assertFalse(splashHidden());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splashHidden());
    }

    @Test
    public void splashIsHiddenWhenServerSaysNoDisplayFailsOrImageCannotBeFetched() throws Exception {
        // With the image deleted the splash must end up hidden; finally puts the image back for
        // the tests that follow.
        request("DELETE", "/files/splash.png", null);
        try {
            start();
            await(this::splashHidden);
        } finally {
            request("PUT", "/files/splash.png", IMAGE);
        }

        start();
        // A request to an unknown service reaches SplashCallback as an error, which also hides the
        // splash.
        new kr.co.cyviro.insight.lib.network.NetworkTask(BASE + "/no-such-service", null, new SplashCallback(splash())).start();
        await(this::splashHidden);

        start();
        // A success answer naming a missing image with a new Last-Modified: the fetch fails, the
        // splash is hidden and no non-empty file is left.
        new SplashCallback(splash()).toDoInBackground(new JSONObject("{status: 200, resource: {"
                + "'Splash-Screen': '" + BASE + "/files/missing.png', 'Last-Modified': 'Sat, 01 Aug 2026 00:00:00 GMT'}}"));
        await(this::splashHidden);
        // File.length is 0 for a file that does not exist, so this accepts both no file and an
        // empty one.
        assertFalse(new File(activity.getFilesDir() + "/mimetor/missing.png").length() > 0);
    }

    @Test
    public void pageOpensAndClosesTheTabAndLoadsUrls() throws Exception {
        start();
        View tab = activity.findViewById(R.id.tab_panel);
        // The tab's WebView is shadowed before opening, so its last loaded URL can be polled
        // below.
        ShadowWebView tabPage = shadowOf(activity.tabFragment.getTopWebView());
        // Each bridge call is followed by await, which runs the main looper until the visible
        // change appears.
        bridge().openTab();
        await(() -> tab.getVisibility() == View.VISIBLE);
        bridge().openTabUrl(BASE + "/files/tab.html");
        await(() -> (BASE + "/files/tab.html").equals(tabPage.getLastLoadedUrl()));
        bridge().openMainUrl(BASE + "/files/other.html");
        await(() -> (BASE + "/files/other.html").equals(shadowOf(activity.mainFragment.getTopWebView()).getLastLoadedUrl()));
        bridge().closeTab();
        await(() -> tab.getVisibility() == View.GONE);
    }

    @Test
    public void barcodeReaderHandsItsResultToThePageFunction() throws Exception {
        start();
        // The reader is started for a result with FLAG_ACTION_SCAN_INT, and the page URL travels
        // in its intent, as the reader loading it shows.
        bridge().openBarcodeReader(BASE + "/files/scan.html", "onScanned");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SmartAppActivity.FLAG_ACTION_SCAN_INT, started.requestCode);
        // The captured intent builds the reader as the system would start it.
        ScanActivity reader = Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
        assertEquals(BASE + "/files/scan.html", shadowOf(reader.webView).getLastLoadedUrl());
        assertTrue(shadowOf(reader.webView).getJavascriptInterface(BarCodeActivityBridge.NAME) instanceof BarCodeActivityBridge);

        // A decoded EAN-13 result finishes the reader; its result is then fed back to MainActivity
        // by hand.
        reader.handleDecode(new Result("8801234567890", null, null, BarcodeFormat.EAN_13));
        assertTrue(reader.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        // MainActivity calls the named page function with the code as a quoted string argument.
        assertEquals("javascript:onScanned(\"8801234567890\")", shadowOf(activity.mainFragment.getTopWebView()).getLastLoadedUrl());

        // A second reader closed from its page's bridge finishes without any scan.
        ScanActivity closed = Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
        ((BarCodeActivityBridge) shadowOf(closed.webView).getJavascriptInterface(BarCodeActivityBridge.NAME)).closeReader();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void pickedFileIsUploadedThenThePageIsCalledBack() throws Exception {
        start();
        // The chooser is started for a result; the upload URL, the field name photo and the
        // callback onUploaded are used once a pick comes back.
        bridge().openFileChooser(BASE + "/upload", "photo", "onUploaded");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File picked = new File(activity.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), IMAGE);
        // Counting first lets the new upload be found by its index.
        int before = StubServerClient.received("/upload").length();

        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await(() -> "javascript:onUploaded()".equals(shadowOf(activity.mainFragment.getTopWebView()).getLastLoadedUrl()));
        assertEquals(before + 1, StubServerClient.received("/upload").length());
        String body = StubServerClient.received("/upload").getJSONObject(before).getString("body");
        // The body is form-encoded: method=uploadTest plus the photo field holding the file's
        // Base64 text without line breaks, URL-encoded.
        assertEquals("method=uploadTest&photo=" + URLEncoder.encode(Base64.encodeToString(IMAGE, Base64.NO_WRAP), "UTF-8"), body);

        Uri gallery = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves the gallery URI with the same bytes, so both sources
        // must yield the same body.
        shadowOf(activity.getContentResolver()).registerInputStream(gallery, new ByteArrayInputStream(IMAGE));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(gallery));
        await(() -> StubServerClient.count("/upload") == before + 2);
        assertEquals(body, StubServerClient.received("/upload").getJSONObject(before + 1).getString("body"));
    }

    @Test
    public void locationCheckAnswersWhetherAProviderIsOnAndOpensSettingsWhenNone() {
        start();
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // One enabled provider is enough for the check to answer true.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(bridge().checkLocationService());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With no provider enabled the check answers false and opens the location source settings
        // screen.
        assertFalse(bridge().checkLocationService());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
