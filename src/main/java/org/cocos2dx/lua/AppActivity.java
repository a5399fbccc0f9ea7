/*
 * Game activity that forwards each Android lifecycle step to the SDKManager method of the same
 * name. Every override runs the superclass step first and SDKManager second. finish is the one
 * exception: it tells SDKManager before the activity closes.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import sdk.SDKManager;

/**
 * The game's activity: starts the channel SDK and forwards every lifecycle callback to it.
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the activity is already created when the SDK starts, once
		// for each created activity.
		SDKManager.initSDK();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SDKManager.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKManager.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKManager.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SDKManager.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKManager.onDestroy();
	}

	@Override
	public void finish() {
		// SDKManager.finish is called before super.finish, while the activity is still open.
		SDKManager.finish();
		super.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDKManager.onNewIntent(intent);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		SDKManager.onAttachedToWindow();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SDKManager.onConfigurationChanged(newConfig);
	}
}
