/*
 * Turns accelerometer readings into shake events: start registers it with the sensor service at
 * game rate, onSensorChanged keeps the last sampled x, y, z and sample time, and stop unregisters
 * it. With no OnShakeListener set, readings are still sampled but nothing is reported.
 */
package com.dalvotix.radio.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and reports a shake: readings at least 100 ms apart whose change of
 * x + y + z, per millisecond and times 10000, goes over 3000.
 */
public class ShakeListener implements SensorEventListener {
	private static final int SPEED_THRESHOLD = 3000;
	private static final int UPDATE_INTERVAL = 100;
	private Context mContext;
	private OnShakeListener onShakeListener;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		mContext = context;
	}

	public void start() {
		SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		// Readings closer than 100 ms are dropped without touching the saved values, so each
		// comparison spans at least 100 ms. The first reading compares against zeros over the
		// whole clock time and gives a speed near 0.
		if (interval < UPDATE_INTERVAL) {
			return;
		}
		lastUpdateTime = now;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Example: the sum goes from 9.8 to 40.0 in 100 ms, so 30.2 / 100 * 10000 = 3020, over
		// 3000, and a shake is reported.
		double speed = Math.abs(x + y + z - lastX - lastY - lastZ) / interval * 10000;
		lastX = x;
		lastY = y;
		lastZ = z;
		if (speed > SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
