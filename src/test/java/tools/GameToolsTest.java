/*
 * Tests of the GameTools helpers, run with the app started so that an activity exists. They cover
 * device info, the channel values, the clipboard, asset copying, view and install intents, package
 * data, the device id and queued engine notifications.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dorrezo.anysdk.StartedApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

import sdk.SDKManager;

public class GameToolsTest extends StartedApp {

	@Test
	public void deviceInfoIsJsonOfBuild() throws Exception {
		JSONObject info = new JSONObject(GameTools.deviceInfo());
		assertEquals(Build.MODEL, info.getString("MODEL"));
		assertEquals(Build.VERSION.RELEASE, info.getString("VER_RELEASE"));
	}

	@Test
	public void channelComesFromAssets() {
		// GameTools and SDKManager must give the same channel code.
		assertEquals("bd", GameTools.getChannel());
		assertEquals("bd", SDKManager.getChannel());
		assertEquals("baidu", GameTools.getChannelPfid());
	}

	@Test
	public void copyStringToClipBoardTrims() {
		// Leading and trailing spaces and the newline are removed before the text is copied.
		GameTools.copyStringToClipBoard("  code-42 \n");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code-42", clipboard.getText().toString());
	}

	@Test
	public void copyFileToPathCopiesAssetFolder() throws Exception {
		File to = new File(activity.getFilesDir(), "levels");
		// Copies the levels asset folder into files/levels, then reads one.txt back.
		GameTools.copyFileToPath("levels", to.getPath());
		assertEquals("one\n", new String(Files.readAllBytes(new File(to, "one.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void openUrlAndInstallAppStartViewIntentsOnPaths() {
		GameTools.openUrl("http://forum.example/topic");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://forum.example/topic"), view.getData());

		// The install intent carries a file URI and the package-archive MIME type. pathToUri
		// returns a plain path unchanged.
		GameTools.installApp("/sdcard/game.apk");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/game.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("/sdcard/a.png", GameTools.pathToUri("/sdcard/a.png"));
	}

	@Test
	public void packageAndVersion() {
		assertEquals("com.talvera.hjh.baidu", GameTools.getPackageName());
		assertEquals("1.0", GameTools.getVersionName());
		assertEquals("1", GameTools.getVersionCode());
	}

	@Test
	public void udidIsTheDeviceIdOrEmpty() {
		// With no device id in the telephony shadow, getUdid gives the empty string; once an id is
		// set, it returns that id.
		assertEquals("", GameTools.getUdid());
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		assertEquals("860000000000001", GameTools.getUdid());
	}

	@Test
	public void notificationIsQueuedToTheEngine() {
		// The notification is queued for the engine. Idling runs it, which reaches the native
		// postNotification; no library is loaded under test, so an UnsatisfiedLinkError proves the
		// call got there.
		GameTools.sendNotificaiton("levelUp", new HashMap<String, String>());
		try {
			idle();
			fail("the engine's native postNotification was not reached");
		} catch (UnsatisfiedLinkError e) {
			assertTrue(e.getMessage().contains("postNotification"));
		}
	}

	@Test
	public void umengCustomEventIsSent() {
		// Only checks that sending a custom event does not throw.
		GameTools.sendUmengCustomEvent("level_up");
	}
}
