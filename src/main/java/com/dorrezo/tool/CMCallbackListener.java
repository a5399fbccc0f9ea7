/*
 * Callback through which the channel layer returns a result code and its details.
 */
package com.dorrezo.tool;

import java.util.Map;

/**
 * Receives the channel layer's results: 0/1 init, 2/3 login, 4/5 logout, 6/7 pay, 8 exit.
 */
public interface CMCallbackListener {
	void onResult(int callbackFunc, Map<String, String> info);
}
