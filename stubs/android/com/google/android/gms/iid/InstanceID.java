/*
 * Stand-in for Google Play services' Instance ID, which is not served here: a registration token
 * is made once per install, sender and scope, and kept in the app's preferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {
	private final SharedPreferences store;

	private InstanceID(Context context) {
		store = context.getSharedPreferences("com.google.android.gms.iid.stub", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getApplicationContext());
	}

	public String getToken(String authorizedEntity, String scope) {
		String key = authorizedEntity + "|" + scope;
		String token = store.getString(key, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			store.edit().putString(key, token).commit();
		}
		return token;
	}
}
