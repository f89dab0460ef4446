/*
 * Keeps process-wide state for the app: a static instance set in onCreate, image and sign caches,
 * the download queues, the current playlist and channel list, and assorted UI flags that
 * activities read and write. Two private front ends route requests. IntentDownloadInterface starts
 * DownloadService and DownloadNotificationService with intents and looks up downloaded files
 * through the download database. IntentPlayerEngine forwards calls to the engine that
 * setConcretePlayerEngine supplies, and while none is set it starts PlayerService with an action
 * string instead. Both front ends are created lazily on first request and work on this object's
 * fields, so every caller sees the same queues and playlist.
 */
package com.dalvotix.radio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.dalvotix.radio.dao.DownloadDatabaseDao;
import com.dalvotix.radio.download.DownloadHelper;
import com.dalvotix.radio.download.DownloadJob;
import com.dalvotix.radio.listener.IDownload;
import com.dalvotix.radio.listener.IDownloadDatabase;
import com.dalvotix.radio.listener.IPlayerEngine;
import com.dalvotix.radio.listener.IPlayerEngineListener;
import com.dalvotix.radio.model.Channel;
import com.dalvotix.radio.model.Playlist;
import com.dalvotix.radio.model.Song;
import com.dalvotix.radio.service.DownloadNotificationService;
import com.dalvotix.radio.service.DownloadService;
import com.dalvotix.radio.service.PlayerService;
import com.dalvotix.radio.utils.ImageCache;
import com.dalvotix.radio.utils.Log;
import com.dalvotix.radio.utils.ToolUtils;
import com.dalvotix.radio.utils.UserSignCache;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RadioApplication extends Application {
	/**
	 * Assigned only in onCreate.
	 */
	private static RadioApplication instance;

	private boolean isProgramExit = false;

	private ImageCache mImageCache;

	private UserSignCache mUserSignCache;

	/**
	 * Created in onCreate; the getters here and in IntentDownloadInterface return this same list
	 * object, so changes made by any caller are visible everywhere.
	 */
	private ArrayList<DownloadJob> mCompletedDownloads;

	private ArrayList<DownloadJob> mQueuedDownloads;

	private IDownload mDownloadInterface;

	/**
	 * Kept apart from mPlaylist, so opening a download list does not change what the player engine
	 * plays.
	 */
	private Playlist mDownlist;
	
	private Playlist mPlaylist;

	/**
	 * Engine supplied by setConcretePlayerEngine. While it is null, IntentPlayerEngine either
	 * falls back to service intents or does nothing.
	 */
	private IPlayerEngine mServicePlayerEngine;

	/**
	 * Created on the first getPlayerEngineInterface call and reused afterwards.
	 */
	private IPlayerEngine mIntentPlayerEngine;

	private IPlayerEngineListener mPlayerEngineListener;

	private static Bundle bundle;

	private static boolean showWindow = false;

	/**
	 * Static even though it is read and written through instance methods, so every caller sees the
	 * same value.
	 */
	private static boolean wxget = false;
	// 歌单id;
	private int type = -1;
	private int pos = -1;
	private boolean ClientHomeIsExit = false;
	private boolean ClientHomeIsExit1 = false;
	private boolean Exit = false;
	private int imageHeight;
	//得到播放的音乐
	private ArrayList<Song> mSongList;
	// 是否加载完毕，当用户点击返回时判断加载不为空的时候直接退出程序
	private boolean firstVisibleItem = true;
	private ArrayList<Channel> mChannel;
	/**
	 * Activities added by addActivity and finished together by exit.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	
	private boolean isSlide=false;//是否滑动

	/**
	 * Returns null both when no list is set and when the list is empty. For example, an empty list
	 * gives null, a null list gives null, and a list of 3 channels is returned as is.
	 */
	public ArrayList<Channel> getChannel() {

		return mChannel != null && mChannel.size() <= 0 ? null : mChannel;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public void setChannel(ArrayList<Channel> mChannel) {
		this.mChannel = mChannel;
	}

	public ArrayList<Song> getSongList() {
		return mSongList;
	}

	public void setSongList(ArrayList<Song> mSongList) {
		this.mSongList = mSongList;
	}

	public boolean getFirstVisibleItem() {
		return firstVisibleItem;
	}

	public void setFirstVisibleItem(boolean firstVisibleItem) {
		this.firstVisibleItem = firstVisibleItem;
	}

	public boolean getClientHomeIsExit() {
		return ClientHomeIsExit;
	}

	public boolean getClientHomeIsExit1() {
		return ClientHomeIsExit1;
	}

	/**
	 * Sets both exit flags in one call.
	 */
	public void setClientHomeIsExit(boolean homeIsExit, boolean homeIsExit1) {
		ClientHomeIsExit = homeIsExit;
		ClientHomeIsExit1 = homeIsExit1;
	}

	public void setWxget(boolean wxgets) {
		wxget = wxgets;
	}

	public boolean getWxget() {
		return wxget;
	}

	public static boolean isShowWindow() {
		return showWindow;
	}

	/**
	 * Does nothing; instance is published in onCreate, not here.
	 */
	public RadioApplication() {

	}

	public void setShowWindow(boolean show) {
		showWindow = show;
	}

	public boolean getShowWindow() {
		return showWindow;
	}

	public static Bundle getBundle() {
		return bundle;
	}

	public static void setBundle(Bundle bundle) {
		RadioApplication.bundle = bundle;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public boolean getSlide() {
		
			return isSlide;

	}

	public void setSlide(boolean b) {
		this.isSlide = b;
	}

	public static RadioApplication getInstance() {
		return instance;
	}

	private boolean dispatchTouchEvent = false;

	public boolean getDispatchTouchEvent() {
		return dispatchTouchEvent;
	}

	public void setDispatchTouchEvent(boolean dispatchTouchEvent) {
		this.dispatchTouchEvent = dispatchTouchEvent;

	}

	public void setExit(boolean isProgramExit) {
		this.isProgramExit = isProgramExit;
	}

	public boolean isExit() {
		return this.isProgramExit;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mImageCache = new ImageCache();
		mUserSignCache = new UserSignCache();
		// Because instance is set only here, getInstance returns null until the platform calls
		// onCreate.
		instance = this;
		mSongList = new ArrayList<Song>();
		mQueuedDownloads = new ArrayList<DownloadJob>();
		mCompletedDownloads = new ArrayList<DownloadJob>();

		// Download directories are created only when external storage is present.
		if (ToolUtils.isExistSdcard()) {
			ToolUtils.FileMkdirs();
		}

	}

	public ArrayList<DownloadJob> getQueuedDownloads() {
		return mQueuedDownloads;
	}

	public ArrayList<DownloadJob> getCompletedDownloads() {
		return mCompletedDownloads;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public UserSignCache getUserSign() {
		return mUserSignCache;
	}

	public IPlayerEngineListener fetchPlayerEngineListener() {
		return this.mPlayerEngineListener;
	}

	public IDownload getDownloadInterface() {
		// Lazily created; the same front end is returned on every later call.
		if (mDownloadInterface == null) {
			mDownloadInterface = new IntentDownloadInterface();
		}
		return mDownloadInterface;
	}

	public Playlist fetchPlaylist() {
		return mPlaylist;
	}
	/**
	 * Removes every song whose id is 0. After a removal, i is stepped back so that the element
	 * shifted into slot i is also checked. With ids [0, 0, 5]: at i=0 the first song is removed,
	 * leaving [0, 5], and i goes to -1 then back to 0; that song is removed too, leaving [5],
	 * which is kept. Returns the same playlist, or null if none is set.
	 */
	public Playlist clearPlaylist(){
		Log.d("clearPlaylist");
		if(mPlaylist !=null && mPlaylist.size()>0){
			for(int i=0;i<mPlaylist.size();i++){
				if(mPlaylist.getSong(i).getId()==0){
					mPlaylist.remove(i);
					i--;
				}
			}
		}
		return mPlaylist;
	}
	/**
	 * 单独获取歌单或专辑列表
	 */
	public Playlist fetchDownlist() {
		return mDownlist;
	}
	/**
	 * A null argument is replaced by a new empty Playlist, so fetchDownlist returns a non-null
	 * list after any call here.
	 */
	public void openDownlist(Playlist playlist) {
		if(playlist == null){
			mDownlist = new Playlist();
		}else{
			mDownlist = playlist;
		}
	}
	public void setConcretePlayerEngine(IPlayerEngine playerEngine) {
		mServicePlayerEngine = playerEngine;
	}

	public IPlayerEngine getPlayerEngineInterface() {
		if (mIntentPlayerEngine == null) {
			Log.d("new engine");
			mIntentPlayerEngine = new IntentPlayerEngine();
		}
		return mIntentPlayerEngine;
	}

	/**
	 * Delegates to the front end, which stores the listener and asks PlayerService to bind it.
	 */
	public void setPlayerEngineListener(IPlayerEngineListener l) {
		getPlayerEngineInterface().setListener(l);
	}

	/**
	 * Reads "download_format" from the default preferences and falls back to "mp3".
	 */
	public String getDownloadFormat() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString(
				"download_format", "mp3");
	}

	public String getStreamEncoding() {
		return "mp3";
	}

	private class IntentDownloadInterface implements IDownload {

		// 将歌曲添加到下载队列
		public void addToDownloadQueue(Song song) {

			// Sends the song under "playlist_entry" with the "add_to_download" action, then also
			// starts the notification service that shows the download queue.
			Intent mIntent = new Intent(RadioApplication.this,
					DownloadService.class);
			mIntent.setAction("add_to_download");
			mIntent.putExtra("playlist_entry", song);
			RadioApplication.this.startService(mIntent);

			Intent mIntent2 = new Intent(RadioApplication.this,
					DownloadNotificationService.class);
			RadioApplication.this.startService(mIntent2);
		}

		@Override
		public void addToDownloadQueue(String downloadUrl) {
			// APK variant: sends the URL under "download_url" with the "add_to_download_apk"
			// action.
			Intent mIntent = new Intent(RadioApplication.this,
					DownloadService.class);
			mIntent.setAction("add_to_download_apk");
			mIntent.putExtra("download_url", downloadUrl);
			RadioApplication.this.startService(mIntent);

			// 并开启下载队列显示service
			Intent mIntent2 = new Intent(RadioApplication.this,
					DownloadNotificationService.class);
			RadioApplication.this.startService(mIntent2);
		}

		// 获取所有的下载信息
		public ArrayList<DownloadJob> getAllDownloads() {
			// Builds a new list with completed jobs first, then queued ones. The list itself is
			// new, but the DownloadJob objects in it are the ones held in the fields.
			ArrayList<DownloadJob> allDownloads = new ArrayList<DownloadJob>();
			allDownloads.addAll(mCompletedDownloads);
			allDownloads.addAll(mQueuedDownloads);
			return allDownloads;
		}

		public ArrayList<DownloadJob> getCompletedDownloads() {
			return mCompletedDownloads;
		}

		public ArrayList<DownloadJob> getQueuedDownloads() {
			return mQueuedDownloads;
		}

		/**
		 * Returns null for a null song, when external storage is not mounted, when the database
		 * does not mark the song as available, or when the expected file is absent. Otherwise it
		 * returns the file's absolute path.
		 */
		public String getSongPath(Song song) {
			String filepath = null;

			if (song == null) {
				return filepath;
			}

			// 检测SD卡是否可用
			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				return filepath;
			}

			// 在数据库中查寻下载信息
			IDownloadDatabase db = new DownloadDatabaseDao(RadioApplication.this);
			// This log line queries the database once, and the check below queries it again.
			Log.d("download complete:" + db.songAvailable(song));

			// 如果此歌曲文件已下载完成，则返回歌曲文件存放的全路径
			if (db.songAvailable(song)) {
				Song downloadedSong = song;
				String pathMP3 = DownloadHelper.getAbsolutePath(
						downloadedSong, DownloadService.getDownloadPath());
				String fileNameMP3 = DownloadHelper
						.getFileName(downloadedSong, null);
				Log.d("trackPath:" + pathMP3);
				Log.d("fileNameMP3:" + fileNameMP3);
				File fileMP3 = new File(pathMP3, fileNameMP3);
				if (fileMP3.exists()) {
					filepath = fileMP3.getAbsolutePath();
					Log.i("Playing from local file: " + fileMP3);
				}
			}
			return filepath;
		}
	}

	/** Frontend interface to communicate with the media player service. */
	private class IntentPlayerEngine implements IPlayerEngine {
		/**
		 * Set to true only when pause actually reaches the service engine, and cleared by play.
		 */
		boolean isPauseing = false;
		public Playlist getPlaylist() {
			return mPlaylist;
		}

		public boolean isPlaying() {
			return mServicePlayerEngine == null ? false
					: mServicePlayerEngine.isPlaying();
		}

		public boolean isPauseing() {
			return isPauseing;
		}

		/**
		 * When the service engine is present, playlistCheck runs first so the service has a
		 * playlist before it advances; otherwise PlayerService is started with "radio_next".
		 */
		public void next() {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.next();
			} else {

				startAction("radio_next");
			}
		}

		public void openPlaylist(Playlist pl) {
			// The playlist is always stored here. If no service engine exists yet, playlistCheck
			// hands it over later, on the first next, play or prev call.
			mPlaylist = pl;
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.openPlaylist(pl);
			}
		}

		/**
		 * Has no effect while no service engine is set; isPauseing then stays unchanged.
		 */
		public void pause() {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.pause();
				isPauseing = true;
			}
		}

		public void play() {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.play();
			} else {

				startAction("radio_play");
			}
			// Cleared in both branches, including when play only sends an intent.
			isPauseing = false;
		}

		public void prev() {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.prev();
			} else {

				startAction("radio_prev");
			}
		}

		public void setListener(IPlayerEngineListener l) {
			mPlayerEngineListener = l;
			// The service is asked to bind the listener whenever either the engine or the listener
			// is non-null.
			if (mServicePlayerEngine != null || mPlayerEngineListener != null) {

				startAction("radio_bind_listener");
			}
		}

		/**
		 * Has no effect without a service engine, and unlike play, next and prev it does not call
		 * playlistCheck.
		 */
		public void skipTo(int index) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.skipTo(index);
			}
		}

		public void stop() {

			// Always goes through an intent, even when a service engine is set.
			startAction("radio_stop");
		}

		private void startAction(String action) {
			Intent i = new Intent(RadioApplication.this, PlayerService.class);
			i.setAction(action);
			RadioApplication.this.startService(i);
		}

		/**
		 * Hands the stored playlist to the service only when the service has none and one is
		 * stored here.
		 */
		private void playlistCheck() {
			if (mServicePlayerEngine != null
					&& mServicePlayerEngine.getPlaylist() == null
					&& mPlaylist != null) {
				mServicePlayerEngine.openPlaylist(mPlaylist);
			}
		}

		public void seekTo(int position) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.seekTo(position);
			}
		}

		public int getBufferingPercent() {
			// Reports 0 while no service engine is set.
			return mServicePlayerEngine != null ? mServicePlayerEngine
					.getBufferingPercent() : 0;

		}
	}

	/**
	 * Static context stored by setContext; getContext returns null until it is set.
	 */
	private static Context con;

	public static Context setContext(Context cons) {
		con = cons;
		return con;
	}

	public static Context getContext() {
		return con;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes each registered activity; the list itself is not cleared.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
	}
}
