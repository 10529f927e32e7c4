/*
 * A WebView client that, each time a page finishes loading, makes the WebView's own background
 * transparent so whatever lies behind the view shows through.
 */
package kr.co.mimetor.happynewyear.core.view;

import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SmartWebViewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		view.setBackgroundColor(Color.TRANSPARENT);
	}
}
