/*
 * Sends a form-encoded entity to a URL by HTTP POST and returns the response body decoded as
 * UTF-8. The entity and URL are fixed in the constructor, and each getRequestResponse call opens a
 * new connection, writes the entity, then reads the whole answer. Any IOException, including one
 * thrown by getInputStream for an error status, is logged and turned into null.
 */
package kr.co.mimetor.happynewyear.util;

import org.apache.http.client.entity.UrlEncodedFormEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a form to a URL and returns the answer.
 */
public class SmartServiceCommunicator {

	UrlEncodedFormEntity entity;
	String url;

	public SmartServiceCommunicator(UrlEncodedFormEntity entity, String url) {
		this.entity = entity;
		this.url = url;
	}

	/**
	 * @return the answer's body, or null when the request failed
	 */
	public String getRequestResponse() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// The header comes from the entity itself, so it matches how writeTo encodes the body.
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			try (OutputStream out = connection.getOutputStream()) {
				entity.writeTo(out);
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					answer.write(buffer, 0, n);
				}
			}
			return answer.toString("UTF-8");
		} catch (IOException e) {
			SmartDebugger.message("upload to " + url + " failed: " + e);
			return null;
		}
	}
}
