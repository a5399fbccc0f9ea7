/*
 * Stand-in for the Cocos2d-x engine's GL view (not rebuilt here): there is no renderer, so queued
 * events run in order on the main looper in place of the GL thread, and onGLThread is true while one
 * runs.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView {
	private static Cocos2dxGLSurfaceView instance = null;
	private final Handler handler = new Handler(Looper.getMainLooper());
	static boolean onGLThread = false;

	public static Cocos2dxGLSurfaceView getInstance() {
		// Created on demand here, whereas the engine returns the view its activity built.
		if (instance == null)
			instance = new Cocos2dxGLSurfaceView();
		return instance;
	}

	public void queueEvent(final Runnable r) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onGLThread = true;
				try {
					r.run();
				} finally {
					onGLThread = false;
				}
			}
		});
	}
}
