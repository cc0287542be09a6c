package com.ixvovel.jssy.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal spinner dialog at a time while data loads.
 */
public class LoadingDialog {
	private static Dialog dialog;

	/** Shows the spinner (replacing one still showing). */
	public static void isLoading(Context context) {
		finishLoading();
		dialog = show(context, "正在加载...");
	}

	public static void finishLoading() {
		dialog = dismiss(dialog);
	}

	static Dialog show(Context context, String text) {
		ProgressDialog d = new ProgressDialog(context);
		d.setMessage(text);
		d.setIndeterminate(true);
		d.setCanceledOnTouchOutside(false);
		d.show();
		return d;
	}

	static Dialog dismiss(Dialog d) {
		if (d != null && d.isShowing()) {
			d.dismiss();
		}
		return null;
	}
}
