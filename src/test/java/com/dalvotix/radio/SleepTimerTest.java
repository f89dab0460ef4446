/*
 * Tests the sleep timer dialog opened from the settings row, using the static SleepDialog.time (in
 * minutes) and SleepDialog.date fields as the visible state. pick() clicks a list row and then
 * runs due looper work. idle() advances the paused main looper by a duration, so a timer of
 * minutes fires without real waiting. Because time and date are static they outlive a test, so
 * resetTimer clears them after each one.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvotix.radio.activity.MainActivity;
import com.dalvotix.radio.dialog.SleepDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The sleep timer opened from the settings row. */
public class SleepTimerTest extends RadioTestCase {

	@After
	public void resetTimer() {
		SleepDialog.time = 0;
		SleepDialog.date = "";
	}

	private static SleepDialog open(MainActivity main) {
		main.findViewById(R.id.linearsleep).performClick();
		return (SleepDialog) ShadowDialog.getLatestDialog();
	}

	private static void pick(SleepDialog dialog, int row) {
		ListView list = dialog.findViewById(R.id.mListView);
		// performItemClick needs a row view, which the adapter builds here; the row index serves
		// as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle(Duration.ZERO);
	}

	private static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	private static boolean playing() {
		return RadioApplication.getInstance().getPlayerEngineInterface().isPlaying();
	}

	@Test
	public void fifteenMinutesStopPlayingAndCloseTheApp() {
		MainActivity main = startMain();
		// The second test clicks the row without this key press, because performClick does not
		// need the settings page to be shown.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		SleepDialog dialog = open(main);
		// Row 1 sets a 15-minute timer: time becomes 15, and date becomes non-empty text that
		// mTime also shows.
		pick(dialog, 1);
		assertFalse(dialog.isShowing());
		assertEquals(15, SleepDialog.time);
		assertFalse(SleepDialog.date.isEmpty());
		assertTrue(((TextView) main.findViewById(R.id.mTime)).getText().toString().contains(SleepDialog.date));

		// Fourteen minutes in, nothing has happened; two more reach 16, past the 15-minute mark,
		// and runServices lets the stop reach the player.
		idle(Duration.ofMinutes(14));
		assertFalse(main.isFinishing());
		idle(Duration.ofMinutes(2));
		runServices();
		assertTrue(main.isFinishing());
		assertFalse(playing());
	}

	@Test
	public void aTypedNumberSetsTheTimerAndNeverCancelsIt() {
		MainActivity main = startMain();
		SleepDialog typed = open(main);
		// Row 5 leaves the dialog open for a typed number instead of setting a time.
		pick(typed, 5);
		assertTrue(typed.isShowing());
		// With no number typed, OK and the enter key wait for one.
		EditText minutes = typed.findViewById(R.id.mEditText);
		typed.findViewById(R.id.radio_palyer_musiclist).performClick();
		minutes.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(typed.isShowing());
		// Neither the OK view nor enter with an empty field sets a time, so time stays 0.
		assertEquals(0, SleepDialog.time);
		minutes.setText("2");
		typed.findViewById(R.id.radio_palyer_musiclist).performClick();
		idle(Duration.ZERO);
		assertFalse(typed.isShowing());
		assertEquals(2, SleepDialog.time);
		TextView mTime = main.findViewById(R.id.mTime);
		assertTrue(mTime.getText().toString().contains(SleepDialog.date));

		// Row 0 switches the timer off: time returns to 0 and mTime shows the off text. Three
		// minutes later, past the typed 2, the activity is still running.
		pick(open(main), 0);
		assertEquals(0, SleepDialog.time);
		assertEquals("\u6682\u672a\u5f00\u542f", mTime.getText().toString());
		idle(Duration.ofMinutes(3));
		assertFalse(main.isFinishing());
	}
}
