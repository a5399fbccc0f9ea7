/*
 * Base for tests that need the app running. Before each test it routes HTTP through the proxy
 * settings to a local stats server, runs AsyncTasks inline, resets the channel layer's static
 * state and starts AppActivity through its full lifecycle. After each test it stops the heartbeat
 * timer and the server. Subclasses read what was sent with reports() and what Lua received with
 * lua().
 */
package com.dorrezo.anysdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stats.StatsServer;

/**
 * Starts AppActivity as Android does, with the stats server replacement on loopback. Reports are
 * sent before the call that makes them returns.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp {
	protected StatsServer server;
	protected AppActivity activity;

	@Before
	public void startApp() throws IOException {
		server = new StatsServer(0);
		// Every plain-HTTP URL goes through this proxy whatever its host, so reports addressed to
		// the stats host reach the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// The background work runs on the calling thread, so a report is already sent when execute
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// a new process: the channel layer's statics start over
		CMDataStatisticsImp.isCMLogin = false;
		CMDataStatisticsImp.isCMInit = false;
		CMDataStatisticsImp.isFirstHeartBeat = "1";
		CMDataStatisticsImp.cmUserId = null;
		CMDataStatisticsImp.cmServerId = null;
		CMDataStatisticsImp.cmRoleLevel = null;
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		idle();
	}

	@After
	public void stopApp() {
		CMGameController.getInstance().stopTimer();
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The reports accepted since the last call. */
	protected List<StatsServer.Report> reports() {
		List<StatsServer.Report> taken = new ArrayList<StatsServer.Report>();
		// drainTo empties the queue, so each report is returned only once.
		server.accepted.drainTo(taken);
		return taken;
	}

	/** What Lua received through the bridge, in order. */
	protected static List<String> lua() {
		idle();
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge"))
			calls.add(item.msg);
		return calls;
	}
}
