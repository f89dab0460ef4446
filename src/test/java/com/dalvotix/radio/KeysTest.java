/*
 * Drives MainActivity with key events and checks which pager page and which vertical screen show
 * after each one, then checks what a second start restores. press calls onKeyDown directly, so
 * only the activity's own key handling runs and nothing goes through view dispatch. page reads
 * MyViewPager's current item and screen reads VerticalScrollLayout's current screen. The test
 * relies on startMain having loaded the first channel, and on runUntil to let the channel list and
 * the chosen song load in the background.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvotix.radio.activity.MainActivity;
import com.dalvotix.radio.widget.MyViewPager;
import com.dalvotix.radio.widget.VerticalScrollLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Menu and back keys, and the state the last back leaves for the next start. */
public class KeysTest extends RadioTestCase {

	private static void press(MainActivity main, int key) {
		main.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
	}

	private static int page(MainActivity main) {
		return ((MyViewPager) main.findViewById(R.id.main)).getCurrentItem();
	}

	private static int screen(MainActivity main) {
		return ((VerticalScrollLayout) main.findViewById(R.id.ScrollLayoutView)).getCurScreen();
	}

	@Test
	public void menuAndBackStepThroughTheScreensAndTheLastBackIsRestored() {
		MainActivity main = startMain();
		assertEquals(1, page(main));
		press(main, KeyEvent.KEYCODE_MENU);
		assertEquals("menu opens the settings", 0, page(main));
		press(main, KeyEvent.KEYCODE_MENU);
		assertEquals("menu goes home again", 1, page(main));

		// List 1 on the list screen; its second channel is chosen, then the list screen again.
		main.findViewById(R.id.radio_palyer_musiclist).performClick();
		assertTrue(runUntil(() -> ChannelListTest.LIST_1.equals(ChannelListTest.names(main)), 10000));
		ListView list = ChannelListTest.list(main);
		// A null view is passed, so only the list's item-click handling runs; position and id are
		// both 2.
		list.performItemClick(null, 2, 2);
		// Choosing a channel returns the vertical layout to screen 0 at once, with no looper run
		// needed.
		assertEquals(0, screen(main));
		// The chosen channel's song is loaded in the background, so the playlist's selected song
		// is polled for up to 10 s.
		assertTrue(runUntil(() -> "Moonlight Cover".equals(RadioApplication.getInstance().fetchPlaylist().getSelectedSong().getName()), 10000));
		main.findViewById(R.id.radio_palyer_musiclist).performClick();
		assertEquals(1, screen(main));
		press(main, KeyEvent.KEYCODE_MENU);
		assertEquals("menu does nothing on the list screen", 1, page(main));

		press(main, KeyEvent.KEYCODE_BACK);
		assertEquals("back: list to player", 0, screen(main));
		press(main, KeyEvent.KEYCODE_MENU);
		press(main, KeyEvent.KEYCODE_BACK);
		assertEquals("back: settings to home", 1, page(main));
		assertFalse(main.isFinishing());
		press(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
		// Type 8 and position 1 are the values the final back leaves in the RadioApplication
		// singleton. The new activity built below reads them back, and position 1 shows again as
		// the gallery's selected item.
		assertEquals(8, RadioApplication.getInstance().getType());
		assertEquals(1, RadioApplication.getInstance().getPos());

		// The next start shows list 1 at once, with the same channel chosen, and loads nothing.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(ChannelListTest.LIST_1, ChannelListTest.names(next));
		assertEquals(ChannelListTest.LIST_1, ChannelListTest.gallery(next));
		assertEquals(1, ((AdapterView<?>) next.findViewById(R.id.radio_player_viewPager)).getSelectedItemPosition());
		// The condition never holds, so this runs loopers, services and background tasks for a
		// full second. The assertion after it then shows that no late load replaced list 1.
		runUntil(() -> false, 1000);
		assertEquals(ChannelListTest.LIST_1, ChannelListTest.names(next));
	}
}
