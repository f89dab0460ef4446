/*
 * Drives MainActivity's player against the running BackendServer and the one-minute
 * ShadowMediaPlayer tracks that RadioTestCase sets up. Each test stores the activity in main,
 * clicks the player controls or selects gallery slots, then uses assertPlays to poll until the
 * shown song name matches and the engine plays. Advancing the paused main looper by fixed amounts
 * moves track time forward, so the time display and the end of a track can be checked without
 * waiting.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvotix.radio.activity.MainActivity;
import com.dalvotix.radio.listener.IPlayerEngine;
import com.dalvotix.radio.widget.MyGallery;

import java.time.Duration;

import org.junit.Test;

/** Playing a channel and looping through channels on MainActivity's player. */
public class PlayerTest extends RadioTestCase {
	/**
	 * Set by each test before any helper that reads views.
	 */
	private MainActivity main;

	private IPlayerEngine engine() {
		return RadioApplication.getInstance().getPlayerEngineInterface();
	}

	private String shown(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private int seconds() {
		String time = shown(R.id.radio_player_time);
		// The last two characters of mm:ss are the seconds: "01:07" gives 7.
		return Integer.parseInt(time.substring(time.length() - 2));
	}

	/** Waits until the player shows the song (and singer) and plays it. */
	private void assertPlays(String song, String singer) {
		// Polled because loading and preparing happen in the background; gives up after 8 s.
		boolean plays = runUntil(() -> song.equals(shown(R.id.radio_player_name)) && engine().isPlaying(), 8000);
		assertTrue("plays " + song + ", shows " + shown(R.id.radio_player_name), plays);
		if (singer != null) {
			assertEquals(singer, shown(R.id.radio_player_user));
		}
	}

	@Test
	public void channelPlaysItsSongsWithPlayerControls() {
		main = startMain();
		// Slot 1 of the gallery is the first channel, Morning Breeze: its first song plays.
		assertPlays("Sunrise Road", "Lin Qing");
		// The singer's photo is downloaded into the photo view and kept in the image cache.
		String photo = "http://static.tuneradio.example/photo/501.png";
		ImageView photoView = main.findViewById(R.id.photo);
		// The image cache must hold the photo URL, and the view's bitmap must no longer come from
		// the placeholder drawable.
		assertTrue(runUntil(() -> RadioApplication.getInstance().getImageCache().get(photo) != null
				&& shadowOf(((BitmapDrawable) photoView.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.radio_photo, 5000));
		// The time (mm:ss) follows the track.
		int before = seconds();
		// Three seconds of looper time advance the shadow player's position and the shown time by
		// 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(before + 3, seconds());

		main.findViewById(R.id.radio_player_play).performClick();
		assertTrue(runUntil(() -> !engine().isPlaying(), 2000));
		main.findViewById(R.id.radio_player_play).performClick();
		assertPlays("Sunrise Road", null);

		main.findViewById(R.id.radio_player_next).performClick();
		assertPlays("Paper Boats", "Zhou Ming");
		// When the one-minute track ends the next one plays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertPlays("Open Window", "Wen Yu");

		// Selecting City Nights in the gallery replaces the playlist with its songs.
		((MyGallery) main.findViewById(R.id.radio_player_viewPager)).setSelection(2);
		assertPlays("Neon Rain", "Gao Lan");
		assertEquals(2, engine().getPlaylist().size());
		// Tapping Folk Corner's row (row 0 is the list's header) plays that channel.
		ListView list = main.findViewById(R.id.online_channel_list011);
		// Row 3 is a channel row because row 0 is the header.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		assertPlays("River Song", "Han Xue");
		assertEquals(3, engine().getPlaylist().size());
	}

	@Test
	public void loopButtonMovesNextOnLastTrackToNextChannel() {
		main = startMain();
		main.findViewById(R.id.radio_palyer_musiclist).performClick();
		assertPlays("First Light", "Wen Yu");
		// Turns on the loop that carries next from a channel's last track into the next channel.
		main.findViewById(R.id.mImageButton).performClick();
		main.findViewById(R.id.radio_player_next).performClick();
		assertPlays("Blue Kite", null);
		// On the last track of a channel, next goes on to the next channel: from Top Originals to
		// Cover Hits, and from there to the last channel, Quiet Hours.
		for (String song : new String[] { "Moonlight Cover", "Summer Cover", "Harbour Lights", "Still Water" }) {
			main.findViewById(R.id.radio_player_next).performClick();
			assertPlays(song, null);
		}
		// The last channel reached holds two songs.
		assertEquals(2, engine().getPlaylist().size());
		// With the loop off, next on the last track wraps within the channel.
		main.findViewById(R.id.mImageButton).performClick();
		// With the loop off, next from the last song goes to the first and then back to the same
		// last song.
		for (String song : new String[] { "Snow Letter", "Still Water" }) {
			main.findViewById(R.id.radio_player_next).performClick();
			assertPlays(song, null);
		}
	}

}
