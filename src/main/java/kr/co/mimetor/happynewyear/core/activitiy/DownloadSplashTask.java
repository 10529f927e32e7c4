/*
 * On a worker thread, fetches the splash image and saves it to filePath, then checks that it
 * decodes as a bitmap. It records the URL and Last-Modified in the shop's preferences and hands
 * the bitmap to the UI thread to show. A null URL, or an I/O failure at any step, instead posts a
 * runnable that hides the splash.
 */
package kr.co.mimetor.happynewyear.core.activitiy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.mimetor.happynewyear.R;
import kr.co.mimetor.happynewyear.util.SmartDebugger;

/**
 * Downloads the splash image to filePath, remembers its URL and Last-Modified, and shows it.
 */
class DownloadSplashTask extends AsyncTask<Void, Void, Void> {

    final SplashCallback callback;
    final String url;
    final String filePath;

    DownloadSplashTask(final SplashCallback callback, final String url, final String filePath) {
        this.callback = callback;
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Taken before any work, because every outcome below goes back through this activity's UI
        // thread.
        Activity activity = callback.fragment.getActivity();
        // With no URL to fetch, the splash is hidden without a download.
        if (url == null) {
            activity.runOnUiThread(new HideSplashAfterDownloadRunnable(this));
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(url).openConnection());
            // Any status other than 200 counts as a failure and goes to the hide-on-error path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(filePath)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Decoded from the saved file, so a body that is not an image is caught here.
            Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(filePath);
            if (bitmap == null) {
                throw new IOException("not an image: " + url);
            }
            // Written only after a successful decode, so the stored URL and Last-Modified describe
            // a file that decoded. Last-Modified is null when the server sends no such header.
            // commit writes synchronously, which happens here off the main thread.
            activity.getSharedPreferences(activity.getString(R.string.shop_id), Context.MODE_PRIVATE).edit()
                    .putString("Splash-Screen", url)
                    .putString("Last-Modified", connection.getHeaderField("Last-Modified"))
                    .commit();
            activity.runOnUiThread(new ShowDownloadedSplashRunnable(this, bitmap));
        } catch (IOException e) {
            SmartDebugger.log(e, activity);
            activity.runOnUiThread(new HideSplashAfterDownloadErrorRunnable(this));
        }
        return null;
    }
}
