/*
 * Tests of the statistics reports, checked by the names and parameters the local server accepted.
 * They cover activation once per device, the lifecycle log markers, the reports sent after a
 * server is chosen, heartbeats, the role-level rules and the refusal of a wrongly signed report.
 * Most tests call reports() first to drop what startup sent.
 */
package com.dorrezo.anysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorrezo.anysdk.statistic.CMOtherDataStatisticsAsyncTask;
import com.dorrezo.tool.CMSharedPrefManager;
import com.dorrezo.tool.CMTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import sdk.SDKManager;
import stats.StatsServer;

public class StatisticsTest extends StartedApp {

	private static List<String> names(List<StatsServer.Report> reports) {
		List<String> names = new ArrayList<String>();
		for (StatsServer.Report report : reports)
			names.add(report.name);
		return names;
	}

	@Test
	public void startInitsChannelAndReportsActivationOnce() {
		List<StatsServer.Report> first = reports();
		// Startup sends exactly one report, the device activation, with uc set to the channel
		// code.
		assertEquals("[udidActive]", names(first).toString());
		assertEquals("bd", first.get(0).params.get("uc"));
		assertTrue(CMDataStatisticsImp.isCMInit);
		assertTrue(CMSharedPrefManager.getIsDeviceActive(activity));

		// A second activity in the same test finds the activation flag in preferences and sends
		// nothing.
		Robolectric.buildActivity(AppActivity.class).setup();
		idle();
		assertTrue(reports().isEmpty());
	}

	@Test
	public void lifecycleAndForumReachChannelLayer() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
		CMTool.CmDebug(true); // initSDK has turned it off
		try {
			// Runs every lifecycle step between create and destroy. The debug flag must be on, or
			// CmLog writes none of the markers checked below.
			controller.start().postCreate(null).resume().visible();
			SDKManager.openForum();
			controller.pause().stop().restart().destroy();
		} finally {
			CMTool.CmDebug(false);
		}
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CMDataStatisticsImp.TAG))
			log.append(item.msg);
		// Each step must appear in the TAG log framed by ten dashes on each side.
		for (String step : new String[] { "onStart", "onResume", "onAttachedToWindow", "onPause", "onStop",
				"onRestart", "onDestory", "论坛" })
			assertTrue(step, log.toString().contains("----------" + step + "----------"));
	}

	@Test
	public void serverChoiceReportsLoginAndHeartbeats() {
		reports();
		SDKManager.setLoginServer("{\"serid\":\"s1\",\"sername\":\"One\"}");
		idle();
		List<StatsServer.Report> sent = reports();
		// Choosing a server sends four reports in this order. lt=1 marks a login and if=1 the
		// first heartbeat.
		assertEquals("[gameServer, userRole, userLogin, gameOnline]", names(sent).toString());
		assertEquals("One", sent.get(0).params.get("sn"));
		assertEquals("1", sent.get(2).params.get("lt"));
		assertEquals("1", sent.get(3).params.get("if"));
		String session = sent.get(3).params.get("ssid");

		// With the timer stopped, heartbeats are driven by hand. 300 calls give exactly one
		// report, and that later beat carries if=0 and the same session id.
		CMGameController.getInstance().stopTimer();
		for (int i = 0; i < 300; i++)
			CMGameController.getInstance().startHeartBeatAgain();
		sent = reports();
		assertEquals("[gameOnline]", names(sent).toString());
		assertEquals("0", sent.get(0).params.get("if"));
		assertEquals(session, sent.get(0).params.get("ssid"));
	}

	@Test
	public void roleLevelIsReportedWithServerAndLevelAboveOne() {
		reports();
		SDKManager.setGameRoleNameAndLevel("{\"real_id\":\"r9\",\"roleName\":\"Ann\",\"v_level\":\"5\"}");
		// Without a chosen server, a role level sends nothing.
		assertTrue(reports().isEmpty());

		SDKManager.setLoginServer("{\"serid\":\"s1\",\"sername\":\"One\"}");
		assertFalse(names(reports()).contains("userRole"));
		SDKManager.setGameRoleNameAndLevel("{\"real_id\":\"r9\",\"roleName\":\"Ann\",\"v_level\":\"5\"}");
		List<StatsServer.Report> sent = reports();
		assertEquals("[roleLevel]", names(sent).toString());
		assertEquals("5", sent.get(0).params.get("rl"));
		assertEquals("Ann", sent.get(0).params.get("rn"));

		// Level 1 sends nothing, even with a server chosen.
		SDKManager.setGameRoleNameAndLevel("{\"real_id\":\"r9\",\"roleName\":\"Ann\",\"v_level\":\"1\"}");
		assertTrue(reports().isEmpty());
	}

	@Test
	public void wrongSignIsRefused() {
		final List<Object> results = new ArrayList<Object>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(msg.what + "=" + msg.obj);
			}
		};
		// A report with a made-up sign: the server must refuse it, the handler gets message 1 with
		// false, and nothing is accepted.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("g", "YOUR_GAME_ID");
		params.put("ts", "1700000000");
		params.put("s", "0123456789abcdef0123456789abcdef");
		reports();
		new CMOtherDataStatisticsAsyncTask("http://data.stats.example/workerSDK/udidActive", handler)
				.execute(params);
		idle();
		assertEquals("[1=false]", results.toString());
		assertTrue(reports().isEmpty());
	}
}
