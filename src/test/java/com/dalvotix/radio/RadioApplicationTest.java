/*
 * Checks two RadioApplication rules on the shared singleton: clearPlaylist removes songs whose id
 * is "0" from the playlist opened in the engine and returns that playlist, or null when none is
 * open. setChannel with an empty list leaves getChannel returning null.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dalvotix.radio.model.Channel;
import com.dalvotix.radio.model.Playlist;
import com.dalvotix.radio.model.Song;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Rules of RadioApplication that the player and the channel lists rest on. */
public class RadioApplicationTest extends RadioTestCase {

	private static Song song(String id) {
		Song song = new Song();
		// Only the id is set; clearPlaylist looks at nothing else here.
		song.setId(id);
		return song;
	}

	@Test
	public void clearPlaylistDropsSongsWithoutId() {
		RadioApplication app = RadioApplication.getInstance();
		// No playlist has been opened in the engine yet.
		assertNull("no playlist yet", app.clearPlaylist());
		Playlist playlist = new Playlist();
		for (String id : new String[] { "0", "0", "5", "0", "7", "0" }) {
			playlist.addSong(song(id));
		}
		app.getPlayerEngineInterface().openPlaylist(playlist);
		// The same playlist object is returned after cleaning; the "0" ids are removed from it and
		// the other songs keep their order.
		assertSame(playlist, app.clearPlaylist());
		assertEquals(2, playlist.size());
		// getId compares with the int 5, so the string ids are stored as numbers.
		assertEquals(5, playlist.getSong(0).getId());
		assertEquals(7, playlist.getSong(1).getId());
	}

	@Test
	public void emptyChannelListCountsAsNone() {
		RadioApplication app = RadioApplication.getInstance();
		assertNull(app.getChannel());
		app.setChannel(new ArrayList<Channel>());
		// An empty list reads back as null rather than as an empty list.
		assertNull(app.getChannel());
		ArrayList<Channel> channels = new ArrayList<>(Arrays.asList(new Channel(), new Channel()));
		app.setChannel(channels);
		assertSame(channels, app.getChannel());
	}
}
