package com.ixvovel.jssy.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.pdf.PdfActivity;

import java.io.File;

/**
 * Opens the PDF set up by ReadUtil (PdfActivity.bookPath) in PdfActivity, then closes ReadUtil's loading dialog.
 */
public class PDFThread implements Runnable {
	private Activity mContext;

	public PDFThread(Activity context, Book book) {
		mContext = context;
	}

	@Override
	public void run() {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(mContext, PdfActivity.class);
				intent.setData(Uri.fromFile(new File(PdfActivity.bookPath)));
				mContext.startActivity(intent);
				ReadUtil.mydialog.dismiss();
			}
		});
	}
}
