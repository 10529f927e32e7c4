/*
 * Declares a class that is meant to be exposed to WebView JavaScript, but its single bridge method
 * does nothing with the object it receives.
 */
package kr.co.mimetor.happynewyear.core;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class TestInterface {

	WebView webView;
	Object obj;
	
	@JavascriptInterface
	public void callObject(final Object obj) {

	    
	    
	}
}
