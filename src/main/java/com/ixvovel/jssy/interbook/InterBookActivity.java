/*
 * HL reader screen that sets the inherited isShelves flag and closes outright on Back.
 */
package com.ixvovel.jssy.interbook;

import android.os.Bundle;

import com.hl.android.HLActivity;

public class InterBookActivity extends HLActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShelves = true;
	}

	@Override
	public void onBackPressed() {

		finish();
	}
}
