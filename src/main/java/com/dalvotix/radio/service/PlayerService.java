package com.dalvotix.radio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.dao.PlayerEngineDao;

/**
 * Owns the PlayerEngineDao and registers it with the application, which then calls it directly.
 * Until then the application sends its commands here as intents.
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
		// The listener is set before the engine is registered: once registered, the application
		// calls play() on it directly, and play() needs the listener.
		mPlayerEngine.setListener(RadioApplication.getInstance().fetchPlayerEngineListener());
		RadioApplication.getInstance().setConcretePlayerEngine(mPlayerEngine);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		String action = intent.getAction();
		mPlayerEngine.setListener(RadioApplication.getInstance().fetchPlayerEngineListener());
		if ("radio_bind_listener".equals(action)) {
			return START_NOT_STICKY;
		}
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
		mPlayerEngine.stop();
		RadioApplication.getInstance().setConcretePlayerEngine(null);
		super.onDestroy();
	}
}
