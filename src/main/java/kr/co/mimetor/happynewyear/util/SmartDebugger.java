/*
 * Writes diagnostics to the Android log under one shared tag: exceptions and messages at error
 * level, prefixed by the context's simple class name, and plain messages at debug level.
 */
package kr.co.mimetor.happynewyear.util;

import android.content.Context;
import android.util.Log;

public class SmartDebugger {

	public static final String TAG = "SMART_APP_DEBUG";

	public static void log(Exception e, Context context) {
		Log.e(TAG, context.getClass().getSimpleName() + ": " + e, e);
	}

	public static void log(String message, Context context) {
		Log.e(TAG, context.getClass().getSimpleName() + ": " + message);
	}

	public static void message(String message) {
		Log.d(TAG, String.valueOf(message));
	}
}
