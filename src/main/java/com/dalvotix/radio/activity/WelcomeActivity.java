/*
 * Shows a splash screen and then opens MainActivity, going there at once when RadioApplication's
 * type is not -1. Each onResume runs into(), which checks the connection: on mobile data with
 * radio_set_net set to "1" it shows a warning dialog, with no network it offers the settings, and
 * otherwise it launches MainActivity after two seconds. Dialog buttons answer through
 * mAdpBtnClickHandler, whose queue onPause clears.
 */
package com.dalvotix.radio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.dalvotix.radio.R;
import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.dialog.ExitAlertDialog;
import com.dalvotix.radio.model.Song;
import com.dalvotix.radio.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity{
	ArrayList<Song> mSongList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		MobclickAgent.onError(this);
		if(RadioApplication.getInstance().getType()!=-1){//如果应用没有退出,直接进入应用
			Intent mIntent = new Intent();
			mIntent.setClass(WelcomeActivity.this, MainActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			finish();
		}
	}

	private void into(){
		String net=ToolUtils.getPrefValue("LoginPref", WelcomeActivity.this, "radio_set_net", "0");
		// The warning appears only on a "mobile" connection while radio_set_net is "1"; its
		// default "0" skips it.
		if(ToolUtils.checkNetworkInfo(WelcomeActivity.this)!=null && ToolUtils.checkNetworkInfo(WelcomeActivity.this).equals("mobile") && net.equals("1")){
			ExitAlertDialog ed = new ExitAlertDialog("", this,mAdpBtnClickHandler);
			ed.Create3G(mAdpBtnClickHandler).show();
		}else{
			if(ToolUtils.checkNetwork(this)){
				// Posted on the handler so that onPause can cancel it; the 2000 ms delay keeps the
				// splash visible.
				mAdpBtnClickHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent mIntent = new Intent();
						mIntent.setClass(WelcomeActivity.this, MainActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mIntent);
						finish();
					}
				}, 2000);
			}else{//未发现可用网络，发起弹出框，是否设置网络
				ExitAlertDialog ed = new ExitAlertDialog("未发现可用网络,是否设置", this,mAdpBtnClickHandler);
				ed.CreateInto(mAdpBtnClickHandler).show();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mAdpBtnClickHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {//按钮警告
			// 1 closes the splash; 2 opens MainActivity the same way the delayed path does.
			case 1:
				finish();
				break;
			case 2:
				Intent mIntent = new Intent();
				mIntent.setClass(WelcomeActivity.this, MainActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);
				finish();
				break;
			// Tries the WirelessSettings screen by explicit component and falls back to the
			// general settings action when that activity is missing; coming back triggers
			// onResume, which runs into() again.
			case 20130128: //打开网络设置
				try {
					Intent intent = new Intent();
					ComponentName component = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent("android.settings.SETTINGS"));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the activity's default key handling, Back
		// included, never runs.
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		into();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// into() queues the launch again when the screen comes back.
		mAdpBtnClickHandler.removeCallbacksAndMessages(null);
	}
}
