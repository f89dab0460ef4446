/*
 * Tests PlayerEngineDao and Playlist outside any activity. Before each test the RadioApplication
 * context is set to the test application, which mode() writes the play-mode preference into. A
 * create listener keeps the ShadowMediaPlayer of each player the engine makes, so a test can fire
 * errors at the player actually in use. The engine listener counts stops and stream errors. play
 * builds a three-song list, opens it in the engine and advances the paused main looper so the
 * player finishes preparing.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.dalvotix.radio.dao.PlayerEngineDao;
import com.dalvotix.radio.listener.IPlayerEngineListener;
import com.dalvotix.radio.model.Playlist;
import com.dalvotix.radio.model.Song;
import com.dalvotix.radio.utils.ToolUtils;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Rules of PlayerEngineDao (play modes, failure handling) and of the Playlist it steps through. */
public class PlayerEngineDaoTest extends RadioTestCase {
	private final Context app = RuntimeEnvironment.getApplication();
	private Context savedContext;
	/**
	 * A fresh engine per test instance, separate from the one RadioApplication holds.
	 */
	private final PlayerEngineDao engine = new PlayerEngineDao();
	/**
	 * Replaced each time the engine creates a player, so it always refers to the newest player.
	 */
	private ShadowMediaPlayer player;
	/**
	 * Counted by the engine listener and compared as running totals within a test.
	 */
	private int streamErrors, stops;

	@Before
	public void setUpEngine() {
		// Kept so restoreContext can put it back and later tests see the context they had.
		savedContext = RadioApplication.getContext();
		RadioApplication.setContext(app);
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
		// onTrackStart returns true; the other callbacks either count or do nothing.
		engine.setListener(new IPlayerEngineListener() {
			public void onTrackCompletion() {}
			public void onTrackBuffering(int percent) {}
			public void onTrackChanged(Song song) {}
			public boolean onTrackStart() { return true; }
			public void onTrackStop() { stops++; }
			public void onTrackStreamError() { streamErrors++; }
			public void onTrackProgress(int position, int duration) {}
			public void onTrackPause() {}
		});
	}

	@After
	public void restoreContext() {
		// Dropping the listener keeps the counters of a finished test from being updated by late
		// callbacks.
		engine.setListener(null);
		RadioApplication.setContext(savedContext);
	}

	private static Song song(int id, String type, String file) {
		Song s = new Song();
		s.setId(String.valueOf(id));
		s.setType(type);
		s.setName("Song " + id);
		s.setFileName(file);
		return s;
	}

	/** Opens three songs (the first with the given file) and plays the first. */
	private Playlist play(String firstFile) {
		Playlist list = new Playlist();
		// selectOrAdd on an empty list adds the song and selects it, so song 1 is index 0 and is
		// what play() starts.
		list.selectOrAdd(song(1, "yc", firstFile));
		list.addSong(song(2, "yc", "http://fm.tuneradio.example/fm/2.mp3"));
		list.addSong(song(3, "fc", "http://fm.tuneradio.example/fm/3.mp3"));
		engine.openPlaylist(list);
		engine.play();
		// 50 ms on the main looper covers the 10 ms preparation delay that RadioTestCase sets.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return list;
	}

	private void mode(int mode) {
		// Writes the play mode that next and prev use, as an int under "mode" in "MusicQuality".
		ToolUtils.writePrefValue("MusicQuality", app, "mode", mode);
	}

	@Test
	public void modesZeroAndOneStepInOrderAndTwoAtRandom() {
		Playlist list = play("http://fm.tuneradio.example/fm/1.mp3");
		assertTrue(engine.isPlaying());
		mode(0);
		// Mode 0 from index 0: two nexts give 1 then 2, and a third wraps to 0. prev from 0 wraps
		// back to 2.
		engine.next();
		engine.next();
		assertEquals(2, list.getSelectedIndex());
		engine.next();
		assertEquals(0, list.getSelectedIndex());
		engine.prev();
		assertEquals(2, list.getSelectedIndex());
		mode(1);
		// Mode 1 also steps in order here: from 2, next wraps to 0.
		engine.next();
		assertEquals(0, list.getSelectedIndex());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(engine.isPlaying());

		mode(2);
		Set<Integer> picked = new HashSet<>();
		boolean outOfOrder = false;
		// Sixty random steps over three songs. All three indices must appear, and at least once
		// the pick must differ from (before + 1) % 3; for example, from 0 the in-order pick is 1.
		for (int i = 0; i < 60; i++) {
			int before = list.getSelectedIndex();
			engine.next();
			picked.add(list.getSelectedIndex());
			outOfOrder |= list.getSelectedIndex() != (before + 1) % 3;
		}
		assertTrue("random picks leave the order", outOfOrder);
		assertEquals(3, picked.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(engine.isPlaying());
	}

	@Test
	public void streamFailuresStopPlayback() {
		// An empty file name is a stream error, not a track.
		play("");
		assertEquals(1, streamErrors);
		assertFalse(engine.isPlaying());
		// next moves to song 2, which has a real URL, and playback recovers.
		engine.next();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(engine.isPlaying());

		// Failures (what = -1) are counted within 1 s (of real time, as the engine reads it):
		// one, then after more than 1 s two more, are tolerated; a third within 1 s is a stream
		// error and stops the player.
		player.invokeErrorListener(-1, 0);
		// The wait uses real time because the engine reads the wall clock. With the first failure
		// more than 1.05 s old, the next two are the first and second within a new second.
		long first = System.currentTimeMillis();
		runUntil(() -> System.currentTimeMillis() - first > 1050, 3000);
		player.invokeErrorListener(-1, 0);
		player.invokeErrorListener(-1, 0);
		assertEquals(1, streamErrors);
		player.invokeErrorListener(-1, 0);
		// The third failure within one second counts as a stream error. stops is 2, so the earlier
		// empty-file error stopped the player as well.
		assertEquals(2, streamErrors);
		assertEquals(2, stops);
		assertFalse(engine.isPlaying());

		// MEDIA_ERROR_UNKNOWN stops at once.
		engine.next();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(engine.isPlaying());
		// A single unknown error stops at once with no count, adding one stream error and one
		// stop.
		player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(3, streamErrors);
		assertEquals(3, stops);
		assertFalse(engine.isPlaying());
	}

	@Test
	public void playlistWrapsAroundAndSelectsKnownSongs() {
		Playlist list = new Playlist();
		// An empty list has no selected song.
		assertNull(list.getSelectedSong());
		list.selectOrAdd(song(1, "yc", "a"));
		list.addSong(song(2, "yc", "b"));
		list.addSong(song(3, "fc", "c"));
		// Three nexts from index 0 wrap to 0; prev from 0 wraps to 2.
		list.selectNext();
		list.selectNext();
		list.selectNext();
		assertEquals(0, list.getSelectedIndex());
		list.selectPrev();
		assertEquals(2, list.getSelectedIndex());
		// The same id and type selects the song already there; the same id of another type is a new song.
		list.selectOrAdd(song(2, "yc", "b"));
		assertEquals(1, list.getSelectedIndex());
		assertEquals(3, list.size());
		// id 3 exists only as "fc", so this "yc" song is appended at index 3 and selected,
		// carrying its own file name.
		list.selectOrAdd(song(3, "yc", "d"));
		assertEquals(3, list.getSelectedIndex());
		assertEquals("d", list.getSelectedSong().getFileName());
	}
}
