/*
 * Exercises the app's download interface: queued items, the client APK and songs, are fetched into
 * Constant.DOWNLOAD_DIR; a finished APK triggers an install intent and preference entries; and
 * getSongPath answers only for a finished song whose file exists on mounted storage. The third
 * test holds the AsyncTask work back, so it can see the service's notification while a job is
 * queued and then see it disappear once the queue is empty.
 */
package com.dalvotix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dalvotix.radio.listener.IDownload;
import com.dalvotix.radio.model.Song;
import com.dalvotix.radio.utils.ToolUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The download queue, DownloadService and its notification. */
public class DownloadTest extends RadioTestCase {
	private final Context app = RuntimeEnvironment.getApplication();
	private IDownload downloads;

	@Before
	public void mounted() {
		// Storage is marked mounted before each test, because getSongPath gives null otherwise, as
		// the second test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		downloads = RadioApplication.getInstance().getDownloadInterface();
	}

	private static Song song(String id, String name, String file) {
		Song song = new Song();
		song.setId(id);
		song.setType("yc");
		song.setName(name);
		song.setUserName("Singer " + id);
		song.setFileName(file);
		return song;
	}

	@Test
	public void apkAndSongAreFetchedIntoTheDownloadDir() {
		Song song = song("1001", "Song 1001", "http://fm.tuneradio.example/fm/1001.mp3");
		// Both a constant and a Song can be queued; the constant's job ends in the client
		// preferences and the install intent checked below.
		downloads.addToDownloadQueue(Constant.DOWNLOADCLIENT);
		downloads.addToDownloadQueue(song);
		assertTrue(runUntil(() -> downloads.getCompletedDownloads().size() == 2, 10000));
		assertTrue(downloads.getQueuedDownloads().isEmpty());

		File mp3 = new File(downloads.getSongPath(song));
		assertTrue(mp3.getPath().startsWith(Constant.DOWNLOAD_DIR));
		// 4170 and 2048 are the expected lengths of the two fetched files.
		assertEquals(4170, mp3.length());

		assertTrue(ToolUtils.getPrefValue("LoginPref", app, "DOWNLOADCLIENT", false));
		File apk = new File(ToolUtils.getPrefValue("LoginPref", app, "DOWNLOADCLIENTSD", ""));
		assertTrue(apk.getPath().startsWith(Constant.DOWNLOAD_DIR));
		assertEquals(2048, apk.length());
		// A finished APK starts an ACTION_VIEW for the saved file, with the package-archive type.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void onlyAFinishedSongWithItsFileOnAMountedCardHasAPath() {
		Song good = song("1002", "Song 1002", "http://fm.tuneradio.example/fm/1002.mp3");
		// Completes like the others, but must never get a path.
		Song missing = song("1003", "Song 1003", "http://fm.tuneradio.example/fm/9999.mp3");
		assertNull(downloads.getSongPath(good));
		downloads.addToDownloadQueue(good);
		downloads.addToDownloadQueue(missing);
		assertTrue(runUntil(() -> downloads.getCompletedDownloads().size() == 2, 10000));
		assertNull(downloads.getSongPath(missing));
		String path = downloads.getSongPath(good);
		assertNotNull(path);

		// Removed storage hides even a file that exists.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(downloads.getSongPath(good));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deleting the file also makes the path null, so the file is checked on the disk at each
		// call.
		assertTrue(new File(path).delete());
		assertNull(downloads.getSongPath(good));
	}

	@Test
	public void notificationShowsTheProgressWhileAJobIsQueued() {
		List<Runnable> held = new ArrayList<>();
		// Tasks are collected instead of run, so the download stays queued.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		downloads.addToDownloadQueue(Constant.DOWNLOADCLIENT);
		runServices();
		// Three seconds of main-looper time let the service post its notification.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(667668));
		assertEquals(1, downloads.getQueuedDownloads().size());

		// reset puts the normal executor back before the held tasks run.
		ShadowPausedAsyncTask.reset();
		held.forEach(Runnable::run);
		assertTrue(runUntil(() -> downloads.getQueuedDownloads().isEmpty(), 5000));
		// With the queue empty the next refresh takes the notification away.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertNull(shadowOf(nm).getNotification(667668));
	}
}
