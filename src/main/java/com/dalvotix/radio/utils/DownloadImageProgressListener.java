/*
 * Callback that receives bytes read so far and total expected during an image download.
 */
package com.dalvotix.radio.utils;

public interface DownloadImageProgressListener {
	void DownSizeProgress(int arrived,int total);
}
