package com.hl.android;

import android.content.Context;
import android.content.Intent;

import com.ixvovel.jssy.interbook.InterBookActivity;

/**
 * Stand-in for the HL interactive-book reader's entry point: opens the book folder in the app's
 * InterBookActivity (an HLActivity).
 */
public class HLReader {
	public static void setShelves(boolean fromShelves) {
	}

	public static void show(Context context, String bookPath) {
		Intent intent = new Intent(context, InterBookActivity.class);
		context.startActivity(intent.putExtra(HLActivity.EXTRA_PATH, bookPath));
	}
}
