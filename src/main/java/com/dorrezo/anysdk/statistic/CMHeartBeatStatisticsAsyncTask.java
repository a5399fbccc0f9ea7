/*
 * Heartbeat report task: onPostExecute is replaced without calling super, so message 1 is never
 * sent, and a rejected or failed send sends nothing at all.
 */
package com.dorrezo.anysdk.statistic;

import android.os.Handler;

/**
 * Sends a heartbeat like any other report; when the server accepts it, the handler gets message 2
 * (first heartbeat done).
 */
public class CMHeartBeatStatisticsAsyncTask extends CMOtherDataStatisticsAsyncTask {

	public CMHeartBeatStatisticsAsyncTask(String url, Handler handler) {
		super(url, handler);
	}

	@Override
	protected void onPostExecute(Boolean accepted) {
		if (accepted)
			handler.sendEmptyMessage(2);
	}
}
