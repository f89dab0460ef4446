/*
 * Plays a Playlist through one MediaPlayer subclass at a time, held in mCurrentMediaPlayer and
 * rebuilt whenever the selected song changes. play() first lets the listener veto through
 * onTrackStart, then gets a player from build(), which starts asynchronous preparation. It either
 * starts that player or marks it to start once onPrepared fires, and onPrepared then calls play()
 * again. next, prev, skipTo and random change the playlist selection and then call play(). A
 * Runnable on the Handler reports position, duration and buffering once a second. The error
 * listener stops playback on unknown errors or on repeated fails within a short window.
 */
package com.dalvotix.radio.dao;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;

import com.dalvotix.radio.Constant;
import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.listener.IPlayerEngine;
import com.dalvotix.radio.listener.IPlayerEngineListener;
import com.dalvotix.radio.model.Playlist;
import com.dalvotix.radio.model.Song;
import com.dalvotix.radio.utils.Log;
import com.dalvotix.radio.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;

public class PlayerEngineDao implements IPlayerEngine {
	/**
	 * A fail joins the current burst only if it comes within this many milliseconds of the first
	 * fail of that burst.
	 */
	private final static long FAIL_TIME_FRAME = 1000;
	/**
	 * More fails than this in one burst abort playback, so the third fail inside the window stops
	 * it.
	 */
	private final static int ACCEPTABLE_FAIL_NUMBER = 2;
	
	private Handler mHandler;
	
	private InternalMediaPlayer    			mCurrentMediaPlayer;
	private IPlayerEngineListener			mPlayerEngineListener;
	/**
	 * Set by pause() only when there is no player, or the player is neither preparing nor playing.
	 * It is cleared at the end of play() unless onTrackStart refused.
	 */
	private boolean isPauseing = false;
	/**
	 * Last percent from the buffering callback, passed to the listener each second by
	 * mUpdateTimeTask.
	 */
	private int     						mBufferingPercent = 0;

	private Playlist               		 	mPlaylist = null;
	
	/**
	 * Duration is sent as 0 unless the player is playing, so a paused track reports its position
	 * with zero duration. The re-post below sits inside the listener check but outside the player
	 * check, so the task keeps ticking with no player and stops only once no listener is set.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			if(mPlayerEngineListener != null){
				if(mCurrentMediaPlayer != null){
					int duration = 0;
					if(mCurrentMediaPlayer.isPlaying())
						duration = mCurrentMediaPlayer.getDuration();
					
					Intent intent = new Intent("com.dalvotix.radio.appwidget.seconds");
					intent.putExtra("com.dalvotix.radio.appwidget.duration", duration);
					intent.putExtra("com.dalvotix.radio.appwidget.seconds",
							mCurrentMediaPlayer.getCurrentPosition());
					RadioApplication.getContext().sendBroadcast(intent);
					
					mPlayerEngineListener.onTrackProgress(mCurrentMediaPlayer.getCurrentPosition(), duration);
					mPlayerEngineListener.onTrackBuffering(mBufferingPercent);
				}
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Holds the state that play(), pause() and onPrepared share. preparing is true from
	 * prepareAsync until onPrepared, playAfterPrepare asks onPrepared to start playback, and song
	 * ties the player to the playlist entry it was built for.
	 */
	private class InternalMediaPlayer extends MediaPlayer {
		public boolean preparing = false;
		public boolean playAfterPrepare = false;
		public Song    song;
	}

	public PlayerEngineDao(){
		// The Handler binds to the looper of the thread that constructs this engine, and
		// mUpdateTimeTask runs on that thread.
		mHandler = new Handler();
	}
	
	@Override
	public void next() {
		// Reads the play mode from the MusicQuality preferences, defaulting to list loop. Single
		// loop and list loop both advance to the next song here, random lets the playlist pick,
		// and any other value does nothing.
		final int mode = ToolUtils.getPrefValue(
				"MusicQuality",
				RadioApplication.getContext(),
				"mode", Constant.MPM_LIST_LOOP_PLAY);

		switch (mode) {
		case Constant.MPM_SINGLE_LOOP_PLAY:
		case Constant.MPM_LIST_LOOP_PLAY:
			mPlaylist.selectNext();
			play();
			break;
		case Constant.MPM_RANDOM_PLAY:
			random();
			break;
		}
	}

	public void random() {
		mPlaylist.randomPlay();
		play();
	}

	@Override
	public void openPlaylist(Playlist playlist) {
		// A null or empty playlist is stored as null, after which play() only calls onTrackStart
		// and clears isPauseing.
		if (null == playlist || playlist.isEmpty())
			mPlaylist = null;
		else
			mPlaylist = playlist;
	}

