// Stand-in for the analytics SDK, which is not served here. It records nothing: every method does nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * The Umeng SDK sends sessions and events to its servers, but these empty bodies send nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
