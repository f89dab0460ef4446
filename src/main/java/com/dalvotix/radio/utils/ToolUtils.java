/*
 * Static helpers for storage, SharedPreferences, toasts, broadcasts, network state and the app's
 * version, each taking the Context it needs. The preference helpers open the named file in private
 * mode on every call and commit each write, so a read right after a write sees the new value.
 */
package com.dalvotix.radio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.dalvotix.radio.Constant;

import java.io.File;
import java.util.Locale;

public class ToolUtils {

	public static boolean isExistSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Makes Constant.DOWNLOAD_DIR. */
	public static void FileMkdirs() {
		// mkdirs also makes missing parents; its false result, for instance when the directory
		// already exists, is ignored.
		new File(Constant.DOWNLOAD_DIR).mkdirs();
	}

	/** Available blocks of the external storage. */
	public static long getAvailableBlocks() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// A count of blocks, not bytes: multiply by the block size for bytes.
		return sf.getAvailableBlocksLong();
	}

	private static SharedPreferences getPref(String prefName, Context ctx) {
		return ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public static boolean getPrefValue(String prefName, Context ctx, String key, boolean def) {
		// Read a key with the overload matching how it was written: SharedPreferences throws
		// ClassCastException when the stored type differs, as for the boolean DOWNLOADCLIENT read
		// as a String.
		return getPref(prefName, ctx).getBoolean(key, def);
	}

	public static String getPrefValue(String prefName, Context ctx, String key, String def) {
		return getPref(prefName, ctx).getString(key, def);
	}

	public static int getPrefValue(String prefName, Context ctx, String key, int def) {
		return getPref(prefName, ctx).getInt(key, def);
	}

	public static void writePrefValue(String prefName, Context ctx, String key, boolean value) {
		// commit writes to disk before returning; its result is ignored.
		getPref(prefName, ctx).edit().putBoolean(key, value).commit();
	}

	public static void writePrefValue(String prefName, Context ctx, String key, String value) {
		getPref(prefName, ctx).edit().putString(key, value).commit();
	}

	public static void writePrefValue(String prefName, Context ctx, String key, int value) {
		getPref(prefName, ctx).edit().putInt(key, value).commit();
	}

	public static void showToast(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context ctx, String text, int duration) {
		Toast.makeText(ctx, text, duration).show();
	}

	/** Sends the action with the value as an extra under the action's name. */
	public static void sendBroadcast(Context ctx, String action, int value) {
		Intent intent = new Intent(action);
		// A receiver reads the value with the action string as the extra key.
		intent.putExtra(action, value);
		ctx.sendBroadcast(intent);
	}

	/** The active network's type name in lower case ("mobile", "wifi"), or null with no network. */
	public static String checkNetworkInfo(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Locale.ENGLISH keeps the lower-casing the same under every device locale.
		return info == null ? null : info.getTypeName().toLowerCase(Locale.ENGLISH);
	}

	/** Whether a network is connected. */
	public static boolean checkNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is still connecting gives false.
		return info != null && info.isConnected();
	}

	/** The manifest's versionCode, 0 on failure. */
	public static int getCurrentVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