	@Override
	public void pause() {
		if (mCurrentMediaPlayer != null) {
			if (mCurrentMediaPlayer.preparing) {
				// If preparing, set flag to skip startOver when preparing is over.
				mCurrentMediaPlayer.playAfterPrepare = false;
				return;
			}

			// A playing track is paused and the listener told; isPauseing is left unchanged on
			// this path.
			if (mCurrentMediaPlayer.isPlaying()) {
				mCurrentMediaPlayer.pause();
				if(mPlayerEngineListener != null)
					mPlayerEngineListener.onTrackPause();
				return;
			}
		}
		isPauseing = true;
	}

	@Override
	public void play() {

		Log.d("start play");
		
		// A listener must be set before play(). If onTrackStart returns false, play() stops here
		// and isPauseing keeps its value.
		if(!mPlayerEngineListener.onTrackStart())
			return;

		Log.d("mPlaylist:" + mPlaylist);
		if (mPlaylist != null) {

			if (mCurrentMediaPlayer == null)
				mCurrentMediaPlayer = build(mPlaylist.getSelectedSong());

			// Check song corresponding to mediaplayer
			if (mCurrentMediaPlayer != null
					&& mCurrentMediaPlayer.song != mPlaylist.getSelectedSong()) {

				// We need to initialize new player (user could come from pause state)
				cleanUp();
				mCurrentMediaPlayer = build(mPlaylist.getSelectedSong());

			}

			// build() returns null for a missing song, an empty path or a setup failure, so there
			// is nothing to start.
			if (mCurrentMediaPlayer == null)
				return;

			if (mCurrentMediaPlayer.preparing) {
				// We are preparing player right now, so will start play asap
				mCurrentMediaPlayer.playAfterPrepare = true;
			} else {
				// Restarts the progress task one second out and starts the player; a player that
				// is already playing is left alone.
				if (!mCurrentMediaPlayer.isPlaying()) {
					mHandler.removeCallbacks(mUpdateTimeTask);
					mHandler.postDelayed(mUpdateTimeTask, 1000);
					mCurrentMediaPlayer.start();
				}
			}
		}
		
		isPauseing = false;
	}

	@Override
	public void prev() {
		final int mode = ToolUtils.getPrefValue(
				"MusicQuality",
				RadioApplication.getContext(),
				"mode", Constant.MPM_LIST_LOOP_PLAY);

		switch (mode) {
		case Constant.MPM_SINGLE_LOOP_PLAY:
		case Constant.MPM_LIST_LOOP_PLAY:
			mPlaylist.selectPrev();
			play();
			break;
		case Constant.MPM_RANDOM_PLAY:
			random();
			break;
		}
	}

	@Override
	public void skipTo(int songNumber) {
		// If songNumber is already the selected song, play() keeps the current player instead of
		// building a new one.
		mPlaylist.select(songNumber);
		play();
	}

	@Override
	public void stop() {

		// The player is released before the listener hears onTrackStop, so isPlaying() already
		// reports false by then.
		cleanUp();
		if(mPlayerEngineListener != null)
			mPlayerEngineListener.onTrackStop();
	}

	private void cleanUp() {
		if (mCurrentMediaPlayer != null) {
			try {
				// stop() can throw in some player states. The finally block still releases the
				// player and clears the field, so the next play() builds a fresh player.
				mCurrentMediaPlayer.stop();
			} catch (IllegalStateException e) {} finally {
				mCurrentMediaPlayer.release();
				mCurrentMediaPlayer = null;
			}
		}
	}

