/*
 * Draws an on/off toggle in onDraw as a rounded track, colored by the checked state, with a white
 * knob at the left or right end. CompoundButton holds the checked state.
 */
package com.ixvovel.jssy.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** An on/off switch drawn as a track and a knob; a tap toggles it. */
public class Switch extends CompoundButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float mDensity;

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		// Making the view clickable lets a tap reach CompoundButton's click handling, which
		// toggles the checked state.
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default size is 52 by 28 dp converted by screen density, e.g. 104 by 56 px at density 2.
		// resolveSize lets an exact or at-most spec from the parent override or cap it.
		setMeasuredDimension(resolveSize((int) (52 * mDensity), widthMeasureSpec),
				resolveSize((int) (28 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is half the height, so the track's corners become full semicircles. p is a 2 dp inset
		// for the knob.
		float w = getWidth(), h = getHeight(), r = h / 2, p = 2 * mDensity;
		mRect.set(0, 0, w, h);
		mPaint.setColor(isChecked() ? Color.rgb(76, 175, 80) : Color.LTGRAY);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob centre sits r from the right edge when checked and r from the left otherwise.
		// Its radius r - p leaves a gap of p inside the track.
		canvas.drawCircle(isChecked() ? w - r : r, r, r - p, mPaint);
	}
}
