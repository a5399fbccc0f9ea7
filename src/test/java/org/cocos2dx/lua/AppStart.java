/*
 * Manual smoke run rather than an asserting test. It starts AppActivity against the local stats
 * server, echoes the app's log to standard output, waits for the first report and then tears the
 * activity down.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stats.StatsServer;

/**
 * Starts the program as Android would, with the stats server replacement on loopback. Not part of
 * the plain test run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		StatsServer server = new StatsServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		try {
			ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).create();
			System.out.println("AppActivity created");
			app.start().resume();
			System.out.println("AppActivity resumed");
			// Waits up to ten seconds for one accepted report. The result is not checked, so on a
			// timeout the run simply goes on.
			server.accepted.poll(10, TimeUnit.SECONDS);
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			app.pause().stop().destroy();
			System.out.println("AppActivity destroyed");
		} finally {
			server.stop();
		}
	}
}
