package kr.co.cyviro.push.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "CyviRoPush";

	/** Logs the parts joined by spaces; a Throwable part adds its stack trace. */
	public static void log(LogLevel level, Object... parts) {
		StringBuilder message = new StringBuilder();
		Throwable thrown = null;
		for (Object part : parts) {
			if (part instanceof Throwable) {
				thrown = (Throwable) part;
			} else {
				// For example, log(INFO, "a", 3) gives "a 3". Only the last Throwable is kept, and
				// a null part prints as "null".
				message.append(message.length() == 0 ? "" : " ").append(part);
			}
		}
		Log.println(level.priority, TAG, thrown == null ? message.toString() : message + "\n" + Log.getStackTraceString(thrown));
	}
}
