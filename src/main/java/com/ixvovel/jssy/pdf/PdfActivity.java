/*
 * PDF viewer screen whose go-back action just finishes it.
 */
package com.ixvovel.jssy.pdf;

import org.ebookdroid.ui.viewer.ViewerActivity;

public class PdfActivity extends ViewerActivity {

	@Override
	protected void doGoBack() {
		finish();
	}
}
