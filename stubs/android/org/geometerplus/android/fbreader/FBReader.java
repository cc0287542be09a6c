package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the FBReader EPUB/TXT reader: shows the book's file, and for a trial copy
 * (probationRate != 0) the trial rate and a buy button that calls the app's purchase link. The
 * screen stays on for locktime ms after the last touch (0: always while reading).
 */
public class FBReader extends Activity {

	/** The app's buy link for the book being read. */
	public interface Purchase {
		void purchase(Context context, String bookID);
	}

	public static Purchase purchase;
	public static int locktime;
	public static String bookID;
	public static String userId;
	public static int probationRate;
	public static String bookPath;
	public static String coverPath;

	private final Handler handler = new Handler();
	private final Runnable unlock = new Runnable() {
		public void run() {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView path = new TextView(this);
		path.setText(bookPath);
		layout.addView(path);
		if (probationRate != 0) {
			TextView trial = new TextView(this);
			trial.setText("试读 " + probationRate + "%");
			layout.addView(trial);
			Button buy = new Button(this);
			buy.setText("购买");
			buy.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					purchase.purchase(FBReader.this, bookID);
				}
			});
			layout.addView(buy);
		}
		setContentView(layout);
		onUserInteraction();
	}

	@Override
	public void onUserInteraction() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handler.removeCallbacks(unlock);
		if (locktime > 0) {
			handler.postDelayed(unlock, locktime);
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(unlock);
		super.onDestroy();
	}
}
