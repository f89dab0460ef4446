/*
 * Download front end: songs and bare URLs both become DownloadJobs in one queue, and the three
 * lists give the whole set, the finished jobs and those still waiting or running.
 */
package com.dalvotix.radio.listener;

import com.dalvotix.radio.download.DownloadJob;
import com.dalvotix.radio.model.Song;

import java.util.ArrayList;

/**
 * Download commands and the queued and completed download lists.
 */
public interface IDownload {

	public void addToDownloadQueue(Song song);

	public void addToDownloadQueue(String downloadUrl);

	public ArrayList<DownloadJob> getAllDownloads();

	public ArrayList<DownloadJob> getCompletedDownloads();

	public ArrayList<DownloadJob> getQueuedDownloads();

	public String getSongPath(Song song);
}
