/*
 * Drives MainActivity's settings page through Robolectric. openSettings presses the menu key and
 * checks that the pager is on page 0. tap clicks a view, then settle runs the main looper and any
 * services the click started, so every effect of a click (preferences, dialogs, started
 * activities, toasts) is checked only after settle. The tests cover the three toggle rows and
 * their LoginPref keys, the login row when logged out and when logged in, and the exit row's
 * confirm dialog.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvotix.radio.activity.LoginActivity;
import com.dalvotix.radio.activity.MainActivity;
import com.dalvotix.radio.dao.LoveDatabaseDao;
import com.dalvotix.radio.dao.UserDao;
import com.dalvotix.radio.dialog.SleepDialog;
import com.dalvotix.radio.utils.ToolUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings page (page 0 of the main pager) and its rows. */
public class SettingsTest extends RadioTestCase {
	/**
	 * Application context used to read the preferences, databases, files and notification manager
	 * the app writes to.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private MainActivity openSettings() {
		MainActivity main = startMain();
		// A menu-key down event is what moves the pager here, and the assertion fails the calling
		// test early if it did not.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(0, ((ViewPager) main.findViewById(R.id.main)).getCurrentItem());
		return main;
	}

	private void tap(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// Without settling, work the click posted to the looper and services it started would not
		// have run when the caller asserts.
		settle();
	}

	/** Runs what the main looper holds, then the services it started. */
	private void settle() {
		// The looper runs first so that a service start posted during it is already queued when
		// runServices is called.
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
	}

	@Test
	public void rowsToggleSettingsAndOpenLoginSleepAndFeedback() {
		MainActivity main = openSettings();
		// The three arrays are parallel: index i pairs a row, the checkbox it drives and the
		// LoginPref key it writes. For example, i=1 is linearyaodong, set_checkbox_yaodong and
		// radio_set_yaodong.
		int[] rows = { R.id.linear_net, R.id.linearyaodong, R.id.linearup };
		int[] boxes = { R.id.set_checkbox_net, R.id.set_checkbox_yaodong, R.id.set_checkbox_up };
		String[] keys = { "radio_set_net", "radio_set_yaodong", "zidongshengji_setting" };
		for (int i = 0; i < rows.length; i++) {
			// Each row is tapped twice, expecting "1" and then "0". The key must therefore not
			// already be "1" when the test starts, and it ends back at "0".
			for (String expected : new String[] { "1", "0" }) {
				tap(main, rows[i]);
				assertEquals(keys[i], expected, ToolUtils.getPrefValue("LoginPref", app, keys[i], ""));
				assertEquals(keys[i], expected.equals("1"), ((CheckBox) main.findViewById(boxes[i])).isChecked());
			}
		}

		// Before login the title holds this fixed text, and the logout test expects the same text
		// back.
		assertEquals("\u767b\u5f55/\u6ce8\u518c", ((TextView) main.findViewById(R.id.set_login_Title)).getText().toString());
		tap(main, R.id.linearlogin_reg);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The default of 0 makes a missing "login" extra fail this check as well as a wrong value.
		assertEquals(10, login.getIntExtra("login", 0));

		tap(main, R.id.linearsleep);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SleepDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// Counting instead of reading the latest toast proves that the feedback row shows exactly
		// one new toast, whatever earlier steps showed.
		int toasts = ShadowToast.shownToastCount();
		tap(main, R.id.linearxianyijian);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void loginRowShowsNicknameAndLogoutAsksThenDeletesSignAndEmptiesBox() throws Exception {
		// login() returns the name the title must show. The one song id added here gives the
		// logout step a music-box entry to empty.
		String name = login();
		new LoveDatabaseDao(app).addToLibrary("yc_1001");
		MainActivity main = openSettings();
		TextView title = main.findViewById(R.id.set_login_Title);
		assertEquals(name, title.getText().toString());

		tap(main, R.id.linearlogin_reg);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The negative button cancels, so the stored sign and the single music-box entry must both
		// survive.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertNotNull(new UserDao().getAvailableSign(app));
		assertEquals(1, new LoveDatabaseDao(app).getFromMusicBox().size());

		tap(main, R.id.linearlogin_reg);
		// The positive button confirms: sign.data, the stored sign and every music-box entry are
		// gone, the title reverts, and LoginActivity is not opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(app.getFileStreamPath("sign.data").exists());
		assertNull(new UserDao().getAvailableSign(app));
		assertTrue(new LoveDatabaseDao(app).getFromMusicBox().isEmpty());
		assertEquals("\u767b\u5f55/\u6ce8\u518c", title.getText().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void exitRowAsksThenStopsPlaybackClearsNotificationsAndCloses() {
		MainActivity main = openSettings();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts three notifications under fixed ids; after exit the manager must hold none, so the
		// exit path has to cancel all of them.
		for (int id : new int[] { 667667, 667668, 667669 }) {
			nm.notify(id, new Notification.Builder(app).setSmallIcon(R.drawable.into_icon).build());
		}

		tap(main, R.id.linear_exit);
		// Cancelling keeps the activity open and playback running, which assumes startMain leaves
		// the player playing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(main.isFinishing());
		assertTrue(RadioApplication.getInstance().getPlayerEngineInterface().isPlaying());

		tap(main, R.id.linear_exit);
		// Confirming finishes the activity, stops the engine and leaves no notification posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(main.isFinishing());
		assertFalse(RadioApplication.getInstance().getPlayerEngineInterface().isPlaying());
		assertEquals(0, shadowOf(nm).size());
	}
}
