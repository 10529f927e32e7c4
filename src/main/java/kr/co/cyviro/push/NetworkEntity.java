/*
 * Carries only the HTTP status of a post to the push server; WhTracker builds it.
 */
package kr.co.cyviro.push;

/**
 * The push server's answer.
 */
public class NetworkEntity {
	private final int responseCode;

	NetworkEntity(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
