package com.ixvovel.jssy.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Back on a tab: asks, then closes the app's root screen (and with it the tabs).
 */
public class ExitUtil {

	public static void Exit(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Activity root = activity;
						while (root.getParent() != null) {
							root = root.getParent();
						}
						root.finish();
					}
				}).setNegativeButton("取消", null).show();
	}
}
