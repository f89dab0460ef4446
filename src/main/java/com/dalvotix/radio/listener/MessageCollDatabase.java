/*
 * Stores music-box keys: add one, read all or one by key, and delete one by key or through the
 * overload without a key.
 */
package com.dalvotix.radio.listener;

import java.util.List;

/**
 * The music-box (favourites) keys stored on the device.
 */
public interface MessageCollDatabase {

	public boolean addToLibrary(String key);

	public List<String> getFromMusicBox();

	public String getFromMusicBox(String key);

	public boolean getFromMusicBoxDelete(String key);

	public boolean getFromMusicBoxDelete();
}
