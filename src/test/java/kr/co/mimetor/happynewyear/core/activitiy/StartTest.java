package kr.co.mimetor.happynewyear.core.activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import kr.co.cyviro.insight.CyviRoCore;
import kr.co.mimetor.happynewyear.R;
import kr.co.mimetor.happynewyear.core.view.SmartWebViewClient;
import kr.co.mimetor.happynewyear.util.SmartAppBridge;

/** The app's start, as the README's start command runs it: MainActivity and what its screen holds. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityComesUpWithItsPageLoadingAndItsSplash() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView page = shadowOf(activity.mainFragment.getTopWebView());
        View splash = activity.findViewById(R.id.splash_frame);
        Object bridge = page.getJavascriptInterface("smartAppBridge");
        Object tracker = page.getJavascriptInterface("CyviRo");
        System.out.println("main page: " + page.getLastLoadedUrl());
        System.out.println("splash shows: " + (splash.getVisibility() == View.VISIBLE));
        System.out.println("JavaScript interfaces: smartAppBridge=" + bridge + ", CyviRo=" + tracker);

        assertEquals(activity.getString(R.string.start_url), page.getLastLoadedUrl());
        assertTrue(bridge instanceof SmartAppBridge);
        assertTrue(tracker instanceof CyviRoCore);
        assertTrue(page.getWebViewClient() instanceof SmartWebViewClient);
        assertEquals(View.VISIBLE, splash.getVisibility());
        long now = SystemClock.uptimeMillis();
        assertTrue(((View) splash.findViewById(R.id.splash1).getParent())
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }
}
