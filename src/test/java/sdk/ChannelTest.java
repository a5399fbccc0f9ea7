/*
 * Tests of the channel flow as Lua sees it, read from the logged bridge calls. Sign-in gives the
 * account id, payment gives the order id only when the channel reports paid, logout notifies Lua,
 * and exit gives 1. The channel.account setting and the paid flag are reset after each test.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorrezo.anysdk.CMGameController;
import com.dorrezo.anysdk.StartedApp;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import channel.ChannelSdk;
import stats.StatsServer;

public class ChannelTest extends StartedApp {
	/**
	 * A pay request in the JSON form startGamePay reads. Its outorderid, o-1, is what Lua gets
	 * back after a successful payment.
	 */
	private static final String ORDER = "{\"outorderid\":\"o-1\",\"pid\":\"p1\",\"price\":\"6\",\"title\":\"Gems\","
			+ "\"desc\":\"60 gems\",\"roleName\":\"Ann\",\"roleBalance\":\"10\"}";

	@After
	public void signOut() {
		System.clearProperty("channel.account");
		ChannelSdk.setPaid(false);
	}

	@Test
	public void loginGivesTheAccountAndReleasesTheFunction() {
		System.setProperty("channel.account", "alice");
		SDKManager.startLogin(7);
		assertEquals(Arrays.asList("callLuaFunctionWithString 7 {\"id\":\"alice\"}", "releaseLuaFunction 7"), lua());
	}

	@Test
	public void failedLoginGivesAnEmptyId() {
		SDKManager.startLogin(8);
		// Without channel.account, sign-in fails, yet Lua still gets JSON with an empty id and the
		// function is released.
		assertEquals(Arrays.asList("callLuaFunctionWithString 8 {\"id\":\"\"}", "releaseLuaFunction 8"), lua());
		assertFalse(CMGameController.isCMLogin);
	}

	@Test
	public void payGivesTheOrderIdOnlyWhenPaid() {
		SDKManager.startGamePay(ORDER, 9);
		// Unpaid: Lua gets an empty string and function 9 is not released yet. Its release is
		// logged at the next pay request, just before 10 is answered.
		assertEquals(Arrays.asList("callLuaFunctionWithString 9 "), lua());
		ChannelSdk.setPaid(true);
		SDKManager.startGamePay(ORDER, 10);
		assertEquals(Arrays.asList("callLuaFunctionWithString 9 ", "releaseLuaFunction 9",
				"callLuaFunctionWithString 10 o-1"), lua());
	}

	@Test
	public void logoutTellsLuaAndForegroundThenLogsOut() {
		System.setProperty("channel.account", "alice");
		SDKManager.startLogin(7);
		SDKManager.enterForeground();
		assertEquals(2, lua().size());

		reports();
		SDKManager.startLogout(3);
		List<StatsServer.Report> sent = reports();
		assertEquals("userLogin", sent.get(0).name);
		// Logging out sends a userLogin report with lt=2 and the signed-in account as su.
		assertEquals("2", sent.get(0).params.get("lt"));
		assertEquals("alice", sent.get(0).params.get("su"));
		assertEquals("callLuaGlobalFunctionWithString SDKManagerSdklogout ", lua().get(2));

		SDKManager.enterForeground();
		assertEquals(Arrays.asList("callLuaGlobalFunctionWithString SDKManagerSdklogout ",
				"callLuaGlobalFunctionWithString SDKManagerSdklogout "), lua().subList(2, 4));
	}

	@Test
	public void exitGivesOneAndReleases() {
		assertEquals(0, SDKManager.hasExitPage());
		SDKManager.showSdkExitUI(5);
		assertEquals(Arrays.asList("callLuaFunctionWithString 5 1", "releaseLuaFunction 5"), lua());
	}
}
