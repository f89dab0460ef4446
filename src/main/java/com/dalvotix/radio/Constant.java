/*
 * Holds the app-wide constants: server endpoints that callers complete by appending query values,
 * SharedPreferences file and key names, broadcast action strings for the home-screen widget,
 * Handler message codes, notification ids and user-facing network error texts. Every value is a
 * compile-time constant except DOWNLOAD_DIR, which is built from the external storage path when
 * the class is first loaded. Some int codes share a value, for example LOGIN and TASKSONG are both
 * 10, so a code is only unambiguous within the handler that reads it.
 */
package com.dalvotix.radio;

import android.os.Environment;

public final class Constant {
	
	// 版本更新地址
	public static final String UPDATA = "http://m.tuneradio.example/client/android/updata.xml";

	/**
	 * Sync endpoint that ends with an open "username=" parameter, so callers append the user name
	 * and any further parameters to it.
	 */
	public static final String Musicbox = "http://m.tuneradio.example/interface/radio/sync.ashx?username=";
	/**
	 * Login endpoint with the same open username parameter at the end.
	 */
	public final static String LoginUrl = "http://www.tuneradio.example/handler.ashx?command=Login&username=";

	/**
	 * Registration endpoint, completed the same way by appending the user name.
	 */
	public final static String RegUrl = "http://m.tuneradio.example/radio.ashx?act=reg&username=";

	// 未登录时收藏夹获取地址
	public static final String HANDLER_URL = "http://api.tuneradio.example/client.ashx";

	/**
	 * Statistics endpoint; the act value and its parameters are appended after "act=".
	 */
	public static final String STATISTICS_HANDLERURL = "http://m.tuneradio.example/radio.ashx?act=";

	/**
	 * Separate from BuildConfig.DEBUG, which is true; code that checks this flag sees false.
	 */
	public static final boolean ISDEBUG = false;

	/**
	 * Name of the local database.
	 */
	public static final String DB_NAME = "radio_5sing";

	public static final String USERNAMELIST = "UserNameList";

	/** 下载根目录 */
	public static final String DOWNLOAD_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/5sing/radio/";

	public static final String DOWNLOADCLIENTS = "DOWNLOADCLIENT";
	public static final String DOWNLOADCLIENTSD = "DOWNLOADCLIENTSD";

	/**
	 * 进度条
	 */
	@SuppressWarnings("unused")
	public static final int PROGRESSDIALOG_ID = 0;

	public static final String ACTION = "Action";

	public static final String ADAPTERMUSIC = "com.dalvotix.client.music";

	// 被存储在SharedPreferences中的登陆用户名的key值
	public static final String USERNAME = "UserName";
	// 被存储在SharedPreferences中的登陆用户密码的key值
	public static final String PASSWORD = "Passwrod";
	// 登陆用户id
	public static final String USERID = "UserID";
	// 登陆昵称
	public static final String NICKNAME = "NickName";
	// 登陆时保存的sharedPref
	public static final String LOGINPREF = "LoginPref";
	// 点歌数
	public static final String MESSAGECOUNT = "MessageCount";
	// 是否保存用户名登陆标记的key值
	public static final String ISREMIND = "IsRemind";
	public static final String SAVECHECKED = "checked";

	// 标记是否显示收藏夹
	public static final String COLLECTION = "MyCollection";
	// 标记是否显示下载管理器
	public static final String DOWNLOADSUCCESS = "MyDownload";
	// 是否显示全部帆缩球
	public static final String PAIPAI = "MyPaipai";

	// 是否显示我的下载队列
	public static final String DOWNLOADFAILURE = "MyDownloadFailure";

	public static final String FROMDOWNLOAD = "Download";

	public static final String PRODUCT = "tuneradio";

	public static final String APPFROM = "5";

	public static final String OS = "android";

	/** 广播动作:播放 */
	public static final String APPWIDGETPLAY = "com.dalvotix.radio.appwidget.PLAY";

	/** 广播动作:停止 */
	public static final String APPWIDGETSTOP = "com.dalvotix.radio.appwidget.STOP";

	/** 广播动作:播放下一曲 */
	public static final String APPWIDGETNEXT = "com.dalvotix.radio.appwidget.next";
	/** 广播动作:播放上一曲 */
	public static final String APPWIDGETPREV = "com.dalvotix.radio.appwidget.PREV";

	/** 广播动作:当前播放时间 */
	public static final String APPWIDGETSECONDS = "com.dalvotix.radio.appwidget.seconds";

	/** 广播动作:当前播放总时间 */
	public static final String APPWIDGETDURATION = "com.dalvotix.radio.appwidget.duration";

	/**
	 * Widget action carrying the current track name. Action strings are matched exactly and their
	 * casing is mixed (next and seconds are lower case, PLAY and PREV upper case), so refer to the
	 * constants rather than retyping the text.
	 */
	public static final String APPWIDGETNAME = "com.dalvotix.radio.appwidget.name";

	public static final String APPWIDGETERROR = "com.dalvotix.radio.appwidget.Error";

	/**
	 * Common prefix of every widget action string above.
	 */
	public static final String APPWIDGET = "com.dalvotix.radio.appwidget";

	public static final String PLAYACTION = "Play";

	/** 增加 */
	public static final String ADDACTION = "Add";

	/** 开始时间文字 */
	public static final String START_TIME = "StartTime";

	/** 结束时间文字 */
	public static final String END_TIME = "EndTime";

	/** 摇一摇设置 */
	public static final String SETTING_YAODONG = "radio_set_yaodong";

	/** 自动升级设置 */
	public static final String SETTING_UP = "zidongshengji_setting";

