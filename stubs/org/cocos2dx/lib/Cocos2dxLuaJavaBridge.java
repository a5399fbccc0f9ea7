/*
 * Stand-in for the Cocos2d-x engine's Lua-Java bridge (not rebuilt here): there is no Lua state, so
 * each call is logged under tag Cocos2dxLuaJavaBridge with what Lua would receive. As in the engine,
 * Lua may only be called on the GL thread: a call from elsewhere throws.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	private static final String TAG = "Cocos2dxLuaJavaBridge";

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		checkGLThread();
		Log.i(TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
		// Always 0 here, whereas the engine returns the Lua function's result.
		return 0;
	}

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		checkGLThread();
		Log.i(TAG, "callLuaGlobalFunctionWithString " + luaFunctionName + " " + value);
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		checkGLThread();
		Log.i(TAG, "releaseLuaFunction " + luaFunctionId);
		return 0;
	}

	private static void checkGLThread() {
		if (!Cocos2dxGLSurfaceView.onGLThread)
			throw new IllegalStateException("Lua called off the GL thread");
	}
}
