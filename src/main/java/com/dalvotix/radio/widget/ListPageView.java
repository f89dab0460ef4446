/*
 * A ListView that adds a blank, non-selectable header and a footer holding a progress bar and then
 * a text, and switches the footer between hidden, loading and retry states.
 */
package com.dalvotix.radio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Channel list. An empty header row puts channel i at position i + 1; a footer row shows the
 * loading state, and with no channels it sits at position 1, where a tap retries the load.
 */
public class ListPageView extends ListView {
	private ProgressBar mProgressBar;
	private TextView mTextView;

	public ListPageView(Context context) {
		super(context);
		init(context);
	}

	public ListPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The final false keeps the header from being clicked or selected; adding both rows here,
		// before any adapter is set, makes the list wrap its adapter in a HeaderViewListAdapter.
		addHeaderView(new LinearLayout(context), null, false);
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		mTextView = new TextView(context);
		mTextView.setPadding(10, 20, 10, 20);
		// Order matters: the progress bar is child 0 and the text is child 1, which
		// ChannelListTest reads by index.
		footer.addView(mProgressBar);
		footer.addView(mTextView);
		// Added as selectable, so a tap on it reaches the list's item click listener.
		addFooterView(footer);
	}

	/**
	 * 1: rows shown, footer hidden; 2: loading; 3: failed, tap to retry.
	 */
	public void setProggressBarVisible(int state) {
		// Any other state leaves both views as they are.
		switch (state) {
		case 1:
			mProgressBar.setVisibility(View.GONE);
			mTextView.setVisibility(View.GONE);
			break;
		case 2:
			mProgressBar.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText("\u6b63\u5728\u52a0\u8f7d...");
			break;
		case 3:
			mProgressBar.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText("\u52a0\u8f7d\u5931\u8d25,\u70b9\u51fb\u91cd\u8bd5");
			break;
		}
	}
}
