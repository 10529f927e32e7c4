/*
 * Exposes one JavaScript-callable method, registered under the name in NAME, that lets page script
 * finish the ScanActivity given at construction.
 */
package kr.co.mimetor.happynewyear.util;

import android.webkit.JavascriptInterface;

import kr.co.mimetor.happynewyear.core.activitiy.ScanActivity;

public class BarCodeActivityBridge {
	
	ScanActivity scanActivity;
	public static final String NAME = "barCodeBridge";
	
	public BarCodeActivityBridge(ScanActivity scanActivity)
	{
		this.scanActivity = scanActivity;
	}
	
	@JavascriptInterface
	public void closeReader()	
	{
		scanActivity.finish();
	}
}
