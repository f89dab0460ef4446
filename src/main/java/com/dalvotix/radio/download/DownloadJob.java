/*
 * Carries one download between DownloadService, which builds it with itself as listener, and
 * DownloadTask, which writes the sizes and calls the notify methods that hand the job back to that
 * listener. getProgress turns the two sizes into a whole percent.
 */
package com.dalvotix.radio.download;

import com.dalvotix.radio.model.Song;

/**
 * One queued download: a song, or (when song is null) the file at downloadUrl. DownloadTask fills
 * in the sizes and reports the start and the end through the listener.
 */
public class DownloadJob {

	/**
	 * Told when the job's task starts and ends. The end code is 11 (done), 12 (failed) or 13
	 * (cancelled).
	 */
	public interface DownloadJobListener {
		public void downloadStarted(DownloadJob job);

		public void downloadEnded(DownloadJob job, int code);
	}

	private Song mSong;
	private String mDownloadUrl;
	private String mDestination;
	private String mFormat;
	/**
	 * 0 until set, which getProgress reads as unknown.
	 */
	private int mTotalSize;
	private int mDownloadedSize;
	private DownloadJobListener mListener;

	public DownloadJob(Song song, String downloadUrl, String destination,
			String format, DownloadJobListener listener) {
		mSong = song;
		mDownloadUrl = downloadUrl;
		mDestination = destination;
		mFormat = format;
		mListener = listener;
	}

	public Song getSong() {
		return mSong;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public String getDestination() {
		return mDestination;
	}

	public String getFormat() {
		return mFormat;
	}

	public int getTotalSize() {
		return mTotalSize;
	}

	public void setTotalSize(int totalSize) {
		mTotalSize = totalSize;
	}

	public int getDownloadedSize() {
		return mDownloadedSize;
	}

	public void setDownloadedSize(int downloadedSize) {
		mDownloadedSize = downloadedSize;
	}

	/**
	 * Percent done, or 0 while the total size is unknown (0 or less).
	 */
	public int getProgress() {
		if (mTotalSize <= 0) {
			return 0;
		}
		// The long cast keeps the product from overflowing: 30,000,000 of 40,000,000 bytes gives
		// 3,000,000,000 before the division, past the int range, and 75 after it. The result is
		// rounded down.
		return (int) ((long) mDownloadedSize * 100 / mTotalSize);
	}

	public void notifyDownloadStarted() {
		// The listener is required: with a null listener this throws NullPointerException.
		mListener.downloadStarted(this);
	}

	public void notifyDownloadEnded(int code) {
		mListener.downloadEnded(this, code);
	}
}
