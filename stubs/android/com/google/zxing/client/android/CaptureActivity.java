/*
 * Stand-in for the barcode reader's CaptureActivity (the camera side is a device, not rebuilt):
 * it shows the app's capture layout, and hands a decoded barcode back to its caller the way the
 * reader does.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;

public class CaptureActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("capture", "layout", getPackageName()));
	}

	/** The camera side's decoded barcode: back to the caller as SCAN_RESULT. */
	public void handleDecode(Result rawResult) {
		setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", rawResult.getText()));
		finish();
	}
}
