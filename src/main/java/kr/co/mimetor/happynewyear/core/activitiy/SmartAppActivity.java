/*
 * Hosts the app's web UI. onCreate adds a main web view on the start URL, a tab-panel web view
 * that starts empty, and a splash fragment, then starts the tracker and saves device info for
 * push. The activity also relays results: a scan result is passed as a JavaScript call to the web
 * view recorded by markMethod, and a file-chooser result goes to the bridge registered by
 * setCallBackJSInterface.
 */
package kr.co.mimetor.happynewyear.core.activitiy;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;

import kr.co.cyviro.insight.lib.network.NetworkTask;
import kr.co.cyviro.push.PushCore;
import kr.co.cyviro.tracker.CyviRo;
import kr.co.mimetor.happynewyear.R;
import kr.co.mimetor.happynewyear.core.fragment.WebViewFragment;
import kr.co.mimetor.happynewyear.util.SmartAppBridge;

public class SmartAppActivity extends Activity {

	public static final int FLAG_ACTION_SCAN_INT = 100;
	public static final int FLAG_ACTION_FILE_CHOOSER_INT = 101;

	WebViewFragment mainFragment;
	WebViewFragment tabFragment;
	WebViewFragment scanFragment;
	String scanMethod;
	SmartAppBridge callBackJSInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mainFragment = WebViewFragment.newInstance(getString(R.string.start_url));
		// Has a null URL, so the tab web view loads nothing until openTabUrl is called.
		tabFragment = WebViewFragment.newInstance(null);
		getFragmentManager().beginTransaction()
				.add(R.id.main_frame, mainFragment)
				.add(R.id.tab_panel, tabFragment)
				.add(R.id.splash_frame, new PlaceholderFragment())
				.commit();

		CyviRo.init(this);
		CyviRo.checkIntent(getIntent());
		PushCore.getInstance().saveDiviceInfo(this);
	}

	public void openSlide(View view) {
		findViewById(R.id.tab_panel).setVisibility(View.VISIBLE);
	}

	public void closeSlide(View view) {
		findViewById(R.id.tab_panel).setVisibility(View.GONE);
	}

	public void openTabUrl(String url) {
		tabFragment.openUrl(url);
	}

	/**
	 * Records which fragment and which JavaScript function receive the next scan result; a later
	 * call replaces the earlier one.
	 */
	public void markMethod(WebViewFragment fragment, String methodName) {
		scanFragment = fragment;
		scanMethod = methodName;
	}

	public void setCallBackJSInterface(SmartAppBridge bridge) {
		callBackJSInterface = bridge;
	}

	/** Takes the splash away; SplashCallback calls it from its worker thread too. */
	public void hideSplash1() {
		// Posted to the UI thread because views may only be changed there, and the caller can be a
		// worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.splash_frame).setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A scan result is used only when it is OK and a target was marked; otherwise nothing is
		// sent to the page.
		if (requestCode == FLAG_ACTION_SCAN_INT && resultCode == RESULT_OK && scanFragment != null) {
			String contents = data.getStringExtra("SCAN_RESULT");
			// JSONObject.quote turns the scanned text into a quoted, escaped JavaScript string
			// literal. For example, scanMethod onScan and the text ab"c give
			// javascript:onScan("ab\"c").
			scanFragment.getTopWebView().loadUrl("javascript:" + scanMethod + "(" + JSONObject.quote(contents) + ")");
		} else if (requestCode == FLAG_ACTION_FILE_CHOOSER_INT && callBackJSInterface != null) {
			callBackJSInterface.callBackFileChooser(requestCode, resultCode, data);
		}
	}

	/**
	 * The splash: the built-in image (splash1) over the downloaded one (splash2).
	 */
	public static class PlaceholderFragment extends Fragment {

		ImageView splash1;
		ImageView splash2;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_splash, container, false);
			splash1 = (ImageView) rootView.findViewById(R.id.splash1);
			splash2 = (ImageView) rootView.findViewById(R.id.splash2);
			rootView.setOnTouchListener(new ConsumeTouchListener((SmartAppActivity) getActivity()));
			// The body is null, so this is a GET of the splash info URL; SplashCallback handles
			// the answer.
			new NetworkTask(getString(R.string.splash_info_url), null, new SplashCallback(this)).start();
			return rootView;
		}
	}
}
