package com.ixvovel.jssy.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * The modal spinner shown while selected items are deleted.
 */
public class DeletingDialog {
	private static Dialog dialog;

	public static void isLoading(Context context) {
		finishLoading();
		dialog = LoadingDialog.show(context, "正在删除...");
	}

	public static void finishLoading() {
		dialog = LoadingDialog.dismiss(dialog);
	}
}
