/*
 * Scales a size from the 640-pixel-wide design to the screen width, rounding. For example, 140 on
 * a 1080-pixel screen gives 236.
 */
package com.hor.common;

import android.content.res.Resources;

/**
 * 按 640 像素宽的设计稿换算到屏幕宽度
 */
public class ScreenAdapter {

	private static final int DESIGN_WIDTH = 640;

	public static int calcWidth(int designPx) {
		int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		return Math.round(designPx * screenWidth / (float) DESIGN_WIDTH);
	}
}
