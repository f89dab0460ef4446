/*
 * Builds two confirmation dialogs that offer a download. create() offers an update at the URL
 * given to the constructor, and checkClient() offers the fixed Constant.DOWNLOADCLIENT address.
 * Confirming either one checks for a network and mounted external storage, then hands the URL to
 * the application's download queue, or else shows a toast for the missing condition. Both dialogs
 * show the constructor's message, and callers must show the returned AlertDialog themselves.
 */
package com.dalvotix.radio.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.dalvotix.radio.Constant;
import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.listener.IDownload;
import com.dalvotix.radio.utils.ToolUtils;

public class UpdateAlertDialog {
	private String mMessage;
	private Context mContext;
	private String mDownloadUrl;

	public UpdateAlertDialog(Context context,String message,String downloadUrl) {
		this.mMessage = message;
		this.mContext = context;
		this.mDownloadUrl = downloadUrl;
	}

	/**
	 * Cancel calls dialog.cancel, so any OnCancelListener set on the dialog fires; confirm only
	 * starts the download, and AlertDialog closes itself after a button click.
	 */
	public AlertDialog create() {
		return new AlertDialog.Builder(mContext)
				.setTitle("升级提示")
				// 设置标题
				.setMessage(mMessage)
				// 设置内容
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								update();
							}
						})
				// 设置确定按钮
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						}).// 设置取消按钮
						create();// 创建对话框
	}

	/**
	 * The network is checked first, so with neither a network nor storage only the network toast
	 * appears.
	 */
	private void update() {
		if (ToolUtils.checkNetwork(mContext)) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				IDownload downloadInterface = RadioApplication.getInstance()
						.getDownloadInterface();
				// This only queues the URL; the download itself runs in whatever IDownload the
				// application returns.
				downloadInterface.addToDownloadQueue(mDownloadUrl);
			} else {
				ToolUtils.showToast(mContext, "请插入SD卡");
			}
		} else {
			ToolUtils.showToast(mContext, "无可用的网络，请检查网络配置");
		}
	}

	
	public AlertDialog checkClient() {
		return new AlertDialog.Builder(mContext)
				.setTitle("下载提示")
				// 设置标题
				.setMessage(mMessage)
				// 设置内容
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downClient();
							}
						})
				// 设置确定按钮
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							// Unlike in create(), cancel adds nothing here, and the dialog still
							// closes by default.
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).// 设置取消按钮
						create();// 创建对话框
	}

	/**
	 * Runs the same checks as update but always queues Constant.DOWNLOADCLIENT, ignoring the
	 * constructor's URL.
	 */
	private void downClient() {
		if (ToolUtils.checkNetwork(mContext)) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				IDownload downloadInterface = RadioApplication.getInstance()
						.getDownloadInterface();
				downloadInterface.addToDownloadQueue(Constant.DOWNLOADCLIENT);
			} else {
				ToolUtils.showToast(mContext, "请插入SD卡");
			}
		} else {
			ToolUtils.showToast(mContext, "无可用的网络，请检查网络配置");
		}
	}
	
}
