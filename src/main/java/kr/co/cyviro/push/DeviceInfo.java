package kr.co.cyviro.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device info sent to the push server.
 */
public class DeviceInfo {
	/**
	 * Setting a field again replaces its earlier value.
	 */
	private final JSONObject json = new JSONObject();

	public void setDeviceType(String deviceType) { put("deviceType", deviceType); }
	public void setDeviceName(String deviceName) { put("deviceName", deviceName); }
	public void setDeviceModel(String deviceModel) { put("deviceModel", deviceModel); }
	public void setDeviceOS(String deviceOS) { put("deviceOS", deviceOS); }
	public void setProjectId(String projectId) { put("projectId", projectId); }
	public void setPushToken(String pushToken) { put("pushToken", pushToken); }
	public void setLuid(String luid) { put("luid", luid); }
	public void setAuctionId(String auctionId) { put("auctionId", auctionId); }
	/**
	 * profileNo is kept as a JSON number, not text.
	 */
	public void setProfileNo(int profileNo) { put("profileNo", profileNo); }

	/** @return the JSON text sent */
	public String JSONParser() {
		// A null passed to a setter appears as null in the text.
		return json.toString();
	}

	private void put(String key, Object value) {
		try {
			json.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			// not reached: no value here is a NaN or infinite number
		}
	}
}
