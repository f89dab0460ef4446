/*
 * Runs the radio player's main screen: a two-page pager holds a settings page and a home page, and
 * the home page scrolls vertically between a player screen and a channel list screen. Channel
 * lists, song lists, photos and favourites load through async tasks that report back to the shared
 * handler mAdpBtnClickHandler, which rebuilds the gallery and list, fills the playlist and starts
 * playback. The field type (8 or 9) picks the list layout and whether gallery slot 0 is the music
 * box. RadioApplication holds the shared state (channels, selected slot, saved type, player
 * engine), so the activity can restore itself in onCreate. A player-engine listener keeps the play
 * button, timer and dimming in step with playback.
 */
package com.dalvotix.radio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.radio.Constant;
import com.dalvotix.radio.R;
import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.adapter.MyChannelAdapter;
import com.dalvotix.radio.adapter.MyGalleryAdapter;
import com.dalvotix.radio.adapter.ViewPagerAdapter;
import com.dalvotix.radio.dao.LoveDatabaseDao;
import com.dalvotix.radio.dao.UserDao;
import com.dalvotix.radio.dialog.SleepDialog;
import com.dalvotix.radio.dialog.UpdateAlertDialog;
import com.dalvotix.radio.download.LoadDataChannel;
import com.dalvotix.radio.download.LoadDataCollect;
import com.dalvotix.radio.download.LoadDataPhoto;
import com.dalvotix.radio.download.LoadDataSong;
import com.dalvotix.radio.listener.IPlayerEngine;
import com.dalvotix.radio.listener.IPlayerEngineListener;
import com.dalvotix.radio.listener.MessageCollDatabase;
import com.dalvotix.radio.listener.MyOnClickListener;
import com.dalvotix.radio.listener.ShakeListener;
import com.dalvotix.radio.model.Channel;
import com.dalvotix.radio.model.Playlist;
import com.dalvotix.radio.model.Song;
import com.dalvotix.radio.model.Update;
import com.dalvotix.radio.service.DownloadService;
import com.dalvotix.radio.utils.ToolUtils;
import com.dalvotix.radio.utils.Tools;
import com.dalvotix.radio.widget.ListPageView;
import com.dalvotix.radio.widget.MyGallery;
import com.dalvotix.radio.widget.MyViewPager;
import com.dalvotix.radio.widget.PorterDuffView;
import com.dalvotix.radio.widget.VerticalScrollLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is both the change listener and the scroll listener of the vertical layout, so
 * doChange and onScrollStateChanged receive its callbacks.
 */
public class MainActivity extends Activity implements VerticalScrollLayout.ScrollLayoutChangeListener,VerticalScrollLayout.ScrollLayoutScrollListener {
	private VerticalScrollLayout mScrollLayout;
	RelativeLayout RelativeLayout_bm1;
	private View SetView, HomeView;
	private MyViewPager MainView;
	private View PlayerView, ListView;
	private View musicBox, radio_list_musicbox, setLoginView, setNetView,setShakeView, setUpView, setSleepView, setIdeaView,setExitView;
	private ListPageView mChannelListView;
	private MyGallery mGallery;
	private MyGalleryAdapter mGalleryAdapter;
	private MyChannelAdapter mChannelAdapter;
	private PorterDuffView mUserPhoto;
	private TextView mTextView, set_login_Title,mTime;
	private ImageButton mImageButton;
	private ImageView radio_player_next, radio_player_collect,radio_player_play;
	private CheckBox setNetCheckBox, setShakeCheckBox, setUpCheckBox,musicBoxCheckBox;
	private Button radio_player_name, radio_player_user, radio_palyer_musiclist,radio_palyer_channel, client_out_bt, radio_player_time;
	private LayoutInflater inflater;
	private ViewPagerAdapter mAdapter;
	private ArrayList<View> view;
	private LoadDataChannel mLoadDataChannel;
	private LoadDataSong mLoadDataSong;
	private LoadDataPhoto mLoadDataPhoto;
	private LoadDataCollect mLoadDataCollect;
	private Animation mAnimation;
	/**
	 * Current song shown on the player screen; it is set by track changes, getSelect and shakes,
	 * and it is the song that the favourite button adds or removes.
	 */
	private Song mSong;
	private UserDao mDao =  new UserDao();
	/**
	 * List kind in use, 8 or 9; it starts at 9 and is replaced by msg.arg1 of each loaded channel
	 * list. With 9, gallery slot 0 is the music box and channel index i sits at slot i+1.
	 */
	private  int type =9;
	private ShakeListener shake;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat format = new SimpleDateFormat("mm:ss");
	/**
	 * Key of the single text field in each gallery item map, bound to R.id.radio_gallery_item_tv.
	 */
	private String[] adapterItems = new String[] {"radio_gallery_item_tv"};
	/**
	 * Row keys for the type 8 layout, in the same order as the view ids passed to the adapter;
	 * setListView fills exactly these keys.
	 */
	private String[] adapterItemChannel = new String[] { "radio_channel_photo","radio_channel_name", "radio_channel_select","radio_channel_memo" };
	/**
	 * Row keys for the type 9 layout, which has only a name and a selection mark.
	 */
	private String[] adapterItemChannel2 = new String[] {"radio_channel_name", "radio_channel_select"};
	/**
	 * Backing rows for the channel adapters; each adapter that setListView builds is given this
	 * same list.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Written by the checkUpdate background thread and read by the handler after message 111
	 * arrives.
	 */
	Update mUpdateVersion;

