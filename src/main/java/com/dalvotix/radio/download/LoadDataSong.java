/*
 * Fetches the song list for one id through SongDao on a background thread and reports the outcome
 * through progress updates. On the UI thread, a failure closes the shared progress dialog, shows a
 * toast and logs a failure event. A success stores a non-null list in the application and sends it
 * to the handler as TASKSONG.
 */
package com.dalvotix.radio.download;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dalvotix.radio.Constant;
import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.dao.SongDao;
import com.dalvotix.radio.model.Song;
import com.dalvotix.radio.utils.ToolUtils;
import com.dalvotix.radio.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.conn.ConnectTimeoutException;
import org.xml.sax.SAXException;

public class LoadDataSong extends AsyncTask<Void, Integer, ArrayList<Song>> {
	private Activity			mActivity	= null;
	private String				id;
	private Handler				mHandler;
	private ArrayList<Song>	mSongList	= null;

	public LoadDataSong(Handler handler, Activity context, String id) {
		super();
		this.mActivity = context;
		this.mHandler = handler;
		this.id = id;
	}

	@Override
	protected ArrayList<Song> doInBackground(Void... params) {
		SongDao mDao = new SongDao();
		try {
			// Nothing checks for cancellation before the fetch. Cancelling only stops the success
			// handling in onProgressUpdate.
			mSongList = mDao.getSong(id);
			publishProgress(Constant.SUCCESS);
		} catch (ConnectTimeoutException e) {
			publishProgress(Constant.NETWORK_ERROR_TIMEOUT);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			publishProgress(Constant.NETWORK_ERROR_UNKNOWN);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			// Both parser failures publish the literal code 1, handled below as a data parse
			// failure.
			publishProgress(1);
		} catch (SAXException e) {
			e.printStackTrace();
			publishProgress(1);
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

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		switch (values[0]) {
			case 1:
				ToolUtils.showToast(mActivity, "数据解析异常,请联系客服");
				Tools.closeProgressDialog();
				MobclickAgent.onEvent(RadioApplication.getContext(), "MusicList", "Failure");
				break;
			case Constant.NETWORK_ERROR_TIMEOUT:
				Tools.closeProgressDialog();
				ToolUtils.showToast(mActivity, "网络繁忙，请重试");
				MobclickAgent.onEvent(RadioApplication.getContext(), "MusicList", "Failure");
				break;
			case Constant.NETWORK_ERROR_UNKNOWN:
				Tools.closeProgressDialog();
				ToolUtils.showToast(mActivity, "网络错误，请重试");
				MobclickAgent.onEvent(RadioApplication.getContext(), "MusicList", "Failure");
				break;
			case Constant.SUCCESS:
				// Success leaves the progress dialog open; only the failure branches close it.
				if (!this.isCancelled()) {
					MobclickAgent.onEvent(RadioApplication.getContext(), "MusicList", "Success");
					if (mSongList != null) {
						RadioApplication.getInstance().setSongList(mSongList);
					}
					Message msg = mHandler.obtainMessage();
					msg.what = Constant.TASKSONG;
					// The message is sent even when mSongList is null, so its receiver gets null
					// rather than an empty list.
					msg.obj = mSongList;
					mHandler.sendMessage(msg);
				}
				break;
			default:
				break;
		}
	}
}
