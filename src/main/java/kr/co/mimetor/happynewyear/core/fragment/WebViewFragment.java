/*
 * Creates one JavaScript-enabled web view per fragment and exposes the app bridge and the
 * tracker's interface to its pages. It loads the URL given to newInstance, unless that URL is
 * null.
 */
package kr.co.mimetor.happynewyear.core.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import kr.co.cyviro.tracker.CyviRo;
import kr.co.mimetor.happynewyear.core.activitiy.SmartAppActivity;
import kr.co.mimetor.happynewyear.core.view.SmartWebViewClient;
import kr.co.mimetor.happynewyear.util.SmartAppBridge;

public class WebViewFragment extends Fragment {

	public static final String BRIDGE_NAME = "smartAppBridge";
	private static final String ARG_URL = "url";

	WebView webView;

	public static WebViewFragment newInstance(String url) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// Pages reach the bridge under the name smartAppBridge. The cast means this fragment must
		// be hosted in SmartAppActivity.
		webView.addJavascriptInterface(new SmartAppBridge((SmartAppActivity) getActivity(), this), BRIDGE_NAME);
		webView.setWebViewClient(new SmartWebViewClient());
		CyviRo.setWebView(webView);
		// A null argument leaves the web view empty until openUrl is called.
		String url = getArguments().getString(ARG_URL);
		if (url != null) {
			openUrl(url);
		}
		return webView;
	}

	/**
	 * Valid only after onCreateView has created the web view.
	 */
	public void openUrl(String url) {
		webView.loadUrl(url);
	}

	public WebView getTopWebView() {
		return webView;
	}
}
