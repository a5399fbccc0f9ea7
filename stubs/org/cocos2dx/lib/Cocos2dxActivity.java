/*
 * Stand-in for the Java side of the Cocos2d-x engine (not rebuilt here): an Activity that remembers
 * the running instance and hands GL-thread work to Cocos2dxGLSurfaceView.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Cocos2dxActivity sContext = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The engine's onCreate also builds the GL view; this one doesn't.
		sContext = this;
	}

	public void runOnGLThread(Runnable runnable) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
	}
}
