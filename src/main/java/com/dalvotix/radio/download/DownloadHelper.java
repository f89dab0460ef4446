/*
 * Works out where a download is saved. A song goes into a folder named after the song's cleaned
 * user name, with the cleaned song name plus ".mp3" as its file name. Any other download goes into
 * an "apk" folder.
 */
package com.dalvotix.radio.download;

import com.dalvotix.radio.Constant;
import com.dalvotix.radio.model.Song;
import com.dalvotix.radio.utils.Tools;

/**
 * 下载辅助类
 */
public class DownloadHelper {

	public static String getFileName(Song song, String downloadFormat) {

		return new StringBuilder(Tools.replaceInvalidChar(String.valueOf(song.getName()))).append(".mp3").toString();
	}

	public static String getFileName(String url) {
		if(url.equals(Constant.DOWNLOADCLIENT))
			return "Client_5Sing.apk";
		else
			return "radio.apk";
	}

	public static String getRelativePath(Song song) {
		
		return Tools.replaceInvalidChar(song.getUserName());
	}
	public static String getAbsolutePath(Song song,String path){
		// No separator is inserted between path and folder name, so a path of "/x/" yields "/x/"
		// followed by the cleaned user name. A null path becomes the text "null".
		return new StringBuilder(String.valueOf(path)).append(getRelativePath(song)).toString();
	}
	public static String getRelativePath(){
		return "apk";
	}
	public static String getAbsolutePath(String path){
		return new StringBuilder(String.valueOf(path)).append(getRelativePath()).toString();
	}
	
}
