/*
 * Keeps an ongoing status-bar notification in step with the application's download queue by
 * polling it on a Handler. onCreate builds the handler and the polling Runnable, onStart fetches
 * the notification manager and view and posts the first run, and each run reschedules itself.
 * onDestroy removes the pending run and cancels the notification. Each run shows the first job's
 * name, an average percent, a size and a progress bar.
 */
package com.dalvotix.radio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.dalvotix.radio.Constant;
import com.dalvotix.radio.R;
import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.download.DownloadJob;

import java.util.ArrayList;
import java.util.Timer;

public class DownloadNotificationService extends Service {
	private Notification notification = null; // 状态栏通知
	private PendingIntent contentIntent = null;
	private NotificationManager mNotificationManager = null; // 通知管理
	private ArrayList<DownloadJob> mList;
	private RemoteViews contentView; // 通知视图
	private Intent intent;// 意图
	public Timer timer;// 计时器
	private int progress = 0;// 进度
	private float filesize = 0;
	private DownloadJob value = null;
	private String notificationMessage = "";
	/**
	 * Seconds between polls: 2 for the first run, then 4 for one or two queued jobs and 10 for
	 * three or more; an empty queue keeps the last value.
	 */
	private int mRefresh = 2;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		mList = RadioApplication.getInstance().getQueuedDownloads();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent tapIntent = new Intent(DownloadNotificationService.this,
				DownloadNotificationService.class);

		tapIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		contentIntent = PendingIntent.getActivity(DownloadNotificationService.this, 0, tapIntent, 0);
		contentView = new RemoteViews(getPackageName(), R.layout.notification);
		// Relies on onCreate having set handler and mRunnable, which the service lifecycle runs
		// before onStart.
		handler.postDelayed(mRunnable, mRefresh * 1000);
	}

	private Handler handler;
	private Runnable mRunnable;

	@Override
	public void onCreate() {
		super.onCreate();
		setForeground(true);
		handler = new Handler();
		// Posted to the handler, so run() executes on the thread that created it here.
		mRunnable = new Runnable() {
			@Override
			public void run() {
				mList = RadioApplication.getInstance().getQueuedDownloads();
				if (mList.size() > 0 && mList.size() < 3) {
					mRefresh = 4;
				} else if (mList.size() >= 3) {
					mRefresh = 10;
				}
				progress = 0;
				// Sums progress only over unfinished jobs, so finished ones count as zero in the
				// average below: a finished job and one at 40 give 40 / 2 = 20%. filesize ends up
				// holding the last job's total size.
				for (int i = 0; i < mList.size(); i++) {
					value = mList.get(i);
					filesize = value.getTotalSize();
					if (value.getTotalSize() != value.getDownloadedSize()) {
						progress = progress + value.getProgress();
					}
				}
				if (mList.size() > 0) {
					if (mList.get(0).getSong() != null) {
						notificationMessage = mList.get(0).getSong().getName();
						if ((mList.size() - 1) > 0) {
							notificationMessage = notificationMessage + ",还有"
									+ (mList.size() - 1) + "首";
						}
						// The song notification is built once and then reused, so its ticker text
						// stays the first message; the non-song branches build a new one on every
						// run.
						if (notification == null) {
							notification = new Notification(
									R.drawable.client_down_ing,
									notificationMessage,
									System.currentTimeMillis());
						}
					} else {
						if (mList
								.get(0)
								.getDownloadUrl()
								.equals(Constant.DOWNLOADCLIENT)) {
							notificationMessage = "Songwave手机客户端";
							notification = new Notification(
									R.drawable.client_down_ing,
									"Songwave手机客户端 - 下载",
									System.currentTimeMillis());

						} else {
							notificationMessage = "Songwave电台";
							notification = new Notification(
									R.drawable.client_down_ing, "Songwave电台 - 下载",
									System.currentTimeMillis());

						}

					}
					notification.number = mList.size();
					contentView.setTextViewText(R.id.notificationTitle,
							notificationMessage);
					contentView.setTextViewText(R.id.notificationPercent,
							(progress / (mList.size())) + "%");
					// Divides by 1024 twice and rounds to two decimals: 3,500,000 gives 3.3379,
					// then Math.round(333.79) = 334, shown as 3.34M.
					filesize = filesize / 1024f / 1024f;
					filesize = Math.round(filesize * 100) / 100f;
					contentView.setTextViewText(R.id.notificationsize, filesize+"M");
					contentView.setProgressBar(R.id.notificationProgress, 100,
							progress / (mList.size()), false);
					notification.contentView = contentView;
					notification.contentIntent = contentIntent;
					// The ongoing flag keeps the user from clearing the notification while
					// downloads run.
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
					mNotificationManager.notify(Constant.DOWNLOAD_NOTIFY_ID, notification);
				} else {
					// With the queue empty the ongoing notification goes away.
					mNotificationManager.cancel(Constant.DOWNLOAD_NOTIFY_ID);
				}

				handler.postDelayed(mRunnable, mRefresh * 1000);
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the self-rescheduling loop; without this the runnable would keep posting itself
		// after the service ends.
		handler.removeCallbacks(mRunnable);
		mNotificationManager.cancel(Constant.DOWNLOAD_NOTIFY_ID);
	}
}