	private InternalMediaPlayer build(Song song) {
		if (song == null)
			return null;

		InternalMediaPlayer player = new InternalMediaPlayer();
		final String path = song.getFileName();

		Log.d("path:" + path);
		// For an empty path the listener gets a stream error and the selected song, and stop()
		// releases any current player. null then tells play() there is nothing to start.
		if(path.length() == 0){
			if(mPlayerEngineListener != null){
				mPlayerEngineListener.onTrackStreamError();
				mPlayerEngineListener.onTrackChanged(mPlaylist.getSelectedSong());
			}
			player.release();
			stop();
			return null;
		}

		try {
			player.setDataSource(path);
			
			// Sends "name-user" to the app widget before preparation begins.
			Intent intent = new Intent("com.dalvotix.radio.appwidget");
			intent.putExtra("com.dalvotix.radio.appwidget.name",
					song.getName() + "-" + song.getUserName());
			RadioApplication.getContext().sendBroadcast(intent);
			player.song = song;

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaplayer) {
					// The listener is told and progress is reset to 0/0; this callback does not
					// move the playlist itself.
					if(mPlayerEngineListener != null){
						mPlayerEngineListener.onTrackCompletion();
						mPlayerEngineListener.onTrackProgress(0, 0);
					}
				}
			});

			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaplayer) {
					MobclickAgent.onEvent(
							RadioApplication.getContext(),
							"PlayerSong", "Success");
					MobclickAgent.onEvent(
							RadioApplication.getContext(),
							"MusicBuffer", "Success");
					
					// Clears preparing, then calls play() only if this player still belongs to the
					// selected song and play() had asked for it. Otherwise the player stays
					// prepared and idle until the next play().
					InternalMediaPlayer mediaPlayer = (InternalMediaPlayer) mediaplayer;
					mediaPlayer.preparing = false;
					if (mPlaylist.getSelectedSong() == mediaPlayer.song) {
						if (mediaPlayer.playAfterPrepare) {
							mediaPlayer.playAfterPrepare = false;
							
							play();
						}
					}
				}
			});

			player
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
							// The percent is kept only while a listener is set; otherwise 0 is
							// stored.
							if(mPlayerEngineListener != null){
								mBufferingPercent = percent;
							}else{
								mBufferingPercent = 0;
							}
						}
					});
			
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					boolean handled = false;
					Log.d("PlayerEngineImpl fail, what (" + what + ") extra (" + extra + ")");
					// MEDIA_ERROR_UNKNOWN stops playback after analytics events, a widget error
					// broadcast and a stream-error callback, and is reported as handled.
					if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
						
						MobclickAgent
						.onEvent(
								RadioApplication.getContext(),
								"PlayerSong",
								"Failure");
						MobclickAgent
						.onEvent(
								RadioApplication.getContext(),
								"MusicBuffer",
								"Failure");
						ToolUtils.sendBroadcast(RadioApplication.getContext(), "com.dalvotix.radio.appwidget.Error", 1);
						if(mPlayerEngineListener != null)
							mPlayerEngineListener.onTrackStreamError();
						stop();
						handled = true;
					} else if (what == -1) {
						long mCurrentTime = System.currentTimeMillis();
						if((mCurrentTime - mLastFailTime) > FAIL_TIME_FRAME) {
							mTimesFailed = 1;
							mLastFailTime = mCurrentTime;
							Log.d("PlayerEngineImpl " + mTimesFailed + " fail within FAIL_TIME_FRAME");
						} else {
							mTimesFailed++;
							if(mTimesFailed > ACCEPTABLE_FAIL_NUMBER) {
								Log.d("PlayerEngineImpl too many fails, aborting playback");
								handled = true;
								if(mPlayerEngineListener != null)
									mPlayerEngineListener.onTrackStreamError();
								stop();
								return handled;
							}
						}
					}
					return handled;
				}
			});

			Log.i("Player [buffering] " + player.song.getName());

			// preparing is set before prepareAsync, so a play() or pause() arriving before
			// onPrepared only changes playAfterPrepare.
			player.preparing = true;
			
			player.prepareAsync();
			if(mPlayerEngineListener != null){
				mPlayerEngineListener.onTrackChanged(mPlaylist.getSelectedSong());
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Any setup failure releases the player and returns null, which play() treats as
			// nothing to play.
			player.release();
			player = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			player.release();
			player = null;
		} catch (Exception e) {
			e.printStackTrace();
			player.release();
			player = null;
		}

		return player;
	}

	@Override
	public Playlist getPlaylist() {
		return mPlaylist;
	}

	@Override
	public boolean isPlaying() {
		// A player that is still preparing reports false, so isPlaying is only asked of a prepared
		// player.
		if(mCurrentMediaPlayer != null && !mCurrentMediaPlayer.preparing)
			return mCurrentMediaPlayer.isPlaying();
		else
			return false;
	}
	
	@Override
	public boolean isPauseing() {
		return isPauseing;
	}

	@Override
	public void setListener(IPlayerEngineListener playerEngineListener) {
		this.mPlayerEngineListener = playerEngineListener;
	}

	@Override
	public void seekTo(int msec) {
		// Acts on the current player; the position is in milliseconds.
		mCurrentMediaPlayer.seekTo(msec);
	}
	
	// Track playback errors
	private long mLastFailTime = 0;
	/**
	 * Count of fails in the current burst; mLastFailTime holds the time that burst began.
	 */
	private long mTimesFailed = 0;

	@Override
	public int getBufferingPercent() {
		return mBufferingPercent;
	}

}
