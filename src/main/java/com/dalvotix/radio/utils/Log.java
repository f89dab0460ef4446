/*
 * Sends debug, info and error lines to android.util.Log, always under one tag, so one filter shows
 * all of them.
 */
package com.dalvotix.radio.utils;

/**
 * android.util.Log with the app's fixed tag.
 */
public class Log {
	private static final String TAG = "radio";

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
