/*
 * Covers WelcomeActivity's start in four cases. With a network it starts MainActivity after 2 s of
 * looper time and finishes. With no network it shows a dialog that opens the system settings or
 * quits. On a mobile network it waits for an answer to a prompt whose checkbox writes
 * radio_set_net. With an application type already set, it opens MainActivity during create. Time
 * is advanced with idleFor on the paused main looper, and nextStarted() pops started activities
 * one at a time, so each check consumes the intent it reads.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.dalvotix.radio.activity.MainActivity;
import com.dalvotix.radio.activity.WelcomeActivity;
import com.dalvotix.radio.utils.ToolUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher screen checks the network before it opens the player. */
public class WelcomeActivityTest extends RadioTestCase {

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void assertOpensMain(WelcomeActivity welcome) {
		Intent next = nextStarted();
		assertNotNull("MainActivity is started", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void withNetworkOpensMainAfterTwoSeconds() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// 1900 ms is just short of the 2 s delay, and 2100 ms in total is just past it.
		idle(1900);
		assertNull("nothing before 2 s", nextStarted());
		assertFalse(welcome.isFinishing());
		idle(200);
		assertOpensMain(welcome);
	}

	@Test
	public void withoutNetworkAsksToOpenSettingsOrQuit() {
		setNetwork(0, null);
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("\u672a\u53d1\u73b0\u53ef\u7528\u7f51\u7edc,\u662f\u5426\u8bbe\u7f6e", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A short idle runs the work the click posted.
		idle(10);
		Intent settings = nextStarted();
		// Accepts either an explicit component in the settings package or the generic settings
		// action.
		assertTrue("settings opened: " + settings, settings != null && (settings.getComponent() != null
				&& "com.android.settings".equals(settings.getComponent().getPackageName())
				|| "android.settings.SETTINGS".equals(settings.getAction())));
		// Even well past 2 s, nothing opens while there is no network.
		idle(3000);
		assertNull("no MainActivity without a network", nextStarted());

		// Back from the settings, still without a network: asked again, and quit closes the app.
		controller.pause().resume();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertTrue(controller.get().isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void onMobileNetworkAsksToGoOnAndItsBoxTurnsThePromptOff() {
		setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		ToolUtils.writePrefValue("LoginPref", RuntimeEnvironment.getApplication(), "radio_set_net", "1");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		idle(3000);
		assertNull("waits for the answer", nextStarted());

		((CheckBox) dialog.findViewById(R.id.checkBox)).performClick();
		assertEquals("0", ToolUtils.getPrefValue("LoginPref", welcome, "radio_set_net", "1"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertOpensMain(welcome);
	}

	@Test
	public void withHeldStateGoesStraightToMain() {
		// With setType(8) on the application, create alone opens MainActivity, without setup's
		// later steps or the 2 s wait.
		RadioApplication.getInstance().setType(8);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).create().get();
		assertOpensMain(welcome);
	}
}
