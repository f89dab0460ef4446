/*
 * Listens to the first half of a flip and, when it ends, queues on the container the view swap and
 * the returning 500 ms rotation, then reports through MyAnimationListener.stop.
 */
package com.dalvotix.radio.listener;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.dalvotix.radio.widget.Rotate3dAnimation;

/**
 * At the end of the first half of the turn, puts view into containers and turns container back
 * from 90 to 0 degrees.
 */
public class DisplayNextView implements Animation.AnimationListener {
	private int mDirection;
	private ViewGroup mContainer;
	private View mView;
	private ViewGroup mContainers;
	private MyAnimationListener mListener;

	public DisplayNextView(int direction, ViewGroup container, View view, ViewGroup containers, MyAnimationListener listener) {
		mDirection = direction;
		mContainer = container;
		mView = view;
		mContainers = containers;
		mListener = listener;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		// post defers the swap until the end callback has returned, so the views change outside
		// the animation pass that is finishing.
		mContainer.post(new Runnable() {
			public void run() {
				mContainers.removeAllViews();
				mContainers.addView(mView);
				// The pivot is the container's centre, for example (240, 400) on a 480 by 800
				// container, so the view turns about its middle.
				Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, mContainer.getWidth() / 2.0f, mContainer.getHeight() / 2.0f, 310.0f, false);
				rotation.setDuration(500);
				// fillAfter keeps the flat end state after the rotation finishes.
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());
				mContainer.startAnimation(rotation);
				// stop is called as soon as the second half starts, not when it ends.
				mListener.stop();
			}
		});
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public interface MyAnimationListener {
		void stop();
	}
}
