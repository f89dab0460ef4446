/*
 * Shows a user photo in a PorterDuffView, drawing the default radio_photo while the image is
 * fetched. doInBackground takes the bitmap from the application's image cache, or downloads it and
 * puts new downloads into that cache. Download progress goes through the inner handler, which
 * redraws the placeholder at that fraction. onPostExecute, on the UI thread, shows the image with
 * the animation, or falls back to the placeholder and a toast.
 */
package com.dalvotix.radio.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

import com.dalvotix.radio.R;
import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.utils.DownloadImageProgressListener;
import com.dalvotix.radio.utils.HttpUtils;
import com.dalvotix.radio.utils.ToolUtils;
import com.dalvotix.radio.widget.PorterDuffView;
import com.umeng.analytics.MobclickAgent;

public class LoadDataPhoto extends AsyncTask<Void, Integer, Bitmap> {
	private PorterDuffView	mUserPhoto	= null;
	private Activity		mActivity	= null;
	private Handler			mHandler;
	private Animation		mAnimation;
	private String			mMessage	= "";
	private String			url;

	public LoadDataPhoto(PorterDuffView photo, Activity activity, Handler handler, String url, Animation animation) {
		super();
		this.mActivity = activity;
		this.mUserPhoto = photo;
		this.mHandler = handler;
		this.url = url;
		this.mAnimation = animation;
		// The constructor already draws on the view, so the task has to be built on the thread
		// that owns that view.
		mUserPhoto.setPorterDuffMode(true);
		mUserPhoto.setBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.radio_photo));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (result == null) {
			mUserPhoto.setProgress(1);
			mUserPhoto.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.radio_photo));
			mUserPhoto.setPorterDuffMode(false);
			mMessage = "图片获取失败";
			MobclickAgent.onEvent(RadioApplication.getContext(), "LoadPhoto", "Failure");
		} else {
			mUserPhoto.setProgress(1);
			mUserPhoto.setImageBitmap(result);
			mUserPhoto.startAnimation(mAnimation);
			mUserPhoto.setPorterDuffMode(false);
			MobclickAgent.onEvent(RadioApplication.getContext(), "LoadPhoto", "Success");
		}
		// A null result always sets the failure text, replacing any text doInBackground wrote. A
		// non-null result shows a toast only if an exception came after the bitmap was obtained,
		// for example while caching it.
		if (mMessage.length() > 0) {
			ToolUtils.showToast(mActivity, mMessage);
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bit = null;
		try {
			bit = RadioApplication.getInstance().getImageCache().get(url);
			if (bit == null) {
				bit = HttpUtils.downloadImage(url, new DownloadImageProgressListener() {
					@Override
					public void DownSizeProgress(int currentSize, int maxsize) {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						// Progress is the fraction done; for example, 512 of 2048 bytes gives
						// 0.25. With a maxsize of 0 this float division gives NaN or Infinity.
						float num = (float) currentSize / maxsize;
						msg.obj = num;
						handler.sendMessage(msg);
					}
				});
				if (bit != null) {
					RadioApplication.getInstance().getImageCache().put(url, bit);
				}
			}
		} catch (Exception e) {
			mMessage = "图片获取异常";
		} catch (Error e) {
			mMessage = "图片获取错误";
		}
		return bit;
	}

	/**
	 * It is created with the task, so progress messages run on the looper of the thread that built
	 * the task. Each message puts the view back into PorterDuff mode, sets the new progress and
	 * redraws the placeholder bitmap.
	 */
	private Handler	handler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					float process = (Float) msg.obj;
					mUserPhoto.setPorterDuffMode(true);
					mUserPhoto.setProgress(process);
					mUserPhoto.setBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.radio_photo));
					break;
				default:
					break;
			}
		}
	};
}
