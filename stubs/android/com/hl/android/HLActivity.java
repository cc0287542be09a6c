package com.hl.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the HL interactive-book reader's screen: shows the book folder it was opened with.
 */
public class HLActivity extends Activity {
	static final String EXTRA_PATH = "bookPath";

	/** Opened from the bookshelf. */
	protected boolean isShelves;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView path = new TextView(this);
		path.setText(getIntent().getStringExtra(EXTRA_PATH));
		setContentView(path);
	}
}
