package com.dalvotix.radio.download;

/**
 * 主要用于返回任务的下载情况.
 *
 */
public interface DownloadProgressListener {
	/**
	 * 更新已经下载的文件大小
	 *
	 * @param downloadSize   当前已经下载大小
	 * @param totalSize 文件总大小
	 * @param quality 歌曲品质代码
	 */
	public void onDownloadSize(int downloadSize, int totalSize, String quality);
}
