package kr.co.cyviro.push;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.lang.reflect.Method;

import kr.co.cyviro.push.util.Connectivity;
import kr.co.cyviro.push.util.LogLevel;
import kr.co.cyviro.push.util.Logger;

public class PushCore {
	private static PushCore push = null;

	public static GoogleCloudMessaging _gcmForSdk = null;
	public static Context _contextForDevice = null;
	public static Activity _mainActivity = null;
	public static InstanceID _gcmInstanceId = null;
	String _advertisingId;

	static String senderId;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private boolean _isSentDeviceInfoForWisePush = false;
	String _myToken = "";
	String _deviceId = "";
	private int _profileNo = 0;
	private int _cusNo = 0;

	private String DEVICE_INSERT = "INSERT";
	private String DEIVCE_UPDATE = "UPDATE";

	public static void successToSendDeviceInfo() {
		// This runs from the background task, so it depends on _contextForDevice still being set
		// from saveDiviceInfo.
		SharedPreferences preferences = _contextForDevice.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(Constants.IS_SENT_DEVICE_INFO_FOR_PUSH_IN_PREFERENCES, true);
		editor.apply();
	}

	/**
	 * The lazy init is not synchronized; concurrent first calls could create two instances.
	 */
	public static PushCore getInstance() {
		if (push == null)
			push = new PushCore();
		return push;
	}


	public void setSenderId() {
		// 메타데이터에서 senderId 값 조회
		try {
			Bundle bundle = _contextForDevice
					.getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(
							_contextForDevice.getApplicationContext().getPackageName(),
							PackageManager.GET_META_DATA).metaData;
			// If the manifest declares no meta-data, metaData is null and senderId is left unset.
			if (bundle != null)
				senderId = bundle.getString(Constants.PROPERTY_SENDER_ID);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.log(LogLevel.ERROR, "Exception:", e.getMessage(), e);
		}
	}
	/**
	 * @return my push token
	 */
	public String getToken() {

		// The cached field is refreshed from preferences only once saveDiviceInfo has set both the
		// context and the activity; before that the last cached value, initially empty, is
		// returned.
		if (_contextForDevice != null && _mainActivity != null) {
			SharedPreferences prefs = _contextForDevice.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
			_myToken = prefs.getString(Constants.PROPERTY_REG_ID, "");
		}
		return _myToken;
	}

	/**
	 * @return get device id
	 */
	public String getDeviceId() {
		if (_contextForDevice != null && _mainActivity != null) {
			SharedPreferences prefs = _contextForDevice.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
			_deviceId = prefs.getString(Constants.DEVICE_REG_ID, "");
		}
		return _deviceId;
	}

