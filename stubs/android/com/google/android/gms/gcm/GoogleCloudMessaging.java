/*
 * Stand-in for Google Play services' GCM client, which is not served here: a push message is
 * the intent that the broadcast brings, its type the message_type extra.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String INSTANCE_ID_SCOPE = "GCM";

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	/** @return the message_type extra, a plain message when it is absent */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
