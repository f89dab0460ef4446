/*
 * Loads the channel list for one type on a background thread and reports the outcome through
 * progress updates, not through the task result. doInBackground asks SongDao for the channels and
 * publishes a status code. onProgressUpdate, on the UI thread, handles that code. On failure it
 * shows a toast, sets the list view's progress bar to state 3 and logs an analytics failure event.
 * On success it stores a non-empty list in the application and sends the list to the handler.
 */
package com.dalvotix.radio.download;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dalvotix.radio.Constant;
import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.dao.SongDao;
import com.dalvotix.radio.model.Channel;
import com.dalvotix.radio.utils.ToolUtils;
import com.dalvotix.radio.widget.ListPageView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.conn.ConnectTimeoutException;
import org.xml.sax.SAXException;

public class LoadDataChannel extends AsyncTask<Void, Integer, ArrayList<Channel>> {
	private Activity				mActivity	= null;
	private ArrayList<Channel>	mChannel	= null;
	private Handler					mHandler;
	private String					type;
	private ListPageView			mListview;

	public LoadDataChannel(Handler handler, Activity context, String type, ListPageView listview) {
		super();
		this.mActivity = context;
		this.mHandler = handler;
		this.type = type;
		this.mListview = listview;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The progress bar is put in state 2 before loading. Every failure, and an empty or null
		// list, later switches it to 3.
		mListview.setProggressBarVisible(2);
	}

	@Override
	protected void onPostExecute(ArrayList<Channel> result) {
		super.onPostExecute(result);
	}

	@Override
	protected ArrayList<Channel> doInBackground(Void... params) {
		SongDao mDao = new SongDao();
		try {
			// Cancellation is checked only once, before the fetch. A cancel during getChannels
			// still publishes SUCCESS, but the SUCCESS branch checks isCancelled again.
			if (this.isCancelled()) {
				publishProgress(Constant.CANCELLED);
				return null;
			}
			mChannel = mDao.getChannels(this.type);
			publishProgress(Constant.SUCCESS);
		} catch (ConnectTimeoutException e) {
			publishProgress(Constant.NETWORK_ERROR_TIMEOUT);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			publishProgress(Constant.NETWORK_ERROR_UNKNOWN);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			// Both parser failures publish the literal code 1, which onProgressUpdate turns into
			// the parse-failure toast.
			publishProgress(1);
		} catch (SAXException e) {
			e.printStackTrace();
			publishProgress(1);
		}
		// After a failure mChannel keeps its earlier value, null for a fresh task, and that is
		// what is returned.
		return mChannel;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		switch (values[0]) {
			case 1:
				ToolUtils.showToast(mActivity, "数据解析异常,请联系客服");
				mListview.setProggressBarVisible(3);
				MobclickAgent.onEvent(RadioApplication.getContext(), "Channel", "Failure");
				break;
			case Constant.NETWORK_ERROR_TIMEOUT:
				ToolUtils.showToast(mActivity, "网络繁忙，请重试");
				mListview.setProggressBarVisible(3);
				MobclickAgent.onEvent(RadioApplication.getContext(), "Channel", "Failure");
				break;
			case Constant.NETWORK_ERROR_UNKNOWN:
				ToolUtils.showToast(mActivity, "网络错误，请重试");
				mListview.setProggressBarVisible(3);
				MobclickAgent.onEvent(RadioApplication.getContext(), "Channel", "Failure");
				break;
			case Constant.SUCCESS:
				// Even with a null or empty list, the handler still gets a TASKCHANNEL message
				// carrying it, so the receiver must accept null.
				if (!this.isCancelled()) {
					MobclickAgent.onEvent(RadioApplication.getContext(), "Channel", "Success");
					if (mChannel != null) {
						if (mChannel.size() > 0) {
							RadioApplication.getInstance().setChannel(mChannel);
						} else {
							mListview.setProggressBarVisible(3);
						}
					} else {
						mListview.setProggressBarVisible(3);
					}
					Message msg = mHandler.obtainMessage();
					msg.what = Constant.TASKCHANNEL;
					// arg1 becomes 8 for type "1" and 9 for type "2". For any other type it is not
					// set here.
					if (type.equals("1")) {
						msg.arg1 = 8;
					}
					if (type.equals("2")) {
						msg.arg1 = 9;
					}
					msg.obj = mChannel;
					mHandler.sendMessage(msg);
				}
			default:
				break;
		}
	}
}
