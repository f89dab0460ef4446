/*
 * Keeps the song list and one selected index that the player moves through; getSong turns any
 * out-of-range index, including -1, into null instead of throwing. The selection changes only
 * through the select methods, remove, clear and selectOrAdd, while addSong leaves it where it is.
 */
package com.dalvotix.radio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * The songs the player goes through, with one selected index (-1 when nothing is selected).
 */
public class Playlist implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<Song> songs = new ArrayList<Song>();
	private int selected = -1;

	public Playlist() {
	}

	public int size() {
		return songs.size();
	}

	public boolean isEmpty() {
		return songs.isEmpty();
	}

	/** The song at index, or null when there is none (callers fall back to getSong(0) and check for null). */
	public Song getSong(int index) {
		return index >= 0 && index < songs.size() ? songs.get(index) : null;
	}

	/** Removes a song; the selection keeps pointing at the same song where it can. */
	public void remove(int index) {
		songs.remove(index);
		// Example: songs a, b, c with c selected (2); removing a makes selected 1, still c.
		// Removing c itself leaves 2 past the end of two songs, so selected becomes 1, now b.
		if (index < selected || selected >= songs.size()) {
			selected--;
		}
	}

	public void clear() {
		songs.clear();
		selected = -1;
	}

	public void addSong(Song song) {
		songs.add(song);
	}

	/** Selects the song with the same id and type, or appends the song and selects it. */
	public void selectOrAdd(Song song) {
		for (int i = 0; i < songs.size(); i++) {
			Song s = songs.get(i);
			// Ids compare as ints and types with null equal to null, so the same id with type yc
			// and with type fc makes two entries.
			if (s.getId() == song.getId()
					&& (s.getType() == null ? song.getType() == null : s.getType().equals(song.getType()))) {
				selected = i;
				return;
			}
		}
		songs.add(song);
		selected = songs.size() - 1;
	}

	public void select(int index) {
		selected = index;
	}

	/** The selected song, or null when the index is out of range. */
	public Song getSelectedSong() {
		return getSong(selected);
	}

	public int getSelectedIndex() {
		return selected;
	}

	/** Selects the next song, going from the last back to the first. */
	public void selectNext() {
		if (!songs.isEmpty()) {
			// Example: with 3 songs, 2 becomes 0 and -1 becomes 0.
			selected = (selected + 1) % songs.size();
		}
	}

	/** Selects the previous song, going from the first to the last. */
	public void selectPrev() {
		if (!songs.isEmpty()) {
			// Both -1 and 0 wrap to the last song.
			selected = selected <= 0 ? songs.size() - 1 : selected - 1;
		}
	}

	public void randomPlay() {
		if (!songs.isEmpty()) {
			// May pick the current song again.
			selected = new Random().nextInt(songs.size());
		}
	}
}
