/*
 * Checks gallery slot 0, the music box, against the running BackendServer. A test logs in through
 * RadioTestCase.login and may post songs into the user's box before MainActivity starts. Selecting
 * the slot, by the musicBox button or by setSelection, makes the activity load the box into the
 * player engine. It shows a toast and moves back to slot 1 when the box is empty, and starts
 * LoginActivity with extra 19 when no one is logged in. engine() reads the engine from the
 * RadioApplication singleton.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalvotix.radio.activity.LoginActivity;
import com.dalvotix.radio.activity.MainActivity;
import com.dalvotix.radio.dao.LoveDatabaseDao;
import com.dalvotix.radio.dao.SongDao;
import com.dalvotix.radio.listener.IPlayerEngine;
import com.dalvotix.radio.widget.MyGallery;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Gallery slot 0 of type 9 is the music box. */
public class MusicBoxTest extends RadioTestCase {

	private static IPlayerEngine engine() {
		return RadioApplication.getInstance().getPlayerEngineInterface();
	}

	@Test
	public void boxSlotPlaysCollectedSongs() throws Exception {
		String user = login();
		// "First Light" (yc 1009) is in no channel of list 2, so only the box can bring it.
		new SongDao().HttpPosts(user, RuntimeEnvironment.getApplication(), "1009", "", "", "");
		MainActivity main = startMain();

		main.findViewById(R.id.musicBox).performClick();
		// The empty-string concatenation turns the song id into text whatever its type. The wait
		// also covers the load and the start of playback.
		assertTrue(runUntil(() -> "1009".equals(engine().getPlaylist().getSelectedSong().getId() + "") && engine().isPlaying(), 15000));
		// The box replaces the playlist, so it holds only the one collected song.
		assertEquals(1, engine().getPlaylist().size());
		assertEquals("First Light", ((TextView) main.findViewById(R.id.radio_player_name)).getText().toString());
		assertEquals(0, ((MyGallery) main.findViewById(R.id.radio_player_viewPager)).getSelectedItemPosition());
		// Playing from the box also stores the song in the local box under its type-prefixed key.
		assertEquals("yc_1009", new LoveDatabaseDao(main).getFromMusicBox("yc_1009"));
	}

	@Test
	public void emptyBoxSaysSoAndMovesToSlotOne() throws Exception {
		// Logged in, but nothing is posted, so the box is empty.
		login();
		MainActivity main = startMain();
		MyGallery gallery = main.findViewById(R.id.radio_player_viewPager);

		main.findViewById(R.id.musicBox).performClick();
		// Robolectric's AbsSpinner shadow reports a selection twice, so the box may load twice and a
		// later toast may follow; the empty-box toast must have been shown.
		assertTrue(runUntil(() -> ShadowToast.showedToast("\u6682\u65e0\u6536\u85cf\u6b4c\u66f2,\u8bf7\u5148\u6dfb\u52a0\u6b4c\u66f2"), 15000));
		// After an empty box both the gallery and the position saved in RadioApplication return to
		// slot 1.
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals(1, RadioApplication.getInstance().getPos());
	}

	@Test
	public void boxSlotWithoutLoginOpensLoginAndMovesBack() {
		// No login happens here, so selecting the box has no user.
		MainActivity main = startMain();
		MyGallery gallery = main.findViewById(R.id.radio_player_viewPager);
		assertEquals(1, gallery.getSelectedItemPosition());

		// The box slot is selected (a swipe's fling never settles under Robolectric's paused clock).
		gallery.setSelection(0);
		Intent[] started = new Intent[1];
		// A one-element array lets the lambda keep the started intent, which
		// getNextStartedActivity hands out only once.
		assertTrue(runUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 15000));
		assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
		// 19 is the request extra this path passes to LoginActivity.
		assertEquals(19, started[0].getIntExtra("login", 0));
		assertEquals("\u8bf7\u5148\u767b\u5f55", ShadowToast.getTextOfLatestToast());
		assertEquals(1, gallery.getSelectedItemPosition());
	}
}
