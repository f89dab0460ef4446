/*
 * Serves a fixed list of prebuilt views to a ViewPager: instantiateItem adds the page's view to
 * the pager and returns that same view as the page key, isViewFromObject matches on identity, and
 * destroyItem removes the view again.
 */
package com.dalvotix.radio.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the main screen: the views are added to the pager as they come into range.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;
	private Activity mActivity;
	private Handler mHandler;

	public ViewPagerAdapter(ArrayList<View> views, Activity activity, Handler handler) {
		this.views = views;
		mActivity = activity;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position rather than through object; both are the same view, because
		// instantiateItem returned it.
		container.removeView(views.get(position));
	}
}
