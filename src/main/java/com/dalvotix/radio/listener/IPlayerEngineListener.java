/*
 * Carries the engine's track events to the listener MainActivity registers, including buffering
 * percent and position against duration; onTrackStart alone returns a value, letting the listener
 * veto playback.
 */
package com.dalvotix.radio.listener;

import com.dalvotix.radio.model.Song;

/**
 * Playback events reported by the player engine.
 */
public interface IPlayerEngineListener {

	public void onTrackCompletion();

	public void onTrackBuffering(int percent);

	public void onTrackChanged(Song song);

	/**
	 * Returning false cancels playback.
	 */
	public boolean onTrackStart();

	public void onTrackStop();

	public void onTrackStreamError();

	public void onTrackProgress(int currentPosition, int duration);

	public void onTrackPause();
}
