package kr.co.cyviro.push;

public class Constants {
	/**
	 * The name of the push preferences file. The next key records whether device info was sent.
	 */
	public static final String PREFERENCES_NAME = "CyviRoPush";
	public static final String IS_SENT_DEVICE_INFO_FOR_PUSH_IN_PREFERENCES = "isSentDeviceInfoForPush";
	/** manifest meta-data: the sender id (project id) of the push service */
	public static final String PROPERTY_SENDER_ID = "CyviRoSenderId";
	/** manifest meta-data: the push server's address */
	public static final String PROPERTY_PUSH_SERVER = "CyviRoPushServer";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String DEVICE_REG_ID = "device_id";
	public static final String ADVERTISING_REG_ID = "advertising_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String METHOD_NAME_CHECK_SELF_PERMISSION = "checkSelfPermission";
	public static final String DEVICE_TYPE = "android";
	/** paths on the push server */
	public static final String INSERT_DEVICE_INFO_URL_FOR_PUSH = "/push/device/insert";
	public static final String UPDATE_DEVICE_INFO_URL_FOR_PUSH = "/push/device/update";
}
