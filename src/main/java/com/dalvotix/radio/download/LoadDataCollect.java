/*
 * Adds a song to the server-side favourites, removes one, or lists them all, chosen by type
 * "MUSICADD", "MUSICDEL" or "MUSICSELECT". Each change is mirrored in a local LoveDatabaseDao.
 * doInBackground reads the stored user name, posts through SongDao.HttpPosts, parses the reply
 * with getMusicBoxSong and publishes a status code. onProgressUpdate, on the UI thread, shows a
 * toast, updates the local records and answers the handler. Add, delete and every failure send
 * message 15 carrying the song; select sends TASKSONG carrying the list.
 */
package com.dalvotix.radio.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dalvotix.radio.Constant;
import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.dao.LoveDatabaseDao;
import com.dalvotix.radio.dao.SongDao;
import com.dalvotix.radio.listener.MessageCollDatabase;
import com.dalvotix.radio.model.Song;
import com.dalvotix.radio.utils.ToolUtils;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

public class LoadDataCollect extends AsyncTask<Void, Integer, ArrayList<Song>> {
	private Song				mSong		= null;
	private Context				mActivity	= null;
	private String				type;
	private Handler				mHandler	= null;
	private ArrayList<Song>	mSongList	= null;
	private SongDao				mDao		= new SongDao();

	public LoadDataCollect(Handler handler, Context context, Song song, String type) {
		super();
		this.mActivity = context;
		this.mHandler = handler;
		this.mSong = song;
		this.type = type;
	}

	@Override
	protected ArrayList<Song> doInBackground(Void... params) {
		try {
			// The user name is read from the LoginPref preferences, with "" passed as the
			// fallback.
			String username = ToolUtils.getPrefValue("LoginPref", mActivity, "UserName","");
			String mes = null;
			if (type.equals("MUSICADD")) {
				// The song's type picks which of the four string slots of HttpPosts carries its
				// id. For add, a "yc" id goes in the first slot and an "fc" id in the second. For
				// delete, "yc" uses the third and "fc" the fourth. Select leaves all four empty.
				if (mSong.getType().equals("fc")) {
					mes = mDao.HttpPosts(username,mActivity, "", mSong.getId() + "", "", "");
				}
				if (mSong.getType().equals("yc")) {
					mes = mDao.HttpPosts(username,mActivity, mSong.getId() + "", "", "", "");
				}
			}
			if (type.equals("MUSICDEL")) {
				if (mSong.getType().equals("fc")) {
					mes = mDao.HttpPosts(username,mActivity, "", "", "", mSong.getId() + "");
				}
				if (mSong.getType().equals("yc")) {
					mes = mDao.HttpPosts(username,mActivity, "", "", mSong.getId() + "", "");
				}
			}
			if (type.equals("MUSICSELECT")) {
				mes = mDao.HttpPosts(username,mActivity, "", "", "", "");
			}
			// HttpPosts reports a timeout by returning this exact text rather than throwing, so
			// the text is checked before any parsing.
			if (mes.equals("网络超时,请重试")) {
				publishProgress(Constant.NETWORK_ERROR_TIMEOUT);
				return mSongList;
			}
			// Add and delete replies are parsed into mSongList as well, though in onProgressUpdate
			// only the select branch reads it.
			mSongList = mDao.getMusicBoxSong(mes);
			publishProgress(Constant.SUCCESS);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			publishProgress(Constant.NETWORK_ERROR_TIMEOUT);
		} catch (IOException e) {
			publishProgress(Constant.NETWORK_ERROR_UNKNOWN);
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			// Parser failures publish JSONEXCEPTION, which shows the same toast as code 1.
			publishProgress(Constant.JSONEXCEPTION);
		} catch (SAXException e) {
			e.printStackTrace();
			publishProgress(Constant.JSONEXCEPTION);
		}
		return mSongList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(ArrayList<Song> result) {
		super.onPostExecute(result);
	}

	public MessageCollDatabase getMessageCollDatabase() {
		return new LoveDatabaseDao(mActivity);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// One message is obtained up front. A cancelled success sends nothing, and the message
		// stays unsent.
		Message msg = mHandler.obtainMessage();
		switch (values[0]) {
			case 1:
				ToolUtils.showToast(mActivity, "数据解析异常,请联系客服");
				msg.what = 15;
				msg.obj = mSong;
				mHandler.sendMessage(msg);
				break;
			case Constant.NETWORK_ERROR_TIMEOUT:
				ToolUtils.showToast(mActivity, "网络繁忙，请重试");
				msg.what = 15;
				msg.obj = mSong;
				mHandler.sendMessage(msg);
				break;
			case Constant.NETWORK_ERROR_UNKNOWN:
				ToolUtils.showToast(mActivity, "网络错误，请重试");
				msg.what = 15;
				msg.obj = mSong;
				mHandler.sendMessage(msg);
				break;
			case Constant.JSONEXCEPTION:
				ToolUtils.showToast(mActivity, "数据解析异常,请联系客服");
				msg.what = 15;
				msg.obj = mSong;
				mHandler.sendMessage(msg);
				break;
			case Constant.SUCCESS:
				if (!this.isCancelled()) {
					if (type.equals("MUSICADD")) {
						ToolUtils.showToast(mActivity, mSong.getName()+":收藏成功");
						try {
							// Local records are keyed as type, underscore, id; for example, type
							// "yc" with id 42 gives "yc_42". A failure here is only logged, so the
							// server change and the success toast still stand.
							this.getMessageCollDatabase().addToLibrary(mSong.getType() + "_" + mSong.getId());
						} catch (Exception e) {
							e.printStackTrace();
						}
						msg.what = 15;
						msg.obj = mSong;
						mHandler.sendMessage(msg);
					}
					if (type.equals("MUSICDEL")) {
						ToolUtils.showToast(mActivity, mSong.getName()+":删除成功");
						try {
							this.getMessageCollDatabase().getFromMusicBoxDelete(mSong.getType() + "_" + mSong.getId());
						} catch (Exception e) {
							e.printStackTrace();
						}
						msg.what = 15;
						msg.obj = mSong;
						mHandler.sendMessage(msg);
					}
					if (type.equals("MUSICSELECT")) {
						if (mSongList != null) {
							RadioApplication.getInstance().setSongList(mSongList);
							// Each returned song is added locally one at a time, and a failure on
							// one is logged and skipped. This loop only adds; it removes nothing
							// locally.
							for (int i = 0; i < mSongList.size(); i++) {
								try {
									this.getMessageCollDatabase().addToLibrary(mSongList.get(i).getType() + "_" + mSongList.get(i).getId());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// TASKSONG is sent even when mSongList is null, so the receiver must
						// accept a null list.
						msg.what = Constant.TASKSONG;
						msg.obj = mSongList;
						mHandler.sendMessage(msg);
					}
				}
			default:
				break;
		}
	}
}