	/* 광고 아이디 얻어 오기*/
	public String getAdvertisingId() {
		// Unlike the token and device id, _advertisingId has no initial value, so this returns
		// null if called before saveDiviceInfo.
		if (_contextForDevice != null && _mainActivity != null) {
			SharedPreferences prefs = _contextForDevice.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
			_advertisingId = prefs.getString(Constants.ADVERTISING_REG_ID, "");
		}
		return _advertisingId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private int getAppVersion() {
		try {
			PackageInfo packageInfo = _contextForDevice.getPackageManager()
					.getPackageInfo(_contextForDevice.getPackageName(), 0);
			// versionCode is the integer build number, for example 12, not the display name such
			// as "1.2".
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e.getMessage());
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// The result is checked against the activity, because a recoverable error needs an
		// activity to host the resolution dialog.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_mainActivity);
		Logger.log(LogLevel.INFO, "resultCode:" , "" + resultCode);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, _mainActivity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Logger.log(LogLevel.ERROR, "This device is not supported.");
				// An unrecoverable result closes the host activity, not only the push setup.
				_mainActivity.finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 * registration ID.
	 */
	private String getRegistrationId() {
		SharedPreferences prefs = _contextForDevice.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
		String registrationId = prefs.getString(Constants.PROPERTY_REG_ID, "");

		if (registrationId.isEmpty()) {
			Logger.log(LogLevel.ERROR, "Registration not found.");
			return "";
		}

		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(Constants.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion();

		// A missing stored version reads as Integer.MIN_VALUE, which never equals a real
		// versionCode, so an id saved without a version is treated as stale.
		if (registeredVersion != currentVersion) {
			Logger.log(LogLevel.ERROR, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param regId registration ID
	 */
	final void storeRegistrationId(String regId, String _did, String _aid) {
		SharedPreferences prefs = _contextForDevice.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
		int appVersion = getAppVersion();
		Logger.log(LogLevel.DEBUG, "Saving regId on app version:", "" + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Constants.PROPERTY_REG_ID, regId);
		editor.putString(Constants.DEVICE_REG_ID, _did);
		editor.putString(Constants.ADVERTISING_REG_ID, _aid);
		// The version code is stored with the id so getRegistrationId can discard it after an app
		// update.
		editor.putInt(Constants.PROPERTY_APP_VERSION, appVersion);
		editor.apply();
	}

	boolean checkSelfPermission() {
		boolean selfPermissionGranted = false;

		try {
			Class<?> compatClass = ContextCompat.class;

			Method[] methods = compatClass.getDeclaredMethods();
			for (Method m : methods) {
				// The lookup by name on ContextCompat decides whether runtime permission checking
				// is available; if no method matches, the flag stays false and no id is read.
				if (m.getName().equals(Constants.METHOD_NAME_CHECK_SELF_PERMISSION)) {
					Logger.log(LogLevel.DEBUG, "android.Manifest.permission.READ_PHONE_STATE:", "" + ContextCompat.checkSelfPermission(_contextForDevice, Manifest.permission.READ_PHONE_STATE));
					if (ContextCompat.checkSelfPermission(_contextForDevice, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
						selfPermissionGranted = true;
					}

					break;
				}
			}
			// This message is also logged when the method exists but READ_PHONE_STATE is denied,
			// because both cases leave the flag false.
			if (!selfPermissionGranted) {
				Logger.log(LogLevel.ERROR, "Method not found -->", Constants.METHOD_NAME_CHECK_SELF_PERMISSION);
			}
		} catch (Exception e) {
			Logger.log(LogLevel.ERROR, "Exception:", e.getMessage());
		}
		return selfPermissionGranted;
	}

	/**
	 * get device id to telephony hardware
	 *
	 * @return device id
	 */
	final String getDeviceIdFromTelephonyService() {
		String _tmpId = "";
		try {
			TelephonyManager tm = null;
			if (Context.TELEPHONY_SERVICE != null) {
				tm = (TelephonyManager) _contextForDevice.getSystemService(Context.TELEPHONY_SERVICE);
			}
			if (tm != null) {
				// Below Android M, permissions are granted at install, so the id is read directly;
				// from M on, READ_PHONE_STATE is checked at runtime first.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
					// String.valueOf turns a null device id into the four-character text "null",
					// not an empty string.
					_tmpId = String.valueOf(tm.getDeviceId());
				} else {
					if (checkSelfPermission()) {
						_tmpId = String.valueOf(tm.getDeviceId());
					}
				}
			}
		} catch (Exception e) {
			Logger.log(LogLevel.ERROR, "Exception:", e.getMessage());
		}
		return _tmpId;
	}

	/**
	 * get advertising id from android os
	 *
	 * @return advertising id
	 */
	final String getAdvertisingFromOs() {
		String _tmpId = "";

		try {
			// getAdvertisingIdInfo blocks and must not run on the main thread; any failure is
			// logged and an empty id is returned.
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_contextForDevice);
			if (adInfo != null) {
				_tmpId = adInfo.getId();
			}
		} catch (Exception e) {
			Logger.log(LogLevel.ERROR, "Exception:", e.getMessage());
		}
		return _tmpId;
	}

	/**
	 * send device info for push to server (insert, or update if already sent)
	 */
	public void saveDiviceInfo(Activity _activity) {

		if (_activity != null) {
			// The application context is kept for preferences and services so the static field
			// does not hold on to the activity itself.
			_contextForDevice = _activity.getApplicationContext();
			_mainActivity = _activity;

			SharedPreferences preferences = _contextForDevice.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
			_isSentDeviceInfoForWisePush = preferences.getBoolean(Constants.IS_SENT_DEVICE_INFO_FOR_PUSH_IN_PREFERENCES, false);
			// The first successful send flips this flag for good; from then on every call goes
			// straight to UPDATE without the network or Play Services checks.
			if (_isSentDeviceInfoForWisePush == false) {

				if (Connectivity.isConnected(_contextForDevice)) {

					// The sender id must be loaded before the background request runs, because the
					// request reads senderId as the project id.
					setSenderId();
					if (checkPlayServices()) {

						updateDeviceInfo(DEVICE_INSERT);
					} else {
						Logger.log(LogLevel.WARN, "No valid Google Play Services APK found.");
					}
				} else {
					Logger.log(LogLevel.WARN, "Network is not avaliable.");
				}
			} else {
				Logger.log(LogLevel.WARN, "This device had already sent information to server.");
				updateDeviceInfo(DEIVCE_UPDATE);
			}
		} else {
			Logger.log(LogLevel.WARN, "Activity is null.");
		}
	}

	/**
	 * @param _mode : insert(or update) device info to server
	 */
	private void updateDeviceInfo(String _mode) {
		try {
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... args) {

					StringBuilder sb = new StringBuilder();
					try {

						// The first registration gets the token from InstanceID with the sender id
						// and stores it with the device id and advertising id; every request reads
						// them back from preferences.
						if (args[0].equals(DEVICE_INSERT) && getRegistrationId().isEmpty()) {
							_gcmInstanceId = InstanceID.getInstance(_contextForDevice);
							storeRegistrationId(_gcmInstanceId.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE),
									getDeviceIdFromTelephonyService(), getAdvertisingFromOs());
						}
						String _pToken = getToken();
						String _dId = getDeviceId();
						String _aId = getAdvertisingId();

						DeviceInfo _deviceInfo = new DeviceInfo();
						_deviceInfo.setDeviceType(Constants.DEVICE_TYPE);
						_deviceInfo.setDeviceName(android.os.Build.MANUFACTURER);
						_deviceInfo.setDeviceModel(android.os.Build.MODEL);
						_deviceInfo.setDeviceOS(android.os.Build.VERSION.RELEASE);
						_deviceInfo.setProjectId(senderId);

						_deviceInfo.setPushToken(_pToken);
						_deviceInfo.setLuid(_dId);
						_deviceInfo.setAuctionId(_aId);

						// Only UPDATE requests carry the profile number; INSERT sends the info
						// without it, so the server assigns the device its first entry.
						if (args[0].equals(DEIVCE_UPDATE)) {
							_deviceInfo.setProfileNo(_profileNo);
						}

						String paramInfo = _deviceInfo.JSONParser();
						NetworkEntity result = null;

						if (args[0].equals(DEVICE_INSERT)) {
							result = WhTracker.newRequest(Constants.INSERT_DEVICE_INFO_URL_FOR_PUSH, _cusNo)
									.post(paramInfo);
						} else {
							result = WhTracker.newRequest(Constants.UPDATE_DEVICE_INFO_URL_FOR_PUSH, _cusNo)
									.post(paramInfo);
						}

						int responseCode = result.getResponseCode();
						// Only an HTTP 200 sets the sent flag, so any other code or an exception
						// leaves the flag false and the next saveDiviceInfo call retries as an
						// INSERT.
						if (responseCode == 200) {
							successToSendDeviceInfo();
						} else {
							Logger.log(LogLevel.ERROR, "Response Code:", String.valueOf(responseCode));
						}

					} catch (Exception e) {
						Logger.log(LogLevel.ERROR, "Exception:" + e.getMessage());
					}

					// The builder is never filled, so the task always returns an empty string; the
					// outcome is recorded only through the sent flag.
					return sb.toString();
				}
			}.execute(_mode, null, null);
		} catch (Exception e) {
			// ignore
		}
	}
}
