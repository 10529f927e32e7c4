/*
 * Posts JSON to the push server. newRequest pairs a path with a customer number. Each call to post
 * reads the server address from the manifest, builds server + path + "?cusNo=" + number, writes
 * the body and returns only the status.
 */
package kr.co.cyviro.push;

import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A request to the push server, whose address is the manifest's CyviRoPushServer meta-data.
 */
public class WhTracker {
	private final String url;
	private final int cusNo;

	private WhTracker(String url, int cusNo) {
		this.url = url;
		this.cusNo = cusNo;
	}

	public static WhTracker newRequest(String url, int cusNo) {
		return new WhTracker(url, cusNo);
	}

	/** Posts the JSON text; call it off the main thread. */
	public NetworkEntity post(String json) throws IOException, PackageManager.NameNotFoundException {
		// Needs the device context to be set on PushCore already. The address is looked up on
		// every call and not cached.
		String server = PushCore._contextForDevice.getPackageManager().getApplicationInfo(
				PushCore._contextForDevice.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString(Constants.PROPERTY_PUSH_SERVER);
		// For example, path /push/device/insert with cusNo 7 gives
		// <server>/push/device/insert?cusNo=7.
		HttpURLConnection connection = (HttpURLConnection) new URL(server + url + "?cusNo=" + cusNo).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(json.getBytes("UTF-8"));
		}
		NetworkEntity entity = new NetworkEntity(connection.getResponseCode());
		connection.disconnect();
		return entity;
	}
}
