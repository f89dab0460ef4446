/*
 * Keeps per-song records: a song is added, flagged downloaded or not with setStatus, checked with
 * songAvailable, or deleted.
 */
package com.dalvotix.radio.listener;

import com.dalvotix.radio.model.Song;

/**
 * Records of downloaded songs.
 */
public interface IDownloadDatabase {

	public boolean addToLibrary(Song song);

	public void delFromLibrary(Song song);

	public void setStatus(Song song, boolean isDownloaded);

	public boolean songAvailable(Song song);
}
