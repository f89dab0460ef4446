/*
 * Shows a sleep-timer picker as a dialog: a list of six presets, the last of which reveals a
 * numeric field for a custom number of minutes. Each choice becomes minutes in the static time
 * field and is sent to the caller's Handler as a SleepDialogUPDATE message with the minutes in
 * arg1. The list click, the confirm button and the Enter key all turn pos into minutes with the
 * same switch. On dismissal the static date field is set to the HH:mm clock time at which the
 * timer would end. Because time and date are static, the next dialog reads time back in init to
 * preselect the previous choice.
 */
package com.dalvotix.radio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvotix.radio.R;
import com.dalvotix.radio.adapter.MySleepAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SleepDialog extends Dialog {
	/**
	 * Shared by all instances and rewritten on every dismissal, a cancel included, from whatever
	 * time holds at that moment.
	 */
	public static String date = "";
	/**
	 * Minutes chosen last, where 0 means no timer; it is static so that a new dialog can reselect
	 * it in init.
	 */
	public static int time = 0;

	/**
	 * Message.what value that marks a timer choice for the handler; arg1 carries the minutes.
	 */
	public static final int SleepDialogUPDATE = 20131;
	private Context mContext;
	/**
	 * Map keys that the adapter binds, in order, to the text view id and the check box id passed
	 * in init.
	 */
	private String[] adapterItems = { "radio_gallery_item_tv",
			"radio_CheckBox" };
	/**
	 * Positions 0 to 4 map to 0, 15, 30, 60 and 120 minutes in the switches below, and the last
	 * position opens the custom field.
	 */
	private String[] timeLabels = { "从不", "15分钟", "30分钟", "1小时", "2小时",
			"自定义" };
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private MySleepAdapter mAdapter;
	private EditText mEditText;
	private ListView mListView;
	private Handler mHandler;
	/**
	 * Index of the selected row, which every switch uses to turn the choice into minutes.
	 */
	private int pos;
	private Button radio_palyer_musiclist,radio_palyer_channel;
	private View mView,mView1;
	private RelativeLayout RelativeLayout_bm;

	@SuppressWarnings("deprecation")
	public SleepDialog(Context context, Handler handler) {
		super(context, R.style.dialog);
		mContext = context;
		this.mHandler = handler;
        init();
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Example: with time 30 at 21:50 the date becomes 22:20, and with time 0 it is
				// simply the current time.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				date = sdf.format(System.currentTimeMillis() + time * 60
						* 1000);
			}
		});
	}
	/**
	 * Builds the view, fills the adapter with one map per label, then restores the selection from
	 * the static time: a preset value checks its own row, and any other positive value goes into
	 * the custom field with the last row checked.
	 */
	public void init() {
		setContentView(R.layout.sleep);
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
		radio_palyer_musiclist = (Button) findViewById(R.id.radio_palyer_musiclist);
		radio_palyer_channel = (Button) findViewById(R.id.radio_palyer_channel);
		RelativeLayout_bm = (RelativeLayout) findViewById(R.id.RelativeLayout_bm);
		// The custom-entry area and its buttons stay hidden until the last row is chosen.
		RelativeLayout_bm.setVisibility(View.GONE);
		mEditText = (EditText) findViewById(R.id.mEditText);
		mListView = (ListView) findViewById(R.id.mListView);
		mEditText.setVisibility(View.GONE);
		mEditText.setOnKeyListener(onkey);
		mView = findViewById(R.id.mView);
		mView1 = findViewById(R.id.mView1);
		mView.setVisibility(View.GONE);
		mView1.setVisibility(View.INVISIBLE);
		radio_palyer_channel.setOnClickListener(onClick);
		radio_palyer_musiclist.setOnClickListener(onClick);
		mAdapter = new MySleepAdapter(mContext, mHandler, listItem,
				R.layout.radio_sleep_item, adapterItems, new int[] {
						R.id.radio_gallery_item_tv, R.id.radio_CheckBox }, new int[2]);
		mListView.setAdapter(mAdapter);

		// Each map holds only the label; the checked row is tracked through setItem, not through
		// the check box key.
		for (int i = 0; i < timeLabels.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(adapterItems[0], timeLabels[i]);
			mAdapter.add(map);
		}
		mListView.setOnItemClickListener(onItem);
		mEditText.addTextChangedListener(mTextWatcher);

		// 上次播放选中
		if (time>0) {
			switch (time) {
			case 15:
				pos = 1;
				mAdapter.setItem(pos);
				mEditText.setVisibility(View.GONE);
				mView.setVisibility(View.GONE);
				break;
			case 30:
				pos = 2;
				mAdapter.setItem(pos);
				mEditText.setVisibility(View.GONE);
				mView.setVisibility(View.GONE);
				break;
			case 60:
				pos = 3;
				mAdapter.setItem(pos);
				mEditText.setVisibility(View.GONE);
				mView.setVisibility(View.GONE);
				break;
			case 120:
				pos = 4;
				mAdapter.setItem(pos);
				mEditText.setVisibility(View.GONE);
				mView.setVisibility(View.GONE);
				break;

			// Example: a saved 45 matches no preset, so 45 is put in the field and the last row,
			// index 5, is checked.
			default:
				mEditText.setText(time + "");
				mAdapter.setItem(mAdapter.getCount()-1);
				mEditText.setVisibility(View.VISIBLE);
				mView.setVisibility(View.VISIBLE);
				mView1.setVisibility(View.VISIBLE);
				RelativeLayout_bm.setVisibility(View.VISIBLE);
				pos = mAdapter.getCount()-1;
				break;
			}
		}else {
			pos = 0;
			mAdapter.setItem(pos);
			mEditText.setVisibility(View.GONE);
			mView.setVisibility(View.GONE);
			mView1.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Caps the custom field at num characters: when a keystroke goes over the limit, the character
	 * before the cursor is deleted and the cursor is put back.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;
		int num = 3;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = mEditText.getSelectionStart();
			selectionEnd = mEditText.getSelectionEnd();
			// Example: typing a fourth digit at the end of 120 makes the length 4, which is over
			// 3, so delete(3, 4) removes that digit.
			if (temp.length() > num) {
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				// setText runs this watcher again, but with the shortened text, which is within
				// the limit, so it does not repeat.
				mEditText.setText(s);
				mEditText.setSelection(tempSelection);
			}
		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The musiclist button confirms the current row; the channel button only closes the
			// dialog and leaves time unchanged, though dismissal still rewrites date.
			switch (v.getId()) {
			case R.id.radio_palyer_musiclist:
				switch (pos) {
				case 0:
					time = 0;
					break;
				case 1:
					time = 15;
					break;
				case 2:
					time = 30;
					break;
				case 3:
					time = 60;
					break;
				case 4:
					time = 120;
					break;
				case 5:
					// With no number typed the dialog stays open for one.
					if (mEditText.length() == 0) {
						return;
					}
					time = Integer.parseInt(mEditText.getText().toString());
					break;
				default:
					break;
				}
				// time is already set before dismiss, so date is computed from the new choice.
				dismiss();
				Message msg = mHandler.obtainMessage();
				msg.what = SleepDialogUPDATE;
				msg.arg1 = time;
				mHandler.sendMessage(msg);
				break;
			case R.id.radio_palyer_channel:
				dismiss();
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener onItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any row except the last commits at once by setting time, closing the dialog and
			// notifying the handler; the last row only reveals the field and waits for the button
			// or Enter.
			pos = position;
			boolean temp = true;
			mAdapter.setItem(pos);
			if (pos==parent.getCount()-1) {
				temp =false;
				mEditText.setVisibility(View.VISIBLE);
				mView.setVisibility(View.VISIBLE);
				RelativeLayout_bm.setVisibility(View.VISIBLE);
				mView1.setVisibility(View.VISIBLE);
			}else {
				mEditText.setVisibility(View.GONE);
				// Clearing the field means a later pick of the custom row starts empty.
				mEditText.setText("");
				mView.setVisibility(View.GONE);
				radio_palyer_musiclist.setVisibility(View.GONE);
				radio_palyer_channel.setVisibility(View.GONE);
				RelativeLayout_bm.setVisibility(View.GONE);
				mView1.setVisibility(View.INVISIBLE);
			}
			if (temp) {
				switch (pos) {
				case 0:
					time = 0;
					break;
				case 1:
					time = 15;
					break;
				case 2:
					time = 30;
					break;
				case 3:
					time = 60;
					break;
				case 4:
					time = 120;
					break;
				case 5:
					time = Integer.parseInt(mEditText.getText().toString());
					break;
				default:
					break;
				}
				dismiss();
				Message msg = mHandler.obtainMessage();
				msg.what = SleepDialogUPDATE;
				msg.arg1 = time;
				mHandler.sendMessage(msg);
			}
		}
	};
	private View.OnKeyListener onkey = new View.OnKeyListener() {
		// Enter in the custom field hides the soft keyboard and confirms as the button does, and
		// returns true so the field never receives it; other keys return false to keep their
		// normal handling.
		public boolean onKey(View v, int keyCode, KeyEvent event) { if(keyCode==KeyEvent.KEYCODE_ENTER){

			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
			  if (imm.isActive() ) {  
		          imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);   
		      }  
					switch (pos) {
					case 0:
						time = 0;
						break;
					case 1:
						time = 15;
						break;
					case 2:
						time = 30;
						break;
					case 3:
						time = 60;
						break;
					case 4:
						time = 120;
						break;
					case 5:
						// An empty field still consumes Enter but keeps the dialog open.
						if (mEditText.length() == 0) {
							return true;
						}
						time = Integer.parseInt(mEditText.getText().toString());
						break;
					default:
						break;
					}
					dismiss();
					Message msg = mHandler.obtainMessage();
					msg.what = SleepDialogUPDATE;
					msg.arg1 = time;
					mHandler.sendMessage(msg);
			return true;
			}else{
			return false;
			}
			} };
}
