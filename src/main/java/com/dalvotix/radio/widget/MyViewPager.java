/*
 * Stops the pager from intercepting touches while the linked layout shows screen 1, so vertical
 * paging and the list receive them; on other screens, or with no layout set, the pager behaves as
 * usual.
 */
package com.dalvotix.radio.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Main pager; it leaves swipes alone while its VerticalScrollLayout shows the list screen.
 */
public class MyViewPager extends ViewPager {
	private VerticalScrollLayout mPager;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPager(VerticalScrollLayout pager) {
		mPager = pager;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mPager != null && mPager.getCurScreen() == 1) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
