/*
 * Routes clicks on the settings rows by view id: the account row opens login or an ExitAlertDialog
 * built by CreateLogin depending on the saved sign, three rows toggle stored settings through
 * flip, and the rest open the sleep dialog, the feedback screen or an exit dialog. The activity
 * and handler are passed on to every dialog.
 */
package com.dalvotix.radio.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.dalvotix.radio.Constant;
import com.dalvotix.radio.R;
import com.dalvotix.radio.activity.LoginActivity;
import com.dalvotix.radio.dao.UserDao;
import com.dalvotix.radio.dialog.ExitAlertDialog;
import com.dalvotix.radio.dialog.SleepDialog;
import com.dalvotix.radio.utils.ToolUtils;
import com.umeng.fb.UMFeedbackService;

/**
 * The rows of the settings page. The switches flip their "LoginPref" value between "1" and "0"
 * and ask the handler to redraw the page (Constant.UPDATESETVIEW).
 */
public class MyOnClickListener implements View.OnClickListener {
	private Activity mActivity;
	private Handler mHandler;

	public MyOnClickListener(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlogin_reg:
			// A null sign means no one is logged in, so the login screen opens; any sign leads to
			// the CreateLogin dialog instead.
			if (new UserDao().getAvailableSign(mActivity) == null) {
				// MainActivity.onActivityResult handles result Constant.LOGIN.
				Intent intent = new Intent(mActivity, LoginActivity.class);
				intent.putExtra("login", Constant.LOGIN);
				mActivity.startActivityForResult(intent, Constant.LOGIN);
			} else {
				new ExitAlertDialog("\u786e\u5b9a\u6ce8\u9500?", mActivity, mHandler).CreateLogin(mHandler).show();
			}
			break;
		case R.id.linear_net:
			flip("radio_set_net");
			break;
		case R.id.linearyaodong:
			flip("radio_set_yaodong");
			break;
		case R.id.linearup:
			flip("zidongshengji_setting");
			break;
		case R.id.linearsleep:
			new SleepDialog(mActivity, mHandler).show();
			break;
		case R.id.linearxianyijian:
			UMFeedbackService.openUmengFeedbackSDK(mActivity);
			break;
		case R.id.linear_exit:
			new ExitAlertDialog("\u786e\u5b9a\u9000\u51fa?", mActivity, mHandler).create().show();
			break;
		}
	}

	private void flip(String key) {
		// A key never written reads as "0", so the first click stores "1"; any value other than
		// "1" also flips to "1".
		String value = ToolUtils.getPrefValue("LoginPref", mActivity, key, "0");
		ToolUtils.writePrefValue("LoginPref", mActivity, key, value.equals("1") ? "0" : "1");
		// The value is saved before the message is sent, so the redraw reads the new value.
		mHandler.sendEmptyMessage(Constant.UPDATESETVIEW);
	}
}
