package org.ebookdroid.ui.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.geometerplus.android.fbreader.FBReader;

/**
 * Stand-in for EBookDroid's PDF viewer: shows the book's title and file, and for a trial copy
 * (probationRate != 0) the trial rate and a buy button through the app's purchase link. Back calls
 * doGoBack.
 */
public class ViewerActivity extends Activity {
	public static String userId;
	public static String bookID;
	public static int probationRate;
	public static String bookPath;
	public static String bookTitle;
	public static String coverPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(bookTitle + "\n" + bookPath);
		layout.addView(text);
		if (probationRate != 0) {
			TextView trial = new TextView(this);
			trial.setText("试读 " + probationRate + "%");
			layout.addView(trial);
			Button buy = new Button(this);
			buy.setText("购买");
			buy.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FBReader.purchase.purchase(ViewerActivity.this, bookID);
				}
			});
			layout.addView(buy);
		}
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		doGoBack();
	}

	protected void doGoBack() {
		super.onBackPressed();
	}
}
