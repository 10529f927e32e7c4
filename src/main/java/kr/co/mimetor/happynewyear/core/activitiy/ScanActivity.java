/*
 * Runs the ZXing barcode scanner with a transparent WebView layered on top. The WebView loads the
 * page named by the "templateURL" intent extra. That page can call back into the app through a
 * BarCodeActivityBridge, which is registered under BarCodeActivityBridge.NAME both before the
 * first load and after each page finishes.
 */
package kr.co.mimetor.happynewyear.core.activitiy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.zxing.client.android.CaptureActivity;

import kr.co.mimetor.happynewyear.R;
import kr.co.mimetor.happynewyear.util.BarCodeActivityBridge;

public class ScanActivity extends CaptureActivity {


    WebView webView;
    BarCodeActivityBridge barCodeActivityBridge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        barCodeActivityBridge = new BarCodeActivityBridge(this);
        String url = intent.getStringExtra("templateURL");
        webView = (WebView) findViewById(R.id.web_scan_view);
        webView.addJavascriptInterface(barCodeActivityBridge,BarCodeActivityBridge.NAME);
        // The transparent background lets whatever the activity draws behind the WebView show
        // through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
                webView.addJavascriptInterface(barCodeActivityBridge,BarCodeActivityBridge.NAME);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); //JavaScript 사용 허용
        webSettings.setGeolocationEnabled(true);
        // Geolocation data is kept in the app's private files directory.
        webSettings.setGeolocationDatabasePath(getApplicationContext().getFilesDir().getPath());
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Scripts cannot open windows on their own.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.loadUrl(url);
        }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_scan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without taking any action.
        if (id == R.id.action_settings) {
            return true;
        }

        // Any other item falls back to the scanner's default menu handling.
        return super.onOptionsItemSelected(item);
    }
}
