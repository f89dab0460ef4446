/*
 * Checks what tapping the singer photo on MainActivity does, depending on three things: whether
 * package com.dalvotix.client is installed, its versionCode, and whether a downloaded apk path is
 * stored. client() registers the package with the shadow package manager, and downloaded() sets
 * the two LoginPref keys. tap() reports a new, showing dialog titled OFFER, or null if there is
 * none. Without the client, the tap offers the download or opens the stored apk. Version 24 opens
 * the singer's page unless the network is off. Version 23, or 24 with no activity to answer, gets
 * the offer even with the apk stored.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.dalvotix.radio.activity.MainActivity;
import com.dalvotix.radio.model.Song;
import com.dalvotix.radio.utils.ToolUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Tapping the singer photo. */
public class SingerPhotoTest extends RadioTestCase {
	/**
	 * Expected title of the download offer; tap() asserts it on every new dialog it returns.
	 */
	private static final String OFFER = "\u4e0b\u8f7d\u63d0\u793a";
	private final Context app = RuntimeEnvironment.getApplication();

	private static void client(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.dalvotix.client";
		info.versionCode = versionCode;
		// The last test calls this twice for the same package, first with 23 and then with 24.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private void downloaded(String path) {
		// The apk counts as at hand through two keys: a boolean under DOWNLOADCLIENT and a path
		// string under DOWNLOADCLIENTSD.
		ToolUtils.writePrefValue("LoginPref", app, "DOWNLOADCLIENT", true);
		ToolUtils.writePrefValue("LoginPref", app, "DOWNLOADCLIENTSD", path);
	}

	/** Taps the photo; returns the download offer if one was shown by the tap, else null. */
	private static AlertDialog tap(MainActivity main) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		main.findViewById(R.id.photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Comparing with the dialog from before the tap tells a new offer from one left over by an
		// earlier tap. A dialog that is not showing counts as none.
		if (offer == before || !offer.isShowing()) {
			return null;
		}
		assertEquals(OFFER, String.valueOf(shadowOf(offer).getTitle()));
		return offer;
	}

	@Test
	public void withoutClientOffersTheDownloadOrOpensTheDownloadedApk() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = startMain();
		// If tap() returned null this line would throw, so it also asserts that the offer appears.
		tap(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent queued = shadowOf(main.getApplication()).getNextStartedService();
		// Other services may have been started since launch; this skips to the download one and
		// throws on null if none was queued.
		while (!"add_to_download_apk".equals(queued.getAction())) {
			queued = shadowOf(main.getApplication()).getNextStartedService();
		}
		assertEquals(Constant.DOWNLOADCLIENT, queued.getStringExtra("download_url"));

		downloaded("/sdcard/5sing/radio/apk/Client_5Sing.apk");
		// With the apk recorded there is no offer; the tap instead opens the package-archive view
		// on that path.
		assertNull(tap(main));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.android.package-archive", open.getType());
		assertEquals("/sdcard/5sing/radio/apk/Client_5Sing.apk", open.getData().getPath());
	}

	@Test
	public void installedClientOpensTheSingersPageButNotWithoutNetwork() {
		client(24);
		MainActivity main = startMain();
		Song song = RadioApplication.getInstance().getPlayerEngineInterface().getPlaylist().getSelectedSong();
		assertNull(tap(main));
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("clienthome://" + song.getUserId(), page.getDataString());
		// The user id appears both in the clienthome URI and as an int extra, so it must parse as
		// an integer.
		assertEquals(Integer.parseInt(song.getUserId()), page.getIntExtra("UserID", 0));

		// With the network off, the same tap starts nothing and only shows a toast.
		setNetwork(0, null);
		assertNull(tap(main));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("\u6ca1\u6709\u53ef\u7528\u7684\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void olderOrUnansweringClientGetsTheDownloadOfferEvenWithTheApkAtHand() {
		client(23);
		downloaded("/sdcard/5sing/radio/apk/Client_5Sing.apk");
		MainActivity main = startMain();
		assertTrue(tap(main).isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		client(24);
		// checkActivities(true) makes startActivity throw when no activity resolves the intent, so
		// version 24 with nothing to answer falls back to the offer.
		shadowOf(main.getApplication()).checkActivities(true);
		assertTrue(tap(main).isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
