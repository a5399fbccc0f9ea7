/*
 * Stand-in for the Cocos2d-x engine's GL view (not rebuilt here): there is no renderer, so queued
 * events run in order on the main looper in place of the GL thread.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView {
	private static Cocos2dxGLSurfaceView instance = null;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static Cocos2dxGLSurfaceView getInstance() {
		if (instance == null)
			instance = new Cocos2dxGLSurfaceView();
		return instance;
	}

	public void queueEvent(Runnable r) {
		handler.post(r);
	}
}
