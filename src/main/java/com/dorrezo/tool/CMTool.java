/*
 * Static helpers shared by the statistics code: logging gated by a debug flag, timestamps in
 * seconds, device and serial ids, and MD5 hex digests.
 */
package com.dorrezo.tool;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class CMTool {
	/**
	 * Off by default, so CmLog writes nothing until CmDebug(true) is called.
	 */
	private static boolean isDebug = false;

	public static void CmDebug(boolean debug) {
		isDebug = debug;
	}

	public static void CmLog(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

	public static long currentTimeStampSec() {
		// Whole seconds, truncated: 1999 ms gives 1.
		return System.currentTimeMillis() / 1000;
	}

	// 设备ID，取不到时为""
	public static String getDeviceUdid(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String udid = tm == null ? null : tm.getDeviceId();
		return safeObtain(udid);
	}

	public static String safeObtain(String value) {
		return value == null ? "" : value;
	}

	// 每次调用生成新的唯一流水号
	public static String getSerialNo() {
		// A random UUID with its dashes removed, which leaves 32 lowercase hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String MD5(String string) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives a value from 0 to 255, so each byte becomes exactly two hex
				// digits (-1 gives ff) and the digest text is 32 characters long.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these checked exceptions are
			// rethrown as unchecked ones.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
