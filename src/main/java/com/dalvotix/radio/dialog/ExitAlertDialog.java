/*
 * Builds the app's modal AlertDialogs for exit, logout, a start-up choice and the one-time
 * mobile-network warning. Most buttons only cancel the dialog and post a Message with a fixed what
 * code to the Handler passed in, so the caller's Handler decides what happens next. The exit and
 * logout paths do their own cleanup first. Both use a fresh LoveDatabaseDao to clear music-box
 * data, exit also stops playback and finishes the Activity, and logout also deletes the sign.data
 * file.
 */
package com.dalvotix.radio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalvotix.radio.Constant;
import com.dalvotix.radio.R;
import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.dao.LoveDatabaseDao;
import com.dalvotix.radio.listener.IPlayerEngine;
import com.dalvotix.radio.listener.MessageCollDatabase;
import com.dalvotix.radio.model.Playlist;
import com.dalvotix.radio.utils.ToolUtils;

public class ExitAlertDialog {

    /**
     * The only constructor always replaces this default with the message it is given.
     */
    private String mMessage = "确定退出?";
    private Activity mActivity;
    private Handler mHandler;

    /**
     * The handler stored here is not used by the Create methods, which each post to the handler
     * passed to them.
     */
    public ExitAlertDialog(String message, Activity activity, Handler handler) {
        mMessage = message;
        mActivity = activity;
        mHandler = handler;
    }

    public AlertDialog create() {
        return new AlertDialog.Builder(mActivity).setTitle("提示")
                .setMessage(mMessage)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        exit();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).setCancelable(true).create();

    }

    private void exit() {
        // Cleanup runs in this order: the application playlist is cleared, the playing, download
        // and message notifications are cancelled, and the player engine is stopped if it is
        // playing.
        RadioApplication.getInstance().clearPlaylist();

        NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(Constant.PLAYING_NOTIFY_ID);
        nm.cancel(Constant.DOWNLOAD_NOTIFY_ID);
        nm.cancel(Constant.MESSAGE_ID);
        if (getPlayerEngine().isPlaying())
            getPlayerEngine().stop();

        // 释放资源
        Playlist mPlaylist = RadioApplication.getInstance().fetchPlaylist();
        if (mPlaylist != null)
            mPlaylist.clear();
        // finish() only schedules the Activity to close, so mActivity can still serve as the
        // Context for the database and broadcast calls that follow.
        mActivity.finish();
        try {
            // A failure while clearing music-box data is printed and does not stop the exit.
            getMessageCollDatabase().getFromMusicBoxDelete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This tells the widget to stop by broadcasting the STOP action with the value 1.
        ToolUtils.sendBroadcast(mActivity, "com.dalvotix.radio.appwidget.STOP", 1);
    }

    private IPlayerEngine getPlayerEngine() {
        return RadioApplication.getInstance().getPlayerEngineInterface();
    }

    public AlertDialog CreateLogin(final Handler handler) {
        return new AlertDialog.Builder(mActivity).setTitle("提示")
                .setMessage(mMessage)
                .setPositiveButton("注销", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();

                        try {
                            getMessageCollDatabase().getFromMusicBoxDelete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Deleting sign.data means UserDao.getAvailableSign finds no saved sign
                        // afterwards, so a later session must sign in again.
                        mActivity.deleteFile("sign.data");
                        Message msg = handler.obtainMessage();
                        // arg2 is set to 99 so the handler can tell this logout update apart from
                        // other UPDATESETVIEW messages.
                        msg.what = Constant.UPDATESETVIEW;
                        msg.arg2 = 99;
                        handler.sendMessage(msg);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).setCancelable(true).create();
    }

    /**
     * The dialog is not cancelable, so it can only close through one of its two buttons. Settings
     * posts what 20130128 and exit posts what 1.
     */
    public AlertDialog CreateInto(final Handler handler) {
        return new AlertDialog.Builder(mActivity).setTitle("提示")
                .setMessage(mMessage)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        Message msg = handler.obtainMessage();
                        msg.what = 20130128;
                        handler.sendMessage(msg);
                    }
                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }).setCancelable(false).create();
    }

    /**
     * 一次性提示3G网络
     *
     * @param handler
     * @return
     */
    public AlertDialog Create3G(final Handler handler) {
        LayoutInflater factory = LayoutInflater.from(mActivity);
        final View DialogView = factory.inflate(R.layout.radionetwork, null);

        CheckBox checkBox = (CheckBox) DialogView.findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The preference is written on every toggle, before any button is pressed: "0"
                // when checked and "1" when unchecked. It is kept even if the user then chooses to
                // exit.
                if (isChecked) {
                    ToolUtils.writePrefValue("LoginPref", mActivity, "radio_set_net", "0");
                } else {
                    ToolUtils.writePrefValue("LoginPref", mActivity, "radio_set_net", "1");
                }
            }
        });

        // Continue posts what 2 and exit posts what 1, the same exit code that CreateInto uses.
        return new AlertDialog.Builder(mActivity).setTitle("提示")
                .setView(DialogView)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }).setCancelable(false).create();
    }

    /**
     * Each call builds a new LoveDatabaseDao bound to mActivity, and no instance is kept.
     */
    public MessageCollDatabase getMessageCollDatabase() {
        return new LoveDatabaseDao(mActivity);
    }
}
