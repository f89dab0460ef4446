/*
 * A vertical pager: every child is measured to the layout's full size and stacked one height
 * apart, and the scroll offset picks the screen shown. A touch becomes a drag only when the
 * current screen cannot scroll further that way. On release the Scroller flings to a neighbour or
 * settles on the nearest screen, and computeScroll drives the frames. Each screen change updates
 * mCurScreen, the bar view and the change listeners at once, and the scroll listener hears the
 * touch-scroll, fling and idle states.
 */
package com.dalvotix.radio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Pages its children vertically, each one filling the layout: screen 0 is the player and screen 1
 * the channel list.
 */
public class VerticalScrollLayout extends ViewGroup {
	/**
	 * Pixels per second, as computeCurrentVelocity(1000) reports them; slower releases settle on
	 * the nearest screen instead.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mLastMotionY;
	private boolean mDragging;
	/**
	 * Set by changeScreen as soon as a snap starts, not when it ends, so MyViewPager and the
	 * listeners see the target screen during the animation.
	 */
	private int mCurScreen;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private View mView;
	private ArrayList<ScrollLayoutChangeListener> mChangeListeners = new ArrayList<ScrollLayoutChangeListener>();
	private ScrollLayoutScrollListener mScrollListener;

	public VerticalScrollLayout(Context context) {
		super(context);
		init(context);
	}

	public VerticalScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			// Example: with a height of 800, child 1 spans 800 to 1600, so scrollY 800 shows it.
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
		// A screen set before the first layout (or a new size) takes effect here.
		if (changed && mScroller.isFinished()) {
			scrollTo(0, mCurScreen * height);
		}
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public void snapToScreen(int whichScreen) {
		// Clamped into range; with no children the result is 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int dy = whichScreen * getHeight() - getScrollY();
		// The duration in milliseconds equals the distance: from scrollY 300 to screen 1 at height
		// 800, dy is 500 and the scroll takes 500 ms.
		mScroller.startScroll(0, getScrollY(), 0, dy, Math.abs(dy));
		setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		changeScreen(whichScreen);
		invalidate();
	}

	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mScroller.forceFinished(true);
		scrollTo(0, whichScreen * getHeight());
		changeScreen(whichScreen);
	}

	private void changeScreen(int whichScreen) {
		int lastIndex = mCurScreen;
		mCurScreen = whichScreen;
		if (mView != null) {
			mView.setVisibility(mCurScreen == 1 ? View.VISIBLE : View.GONE);
		}
		for (ScrollLayoutChangeListener listener : mChangeListeners) {
			listener.doChange(this, lastIndex, mCurScreen);
		}
	}

	private void setScrollState(int state) {
		mScrollState = state;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(this, state);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/**
	 * A vertical drag is taken when it heads for another screen and the current screen has
	 * nothing left to scroll that way.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			// A touch that lands while a scroll is still running is taken at once, so the user can
			// catch the moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastMotionY;
			// A finger moving up (dy below 0) aims at the next screen, which requires the current
			// child to be unable to scroll further down.
			int direction = dy < 0 ? 1 : -1;
			int target = mCurScreen + direction;
			if (!mDragging && Math.abs(dy) > mTouchSlop && target >= 0 && target < getChildCount()
					&& !canScroll(getChildAt(mCurScreen), direction)) {
				mDragging = true;
				// Reset so the drag starts from this point and the page does not jump by the slop
				// distance.
				mLastMotionY = ev.getY();
				setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	private boolean canScroll(View v, int direction) {
		if (v.canScrollVertically(direction)) {
			return true;
		}
		// A parent that does not scroll itself still counts if any visible descendant can, so a
		// list inside the screen keeps its own scrolling.
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i).getVisibility() == View.VISIBLE && canScroll(group.getChildAt(i), direction)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (getChildCount() - 1) * getHeight();
			// mLastMotionY minus y reverses the finger's travel, so dragging up scrolls toward
			// later screens; the offset stays between 0 and the last screen's top.
			scrollTo(0, Math.max(0, Math.min(getScrollY() + (int) (mLastMotionY - y), max)));
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityY = mVelocityTracker.getYVelocity();
			// A positive velocity means the finger was moving down, which goes back one screen.
			if (velocityY > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityY < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				// Nearest screen: height 800 and scrollY 500 give 900 / 800 = 1; Math.max keeps a
				// zero height from dividing by zero.
				snapToScreen((getScrollY() + getHeight() / 2) / Math.max(1, getHeight()));
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		// Always consumes the event, so the rest of a gesture keeps arriving here once a drag has
		// been taken.
		return true;
	}

	public void addChangeListener(ScrollLayoutChangeListener listener) {
		mChangeListeners.add(listener);
	}

	public void setOnScrollListener(ScrollLayoutScrollListener listener) {
		mScrollListener = listener;
	}

	/**
	 * The bar at the list screen's foot, shown only while screen 1 is current.
	 */
	public void setView(View view) {
		mView = view;
		// The view must not be null.
		mView.setVisibility(mCurScreen == 1 ? View.VISIBLE : View.GONE);
	}

	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	public interface ScrollLayoutChangeListener {
		void doChange(ViewGroup view, int lastIndex, int currentIndex);
	}

	public interface ScrollLayoutScrollListener {
		void onScrollStateChanged(ViewGroup view, int scrollState);
	}
}
