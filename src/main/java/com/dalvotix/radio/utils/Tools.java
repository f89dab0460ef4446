/*
 * Static helpers used across the app: one shared progress dialog, string tidying for labels and
 * file names, the update descriptor fetch, installed-package lookups, and private-file storage of
 * serialized objects and PNG bitmaps. The only state is the static dialog, which
 * showProgressDialog and closeProgressDialog share, so at most one dialog is tracked at a time.
 * Failures are swallowed: readers return null or 0, and writers only print the stack trace.
 */
package com.dalvotix.radio.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.dalvotix.radio.Constant;
import com.dalvotix.radio.model.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.Properties;

public class Tools {

	private static ProgressDialog mDialog;

	/** Shows the progress dialog with the message, closing one still showing. */
	public static void showProgressDialog(Context ctx, String message) {
		// Without this a second call would overwrite the only reference to the first dialog, which
		// could then never be dismissed here.
		closeProgressDialog();
		mDialog = new ProgressDialog(ctx);
		mDialog.setMessage(message);
		mDialog.show();
	}

	/** Closes the progress dialog, if one is showing. */
	public static void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/** Puts one character per line, for the narrow vertical label. */
	public static String toVerticalText(String text) {
		StringBuilder sb = new StringBuilder();
		// Example: "FM" becomes "F", a line break, then "M"; an empty string gives an empty
		// string.
		for (int i = 0; i < text.length(); i++) {
			if (i > 0) {
				sb.append("\n");
			}
			sb.append(text.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * Reads the update descriptor at Constant.UPDATA (properties versionCode, versionInfo,
	 * downloadUrl); null when the fetch or the reading fails.
	 */
	public static Update getUpdateVersion() {
		try {
			Properties p = new Properties();
			p.load(new StringReader(HttpUtils.getHttp(Constant.UPDATA)));
			Update update = new Update();
			// A missing versionCode makes getProperty return null and trim throw; that, a
			// non-number or a failed fetch all land in the catch and give null.
			update.setVersionCode(Integer.parseInt(p.getProperty("versionCode").trim()));
			update.setVersionInfo(p.getProperty("versionInfo"));
			update.setDownloadUrl(p.getProperty("downloadUrl"));
			return update;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean checkApkExist(Context ctx, String pkg) {
		try {
			ctx.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The installed package's versionCode, 0 when absent. */
	public static int getApkVersionCode(Context ctx, String pkg) {
		try {
			return ctx.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Replaces the characters a file name cannot hold with "_". */
	public static String replaceInvalidChar(String text) {
		// Example: "a/b:c?" becomes "a_b_c_".
		return text.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/** Decodes "&amp;" and trims. */
	public static String replace(String text) {
		// Only that one entity is decoded, so "&amp;lt;" becomes "&lt;".
		return text.replace("&amp;", "&").trim();
	}

	/** Writes the object to the app's private file of that name. */
	public static void saveObjectToFile(Context ctx, String name, Object obj) {
		// MODE_PRIVATE replaces any earlier file of that name; the object must be Serializable, or
		// writeObject throws an IOException that is only printed.
		try (ObjectOutputStream out = new ObjectOutputStream(ctx.openFileOutput(name, Context.MODE_PRIVATE))) {
			out.writeObject(obj);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Reads the object from the app's private file; null when missing or unreadable. */
	public static Object loadObjectFromFile(Context ctx, String name) {
		// Catches everything, including bytes that are not an object stream and a class that
		// cannot be found, so CollectRulesTest's garbage file reads as null.
		try (ObjectInputStream in = new ObjectInputStream(ctx.openFileInput(name))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes the bitmap as PNG to the file. */
	public static void WriteFilePic(File file, Bitmap bmp) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
