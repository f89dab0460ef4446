/*
 * A Gallery that moves one item per fling by turning the fling into a left or right key press. It
 * keeps any number of item-selection listeners instead of one, and stops registered ViewPagers
 * from stealing its touches. Listeners hear of a selection twice: at once through onItemSelected,
 * and again through onSelected 200 ms after the selection last changed, using the position saved
 * in Item.
 */
package com.dalvotix.radio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.adapter.MyGalleryAdapter;
import com.dalvotix.radio.listener.IPlayerEngine;

import java.util.Iterator;
import java.util.Vector;

public class MyGallery extends Gallery implements GestureDetector.OnGestureListener
{
	private Vector<ViewPager> mPagerList;
	/**
	 * Position from the latest onItemSelected; mRun reads it when the delayed callback fires.
	 */
	private int Item;
	private Vector<OnItemSelectedListener> mListener;
	public MyGallery(Context context)
	{
		this(context, null);
	}

	
	/**
	 * Creates the pager and listener lists and installs the forwarding listener; the
	 * one-argument constructor comes here too.
	 */
	public MyGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mPagerList = new Vector<ViewPager>();
		this.mListener = new Vector<OnItemSelectedListener>();
		super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Item = position;
				// Removing the pending run before posting restarts the 200 ms wait, so fast
				// scrolling through five items yields one onSelected, for the last of them.
				mAdpBtnClickHandler.removeCallbacks(mRun);
				mAdpBtnClickHandler.postDelayed(mRun, 200);
				for(OnItemSelectedListener itmListener : mListener) {
					itmListener.onItemSelected(parent, view, position, id);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				for(OnItemSelectedListener itmListener : mListener) {
					itmListener.onNothingSelected(parent);
				}
			}
		});

	}
	// Notifies listeners once the selection has settled
	private Runnable mRun = new Runnable() {
		public void run() {
			for(OnItemSelectedListener itmListener : mListener) {
				View v = getSelectedView();
				itmListener.onSelected(MyGallery.this, v, Item, getAdapter().getItemId(Item));
			}
		}
	};
	public Handler mAdpBtnClickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
		}
	};
	/**
	 * Returns the first registered pager, or null when none was set.
	 */
	public ViewPager getPager()
	{
		for (Iterator<ViewPager> iterator = this.mPagerList.iterator(); iterator.hasNext();)
			return iterator.next();
		return null;
	}
	public void setPager(ViewPager pager)
	{
		this.mPagerList.add(pager);
	}
	
	public void setSelection(int position) {
		super.setSelection(position);
	}
	
	private IPlayerEngine getPlayerEngine() {
		return RadioApplication.getInstance().getPlayerEngineInterface();
	}

	/**
	 * Takes the nested listener type, so it adds to the list rather than replacing; the
	 * AdapterView listener installed in the constructor stays in place.
	 */
	public void setOnItemSelectedListener(OnItemSelectedListener listener)
	{
		this.mListener.add(listener);	
	}
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// True when the finger moved right, which the fling maps to DPAD_LEFT, the previous item.
		return e2.getX() > e1.getX();
	}
	/**
	 * Set when a fling reaches the first or last position and cleared by a fling the other way
	 * from a middle position; they only choose a branch and never change the key sent.
	 */
	boolean isFirst = false,isLast = false;
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    	MyGalleryAdapter ia = (MyGalleryAdapter)this.getAdapter();
    	try {
	    	int p = ia.getSelectItem();
	    	int count = ia.getCount();
			int kEvent;
			if (isScrollingLeft(e1, e2)) {
				if(p==0&&isFirst) {

				}else if(p==0) {
					isFirst = true;
				}else {
					isLast = false;
				}
				kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			} else {
				if(p==count-1&&isLast) {

				}else if(p==count-1) {
					isLast = true;
				}else{
					isFirst = false;
				}
				kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			}	
			// Gallery's key handling moves the selection one step, and returning true keeps the
			// default fling from scrolling further; exceptions inside the try are swallowed.
			onKeyDown(kEvent, null);		
    	}catch (Exception e) {
		}
        return true;
    }

    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Repeated for every event, so the enclosing pager does not take over drags meant for the
		// gallery.
		for(ViewPager itmPager : this.mPagerList)
			itmPager.requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		for(ViewPager itmPager : this.mPagerList)
			itmPager.requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent event) {
		for(ViewPager itmPager : this.mPagerList)
			itmPager.requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(event);
	}
	public interface OnItemSelectedListener {
		void onItemSelected(AdapterView<?> parent, View view, int position, long id);
		void onNothingSelected(AdapterView<?> parent);
		/**
		 * Called from mRun once the selection has held for 200 ms, with the gallery's current
		 * selected view.
		 */
		void onSelected(AdapterView<?> parent, View view, int position, long id);
	}
	

}
