/*
 * Runs one DownloadJob on a background thread. onPreExecute tells the job it has started,
 * doInBackground streams the HTTP response into a file while adding to the job's downloaded size,
 * and onPostExecute hands the result code back to the job. downloadFile takes the URL, folder and
 * file name from the job's song when it has one, otherwise from the job's own download URL. When
 * isDown is false the job is told 13 instead of the real result. The handler sends the same end
 * notices, driven by messages 1 and 2.
 */
package com.dalvotix.radio.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dalvotix.radio.Constant;
import com.dalvotix.radio.model.Song;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Integer, Integer> {

	DownloadJob			mJob	= null;
	Context				mContext;
	boolean				isDown	= true;

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public DownloadTask(DownloadJob job, Context context) {
		this.mJob = job;
		mContext = context;
		isDown = true;
	}

	@Override
	public void onPreExecute() {
		mJob.notifyDownloadStarted();
		super.onPreExecute();
	}

	@Override
	public Integer doInBackground(Void... params) {
		return downloadFile(mJob);
	}

	@Override
	public void onPostExecute(Integer result) {
		if (!isDown) {
			mJob.notifyDownloadEnded(13);
		} else {
			mJob.notifyDownloadEnded(result);
		}
		super.onPostExecute(result);
	}

	/**
	 * Message 1 ends the job with Downloadfalse and message 2 with DownloadTrue, each replaced by
	 * 13 when isDown is false. Other what values are ignored. It is built with the task, so it
	 * runs on the looper of the thread that created the task.
	 */
	public Handler	mAdpBtnClickHandler	= new Handler() {
											@Override
											public void handleMessage(Message msg) {
												switch (msg.what) {
													case 1:
														if (!isDown) {
															mJob.notifyDownloadEnded(13);
														} else {
															mJob.notifyDownloadEnded(Constant.Downloadfalse);
														}
														break;
													case 2:
														if (!isDown) {
															mJob.notifyDownloadEnded(13);
														} else {
															mJob.notifyDownloadEnded(Constant.DownloadTrue);
														}
														break;
												}
											}
										};

	/**
	 * Returns Downloadfalse unless the whole body was written. Any exception before the file is
	 * opened, such as a malformed URL or a failed connect, lands in the outer catch and leaves
	 * that value.
	 */
	public static Integer downloadFile(DownloadJob job) {
		int result = Constant.Downloadfalse;
		try {
			String mDestination = job.getDestination();
			final Song mSong = job.getSong();
			// For a song, its file name field is used as the full URL; only jobs without a song
			// use getDownloadUrl.
			URL url = mSong != null ? new URL(mSong.getFileName()) : new URL(job.getDownloadUrl());
			System.out.println("URL:" + url.toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Referer", url.toString());
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.connect();
			// getContentLength gives -1 when the server sends no length, and that value is stored
			// on the job as it is.
			int totalSize = conn.getContentLength();
			job.setTotalSize(totalSize);
			String destination;
			String filename;
			if (mSong != null) {
				destination = DownloadHelper.getAbsolutePath(mSong,mDestination);
				filename = DownloadHelper.getFileName(mSong, job.getFormat());
			} else {
				destination = DownloadHelper.getAbsolutePath(mDestination);
				filename = DownloadHelper.getFileName(job.getDownloadUrl());
			}
			// mkdirs creates any missing folders, and its false return when they already exist has
			// no effect here. The FileOutputStream then truncates any earlier file of the same
			// name.
			new File(destination).mkdirs();
			// The streams are closed however the transfer ends.
			try (FileOutputStream out = new FileOutputStream(new File(destination, filename));
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is)) {
				byte[] buffer = new byte[4096];
				int length = 0;
				// Each read returns at most 4096 bytes and -1 at the end. A 10000 byte body needs
				// at least three reads, for example 4096, 4096 and 1808. Each chunk is added to
				// the size the job already holds, so progress can be read off the job while this
				// runs.
				while ((length = bis.read(buffer, 0, buffer.length)) > 0) {
					out.write(buffer, 0, length);
					job.setDownloadedSize(job.getDownloadedSize() + length);
				}
				result = Constant.DownloadTrue;
			} catch (Exception e) {
				e.printStackTrace();
				result = Constant.Downloadfalse;
			}
		} catch (Exception e) {

		}

		return result;
	}
}
