/*
 * Maps each level to its android.util.Log priority, which Logger passes to Log.println.
 */
package kr.co.cyviro.push.util;

import android.util.Log;

public enum LogLevel {
	ERROR(Log.ERROR), WARN(Log.WARN), INFO(Log.INFO), DEBUG(Log.DEBUG);

	final int priority;

	LogLevel(int priority) {
		this.priority = priority;
	}
}
