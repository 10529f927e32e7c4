/*
 * Stand-in for Google Play services' advertising id, which is not served here: an id is made once
 * per install and kept in the app's preferences.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) {
		SharedPreferences store = context.getSharedPreferences("com.google.android.gms.ads.stub", Context.MODE_PRIVATE);
		String id = store.getString("adid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			store.edit().putString("adid", id).commit();
		}
		return new Info(id);
	}

	public static class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
