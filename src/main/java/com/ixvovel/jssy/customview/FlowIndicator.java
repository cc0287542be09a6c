/*
 * Draws mCount dots of 3 dp radius, 8 dp apart, centred in the view. The dot at mSelection is
 * white and the rest are grey. setCount triggers a new measure and a redraw; setSeletion only
 * redraws.
 */
package com.ixvovel.jssy.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of page dots, the selected one highlighted. */
public class FlowIndicator extends View {

	private int mCount, mSelection;
	private final float mRadius, mSpace;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = context.getResources().getDisplayMetrics().density;
		mRadius = 3 * d;
		mSpace = 8 * d;
	}

	public void setCount(int count) {
		mCount = count;
		requestLayout();
		invalidate();
	}

	public void setSeletion(int index) {
		mSelection = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wanted width is the dot diameters plus the gaps between them. For example, 4 dots at
		// density 2 give 4*12 + 3*16 = 96 pixels, plus padding.
		int w = (int) (mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpace) + getPaddingLeft() + getPaddingRight();
		int h = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = 2 * mRadius + mSpace;
		// x starts at the first dot's centre, so the row of dots (mCount*step minus one gap wide)
		// sits in the middle of the view.
		float x = (getWidth() - (mCount * step - mSpace)) / 2 + mRadius, y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mSelection ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, y, mRadius, mPaint);
		}
	}
}
