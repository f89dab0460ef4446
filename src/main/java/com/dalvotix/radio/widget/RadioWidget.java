/*
 * Drives the home-screen player widget. Each broadcast rebuilds the RemoteViews, applies the
 * broadcast's state (title, progress, stop, error) and the player's play state, and re-attaches
 * the click intents. It then handles the widget's own button actions against the shared player
 * engine. The PREV button collects the current song: it checks the local collection database and
 * the sign-in before starting LoadDataCollect, which is handed the handler that refreshes the
 * collect icon. Every change ends with updateAppWidget on the whole provider component.
 */
package com.dalvotix.radio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.dalvotix.radio.R;
import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.activity.WelcomeActivity;
import com.dalvotix.radio.dao.LoveDatabaseDao;
import com.dalvotix.radio.dao.UserDao;
import com.dalvotix.radio.download.LoadDataCollect;
import com.dalvotix.radio.listener.IPlayerEngine;
import com.dalvotix.radio.listener.MessageCollDatabase;
import com.dalvotix.radio.model.Playlist;
import com.dalvotix.radio.model.Song;
import com.dalvotix.radio.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;

public class RadioWidget extends AppWidgetProvider {
	/**
	 * Recreated at the start of each onReceive, so each pass starts from the bare layout.
	 */
	private RemoteViews remoteViews;
	private String MusicName="";
	private ComponentName componentName;
	private AppWidgetManager appWidgetManager;
	private Song mSong;
	private Playlist mPlaylistt;
	private UserDao mDao=new UserDao();
	private LoadDataCollect mLoadDataCollect;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		RadioApplication.setContext(context);
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		appWidgetManager = AppWidgetManager.getInstance(context);
		componentName = new ComponentName(context, RadioWidget.class);
		// After the views exist, so that onUpdate can set them.
		super.onReceive(context, intent);
		getSong(intent);
		setListener(context);
		// Despite the action name, this branch collects the current song rather than stepping
		// back.
		if(intent.getAction().equals("com.dalvotix.radio.appwidget.PREV")){
			if (getPlayerEngine().getPlaylist() == null) {
				ToolUtils.showToast(context, "播放列表为空");
			} else {	
				final Playlist mPlaylist = getPlayerEngine().getPlaylist();
				if (mPlaylist != null) {
					mSong = mPlaylist.getSelectedSong();
					// A missing selection, or one with id 0, falls back to the first song in the
					// list.
					if (mSong == null || mSong.getId() == 0) {
						mSong = mPlaylist.getSong(0);
					}
						try {
							// The key is type and id joined by an underscore, e.g. type 2 and id
							// 57 give 2_57; a matching stored key means the song is already
							// collected, so the filled icon is shown.
							if((mSong.getType()+"_"+mSong.getId()).equals(getMessageCollDatabase().getFromMusicBox(mSong.getType()+"_"+mSong.getId()))) {
								remoteViews.setImageViewResource(R.id.client_player_pre,R.drawable.client_player_pre2);
								ToolUtils.showToast(context, "歌曲已收藏");
							}else {
								// With no sign available this returns from onReceive, skipping the
								// progress reset and update below.
								if(mDao.getAvailableSign(context)==null){
									ToolUtils.showToast(context, "请先登录");
									return;
								}
								remoteViews.setImageViewResource(R.id.client_player_pre,R.drawable.client_player_pre);
								// It is given mAdpBtnClickHandler, whose message 15 redraws the
								// collect icon from a Song.
								mLoadDataCollect = new LoadDataCollect(mAdpBtnClickHandler,context, mSong, "MUSICADD");
								mLoadDataCollect.execute();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			// Max and progress 0 empty the progress bar.
			remoteViews.setProgressBar(R.id.client_widget_pb, 0, 0, false);
			appWidgetManager.updateAppWidget(componentName, remoteViews);
		}
		
		if(intent.getAction().equals("com.dalvotix.radio.appwidget.next")){
			if (getPlayerEngine().getPlaylist() == null) {
				ToolUtils.showToast(context, "播放列表为空");
			} else {	
				getPlayerEngine().next();
			}	
			remoteViews.setProgressBar(R.id.client_widget_pb, 0, 0, false);
			appWidgetManager.updateAppWidget(componentName, remoteViews);
		}
		
		
		if(intent.getAction().equals("com.dalvotix.radio.appwidget.PLAY")){
			
			if(getPlayerEngine().getPlaylist()==null){
				 ToolUtils.showToast(context, "播放列表为空");
			}
			// Toggles based on the engine's current state.
			if(getPlayerEngine().isPlaying()){
				getPlayerEngine().pause();
			}else{
				getPlayerEngine().play();	
			}	
			final Playlist mPlaylists = getPlayerEngine().getPlaylist();
			// A missing or empty playlist forces the play icon.
			if(mPlaylists==null||mPlaylists.size()<=0){
				ToolUtils.showToast(context, "播放列表为空");
				remoteViews.setImageViewResource(R.id.client_player_paue,R.drawable.client_player_play);
			}
			
			appWidgetManager.updateAppWidget(componentName, remoteViews);
		}

	}

	

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManagers, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		RadioApplication.setContext(context);
		if(getPlayerEngine().getPlaylist()!=null){
			final Playlist mPlaylists = getPlayerEngine().getPlaylist();
			if(mPlaylists!=null&&mPlaylists.size()>0){
				Song mSong = mPlaylists.getSelectedSong();
				if(mSong!=null){
					// getSong handles this action by writing the name extra into the title text.
					Intent ins=new Intent("com.dalvotix.radio.appwidget");
					ins.putExtra("com.dalvotix.radio.appwidget.name",mSong.getName()+"-"+mSong.getUserName());
					RadioApplication.getContext().sendBroadcast(ins);
					setSongView(mSong);
				}
			}
						
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		MobclickAgent.onEvent(context, "AppWidget", "onEnabled");
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		MobclickAgent.onEvent(context, "AppWidget", "onDisabled");
	}
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this provider instance.
	 */
	public Handler mAdpBtnClickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 15 carries a Song in obj; only the collect icon is redrawn and pushed.
			case 15:
					setSongView((Song) msg.obj);
					appWidgetManager.updateAppWidget(componentName, remoteViews);
				break;
			}
		}
	};
	private IPlayerEngine getPlayerEngine() {
		return RadioApplication.getInstance().getPlayerEngineInterface();
	}
	
