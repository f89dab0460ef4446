/*
 * Creates one PlayerEngineDao per service instance and, on each start intent, gives it the
 * application's player listener, registers it with RadioApplication, reopens the application's
 * playlist and runs the action. onDestroy stops playback and unregisters the engine, so the
 * application no longer calls it.
 */
package com.dalvotix.radio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.dao.PlayerEngineDao;
import com.dalvotix.radio.listener.IPlayerEngineListener;

/**
 * Owns the PlayerEngineDao and registers it with the application once a listener is set; the
 * application then calls it directly. Until then it sends its commands here as intents.
 */
public class PlayerService extends Service {

	private PlayerEngineDao mPlayerEngine;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayerEngine = new PlayerEngineDao();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no action, so nothing is done.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		String action = intent.getAction();
		IPlayerEngineListener listener = RadioApplication.getInstance().fetchPlayerEngineListener();
		// play() needs the listener, which MainActivity sets. Until then (the widget of a fresh
		// process) the commands do nothing and the engine stays unregistered; once registered, the
		// application calls it directly.
		if (listener == null) {
			return START_NOT_STICKY;
		}
		mPlayerEngine.setListener(listener);
		RadioApplication.getInstance().setConcretePlayerEngine(mPlayerEngine);
		// Only sets the listener and registers the engine, leaving the playlist alone.
		if ("radio_bind_listener".equals(action)) {
			return START_NOT_STICKY;
		}
		// Reopened before every command, so the engine acts on the application's current playlist.
		mPlayerEngine.openPlaylist(RadioApplication.getInstance().fetchPlaylist());
		if ("radio_play".equals(action)) {
			mPlayerEngine.play();
		} else if ("radio_next".equals(action)) {
			mPlayerEngine.next();
		} else if ("radio_prev".equals(action)) {
			mPlayerEngine.prev();
		} else if ("radio_stop".equals(action)) {
			mPlayerEngine.stop();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregistered after stopping, so the application goes back to sending intents.
		mPlayerEngine.stop();
		RadioApplication.getInstance().setConcretePlayerEngine(null);
		super.onDestroy();
	}
}
