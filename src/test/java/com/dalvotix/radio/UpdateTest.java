/*
 * Checks the update dialog that MainActivity shows at start when BackendServer reports a version
 * code and auto-update (zidongshengji_setting) is on. updateDialog() scans shown dialogs for a
 * showing AlertDialog with the update title. clickOk() presses that dialog's positive button and
 * runs the looper. downloadIntent() drains started services until it reaches the next
 * DownloadService intent. BackendServer's version code is static, so resetVersion sets it back to
 * 21 after every test.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dalvotix.radio.activity.MainActivity;
import com.dalvotix.radio.backend.BackendServer;
import com.dalvotix.radio.service.DownloadService;
import com.dalvotix.radio.utils.ToolUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The update check at start and its dialog. */
public class UpdateTest extends RadioTestCase {
	/**
	 * The download_url that the positive button must pass to DownloadService.
	 */
	private static final String APK = "http://m.tuneradio.example/client/android/radio.apk";

	@After
	public void resetVersion() {
		BackendServer.setVersionCode(21);
	}

	private static void autoUpdate(String on) {
		ToolUtils.writePrefValue("LoginPref", RuntimeEnvironment.getApplication(), "zidongshengji_setting", on);
	}

	private static AlertDialog updateDialog() {
		// Searches all shown dialogs rather than only the latest, since other dialogs may open
		// after the update one.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog && "\u5347\u7ea7\u63d0\u793a".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static void clickOk() {
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next DownloadService intent the app started, skipping the others; null if none. */
	private static Intent downloadIntent() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Intents for other services are consumed and dropped, so a later call only sees
			// starts made after this one.
			if (i.getComponent().getClassName().equals(DownloadService.class.getName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void newVersionOpensDialogWhoseOkQueuesTheApk() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		autoUpdate("1");
		Robolectric.buildActivity(MainActivity.class).setup();
		// runUntil waits up to 5 s for the dialog, and its message must contain the reported
		// version 21.
		assertTrue(runUntil(() -> updateDialog() != null, 5000));
		assertTrue(String.valueOf(shadowOf(updateDialog()).getMessage()).contains("21"));
		clickOk();
		Intent download = downloadIntent();
		assertEquals("add_to_download_apk", download.getAction());
		assertEquals(APK, download.getStringExtra("download_url"));
	}

	@Test
	public void okWithoutCardOrNetworkOnlyTellsSo() {
		// With storage removed, OK only shows a toast and queues nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		autoUpdate("1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(runUntil(() -> updateDialog() != null, 5000));
		clickOk();
		assertEquals("\u8bf7\u63d2\u5165SD\u5361", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setNetwork(0, null);
		// showDialog(18) must bring back the update dialog, because clickOk looks that dialog up
		// by its title.
		main.showDialog(18);
		clickOk();
		assertEquals("\u65e0\u53ef\u7528\u7684\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e", ShadowToast.getTextOfLatestToast());
		// Neither branch started DownloadService.
		assertNull(downloadIntent());
	}

	@Test
	public void noDialogForTheSameVersionWithAutoUpdateOffOrWithChannelsHeld() {
		// With the backend reporting 20, no dialog appears within 700 ms.
		BackendServer.setVersionCode(20);
		autoUpdate("1");
		startMain();
		assertFalse(runUntil(() -> updateDialog() != null, 700));

		BackendServer.setVersionCode(21);
		// Back at 21, a second MainActivity still shows no dialog while the application holds
		// channels from the first start.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse("channels held", runUntil(() -> updateDialog() != null, 700));

		// With the channel cleared, only the auto-update setting, now "0", keeps the dialog away.
		RadioApplication.getInstance().setChannel(null);
		autoUpdate("0");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse("auto-update off", runUntil(() -> updateDialog() != null, 700));
	}
}
