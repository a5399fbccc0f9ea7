/*
 * Singleton channel layer: each override runs the statistics step of CMDataStatisticsImp first,
 * then the channel SDK call, and reports the outcome through listener.onResult with the codes
 * listed on CMCallbackListener. initSDK must run before anything else, because every method calls
 * the listener and initSDK is where it is handed to the superclass. login and logout also set the
 * shared static flags isCMLogin and cmUserId, which the statistics side reads.
 */
package com.dorrezo.anysdk;

import android.app.Activity;

import com.dorrezo.tool.CMCallbackListener;
import com.dorrezo.tool.CMTool;

import java.util.HashMap;
import java.util.Map;

import channel.ChannelSdk;

/**
 * The channel layer: the statistics of CMDataStatisticsImp plus the channel's sign-in and billing,
 * whose results go to the listener given to initSDK.
 */
public class CMGameController extends CMDataStatisticsImp {
	private static CMGameController gameController = null;

	public static CMGameController getInstance() {
		if (gameController == null)
			gameController = new CMGameController();
		return gameController;
	}

	@Override
	public void initSDK(Activity myAcitivity, CMCallbackListener mylistener) {
		super.initSDK(myAcitivity, mylistener);
		isCMInit = true;
		listener.onResult(0, new HashMap<String, String>());
	}

	@Override
	public void login() {
		super.login();
		String userId = ChannelSdk.login();
		Map<String, String> info = new HashMap<String, String>();
		// A null account means sign-in failed: code 3 goes out with an empty map, and isCMLogin
		// and cmUserId keep their old values.
		if (userId != null) {
			cmUserId = userId;
			isCMLogin = true;
			info.put("userId", userId);
			listener.onResult(2, info);
		} else {
			CMTool.CmLog(TAG, "渠道登录失败");
			listener.onResult(3, info);
		}
	}

	@Override
	public void logout() {
		super.logout();
		isCMLogin = false;
		listener.onResult(4, new HashMap<String, String>());
	}

	@Override
	public void pay(Map<String, String> payInfoParams) {
		super.pay(payInfoParams);
		Map<String, String> info = new HashMap<String, String>();
		if (ChannelSdk.pay(cpOrderId, price)) {
			info.put("orderId", cpOrderId);
			listener.onResult(6, info);
		} else {
			listener.onResult(7, info);
		}
	}

	@Override
	public void exitGame() {
		super.exitGame();
		listener.onResult(8, new HashMap<String, String>());
	}
}