	/**
	 * All three broadcasts use request code 0 and flags 0, and stay distinct PendingIntents only
	 * because their actions differ, so a new button needs its own action string.
	 */
	private void setListener(Context context){
		//收藏
		Intent pre = new Intent("com.dalvotix.radio.appwidget.PREV");
		PendingIntent PrePendingIntent = PendingIntent.getBroadcast(context, 0, pre, 0);
		remoteViews.setOnClickPendingIntent(R.id.client_player_pre, PrePendingIntent);
		//下一首
		Intent Next = new Intent("com.dalvotix.radio.appwidget.next");
		PendingIntent NextPendingIntent = PendingIntent.getBroadcast(context, 0, Next, 0);
		remoteViews.setOnClickPendingIntent(R.id.client_player_next, NextPendingIntent);
		//播放
		Intent PLAY = new Intent("com.dalvotix.radio.appwidget.PLAY");
		PendingIntent PLAYPendingIntent = PendingIntent.getBroadcast(context, 0, PLAY, 0); 
		remoteViews.setOnClickPendingIntent(R.id.client_player_paue, PLAYPendingIntent);
		//打开
		Intent Start = new Intent(context, WelcomeActivity.class); 
		Start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent StartPendingIntent = PendingIntent.getActivity(context, 0, Start, 0); 
		remoteViews.setOnClickPendingIntent(R.id.client_widget_photo, StartPendingIntent); 
		appWidgetManager.updateAppWidget(componentName, remoteViews);
	}
	/**
	 * Despite its name, this applies the incoming action to the views, then the engine's state.
	 * Later steps override earlier ones, so when a playlist exists the title from the name extra
	 * is replaced by the selected song's name.
	 */
	private void getSong(Intent intent){
		final Playlist mPlaylist = getPlayerEngine().getPlaylist();
		if(intent.getAction().equals("com.dalvotix.radio.appwidget")){
			remoteViews.setTextViewText(R.id.client_widget_music,intent.getStringExtra("com.dalvotix.radio.appwidget.name"));
		}
		if(intent.getAction().equals("com.dalvotix.radio.appwidget.seconds")){
			// Max is the duration extra and progress the seconds extra, e.g. 240 and 60 fill a
			// quarter; a missing extra defaults to 0.
			remoteViews.setProgressBar(R.id.client_widget_pb, intent.getIntExtra("com.dalvotix.radio.appwidget.duration", 0), intent.getIntExtra("com.dalvotix.radio.appwidget.seconds", 0), false);
		}
		if(intent.getAction().equals("com.dalvotix.radio.appwidget.STOP")){
			remoteViews.setProgressBar(R.id.client_widget_pb,0,0 , false);
			remoteViews.setImageViewResource(R.id.client_player_paue,R.drawable.client_player_play);
			remoteViews.setImageViewResource(R.id.client_widget_photo, R.drawable.radio_photo);
			remoteViews.setImageViewResource(R.id.client_player_pre,R.drawable.client_player_pre);
			remoteViews.setTextViewText(R.id.client_widget_music, "");
			appWidgetManager.updateAppWidget(componentName, remoteViews);			
			
			// The process is ended 200 ms later on the handler's looper, after the reset views
			// have been sent.
			mAdpBtnClickHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	android.os.Process.killProcess(android.os.Process.myPid());
         
                }
            }, 200);
		}
		if(intent.getAction().equals("com.dalvotix.radio.appwidget.Error")){
			ToolUtils.showToast(RadioApplication.getContext(), "歌曲播放错误:网络不给力");
			remoteViews.setProgressBar(R.id.client_widget_pb, 0, 0, false);
			remoteViews.setImageViewResource(R.id.client_player_paue,R.drawable.client_player_play);
		}
		// Runs after the action checks, so it overrides the play icon set for STOP or Error
		// whenever the engine still reports playing.
		if(getPlayerEngine().isPlaying()){
			remoteViews.setImageViewResource(R.id.client_player_paue,R.drawable.client_player_paue);
		}else{
			remoteViews.setImageViewResource(R.id.client_player_paue,R.drawable.client_player_play);
		}
		appWidgetManager.updateAppWidget(componentName, remoteViews);
		if (mPlaylist != null) {
			Song mSong = mPlaylist.getSelectedSong();
			if (mSong == null || mSong.getId() == 0) {
				mSong = mPlaylist.getSong(0);
			}
			if (mSong != null) {					
				// The image cache is keyed by the song's user photo; a miss shows the default
				// photo.
				Bitmap bit = RadioApplication.getInstance().getImageCache().get(mSong.getUserPhoto());
				if(bit!=null){
					remoteViews.setImageViewBitmap(R.id.client_widget_photo,bit );
				}else{
					remoteViews.setImageViewResource(R.id.client_widget_photo,R.drawable.radio_photo);
				}
				remoteViews.setTextViewText(R.id.client_widget_music, mSong.getName()+"-"+mSong.getUserName());
				appWidgetManager.updateAppWidget(componentName, remoteViews);
			}
		}
		
	}
	/**
	 * Only the collect icon changes; a null song leaves the views alone, and database errors are
	 * printed and ignored.
	 */
	private void setSongView(Song s){
		if(s!=null){
			try {
				if((s.getType()+"_"+s.getId()).equals(getMessageCollDatabase().getFromMusicBox(s.getType()+"_"+s.getId()))) {
					remoteViews.setImageViewResource(R.id.client_player_pre,R.drawable.client_player_pre2);
				}else {
					remoteViews.setImageViewResource(R.id.client_player_pre,R.drawable.client_player_pre);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public MessageCollDatabase getMessageCollDatabase() {
		// Returns a new LoveDatabaseDao on each call.
		return new LoveDatabaseDao(RadioApplication.getContext());
	}
	
}