	/**
	 * Created on the main thread, so every message that the loaders, adapters, dialogs and
	 * checkUpdate send here runs on the UI thread. Each case stands for one finished task.
	 */
	public Handler mAdpBtnClickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by checkUpdate. The dialog is shown only when version info exists and the
			// installed version code differs from the fetched one; any failure of showDialog is
			// ignored.
			case 111:
				if (mUpdateVersion != null) {
					if (mUpdateVersion.getVersionInfo() != null&& !mUpdateVersion.getVersionInfo().equals(null)) {
						if (ToolUtils.getCurrentVersion(MainActivity.this) != mUpdateVersion.getVersionCode()) {
							if (MainActivity.this != null) {
								try {
									showDialog(Constant.UPDATE);
								} catch (Exception e) {

								}
							}
						}
					}
				}
				break;
			// Restarts the sleep timer: the old mRun is removed first, so only one exit is ever
			// pending. For example, arg1 = 30 posts mRun after 30*60*1000 = 1,800,000 ms, and 0
			// just cancels.
			case SleepDialog.SleepDialogUPDATE:
				mAdpBtnClickHandler.removeCallbacks(mRun);
				SleepDialog.time = msg.arg1;
				if (SleepDialog.time > 0) {
					mAdpBtnClickHandler.postDelayed(mRun,SleepDialog.time * 60 * 1000);
				}
				initSetView();
				break;
			// A channel list arrived. Its arg1 becomes the new type, then the list and gallery are
			// rebuilt with no saved slot, so the gallery's default selection starts a song load.
			case Constant.TASKCHANNEL:
				Tools.closeProgressDialog();
				ArrayList<Channel> mList = (ArrayList<Channel>) msg.obj;
				type = msg.arg1;
				// A new list has no loaded slot yet, so its first selection loads songs.
				RadioApplication.getInstance().setPos(-1);
				if (mList != null && mList.size() > 0) {
					setListView(mChannelListView, msg.arg1, mList, 0);
					setGallery(mGallery, mList, msg.arg1, -1);
				} else {
					ToolUtils.showToast(getApplicationContext(), "\u6b4c\u5355\u83b7\u53d6\u5931\u8d25");
				}
				setButton();
				break;
			// A song list arrived for the chosen slot. The engine playlist is emptied, then the
			// first song is selected and played and the rest are appended in order.
			case Constant.TASKSONG:
				Tools.closeProgressDialog();
				ArrayList<Song> mList2 = (ArrayList<Song>) msg.obj;
				if (mList2 != null && mList2.size() > 0) {
					if (getPlayerEngine().getPlaylist() != null) {
						getPlayerEngine().getPlaylist().clear();
					}
					for (int i = 0; i < mList2.size(); i++) {
						if (i == 0) {
							Player(mList2.get(i), true);
						} else {
							Player(mList2.get(i), false);
						}
					}
				} else {
					// An empty result on the music box slot (type 9, slot 0) means no favourites
					// yet, so the gallery moves to slot 1; setting pos to 1 first stops that
					// selection from reloading slot 1's songs.
					if (mList2 != null && mList2.size()==0&&type==9 && mGalleryAdapter.getSelectItem() == 0) {
						ToolUtils.showToast(getApplicationContext(), "\u6682\u65e0\u6536\u85cf\u6b4c\u66f2,\u8bf7\u5148\u6dfb\u52a0\u6b4c\u66f2");
						RadioApplication.getInstance().setPos(1);
						mGallery.setSelection(1);
					} else {
						ToolUtils.showToast(getApplicationContext(), "\u6b4c\u66f2\u4fe1\u606f\u83b7\u53d6\u5931\u8d25,\u8bf7\u9009\u62e9\u5176\u4ed6\u9891\u9053");
					}
				}
				break;
			// Posted with a Song in obj, which is only redrawn here and not stored in mSong.
			case 15:
				setSongView((Song) msg.obj);
				break;
			// Refreshes settings and song views; arg2 = 99 while the music box slot is selected
			// moves the gallery off slot 0 to slot 1.
			case Constant.UPDATESETVIEW:
				initSetView();
				setSongView(mSong);
				if (msg.arg2 == 99&&type==9&&mGalleryAdapter.getSelectItem()==0) {
					mGallery.setSelection(1);
				}
				break;
			}
		}
	};

	/**
	 * Shared click handler for the list switch buttons, the music box row and the player buttons,
	 * dispatched by view id.
	 */
	private View.OnClickListener onClickSet = new View.OnClickListener() {

		public void onClick(View v) {
			Intent mIntent = new Intent();
			switch (v.getId()) {
			// Switches to list "1" unless type is already 8; a running channel load is cancelled
			// first, so only the newest request can post TASKCHANNEL.
			case R.id.radio_palyer_musiclist:
				if ( mScrollLayout.getCurScreen() == 0) {
					mScrollLayout.snapToScreen(1);
				}
				v.setBackgroundResource(R.drawable.radio_palyer_musiclist_un);
				radio_palyer_channel.setBackgroundResource(R.drawable.radio_palyer_musiclist_select);
				if (type != 8) {
					mChannelAdapter.clear();
					mChannelListView.setProggressBarVisible(2);
					radio_list_musicbox.setVisibility(View.GONE);
					if (mLoadDataChannel != null&& mLoadDataChannel.getStatus() != AsyncTask.Status.FINISHED) {
						mLoadDataChannel.cancel(true);
					}
					mLoadDataChannel = new LoadDataChannel(mAdpBtnClickHandler,MainActivity.this, "1",mChannelListView);
					mLoadDataChannel.execute();
				}
				break;
			// Opening the music box needs a sign from UserDao; without one, login starts with
			// LOGINMUSICBOXSELECT, and onActivityResult completes the selection on return.
			case R.id.musicBox:
				if (mDao.getAvailableSign(getApplicationContext()) == null) {
					ToolUtils.showToast(getApplicationContext(), "\u8bf7\u5148\u767b\u5f55");
					mIntent.setClass(MainActivity.this, LoginActivity.class);
					mIntent.putExtra("login", Constant.LOGINMUSICBOXSELECT);
					startActivityForResult(mIntent, Constant.LOGIN);
				} else {
					mGallery.setSelection(0);
					mScrollLayout.setToScreen(0);
				}
				break;
			// Mirror of the other list button: reloads with list "2" unless type is already 9.
			case R.id.radio_palyer_channel:
				if ( mScrollLayout.getCurScreen() == 0) {
					mScrollLayout.snapToScreen(1);
				}
				v.setBackgroundResource(R.drawable.radio_palyer_musiclist_un);
				radio_palyer_musiclist.setBackgroundResource(R.drawable.radio_palyer_musiclist_select);
				if (type != 9) {
					mChannelAdapter.clear();
					mChannelListView.setProggressBarVisible(2);
					radio_list_musicbox.setVisibility(View.GONE);
					if (mLoadDataChannel != null&& mLoadDataChannel.getStatus() != AsyncTask.Status.FINISHED) {
						mLoadDataChannel.cancel(true);
					}
					mLoadDataChannel = new LoadDataChannel(mAdpBtnClickHandler,MainActivity.this, "2",mChannelListView);
					mLoadDataChannel.execute();
				}
				break;
			// Flips the LOOP preference and then reads it back, so the icon always shows the
			// stored value.
			case R.id.mImageButton:
				boolean isloop = ToolUtils.getPrefValue("LoginPref", MainActivity.this, "LOOP", false);
				if (!isloop) {
					ToolUtils.writePrefValue("LoginPref", MainActivity.this, "LOOP",true);
				} else {
					ToolUtils.writePrefValue("LoginPref", MainActivity.this, "LOOP",false);
				}
				isloop = ToolUtils.getPrefValue("LoginPref", MainActivity.this, "LOOP", false);
				if (!isloop) {
					mImageButton.setImageResource(R.drawable.radio_music);
				} else {
					mImageButton.setImageResource(R.drawable.radio_music2);
				}
				break;
			// Adds or removes the current song from favourites. Without a login, the
			// LOGINMUSICBOXADD result finishes the add in onActivityResult.
			case R.id.radio_player_collect:

				if (mDao.getAvailableSign(getApplicationContext()) == null) {
					ToolUtils.showToast(getApplicationContext(), "\u8bf7\u5148\u767b\u5f55");
					mIntent.setClass(MainActivity.this, LoginActivity.class);
					mIntent.putExtra("login", Constant.LOGINMUSICBOXADD);
					startActivityForResult(mIntent, Constant.LOGIN);
				} else {
					if (mSong != null) {
						try {
							// Favourite key is type, underscore, id; a song of type 2 with id 15
							// gives "2_15", and it counts as collected when the music box lookup
							// returns the same key.
							String key = new StringBuilder().append(mSong.getType()).append("_").append(mSong.getId()).toString();
							String key1 = getMessageCollDatabase().getFromMusicBox(key);
							if (key.equals(key1)) {
								mLoadDataCollect = new LoadDataCollect(mAdpBtnClickHandler, MainActivity.this, mSong,"MUSICDEL");
								radio_player_collect.setImageResource(R.drawable.radio_player_collect);
								mLoadDataCollect.execute();
								// Leaves the switch after starting the delete, so the add below
								// runs only when the song is not collected or the lookup threw.
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (mLoadDataCollect != null&& mLoadDataCollect.getStatus() != AsyncTask.Status.FINISHED) {
							mLoadDataCollect.cancel(true);
						}
						mLoadDataCollect = new LoadDataCollect(mAdpBtnClickHandler, MainActivity.this, mSong,"MUSICADD");
						radio_player_collect.setImageResource(R.drawable.radio_player_collect3);
						mLoadDataCollect.execute();
					}
				}
				break;
			// Toggles between play and pause; without a playlist the button does nothing.
			case R.id.radio_player_play:
				if (getPlayerEngine().getPlaylist() != null) {
					if (!getPlayerEngine().isPlaying()) {
						getPlayerEngine().play();
					} else {
						getPlayerEngine().pause();
					}
				}
				break;
			// With LOOP on, type 8 and the last track selected, next moves to the following
			// gallery slot so the next channel's songs load; otherwise the engine advances within
			// the playlist.
			case R.id.radio_player_next:
				if (getPlayerEngine().getPlaylist() != null) {
					boolean isloop1 = ToolUtils.getPrefValue("LoginPref", MainActivity.this, "LOOP", false);
					if (isloop1&&type==8&&getPlayerEngine().getPlaylist().getSelectedIndex() >= getPlayerEngine().getPlaylist().size() - 1) {
						int id = mGalleryAdapter.getSelectItem() + 1;
						// It wraps to slot 0 once the next index passes the last slot. For example,
						// with 5 slots and slot 4 selected, 5 >= 5 selects 0.
						if ((mGalleryAdapter.getSelectItem() + 1) >= mGalleryAdapter.getCount()) {
							id = 0;
						}
						mGallery.setSelection(id);
					} else {
						getPlayerEngine().next();
					}
				}
				break;
			}
		}
	};

	/**
	 * Sleep timer end: clears the notifications, stops playback, empties the shared playlist,
	 * tells the widget to stop and closes the activity.
	 */
	private Runnable mRun = new Runnable() {
		public void run() {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(Constant.PLAYING_NOTIFY_ID);
			nm.cancel(Constant.DOWNLOAD_NOTIFY_ID);
			nm.cancel(Constant.MESSAGE_ID);
			if (getPlayerEngine().isPlaying()) {
				getPlayerEngine().stop();
			}
			Playlist mPlaylist = RadioApplication.getInstance().fetchPlaylist();
			if (mPlaylist != null) {
				mPlaylist.clear();
			}
			ToolUtils.sendBroadcast(getApplicationContext(),"com.dalvotix.radio.appwidget.STOP", 1);
			finish();
		}
	};

	/**
	 * Channel list click. The gallery slot is derived from the list position; for type 8, position
	 * 3 selects slot 2, and for type 9 the position is used unchanged. The player screen is then
	 * shown.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With no rows loaded, position 1 reloads the list kind of the current type instead of
			// selecting anything.
			if (mChannelAdapter.getCount() <= 0 && position == 1) {
				if (mLoadDataChannel != null && mLoadDataChannel.getStatus() != AsyncTask.Status.FINISHED) {
					mLoadDataChannel.cancel(true);
				}
				if (type == 8) {
					mLoadDataChannel = new LoadDataChannel(mAdpBtnClickHandler,MainActivity.this, "1", mChannelListView);
				} else {
					mLoadDataChannel = new LoadDataChannel(mAdpBtnClickHandler,MainActivity.this, "2", mChannelListView);
				}
				mLoadDataChannel.execute();
			} else {
				if(type==8){
					mGallery.setSelection(position-1);
				}else{
					mGallery.setSelection(position);
				}
				mScrollLayout.setToScreen(0);
			}
		}
	};

	 /**
	  * Keeps the player screen in step with the engine: playing shows the pause icon at full
	  * alpha, and pause, completion and stream errors show the play icon dimmed.
	  */
	 private IPlayerEngineListener mPlayerEngineListener = new IPlayerEngineListener() {
		// After a track ends it applies the same rule as the next button, including the wrap from
		// the last gallery slot to slot 0.
		public void onTrackCompletion() {
			setAlpha(false);
			radio_player_play.setImageResource(R.drawable.radio_player_play);
			radio_player_time.setText("00:00");
			if (getPlayerEngine().getPlaylist() != null) {
				boolean isloop = ToolUtils.getPrefValue("LoginPref", MainActivity.this, "LOOP", false);
				if (isloop&&type==8&&getPlayerEngine().getPlaylist().getSelectedIndex() >= getPlayerEngine().getPlaylist().size() - 1) {
					int id = mGalleryAdapter.getSelectItem() + 1;
					if ((mGalleryAdapter.getSelectItem() + 1) >= mGalleryAdapter.getCount()) {
						id = 0;
					}
					mGallery.setSelection(id);
				} else {
					getPlayerEngine().next();
				}
			}
		}

		public void onTrackBuffering(int percent) {
		}

		// A new track becomes mSong, and the timer restarts at 00:00.
		public void onTrackChanged(Song song) {
			mSong = song;
			setSongView(mSong);
			radio_player_time.setText("00:00");
		}

		public boolean onTrackStart() {
			setAlpha(true);
			radio_player_play.setImageResource(R.drawable.radio_player_paue);
			return true;
		}

		public void onTrackStop() {
		}

		// On a stream error the timer shows the formatted value 0 and the controls are dimmed.
		public void onTrackStreamError() {
			ToolUtils.showToast(getApplicationContext(), "\u6b4c\u66f2\u64ad\u653e\u9519\u8bef:\u7f51\u7edc\u4e0d\u7ed9\u529b");
			radio_player_play.setImageResource(R.drawable.radio_player_play);
			radio_player_time.setText(format.format(0));
			setAlpha(false);
		}

		// Only the current position is shown; duration is not used.
		public void onTrackProgress(int currentPosition, int duration) {
			radio_player_time.setText(format.format(currentPosition));
		}

		@Override
		public void onTrackPause() {
			setAlpha(false);
			radio_player_play.setImageResource(R.drawable.radio_player_play);
		}
	};

	/**
	 * Inflates the settings and home pages before setContentView, because findView hands them to
	 * the pager adapter.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Gives RadioApplication this activity as its context.
		RadioApplication.setContext(this);
		shake = new ShakeListener(this);
		inflater = LayoutInflater.from(this);
		SetView = inflater.inflate(R.layout.radio_setting, null);
		HomeView = inflater.inflate(R.layout.radio_home, null);
		setContentView(R.layout.main);
		findView();
		// Starts the shake sensor here; onDestroy stops it.
		Shake();
		UMFeedbackService.enableNewReplyNotification(this,NotificationType.NotificationBar);// 提醒
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		MobclickAgent.onError(getApplicationContext());
	}

	/**
	 * Builds the two-page pager, page 0 settings and page 1 home, opens on home and wires both
	 * pages.
	 */
	private void findView() {
		MainView = (MyViewPager) findViewById(R.id.main);
		view = new ArrayList<View>();
		view.add(SetView);
		view.add(HomeView);
		mAdapter = new ViewPagerAdapter(view, this, mAdpBtnClickHandler);
		MainView.setAdapter(mAdapter);
		MainView.setCurrentItem(1);
		findSetView(SetView);
		findPlayerView(HomeView);
		String zidongshengji_setting = ToolUtils.getPrefValue("LoginPref", this, "zidongshengji_setting","0");
		// The automatic update check runs only when its preference is "1" and the application
		// holds no channel list yet, so returning with a restored list skips it.
		if (zidongshengji_setting.equals("1")&&RadioApplication.getInstance().getChannel()==null) {
			checkUpdate();
		}
		// Fade-in used by setSongView each time a user photo is shown.
		mAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in);
	}
	
	/**
	 * Every settings row shares one MyOnClickListener type bound to mAdpBtnClickHandler, so
	 * changes made there come back as handler messages.
	 */
	private void findSetView(View view) {
		setLoginView = view.findViewById(R.id.linearlogin_reg);
		setNetView = view.findViewById(R.id.linear_net);
		setShakeView = view.findViewById(R.id.linearyaodong);
		setUpView = view.findViewById(R.id.linearup);
		setSleepView = view.findViewById(R.id.linearsleep);
		setIdeaView = view.findViewById(R.id.linearxianyijian);
		setExitView = view.findViewById(R.id.linear_exit);
		setLoginView.setOnClickListener(new MyOnClickListener(this, mAdpBtnClickHandler));
		setNetView.setOnClickListener(new MyOnClickListener(this, mAdpBtnClickHandler));
		setShakeView.setOnClickListener(new MyOnClickListener(this,mAdpBtnClickHandler));
		setUpView.setOnClickListener(new MyOnClickListener(this, mAdpBtnClickHandler));
		setSleepView.setOnClickListener(new MyOnClickListener(this,mAdpBtnClickHandler));
		setIdeaView.setOnClickListener(new MyOnClickListener(this,mAdpBtnClickHandler));
		setExitView.setOnClickListener(new MyOnClickListener(this,mAdpBtnClickHandler));
		setNetCheckBox = (CheckBox) view.findViewById(R.id.set_checkbox_net);
		setShakeCheckBox = (CheckBox) view.findViewById(R.id.set_checkbox_yaodong);
		setUpCheckBox = (CheckBox) view.findViewById(R.id.set_checkbox_up);
		set_login_Title = (TextView) view.findViewById(R.id.set_login_Title);
		client_out_bt = (Button) view.findViewById(R.id.client_out_bt);
		mTime = (TextView) view.findViewById(R.id.mTime);
		initSetView();
	}

	/**
	 * Syncs the settings page with stored preferences, where "1" means on. Called on resume and
	 * after the sleep and update messages.
	 */
	private void initSetView() {
		String radio_set_net = ToolUtils.getPrefValue("LoginPref",this, "radio_set_net", "0");
		String radio_set_yaodong = ToolUtils.getPrefValue("LoginPref", this,"radio_set_yaodong", "0");
		String zidongshengji_setting = ToolUtils.getPrefValue("LoginPref", this, "zidongshengji_setting","0");
		if (radio_set_net.equals("1")) {
			setNetCheckBox.setChecked(true);
		} else {
			setNetCheckBox.setChecked(false);
		}
		if (radio_set_yaodong.equals("1")) {
			setShakeCheckBox.setChecked(true);
		} else {
			setShakeCheckBox.setChecked(false);
		}
		if (zidongshengji_setting.equals("1")) {
			setUpCheckBox.setChecked(true);
		} else {
			setUpCheckBox.setChecked(false);
		}
		// No sign means no login: the title shows the login text and the logout button is hidden;
		// otherwise the stored NickName is shown.
		if (mDao.getAvailableSign(getApplicationContext()) == null) {
			set_login_Title.setText("\u767b\u5f55/\u6ce8\u518c");
			client_out_bt.setVisibility(View.GONE);
		} else {
			String nickname = ToolUtils.getPrefValue("LoginPref", this, "NickName", "");
			set_login_Title.setText(nickname);
			client_out_bt.setVisibility(View.VISIBLE);
			client_out_bt.setText("\u6ce8\u9500");
		}
		// SleepDialog.time is in minutes; when it is above 0, the stored exit time from
		// SleepDialog.date is shown.
		if (SleepDialog.time > 0) {
			mTime.setVisibility(View.VISIBLE);
			mTime.setText(SleepDialog.date + " \u9000\u51fa\u7a0b\u5e8f");
		} else {
			mTime.setVisibility(View.VISIBLE);
			mTime.setText("\u6682\u672a\u5f00\u542f");
		}
	}

	/**
	 * Builds the home page: screen 0 of the vertical layout is the player and screen 1 the channel
	 * list. The gallery selection listener drives all song loading, and the saved application type
	 * decides the first load.
	 */
	private void findPlayerView(View view) {
		mScrollLayout = (VerticalScrollLayout) view.findViewById( R.id.ScrollLayoutView);
		MainView.setPager(mScrollLayout);
		mScrollLayout.addChangeListener(this);
		mScrollLayout.setOnScrollListener(this);
		PlayerView = inflater.inflate(R.layout.radio_player, null);
		ListView = inflater.inflate(R.layout.radio_list, null);
		RelativeLayout_bm1 = (RelativeLayout) ListView.findViewById(R.id.RelativeLayout_bm);
		// The add order fixes the screen indices that snapToScreen and getCurScreen use elsewhere.
		mScrollLayout.addView(PlayerView);
		mScrollLayout.addView(ListView);
		mChannelListView = (ListPageView) ListView.findViewById(R.id.online_channel_list011);
		mChannelAdapter = new MyChannelAdapter(getApplicationContext(),mAdpBtnClickHandler, listItem, R.layout.radio_channel_item1,adapterItemChannel, new int[] {R.id.radio_channel_photo,R.id.radio_channel_name, R.id.radio_channel_select,R.id.radio_channel_memo1 },new int[2]);
		mChannelListView.setAdapter(mChannelAdapter);
		mChannelListView.setProggressBarVisible(2);
		mChannelListView.setOnItemClickListener(onItemClick);
		radio_list_musicbox = ListView.findViewById(R.id.radio_list_musicbox);
		musicBox = ListView.findViewById(R.id.musicBox);
		musicBox.setOnClickListener(onClickSet);
		musicBoxCheckBox = (CheckBox) ListView.findViewById(R.id.musicBoxCheckBox);
		mScrollLayout.setView(RelativeLayout_bm1);
		radio_palyer_musiclist = (Button) RelativeLayout_bm1.findViewById(R.id.radio_palyer_musiclist);
		radio_palyer_channel = (Button) RelativeLayout_bm1.findViewById(R.id.radio_palyer_channel);
		// After 800 ms the vertical layout is set back to the player screen.
		mAdpBtnClickHandler.postDelayed(new Runnable() {
			public void run() {
				mScrollLayout.setToScreen(0);
			}
		}, 800);
		mScrollLayout.notifyDataSetChanged();
		radio_palyer_musiclist.setOnClickListener(onClickSet);
		radio_palyer_channel.setOnClickListener(onClickSet);
		mGallery = (MyGallery) PlayerView.findViewById(R.id.radio_player_viewPager);
		mGallery.setPager(MainView);
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setSelection(1);
		// Every gallery selection lands here, from a swipe or from any setSelection call in this
		// class. RadioApplication pos holds the slot whose songs were last requested, so
		// reselecting the same slot loads nothing.
		mGallery.setOnItemSelectedListener(new MyGallery.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				mGalleryAdapter.setSelectItem(position);
				// For type 8 the vertical title shows the selected channel's name, converted by
				// Tools.toVerticalText.
				if (type == 8 && RadioApplication.getInstance().getChannel() != null) {
					if(RadioApplication.getInstance().getChannel().get(position)!=null){
						mTextView.setText(Tools.toVerticalText(RadioApplication.getInstance().getChannel().get(position).getName()));
					}
				}
				if (type == 9) {
					mTextView.setVisibility(View.GONE);
					mImageButton.setVisibility(View.GONE);
				}
				if (type == 8 && RadioApplication.getInstance().getChannel() != null&& RadioApplication.getInstance().getChannel().size() > 0) {
					mTextView.setVisibility(View.VISIBLE);
					mImageButton.setVisibility(View.VISIBLE);
					mTextView.setText(Tools.toVerticalText(RadioApplication.getInstance().getChannel().get( mGalleryAdapter.getSelectItem()).getName()));
				}
				// The music box slot needs a login; while login opens, the gallery is moved to
				// slot 1 with pos already 1, so no songs load for it.
				if (type == 9 &&position == 0&& mDao.getAvailableSign(getApplicationContext()) == null) {
					Intent mIntent = new Intent();
					ToolUtils.showToast(getApplicationContext(), "\u8bf7\u5148\u767b\u5f55");
					mIntent.setClass(MainActivity.this, LoginActivity.class);
					mIntent.putExtra("login", Constant.LOGINMUSICBOXGallery);
					startActivityForResult(mIntent, Constant.LOGIN);
					RadioApplication.getInstance().setPos(1);
					mGallery.setSelection(1);
				} else if (type == 9 && position == 0) {
					musicBoxCheckBox.setVisibility(View.VISIBLE);
					musicBoxCheckBox.setChecked(true);
					mChannelAdapter.setItem(-1);
					if (RadioApplication.getInstance().getPos() != position) {
						RadioApplication.getInstance().setPos(position);
						if (mLoadDataCollect != null && mLoadDataCollect.getStatus() != AsyncTask.Status.FINISHED) {
							mLoadDataCollect.cancel(true);
						}
						mLoadDataCollect = new LoadDataCollect(mAdpBtnClickHandler,MainActivity.this, mSong, "MUSICSELECT");
						mLoadDataCollect.execute();
					}
				} else {
					// Marks the matching row: the same index for type 8, one less for type 9
					// because of the music box slot.
					if (type == 8) {
						mChannelAdapter.setItem(position);
					} else {
						musicBoxCheckBox.setVisibility(View.INVISIBLE);
						mChannelAdapter.setItem(position-1);
					}
					if (RadioApplication.getInstance().getPos() != position) {
						RadioApplication.getInstance().setPos(position);
						if (mLoadDataSong != null&& mLoadDataSong.getStatus() != AsyncTask.Status.FINISHED) {
							mLoadDataSong.cancel(true);
						}
						// the music box occupies the first gallery slot
						if(type==9){
							position=position-1;
						}
						// Bounds the derived channel index; with type 9 and 4 channels, slots 1 to
						// 4 map to indices 0 to 3, and any higher slot loads nothing.
						if(position<RadioApplication.getInstance().getChannel().size()){
							Tools.closeProgressDialog();
							Tools.showProgressDialog(MainActivity.this, "\u6b63\u5728\u83b7\u53d6\u6b4c\u66f2,\u8bf7\u7a0d\u540e...");
							mLoadDataSong = new LoadDataSong(mAdpBtnClickHandler,MainActivity.this, RadioApplication.getInstance().getChannel().get(position).getId());
							mLoadDataSong.execute();
						}
					}
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}

			public void onSelected(AdapterView<?> parent, View selectedView,int position, long id) {
			}
		});
		// The user photo starts as a local drawable with progress 1.0 until a song's photo
		// replaces it.
		mUserPhoto = (PorterDuffView) PlayerView.findViewById(R.id.photo);
		Bitmap bit = BitmapFactory.decodeResource(this.getResources(),R.drawable.radio_photo);
		mUserPhoto.setPorterDuffMode(false);
		mUserPhoto.setProgress(1.0f);
		// Tapping the photo opens the singer's page in the separate client app, or offers that app
		// for download when it is missing or its version code is below 24.
		mUserPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (Tools.checkApkExist(MainActivity.this,
							"com.dalvotix.client")) {
						if (Tools.getApkVersionCode(getApplicationContext(),
								"com.dalvotix.client")<24) {
							checkClient("\u4e0b\u8f7d\u6700\u65b05SING\u5ba2\u6237\u7aef\u6765\u67e5\u770b\u8be6\u60c5?",true);
						}else if (ToolUtils.checkNetworkInfo(getApplicationContext()) == null) {
							ToolUtils.showToast(getApplicationContext(),
									"\u6ca1\u6709\u53ef\u7528\u7684\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e");
						}else if (mSong != null) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							// The client is opened with a custom scheme URI holding the song's
							// user id, also passed as the UserID extra.
							Uri content_url = Uri.parse("clienthome://"+mSong.getUserId());
							intent.setData(content_url);
							intent.putExtra("UserID",Integer.parseInt(mSong.getUserId()));
							intent.putExtra("5SINGFM", true);
							startActivity(intent);
							MobclickAgent.onEvent(MainActivity.this, "ClientHome");
						}
					} else {
						checkClient("\u662f\u5426\u4e0b\u8f7d5SING\u5ba2\u6237\u7aef\u6765\u67e5\u770b\u8be6\u60c5?",false);
					}
				} catch (ActivityNotFoundException e) {
					checkClient("\u4e0b\u8f7d\u6700\u65b05SING\u5ba2\u6237\u7aef\u6765\u67e5\u770b\u8be6\u60c5?",true);
				}
			}
		});
		mUserPhoto.setImageBitmap(bit);
		radio_player_name = (Button) PlayerView.findViewById(R.id.radio_player_name);
		radio_player_user = (Button) PlayerView.findViewById(R.id.radio_player_user);
		radio_player_time = (Button) PlayerView.findViewById(R.id.radio_player_time);
		radio_player_next = (ImageView) PlayerView.findViewById(R.id.radio_player_next);
		radio_player_collect =(ImageView) PlayerView.findViewById(R.id.radio_player_collect);
		radio_player_play = (ImageView) PlayerView.findViewById( R.id.radio_player_play);
		radio_player_play.setOnClickListener( onClickSet);
		radio_player_collect.setOnClickListener( onClickSet);
		radio_player_next.setOnClickListener( onClickSet);
		mTextView = (TextView) PlayerView.findViewById(R.id.mTextView);
		mImageButton = (ImageButton) PlayerView.findViewById(R.id.mImageButton);
		mImageButton.setOnClickListener(onClickSet);
		// Application type -1 means no saved state, so list "2" loads with a progress dialog. A
		// saved 8 or 9 restores the list and gallery at the stored slot, if a channel list is
		// still held.
		switch (RadioApplication.getInstance().getType()) {
		case -1:
			Tools.closeProgressDialog();
			Tools.showProgressDialog(this, "\u6b63\u5728\u83b7\u53d6\u9891\u9053,\u8bf7\u7a0d\u540e...");
			mLoadDataChannel = new LoadDataChannel(mAdpBtnClickHandler,MainActivity.this, "2", mChannelListView);
			mLoadDataChannel.execute();
			break;
		case 8:
			type = 8;
			if (RadioApplication.getInstance().getChannel() != null) {
				setListView(mChannelListView, 8, RadioApplication.getInstance().getChannel(), RadioApplication.getInstance().getPos());
				setGallery(mGallery, RadioApplication.getInstance().getChannel(), 8, RadioApplication.getInstance().getPos());
			} 
			break;
		case 9:
			type = 9;
			if (RadioApplication.getInstance().getChannel() != null) {
				setListView(mChannelListView, 9, RadioApplication.getInstance().getChannel(), RadioApplication.getInstance().getPos());
				setGallery(mGallery, RadioApplication.getInstance().getChannel(), 9, RadioApplication.getInstance().getPos());
			} 
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		switch (id) {
		case Constant.UPDATE:
			if (mUpdateVersion != null) {
				String info = mUpdateVersion.getVersionInfo();
				UpdateAlertDialog mDialog = new UpdateAlertDialog(MainActivity.this, info, mUpdateVersion.getDownloadUrl(MainActivity.this));
				alert = mDialog.create();
			}
			break;
		}
		return alert;
	}

	/**
	 * Each return reattaches the player listener, so playback events reach this screen again, then
	 * redraws settings, the current song, the loop icon and the list buttons.
	 */
	protected void onResume() {
		super.onResume();
		RadioApplication.getInstance().setPlayerEngineListener(mPlayerEngineListener);
		initSetView();
		getSelect();
		setButton();
		MobclickAgent.onResume(getApplicationContext());
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	/**
	 * Stops the shake sensor that onCreate started.
	 */
	protected void onDestroy() {
		super.onDestroy();
		shake.stop();
	}

	/**
	 * Menu toggles between the settings and home pages, but only while the player screen is
	 * showing. Menu always falls through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU&&mScrollLayout.getCurScreen() == 0) {
			if (MainView.getCurrentItem() == 1) {
				MainView.setCurrentItem(0);
			} else {
				MainView.setCurrentItem(1);
			}
		}
		// Back steps out in order: settings to home, list screen to player screen, and only then
		// saves state and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MainView.getCurrentItem() == 0) {
				MainView.setCurrentItem(1);
				return true;
			} else if (mScrollLayout.getCurScreen() == 1) {
				mScrollLayout.snapToScreen(0);
				return true;
			} else {
				// On the final back press the type and gallery position are stored in the
				// application, so the next onCreate can restore them through getType.
				RadioApplication.getInstance().setExit(true);
				RadioApplication.getInstance().setType(type);
				if(mGalleryAdapter.getCount()>0){
					RadioApplication.getInstance().setPos(mGalleryAdapter.getSelectItem());
				}
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Records in the application whether the channel list is scrolled to its first row each time
	 * the vertical layout changes screen.
	 */
	public void doChange(ViewGroup view,int lastIndex, int currentIndex) {
		if(mChannelListView.getFirstVisiblePosition()==0){
			RadioApplication.getInstance().setFirstVisibleItem(true);
		}else{
			RadioApplication.getInstance().setFirstVisibleItem(false);
		}
	}

	@Override
	public void onScrollStateChanged(ViewGroup view, int scrollState) {
	}

	/**
	 * Rebuilds the channel list adapter for the given type; type 9 also shows the music box
	 * header. pos marks the highlighted row, and any negative pos marks row 0.
	 */
	private void setListView(ListPageView listview, int type,ArrayList<Channel> mList,int pos) {
		switch (type) {
		case 8:
			radio_list_musicbox.setVisibility(View.GONE);
			mChannelAdapter = new MyChannelAdapter(getApplicationContext(),mAdpBtnClickHandler, listItem, R.layout.radio_channel_item1,adapterItemChannel, new int[] {R.id.radio_channel_photo,R.id.radio_channel_name, R.id.radio_channel_select,R.id.radio_channel_memo1 },new int[] {getApplication().getResources().getColor(R.color.white), 0});
			listview.setAdapter(mChannelAdapter);
			listview.setProggressBarVisible(2);
			// Count before appending, so the list scrolls to the first newly added row.
			int to = mChannelAdapter.getCount();
			for (int i = 0; i < mList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(adapterItemChannel[0], mList.get(i).getLogo());
				map.put(adapterItemChannel[1], mList.get(i).getName());
				map.put(adapterItemChannel[2], true);
				map.put(adapterItemChannel[3], mList.get(i).getMemo());
				mChannelAdapter.add(map);
			}
			mChannelListView.setProggressBarVisible(1);
			mChannelListView.setSelection(to);
			break;
		// Type 9 rows carry only the name and the selected flag, in the smaller item layout.
		case 9:
			radio_list_musicbox.setVisibility(View.VISIBLE);
			mChannelAdapter = new MyChannelAdapter(getApplicationContext(),mAdpBtnClickHandler, listItem, R.layout.radio_channel_item2,adapterItemChannel2, new int[] { R.id.radio_channel_name,R.id.radio_channel_select },new int[] {getApplication().getResources().getColor(R.color.white), 0});
			listview.setAdapter(mChannelAdapter);
			listview.setProggressBarVisible(2);
			int to1 = mChannelAdapter.getCount();
			for (int i = 0; i < mList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(adapterItemChannel2[0], mList.get(i).getName());
				map.put(adapterItemChannel2[1], true);
				mChannelAdapter.add(map);
			}
			mChannelListView.setProggressBarVisible(1);
			mChannelListView.setSelection(to1);
			break;
		}
		if(pos>=0){
			mChannelAdapter.setItem(pos);
		}else{
			mChannelAdapter.setItem(0);
		}
	}

	/**
	 * Rebuilds the gallery from the channel names, with a music box slot first for type 9. Setting
	 * the selection here fires onItemSelected, which starts the song load.
	 */
	private void setGallery(MyGallery mGallery1,ArrayList<Channel> mList,int type,int pos){
		mGalleryAdapter = new MyGalleryAdapter(getApplicationContext(),mAdpBtnClickHandler, R.layout.radio_gallery_item, adapterItems,new int[] { R.id.radio_gallery_item_tv }, new int[2]);
		mGallery1.setAdapter(mGalleryAdapter);
		mGalleryAdapter.clear();
		if (type == 9) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(adapterItems[0], "\u97f3\u4e50\u76d2");
			mGalleryAdapter.add(map);
		}
		for (int i = 0; i < mList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(adapterItems[0], mList.get(i).getName());
			mGalleryAdapter.add(map);
		}
		// A saved slot wins; otherwise type 9 starts at slot 1, the first channel, and type 8 at
		// slot 0.
		if(pos>=0){
			mGallery1.setSelection(pos);
		}else if(type == 9){
			mGallery1.setSelection(1);
		}else{
			mGallery1.setSelection(0);
		}
	}
	
	
	/**
	 * Marks the list button of the current type as selected and the other as unselected.
	 */
	private void setButton(){
		if(type==8){
			radio_palyer_channel.setBackgroundResource(R.drawable.radio_palyer_musiclist_select);
			radio_palyer_musiclist.setBackgroundResource(R.drawable.radio_palyer_musiclist_un);
		}else{
			radio_palyer_channel.setBackgroundResource(R.drawable.radio_palyer_musiclist_un);
			radio_palyer_musiclist.setBackgroundResource(R.drawable.radio_palyer_musiclist_select);
		}
	}
	
	
	/**
	 * Adds a song to the shared playlist, creating one if the application has none. isadd true
	 * selects the song, plays it and broadcasts PLAYER_START; false only appends it.
	 */
	public void Player(Song mSong, boolean isadd) {
		Playlist mPlaylist = RadioApplication.getInstance().fetchPlaylist();
		if (mPlaylist == null) {
			mPlaylist = new Playlist();
		}
		if (isadd) {
			mPlaylist.selectOrAdd(mSong);
			getPlayerEngine().openPlaylist(mPlaylist);
			getPlayerEngine().play();
			ToolUtils.sendBroadcast(this, "com.dalvotix.radio.Player", Constant.PLAYER_START);
		} else {
			mPlaylist.addSong(mSong);
			getPlayerEngine().openPlaylist(mPlaylist);
		}
	}

	/**
	 * Every player call goes through the engine held by the application, so playback outlives this
	 * activity.
	 */
	private IPlayerEngine getPlayerEngine() {
		return RadioApplication.getInstance().getPlayerEngineInterface();
	}

	/**
	 * Restores the shown song from the engine playlist, using song 0 when nothing is selected or
	 * the selection has id 0, and sets the loop icon from the LOOP preference.
	 */
	private void getSelect() {
		Playlist mPlaylist = getPlayerEngine().getPlaylist();
		if (mPlaylist != null) {
			mSong = mPlaylist.getSelectedSong();
			if (mSong == null || mSong.getId()==0) {
				mSong = mPlaylist.getSong(0);
			}
			setSongView(mSong);
		}
		boolean isloop = ToolUtils.getPrefValue("LoginPref", MainActivity.this, "LOOP", false);
		if (!isloop) {
			mImageButton.setImageResource(R.drawable.radio_music);
		} else {
			mImageButton.setImageResource(R.drawable.radio_music2);
		}
	}

	/**
	 * Draws a song: name and singer, then the photo from the image cache or a fresh LoadDataPhoto
	 * task, which replaces any running one.
	 */
	private void setSongView(Song mSong) {
		if (mSong != null) {
			radio_player_name.setText(mSong.getName());
			radio_player_user.setText(mSong.getUserName());
			Bitmap bit = RadioApplication.getInstance().getImageCache().get(mSong.getUserPhoto());
			if (bit != null) {
				mUserPhoto.setImageBitmap(bit);
				mUserPhoto.startAnimation(mAnimation);
			} else {
				if (mLoadDataPhoto != null&& mLoadDataPhoto.getStatus() != AsyncTask.Status.FINISHED) {
					mLoadDataPhoto.cancel(true);
				}
				mLoadDataPhoto = new LoadDataPhoto(mUserPhoto, this,mAdpBtnClickHandler, mSong.getUserPhoto(), mAnimation);
				mLoadDataPhoto.execute();
			}
			// Type 9 hides the channel title and loop button; type 8 shows them with the selected
			// channel's name when channels are loaded.
			if (type == 9) {
				mTextView.setVisibility(View.GONE);
				mImageButton.setVisibility(View.GONE);
			}
			if (type == 8 && RadioApplication.getInstance().getChannel() != null&& RadioApplication.getInstance().getChannel().size() > 0) {
				mTextView.setVisibility(View.VISIBLE);
				mImageButton.setVisibility(View.VISIBLE);
				mTextView.setText(Tools.toVerticalText(RadioApplication.getInstance().getChannel().get( mGalleryAdapter.getSelectItem()).getName()));
			}
			if (getPlayerEngine().getPlaylist() != null) {
				if (!getPlayerEngine().isPlaying()) {
					radio_player_play.setImageResource(R.drawable.radio_player_play);
				} else {
					radio_player_play.setImageResource(R.drawable.radio_player_paue);
				}
			}
			// Sets the favourite icon by the same type_id key lookup that the favourite button
			// uses.
			try {
				String key = new StringBuilder().append(mSong.getType()).append("_").append(mSong.getId()).toString();
				String key1 = getMessageCollDatabase().getFromMusicBox(key);
				if (key.equals(key1)) {
					radio_player_collect.setImageResource(R.drawable.radio_player_collect3);
				} else {
					radio_player_collect.setImageResource(R.drawable.radio_player_collect);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns a new LoveDatabaseDao on each call.
	 */
	public MessageCollDatabase getMessageCollDatabase() {
		return new LoveDatabaseDao(this);
	}

	/**
	 * Fetches update info off the main thread, then message 111 hands the result to the handler.
	 */
	private void checkUpdate() {
		new Thread() {
			public void run() {
				mUpdateVersion = Tools.getUpdateVersion();
				mAdpBtnClickHandler.sendEmptyMessage(111);
			}
		}.start();
	}

	/**
	 * Acts only when a login sign now exists, and it switches on resultCode, using the same
	 * constants that were sent as the login extra.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mDao.getAvailableSign(getApplicationContext()) != null) {
			switch (resultCode) {
			case Constant.LOGIN:
				MainView.setCurrentItem(1);
				break;
			// Completes an add started before login, unless the song is already stored, in which
			// case a toast with its name is shown.
			case Constant.LOGINMUSICBOXADD:
				if (mSong != null) {
					try {
						String key = new StringBuilder().append(mSong.getType()).append("_").append(mSong.getId()).toString();
						String key1 = getMessageCollDatabase().getFromMusicBox(key);
						if (key.equals(key1)) {
							ToolUtils.showToast(getApplicationContext(),new StringBuilder().append(mSong.getName()).append(":\u5df2\u6536\u85cf").toString());
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mLoadDataCollect != null && mLoadDataCollect.getStatus() != AsyncTask.Status.FINISHED) {
						mLoadDataCollect.cancel(true);
					}
					mLoadDataCollect = new LoadDataCollect(mAdpBtnClickHandler, MainActivity.this, mSong,"MUSICADD");
					radio_player_collect.setImageResource(R.drawable.radio_player_collect3);
					mLoadDataCollect.execute();
				}
				break;
			// Finishes the music box open that began before login by selecting slot 0 and showing
			// the player screen.
			case Constant.LOGINMUSICBOXSELECT:
				mGallery.setSelection(0);
				mScrollLayout.setToScreen(0);
				break;
			case Constant.LOGINMUSICBOXGallery:
				mGallery.setSelection(0);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Alpha 255 shows the photo, title and loop button fully while playing; 120 dims them when
	 * paused, stopped or failed.
	 */
	private void setAlpha(boolean on) {
		if (on) {
			mUserPhoto.getBackground().setAlpha(255);
			mUserPhoto.getDrawable().setAlpha(255);
			mTextView.getBackground().setAlpha(255);
			mImageButton.getBackground().setAlpha(255);
			mImageButton.getDrawable().setAlpha(255);
		} else {
			mUserPhoto.getBackground().setAlpha(120);
			mUserPhoto.getDrawable().setAlpha(120);
			mTextView.getBackground().setAlpha(120);
			mImageButton.getBackground().setAlpha(120);
			mImageButton.getDrawable().setAlpha(120);
		}
	}
	
	/**
	 * A shake skips to the next track only when the shake preference is not "0" and a song with a
	 * non-zero id can be found.
	 */
	private void Shake(){
		shake.start();
		shake.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				if(!ToolUtils.getPrefValue("LoginPref", MainActivity.this, "radio_set_yaodong", "0").equals("0")){
					Playlist mPlaylist=getPlayerEngine().getPlaylist();
					if (mPlaylist != null) {
						mSong = mPlaylist.getSelectedSong();
						if (mSong == null || mSong.getId()==0) {
							mSong = mPlaylist.getSong(0);
						}
					}
					if(mSong == null || mSong.getId()==0){
						ToolUtils.showToast(getApplicationContext(),  "\u8bf7\u5148\u6dfb\u52a0\u6b4c\u66f2");
					}else{
						getPlayerEngine().next();
					}
				}
			}
		});
	}
	
	/**
	 * Opens a client installer saved from an earlier download when the DOWNLOADCLIENT flag is set
	 * and a path is stored; otherwise it shows the download dialog with mess.
	 */
	private void checkClient(String mess,boolean isnon){
		boolean iscli = ToolUtils.getPrefValue("LoginPref",this, "DOWNLOADCLIENT", false);
		String mSDpath = ToolUtils.getPrefValue("LoginPref",this, "DOWNLOADCLIENTSD", "");
		// isnon empties the stored path, so the dialog is shown instead of any saved file.
		if(isnon){
			mSDpath="";
		}
		if(iscli&&!mSDpath.equals("")){
			Intent it=new Intent();
			File f=new File(mSDpath);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setAction(Intent.ACTION_VIEW);
			// The MIME type comes from DownloadService for the saved file, so the system can
			// choose an installer or viewer.
			String type=DownloadService.getMIMEType(f);
			it.setDataAndType(Uri.fromFile(f),type);  
			startActivity(it);
		}else{
			UpdateAlertDialog dia=new UpdateAlertDialog(this, mess, "22");
			dia.checkClient().show();
		}
	}
}