	public static final String LOOP = "LOOP";

	/** 播放器网络处理的状态记录 */
	public static final String SETTING_NET = "radio_set_net";

	/** 签名文件名 */
	public static final String SIGNFILENAME = "sign.data";

	/**
	 * Endpoint that returns the channel list.
	 */
	public static final String channel = "http://fm.tuneradio.example/HandlerFm.ashx?command=channel";

	/**
	 * Endpoint for a channel's songs; the channel value is appended after "channel=".
	 */
	public static final String channelUrl = "http://fm.tuneradio.example/HandlerFm.ashx?command=playsong&channel=";

	/** 是否仅在wifi下下载 */
	public static final String ONLYWIFI = "OnlyWifi";

	/** 彩蛋界面显示广告 */
	public static final String ISSHOW = "isShow";

	public static final String ISLOADING = "isLoading";

	public static final String ISFROM = "isFrom";

	public static final String ISFROMMUSIC = "isFromMusic";

	public static final String ISGUIDE = "IsGuidefdf";

	/** 下载成功通知 */
	public static final int DownloadTrue = 11;
	/** 下载失败通知 */
	public static final int Downloadfalse = 12;
	/** 进度条更新 */
	public static final int Download = 13;
	/** 音质设置 */
	public static final String prefName = "MusicQuality";
	/**
	 * Key inside the preference file named by prefName.
	 */
	public static final String prefName_key = "MusicQuality_set";

	

	public static final boolean WEIXIN_APP_ID = false;

	/**
	 * CANCELLED (5) and SUCCESS (6) continue after SERVER_ERROR, the timeout and unknown network
	 * errors and JSONEXCEPTION (1 to 4), so no two result codes in this group share a value.
	 */
	public static final int CANCELLED = 5;

	public static final int SUCCESS = 6;

	public static final String BD = "bd";

	public static final String DES = "des";

	/**
	 * Address of the APK file fetched for a client download.
	 */
	public static final String DOWNLOADCLIENT = "http://m.tuneradio.example/client/android/client_tuneradioFM.apk";

	/**
	 * These codes are strings, so they must be compared with equals, not as numbers.
	 */
	public static final String pindao = "2";

	public static final String gedan = "1";

	public static final int PLAYER_START = 0;

	public static final String PLAYER_ACTION = "com.dalvotix.radio.Player";

	/**
	 * This error has only a message text and no int code, unlike the timeout, unknown and JSON
	 * errors below.
	 */
	public static final String NETWORK_ERROR_NOTAVAILABLE_INFO = "无可用的网络,请检查网络配置";
	public static final int NETWORK_ERROR_TIMEOUT = 2;
	public static final String NETWORK_ERROR_TIMEOUT_INFO = "网络繁忙，请重试";
	public static final int NETWORK_ERROR_UNKNOWN = 3;
	public static final String NETWORK_ERROR_UNKNOWN_INFO = "网络错误，请重试";
	public static final int JSONEXCEPTION = 4;
	public static final String JSONEXCEPTION_INFO = "数据解析异常,请联系客服";
	/**
	 * Together with the timeout (2), unknown (3) and JSON (4) codes, this fills the range 1 to 4.
	 */
	public static final int SERVER_ERROR = 1;
	public static final String FILE_NOT_FOUND_INFO = "文件未找到";

	// 消息提醒
	public static final int MESSAGE_ID = 667669;
	/**
	 * The message, playing and download notification ids are all different, so posting one
	 * notification does not replace another through NotificationManager.
	 */
	public static final int PLAYING_NOTIFY_ID = 667667;

	/**
	 * 下载通知
	 */
	public static final int DOWNLOAD_NOTIFY_ID = 667668;

	/**
	 * Playback modes use the values 0, 1 and 2.
	 */
	public static final int MPM_SINGLE_LOOP_PLAY = 0;

	public static final int MPM_LIST_LOOP_PLAY = 1;

	public static final int MPM_RANDOM_PLAY = 2;

	public static final String MODE = "mode";

	/**
	 * Same value as TASKSONG, so a handler cannot tell these two codes apart.
	 */
	public static final int LOGIN = 10;

	public static final int LOGINMUSICBOXGallery = 19;

	/**
	 * Same value as the LOGIN... group neighbour codes 19 to 21; MUSICSELECT below is its matching
	 * string key.
	 */
	public static final int LOGINMUSICBOXSELECT = 20;
	public static final String MUSICSELECT = "MUSICSELECT";

	public static final int LOGINMUSICBOXADD = 21;

	public static final String MUSICADD = "MUSICADD";

	public static final String MUSICDEL = "MUSICDEL";

	/**
	 * 音乐加载完成
	 */
	public static final int TASKCHANNEL = 7;

	/**
	 * 音乐加载完成
	 */
	public static final int TASKCHANNEL1 = 8;

	/**
	 * 音乐加载完成
	 */
	public static final int TASKCHANNEL2 = 9;

	/**
	 * 歌曲
	 */
	public static final int TASKSONG = 10;

	/**
	 * ADDMUSIC through LOGINMUSICBOXADD occupy the contiguous codes 15 to 21, after the download
	 * codes 11 to 13.
	 */
	public static final int ADDMUSIC = 15;

	public static final int DELMUSIC = 16;

	/**
	 * 选择播放列表
	 */
	public static final int SELECTMUSIC = 17;
	/**
	 * 本地更新
	 */
	public static final int UPDATE = 18;

	/**
	 * Kept far above the small message codes used elsewhere in this class, so it cannot clash with
	 * them.
	 */
	public static final int UPDATESETVIEW = 20130128;

}
