/*
 * Static accessors for two values in the private preferences file cm_statistics, which outlive the
 * process: whether the device has been reported active, and the last session id. Writes use
 * commit, so the value is stored before the setter returns.
 */
package com.dorrezo.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class CMSharedPrefManager {
	private static final String PREF_NAME = "cm_statistics";
	private static final String KEY_DEVICE_ACTIVE = "isDeviceActive";
	private static final String KEY_SESSION_ID = "sessionID";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getIsDeviceActive(Context context) {
		return prefs(context).getBoolean(KEY_DEVICE_ACTIVE, false);
	}

	public static void setIsDeviceActive(Context context, boolean isActive) {
		prefs(context).edit().putBoolean(KEY_DEVICE_ACTIVE, isActive).commit();
	}

	public static String getSessionID(Context context) {
		// A session id that was never saved reads as the empty string.
		return prefs(context).getString(KEY_SESSION_ID, "");
	}

	public static void saveSessionID(Context context, String sessionID) {
		prefs(context).edit().putString(KEY_SESSION_ID, sessionID).commit();
	}
}
