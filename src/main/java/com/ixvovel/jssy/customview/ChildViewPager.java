/*
 * A ViewPager placed inside a vertically scrolling parent. On touch-down it asks the parent not to
 * intercept, and it hands the gesture back once a move passes touch slop with more vertical than
 * horizontal travel. A gesture that never leaves the slop ends with onSingleTouch on the listener,
 * if one is set. Tracking runs in dispatchTouchEvent before the pager's own handling, which still
 * runs every time.
 */
package com.ixvovel.jssy.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/** A ViewPager inside another scrolling parent: keeps horizontal swipes and reports taps. */
public class ChildViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private OnSingleTouchListener mListener;
	private float mDownX, mDownY;
	private boolean mMoved;
	private final int mSlop;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener l) {
		mListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mDownY = e.getY();
			mMoved = false;
			// Claiming the gesture at once keeps the parent from taking horizontal swipes meant
			// for the pager.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(e.getX() - mDownX), dy = Math.abs(e.getY() - mDownY);
			if (dx > mSlop || dy > mSlop) {
				mMoved = true;
				// For example, with a slop of 16, a move of dx 5 and dy 20 lets the parent
				// intercept again and scroll vertically.
				if (dy > dx) getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Any move past slop marks the gesture as moved, so only a tap reaches the listener.
			if (!mMoved && mListener != null) mListener.onSingleTouch();
			break;
		}
		return super.dispatchTouchEvent(e);
	}
}
