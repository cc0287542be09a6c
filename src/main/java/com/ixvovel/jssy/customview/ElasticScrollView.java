/*
 * A ScrollView that shifts its single child with translationY when dragged beyond the top or
 * bottom, at half the finger speed. On release or cancel, the child animates back to 0 over 300
 * ms.
 */
package com.ixvovel.jssy.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/** A ScrollView whose content follows the finger past either end and springs back on release. */
public class ElasticScrollView extends ScrollView {

	/**
	 * -1 means there is no previous y, so the first move after a reset counts as zero distance.
	 */
	private float mLastY = -1;

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		View inner = getChildAt(0);
		if (inner != null) {
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				float y = e.getY(), dy = mLastY < 0 ? 0 : y - mLastY, t = inner.getTranslationY();
				mLastY = y;
				// The view stays elastic while already shifted, or when dragging down at the top
				// or up at the bottom; otherwise the normal scroll handles the event.
				if (t != 0 || dy > 0 && !canScrollVertically(-1) || dy < 0 && !canScrollVertically(1)) {
					float n = t + dy / 2;
					// If the new offset would cross zero, it stops at 0 instead of jumping past
					// the other end. For example, t 10 and dy -30 give n -5, so the result is 0.
					inner.setTranslationY(n * t < 0 ? 0 : n);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				if (inner.getTranslationY() != 0) inner.animate().translationY(0).setDuration(300);
				break;
			default:
				// Other actions, such as down, record the starting y for the next move.
				mLastY = e.getY();
			}
		}
		return super.onTouchEvent(e);
	}
}
