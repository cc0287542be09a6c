package com.ixvovel.jssy.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hor.common.ScreenAdapter;
import com.ixvovel.jssy.constant.Constants;

/**
 * Sizes views and text from the 640-px design width (Constants.DESIGN_WIDTH) to the screen.
 */
public class CalculateUtil {

	/** The title bar gets the design height Constants.TITLE_HEIGHT. */
	public static void setTitleParams(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = ScreenAdapter.calcWidth(Constants.TITLE_HEIGHT);
		view.setLayoutParams(lp);
	}

	/** Scales width and height on the view's own LayoutParams. */
	public static void calculateViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = ScreenAdapter.calcWidth(width);
		lp.height = ScreenAdapter.calcWidth(height);
		view.setLayoutParams(lp);
	}

	/** Text size in screen pixels. */
	public static void calculateTextSize(TextView view, int size) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.calcWidth(size));
	}

	/** A new RelativeLayout.LayoutParams of the scaled size. */
	public static RelativeLayout.LayoutParams calculateParams(int width, int height) {
		return new RelativeLayout.LayoutParams(ScreenAdapter.calcWidth(width), ScreenAdapter.calcWidth(height));
	}
}
