/*
 * Handles the server's splash response off the UI thread and decides which splash path to take. A
 * "No-Display" flag hides the splash at once. A cached image is reused when the saved URL and
 * Last-Modified both match and the file exists. Any other case starts a DownloadSplashTask. Saved
 * values come from SharedPreferences named by the shop_id string. Images are stored under
 * filesDir/mimetor/. UI changes are posted through runOnUiThread.
 */
package kr.co.mimetor.happynewyear.core.activitiy;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import kr.co.mimetor.happynewyear.R;
import kr.co.mimetor.happynewyear.util.SmartDebugger;
import kr.co.cyviro.insight.lib.network.CallBackInterface;

import org.json.JSONException;
import org.json.JSONObject;

class SplashCallback implements CallBackInterface {

    final SmartAppActivity.PlaceholderFragment fragment;

    SplashCallback(final SmartAppActivity.PlaceholderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void toDoInBackground(final JSONObject json) throws JSONException {
        SmartDebugger.message(JSONObjectInstrumentation.toString(json));
        // This flag stays true unless a matching cached file is found, so missing fields or URI
        // errors lead to a download.
        boolean redownload = true;
        Bitmap bitmap = null;
        File dirFile = new File(fragment.getActivity().getFilesDir().getPath() + "/mimetor/");
        // If the folder is absent and mkdirs fails, the method ends without showing or hiding the
        // splash.
        if (dirFile.exists() || dirFile.mkdirs()) {
            String filePath = null;
            String url = null;
            // Any status other than 200 leaves url and filePath null and falls through to the
            // download branch.
            if (json.getInt("status") == 200) {
                JSONObject resource = json.getJSONObject("resource");
                final String splashUrl = resource.getString("Splash-Screen");
                final String lastModified = resource.getString("Last-Modified");
                if(resource.has("No-Display")){
                    boolean noDisplay = resource.getBoolean("No-Display");
                    if(noDisplay){
                        // The hide is wrapped in try so that a detached fragment or a wrong
                        // activity type still just ends the method.
                        try {
                            ((SmartAppActivity) fragment.getActivity()).hideSplash1();
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                }
                if (splashUrl != null && lastModified != null) {
                    SharedPreferences info = fragment.getActivity().getSharedPreferences(fragment.getResources().getString(R.string.shop_id),
                            8);
                    // The "_" defaults stand in for values that were never saved, so a first run
                    // does not match a real server URL.
                    String savedUrl = info.getString("Splash-Screen", "_");
                    String savedLastModified = info.getString("Last-Modified", "_");
                    try {
                        url = splashUrl;
                        // The file name is the URL path's last segment: for example,
                        // "/img/splash.png" splits into "", "img" and "splash.png", giving
                        // splash.png.
                        final String[] strings = new URI(url).getPath().split("/");
                        String filename = strings[strings.length - 1];
                        filePath = fragment.getActivity().getFilesDir().getPath() + "/mimetor/" + filename;
                        // Reuse the stored image only if neither the URL nor its modification date changed
                        if (splashUrl.contentEquals(savedUrl) && lastModified.contentEquals(savedLastModified)) {
                            File saved = new File(filePath);
                            if (saved.exists()) {
                                bitmap = BitmapFactoryInstrumentation.decodeFile(saved.getAbsolutePath());
                                redownload = false;
                            }
                        }
                    } catch (URISyntaxException e) {
                        SmartDebugger.log(e, fragment.getActivity());
                    }
                }
            }
            if (!redownload) {
                // decodeFile returns null when the cached file can't be decoded, so the splash is
                // simply hidden.
                if (bitmap == null) {
                    fragment.getActivity().runOnUiThread(new HideSplashRunnable(this));
                } else {
                    fragment.getActivity().runOnUiThread(new ShowSplashRunnable(this, bitmap));
                }
            } else {
                // The task receives this callback so that its completion runnables can reach the
                // same fragment.
                AsyncTaskInstrumentation.execute(new DownloadSplashTask(this, url, filePath));
            }
        }
    }

    @Override
    public void onErrorCodefind(int errorCode, String message) {
        SmartDebugger.message(message);
        try {
            ((SmartAppActivity) fragment.getActivity()).hideSplash1();
        } catch (Exception e) {
        }
    }
}
