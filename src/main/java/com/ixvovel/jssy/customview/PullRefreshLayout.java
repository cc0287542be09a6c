/*
 * Places the action view (child 0) above the content and moves every child down by mOffset, so
 * pulling reveals the action view. onInterceptTouchEvent takes the gesture once a move passes
 * touch slop, either downward while the last child cannot scroll up or in any direction while
 * already pulled. onTouchEvent then changes mOffset by half the finger distance. On release, the
 * offset animates back to 0, or to the threshold when stop-in-action is on and the threshold was
 * passed. Both listeners are called without null checks, so they must be set before use.
 */
package com.ixvovel.jssy.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Pull-down layout: its first child is the action view (shown above the content as it is
 * pulled), the next child the scrolling content.
 */
public class PullRefreshLayout extends FrameLayout {

	public interface OnPullListener {
		void onSnapToTop();

		void onShow();

		void onHide();
	}

	public interface OnPullStateListener {
		void onPullOut();

		void onPullIn();
	}

	private OnPullListener mPullListener;
	private OnPullStateListener mStateListener;
	private boolean mStopInAction, mPullOut, mDragging, mShown;
	private float mOffset, mLastY;
	private final int mSlop;
	private ValueAnimator mAnimator;

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnActionPullListener(OnPullListener l) {
		mPullListener = l;
	}

	public void setOnPullStateChangeListener(OnPullStateListener l) {
		mStateListener = l;
	}

	/** true: a release past the threshold keeps the action view shown. */
	public void setEnableStopInActionView(boolean enable) {
		mStopInAction = enable;
	}

	public void hideActionView() {
		if (!mDragging) moveTo(0);
	}

	/** Whether the user is pulling past the threshold now. */
	public boolean isPullOut() {
		return mPullOut;
	}

	/**
	 * The threshold is the action view's height, or 60 dp before that view has been laid out (for
	 * example, 120 pixels at density 2).
	 */
	private int threshold() {
		int h = getChildAt(0).getHeight();
		return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		place();
	}

	private void place() {
		View a = getChildAt(0);
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// The action view's top is mOffset minus its height, so it sits just above the
			// content. At offset 0 it is fully hidden; at an offset equal to its height it is
			// fully shown.
			int top = (int) mOffset - (v == a ? v.getHeight() : 0);
			// offsetTopAndBottom moves a view by a delta, so the current top is subtracted to
			// reach the absolute position.
			v.offsetTopAndBottom(top - v.getTop());
		}
		invalidate();
	}

	private void setOffset(float o) {
		// The offset never goes below 0, so pushing up cannot lift the content above its resting
		// place.
		mOffset = Math.max(0, o);
		place();
		// onShow and onHide fire only when the offset changes between zero and non-zero, not on
		// every move.
		if (mShown != mOffset > 0) {
			mShown = mOffset > 0;
			if (mShown) mPullListener.onShow();
			else mPullListener.onHide();
		}
	}

	private void moveTo(int target) {
		// A running animation is cancelled first, so two animators never drive the offset at once.
		if (mAnimator != null) mAnimator.cancel();
		mAnimator = ValueAnimator.ofFloat(mOffset, target).setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				setOffset((Float) a.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	/**
	 * Checks the view and all its descendants, so a scrollable list nested inside the content also
	 * blocks the pull.
	 */
	private static boolean canScrollUp(View v) {
		if (v.canScrollVertically(-1)) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (canScrollUp(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastY = e.getY();
			mDragging = false;
			if (mAnimator != null) mAnimator.cancel();
		} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
			float dy = e.getY() - mLastY;
			// For example, with slop 16 and the content at its top, a downward dy of 20 starts a
			// drag. While mOffset is above 0, an upward move also counts, so the user can push the
			// view back.
			if (Math.abs(dy) > mSlop && (mOffset > 0 || dy > 0 && !canScrollUp(getChildAt(getChildCount() - 1)))) {
				mDragging = true;
				mLastY = e.getY();
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mDragging = true;
			// Only half the finger movement is applied, so 40 pixels down moves the content 20.
			setOffset(mOffset + (e.getY() - mLastY) / 2);
			mLastY = e.getY();
			// Pull-out and pull-in fire only when the offset crosses the threshold, not on every
			// move.
			boolean out = mOffset >= threshold();
			if (out != mPullOut) {
				mPullOut = out;
				if (out) mStateListener.onPullOut();
				else mStateListener.onPullIn();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// The pull-out state is read before it is cleared, so the release decision uses the
			// state at lift-off.
			boolean snap = mPullOut;
			mPullOut = false;
			if (snap) mPullListener.onSnapToTop();
			// With stop-in-action on, the action view stays shown until hideActionView animates it
			// back to 0.
			moveTo(snap && mStopInAction ? threshold() : 0);
			break;
		}
		// Returning true keeps the rest of the gesture coming here, even when the down event
		// arrived without being intercepted.
		return true;
	}
}
