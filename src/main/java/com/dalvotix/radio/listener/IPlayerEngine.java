/*
 * The player's command set; PlayerService opens the playlist before each command it runs, and
 * events go to the listener given through setListener.
 */
package com.dalvotix.radio.listener;

import com.dalvotix.radio.model.Playlist;

/**
 * Playback commands, implemented by PlayerEngineDao in the service and by the application's
 * intent-sending front end.
 */
public interface IPlayerEngine {

	public void openPlaylist(Playlist playlist);

	public Playlist getPlaylist();

	public void play();

	public boolean isPlaying();

	public boolean isPauseing();

	public void stop();

	public void pause();

	public void next();

	public void prev();

	public void skipTo(int index);

	public void setListener(IPlayerEngineListener playerEngineListener);

	public void seekTo(int position);

	public int getBufferingPercent();
}
