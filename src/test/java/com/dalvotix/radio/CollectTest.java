/*
 * Covers the heart button on the player: with a logged-in user each click toggles the playing song
 * in the local music-box table and on the server, and without a login the click opens
 * LoginActivity and collects once its result comes back. Keys are the song's type and id joined by
 * an underscore, the same form in which both stores are checked.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalvotix.radio.activity.LoginActivity;
import com.dalvotix.radio.activity.MainActivity;
import com.dalvotix.radio.dao.LoveDatabaseDao;
import com.dalvotix.radio.dao.SongDao;
import com.dalvotix.radio.model.Song;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The heart button collects the playing song, on the server and in the local table. */
public class CollectTest extends RadioTestCase {

	/** The keys ("type_id") of the user's music box as the server lists them. */
	static Set<String> serverBox(String user) throws Exception {
		SongDao dao = new SongDao();
		Set<String> keys = new HashSet<>();
		// The reply that HttpPosts gets for the user is parsed into songs; the other arguments are
		// left empty.
		for (Song s : dao.getMusicBoxSong(dao.HttpPosts(user, RuntimeEnvironment.getApplication(), "", "", "", ""))) {
			keys.add(s.getType() + "_" + s.getId());
		}
		return keys;
	}

	private static Song playing() {
		return RadioApplication.getInstance().getPlayerEngineInterface().getPlaylist().getSelectedSong();
	}

	@Test
	public void heartAddsThenRemovesPlayingSong() throws Exception {
		String user = login();
		MainActivity main = startMain();
		Song song = playing();
		String key = song.getType() + "_" + song.getId();
		LoveDatabaseDao love = new LoveDatabaseDao(main);
		View heart = main.findViewById(R.id.radio_player_collect);

		heart.performClick();
		assertTrue(runUntil(() -> key.equals(love.getFromMusicBox(key)), 15000));
		// The toast is the song name, a colon and a fixed suffix; adding and deleting use
		// different suffixes.
		assertTrue(ShadowToast.showedToast(song.getName() + ":\u6536\u85cf\u6210\u529f"));
		assertTrue(serverBox(user).contains(key));

		// A second click on the same song removes it from both stores.
		heart.performClick();
		assertTrue(runUntil(() -> love.getFromMusicBox(key) == null, 15000));
		assertTrue(ShadowToast.showedToast(song.getName() + ":\u5220\u9664\u6210\u529f"));
		assertFalse(serverBox(user).contains(key));
	}

	@Test
	public void heartWithoutLoginOpensLoginThenCollects() throws Exception {
		MainActivity main = startMain();
		String key = playing().getType() + "_" + playing().getId();
		LoveDatabaseDao love = new LoveDatabaseDao(main);

		main.findViewById(R.id.radio_player_collect).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		// The extra "login" carries 21, and the result below is delivered with the same value.
		assertEquals(21, started.getIntExtra("login", 0));
		// Nothing is stored before the login.
		assertNull(love.getFromMusicBox(key));

		String user = login();
		shadowOf(main).receiveResult(started, 21, null);
		assertTrue(runUntil(() -> key.equals(love.getFromMusicBox(key)), 15000));
		assertTrue(serverBox(user).contains(key));
	}
}
