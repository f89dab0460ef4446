/*
 * Feeds accelerometer readings through Robolectric's sensor shadow to check the shake-to-next-song
 * setting. Each shake is two readings more than 120 ms apart in wall-clock time, the second 1000
 * higher on x and y. Because level carries over, every shake starts where the last one ended. The
 * test first holds back AsyncTask work to produce a shake with no song, then releases that work
 * and waits for playback. It then checks that a shake changes the song only while
 * radio_set_yaodong is "1" and only while the activity is alive.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;

import com.dalvotix.radio.activity.MainActivity;
import com.dalvotix.radio.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** With the shake setting on, shaking the phone plays the next song. */
public class ShakeTest extends RadioTestCase {
	private final Context app = RuntimeEnvironment.getApplication();
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private ShadowSensorManager sensors;
	/**
	 * Wall-clock time of the last reading sent; reading() waits until more than 120 ms have passed
	 * since then.
	 */
	private long lastReading;
	/**
	 * Accumulated x and y value; shake() raises it by 1000 each time, so consecutive shakes never
	 * reuse a value.
	 */
	private float level;

	/** A shake: a reading like the last one, then 100+ ms later (in real time, as ShakeListener measures) a jolt. */
	private void shake() {
		reading(level);
		reading(level += 1000);
	}

	private void reading(float xy) {
		// The wait uses real time, not looper time, because the gap is measured with
		// System.currentTimeMillis. The 120 ms leaves a margin over the 100 ms the listener needs.
		runUntil(() -> System.currentTimeMillis() - lastReading > 120, 2000);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { xy, xy, 9.8f }).setTimestamp(System.nanoTime()).build());
		lastReading = System.currentTimeMillis();
	}

	@After
	public void releaseTasks() {
		// Restores the default executor so that tasks held by a failing test do not stay captured
		// for later tests.
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	private String song() {
		return RadioApplication.getInstance().getPlayerEngineInterface().getPlaylist().getSelectedSong().getName();
	}

	@Test
	public void shakePlaysNextSongWhenTheSettingIsOn() {
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		ToolUtils.writePrefValue("LoginPref", app, "radio_set_yaodong", "1");
		// Hold the channel list back: a shake with no song asks to add songs first.
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		shake();
		assertEquals("\u8bf7\u5148\u6dfb\u52a0\u6b4c\u66f2", ShadowToast.getTextOfLatestToast());

		ShadowPausedAsyncTask.overrideExecutor(null);
		// The held tasks are replayed on the real thread pool in the order they were queued, which
		// lets the channel list load and playback begin.
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		assertTrue(runUntil(() -> RadioApplication.getInstance().getPlayerEngineInterface().isPlaying(), 15000));
		assertEquals("Sunrise Road", song());
		ShadowToast.reset();
		shake();
		// Paper Boats follows Sunrise Road in the playlist. Because the toasts were reset, a null
		// latest toast shows the no-song message was not repeated.
		assertTrue(runUntil(() -> "Paper Boats".equals(song()) && RadioApplication.getInstance().getPlayerEngineInterface().isPlaying(), 3000));
		assertNull(ShadowToast.getTextOfLatestToast());

		// With the setting off a shake does nothing.
		ToolUtils.writePrefValue("LoginPref", app, "radio_set_yaodong", "0");
		shake();
		// A predicate that is never true just waits the full 300 ms, so a late song change would
		// still be caught.
		runUntil(() -> false, 300);
		assertEquals("Paper Boats", song());

		// A closed player screen no longer listens.
		main.pause().stop().destroy();
		// Destroying the activity must unregister its sensor listener.
		assertTrue(sensors.getListeners().isEmpty());
	}
}
