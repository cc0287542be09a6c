/*
 * Extends ListView with a header row whose height follows a downward drag at the top of the list,
 * and a footer row that starts loading more. onTouchEvent resizes the header through
 * setHeaderHeight. On release, a height above the 60 dp threshold enters the refreshing state and
 * calls onRefresh, and resetHeader animates the header to its resting height or to zero. Loading
 * more starts from a footer click or from an upward swipe that ends with the last row visible, and
 * it calls onLoadMore. The caller ends each state with stopRefresh or stopLoadMore, which clear
 * the flags that block repeat callbacks.
 */
package com.ixvovel.jssy.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** ListView with a pull-to-refresh header (row 0) and a load-more footer. */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private final LinearLayout mHeader, mHeaderContent, mFooterContent;
	private final TextView mHint, mTime, mFooterText;
	private final ProgressBar mHeaderProgress, mFooterProgress;
	private final int mHeaderHeight, mSlop;
	/**
	 * Refresh is on and load-more off by default. mRefreshing and mLoading stop onRefresh and
	 * onLoadMore from firing again until stopRefresh or stopLoadMore is called.
	 */
	private boolean mEnableRefresh = true, mEnableLoad, mRefreshing, mLoading;
	/**
	 * An mLastY of -1 means no gesture is being tracked. Both values are raw screen Y.
	 */
	private float mLastY = -1, mDownY;
	/**
	 * The running header animation is cancelled before a new one starts and when the user drags
	 * again, so only one source sets the height at a time.
	 */
	private ValueAnimator mAnimator;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is both the refresh threshold and the resting height while refreshing: 60 dp, e.g.
		// 120 px at density 2.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The touch slop separates a real upward swipe from a tap when the finger is released.
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHint = new TextView(context);
		mHint.setText("下拉刷新");
		mTime = new TextView(context);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.addView(mHint);
		texts.addView(mTime);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(GONE);
		mHeaderContent = row(context, mHeaderProgress, texts);
		mHeader = new LinearLayout(context);
		// The content keeps its full 60 dp height, and BOTTOM gravity anchors it to the bottom of
		// a shorter header, so a partial pull reveals the bottom part first.
		mHeader.setGravity(Gravity.BOTTOM);
		mHeader.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		LinearLayout header = new LinearLayout(context); // a list row measures height 0 as unbounded
		// The pullable header starts at height 0, so nothing shows until the user drags.
		header.addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header, so it is row 0, and getFirstVisiblePosition() == 0
		// means the header row is on screen.
		addHeaderView(header, null, false);

		mFooterText = new TextView(context);
		mFooterText.setText("查看更多");
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(GONE);
		mFooterContent = row(context, mFooterProgress, mFooterText);
		// The footer padding is a fifth of the header height, which is 12 dp above and below.
		int pad = mHeaderHeight / 5;
		mFooterContent.setPadding(0, pad, 0, pad);
		// The footer content stays hidden until setPullLoadEnable(true), while the wrapping footer
		// row is always in the list.
		mFooterContent.setVisibility(GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	/**
	 * Centres two views side by side. Both the header and the footer are built from a progress bar
	 * plus text this way.
	 */
	private static LinearLayout row(Context context, View a, View b) {
		LinearLayout l = new LinearLayout(context);
		l.setGravity(Gravity.CENTER);
		l.addView(a);
		l.addView(b);
		return l;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnableRefresh = enable;
		// INVISIBLE keeps the header's layout. While a refresh runs, the header stays open until
		// stopRefresh collapses it.
		mHeaderContent.setVisibility(enable ? VISIBLE : INVISIBLE);
		if (!enable && !mRefreshing) setHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnableLoad = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
		// Turning load-more off also clears any loading state, so a later enable starts idle.
		if (!enable) stopLoadMore();
	}

	public void stopRefresh() {
		// Only acts while refreshing. The flag is cleared before resetHeader so its target works
		// out to 0 and the header collapses.
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderProgress.setVisibility(GONE);
			mHint.setText("下拉刷新");
			resetHeader();
		}
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(GONE);
		mFooterText.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mTime.setText("最近更新：" + time);
	}

	/**
	 * Reached from both the footer click and the swipe-up check in onTouchEvent. It does nothing
	 * when load-more is off or a load is already running.
	 */
	private void startLoadMore() {
		if (mEnableLoad && !mLoading) {
			mLoading = true;
			mFooterProgress.setVisibility(VISIBLE);
			mFooterText.setText("正在加载...");
			if (mListener != null) mListener.onLoadMore();
		}
	}

	private int headerHeight() {
		// The header's current height lives only in its LayoutParams, read back by both touch
		// handling and the animation.
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int h) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		// Clamped at 0 because an upward drag can make h + dy negative.
		lp.height = Math.max(0, h);
		mHeader.setLayoutParams(lp);
		// The hint compares the unclamped value with the threshold and is left alone while
		// refreshing.
		if (!mRefreshing) mHint.setText(h > mHeaderHeight ? "松开刷新" : "下拉刷新");
	}

	private void resetHeader() {
		// The target is the resting height only when refreshing and open at least that far,
		// otherwise 0. E.g. with a 120 px threshold, 150 px while refreshing animates to 120, and
		// 80 px animates to 0.
		int h = headerHeight(), target = mRefreshing && h >= mHeaderHeight ? mHeaderHeight : 0;
		if (mAnimator != null) mAnimator.cancel();
		// Each frame goes through setHeaderHeight over 250 ms, so the hint text updates as the
		// header moves.
		mAnimator = ValueAnimator.ofInt(h, target).setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				setHeaderHeight((Integer) a.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// mDownY is compared with the release Y to detect an upward swipe.
			mLastY = mDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Starts tracking here when no DOWN was recorded for this gesture.
			if (mLastY < 0) mLastY = mDownY = y;
			float dy = y - mLastY;
			mLastY = y;
			int h = headerHeight();
			// The header resizes only when refresh is on, the header row is visible, and the
			// header is already open or the finger moved down.
			if (mEnableRefresh && getFirstVisiblePosition() == 0 && (h > 0 || dy > 0)) {
				if (mAnimator != null) mAnimator.cancel();
				// Dividing by 1.8 makes the header grow slower than the finger, e.g. a 90 px drag
				// adds 50 px.
				setHeaderHeight((int) (h + dy / 1.8f));
				// Pins the list to its first row while pulling. Returning true keeps ListView from
				// also scrolling on this move.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// seen is false when nothing was tracked, so a stray UP does nothing. Tracking is
			// reset for the next gesture.
			boolean seen = mLastY >= 0;
			mLastY = -1;
			if (seen && mEnableRefresh && headerHeight() > 0) {
				// A release above the threshold starts a refresh once. resetHeader then settles or
				// closes the header in every case.
				if (!mRefreshing && headerHeight() > mHeaderHeight) {
					mRefreshing = true;
					mHeaderProgress.setVisibility(VISIBLE);
					mHint.setText("正在刷新...");
					if (mListener != null) mListener.onRefresh();
				}
				resetHeader();
			}
			// An upward swipe longer than the touch slop, with the last row (the footer) visible,
			// starts load-more.
			if (seen && mDownY - y > mSlop && getLastVisiblePosition() == getCount() - 1) startLoadMore();
			break;
		}
		// Other events still reach ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}
}
