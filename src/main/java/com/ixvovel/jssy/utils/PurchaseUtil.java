package com.ixvovel.jssy.utils;

import android.content.Context;
import android.content.Intent;

import com.ixvovel.jssy.ui.BookDetailActivity;

import org.geometerplus.android.fbreader.FBReader;

/**
 * The readers' buy link: opens the detail page of the book being read, where it can be bought.
 */
public class PurchaseUtil implements FBReader.Purchase {

	@Override
	public void purchase(Context context, String bookID) {
		context.startActivity(new Intent(context, BookDetailActivity.class).putExtra("id", bookID));
	}
}
