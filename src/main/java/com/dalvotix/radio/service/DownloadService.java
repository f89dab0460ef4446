/*
 * Turns each start intent into a DownloadJob and a DownloadTask, with the service as the job's
 * listener, so every end lands in downloadEnded. The queued and completed lists belong to
 * RadioApplication, not to the service, so they stay readable after stopSelf; the service stops
 * once the queued list is empty.
 */
package com.dalvotix.radio.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import com.dalvotix.radio.Constant;
import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.dao.DownloadDatabaseDao;
import com.dalvotix.radio.download.DownloadHelper;
import com.dalvotix.radio.download.DownloadJob;
import com.dalvotix.radio.download.DownloadTask;
import com.dalvotix.radio.model.Song;
import com.dalvotix.radio.utils.Log;
import com.dalvotix.radio.utils.ToolUtils;

import java.io.File;
import java.util.Locale;

/**
 * Runs the downloads that RadioApplication.IntentDownloadInterface asks for. A job waits in the
 * application's queued list while it runs and moves to the completed list when it ends.
 */
public class DownloadService extends Service implements DownloadJob.DownloadJobListener {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Other actions are ignored; a song arrives as the Serializable extra, a file as a URL
			// string.
			if ("add_to_download".equals(intent.getAction())) {
				addToDownloadQueue((Song) intent.getSerializableExtra("playlist_entry"), null);
			} else if ("add_to_download_apk".equals(intent.getAction())) {
				addToDownloadQueue(null, intent.getStringExtra("download_url"));
			}
		}
		// If the process is killed, the system does not recreate the service to carry on.
		return START_NOT_STICKY;
	}

	/**
	 * song is null for a file download by url.
	 */
	private void addToDownloadQueue(Song song, String downloadUrl) {
		// Destination and format are read when the job is made, so a later format change does not
		// affect queued jobs.
		DownloadJob job = new DownloadJob(song, downloadUrl, getDownloadPath(),
				RadioApplication.getInstance().getDownloadFormat(), this);
		// Added before the task starts, so downloadEnded always finds it to remove.
		RadioApplication.getInstance().getQueuedDownloads().add(job);
		if (song != null) {
			// The library record is made before the download; setStatus marks it downloaded only
			// on success.
			new DownloadDatabaseDao(this).addToLibrary(song);
		}
		new DownloadTask(job, this).execute();
	}

	@Override
	public void downloadStarted(DownloadJob job) {
		Log.d("download started:" + (job.getSong() != null ? job.getSong().getName() : job.getDownloadUrl()));
	}

	/**
	 * A finished song is marked as downloaded, so getSongPath finds its file. A finished apk is
	 * opened for installing; the client's apk is also remembered for MainActivity.checkClient.
	 */
	@Override
	public void downloadEnded(DownloadJob job, int code) {
		// Every end code moves the job, so failed and cancelled jobs also appear as completed.
		RadioApplication.getInstance().getQueuedDownloads().remove(job);
		RadioApplication.getInstance().getCompletedDownloads().add(job);
		if (code == Constant.DownloadTrue) {
			if (job.getSong() != null) {
				new DownloadDatabaseDao(this).setStatus(job.getSong(), true);
			} else {
				// Rebuilds the saved file's path from the download directory and the URL.
				File f = new File(DownloadHelper.getAbsolutePath(getDownloadPath()),
						DownloadHelper.getFileName(job.getDownloadUrl()));
				if (Constant.DOWNLOADCLIENT.equals(job.getDownloadUrl())) {
					ToolUtils.writePrefValue("LoginPref", this, "DOWNLOADCLIENT", true);
					ToolUtils.writePrefValue("LoginPref", this, "DOWNLOADCLIENTSD", f.getAbsolutePath());
				}
				Intent it = new Intent(Intent.ACTION_VIEW);
				// Needed because the activity is started from a service, which has no task of its
				// own.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setDataAndType(Uri.fromFile(f), getMIMEType(f));
				startActivity(it);
			}
		}
		// Example: with two jobs running, the first end leaves one queued and the service runs on;
		// the second end empties the list and stops it.
		if (RadioApplication.getInstance().getQueuedDownloads().isEmpty()) {
			stopSelf();
		}
	}

	public static String getDownloadPath() {
		return Constant.DOWNLOAD_DIR;
	}

	/**
	 * The MIME type for the file's extension, or the wildcard type when it is unknown.
	 */
	public static String getMIMEType(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// Example: "Radio.APK" gives "apk"; a name without a dot gives an empty extension.
		String end = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
		if (end.equals("apk")) {
			return "application/vnd.android.package-archive";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
		return type == null ? "*/*" : type;
	}
}
