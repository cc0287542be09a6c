/*
 * Shows the app name and version under a title bar whose back button closes the screen.
 * CalculateUtil scales the title bar, the back button and both texts, and MobclickAgent is called
 * on each resume and pause.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvovel.jssy.R;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于：应用名称和版本号。
 */
public class AboutActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_layout);

		View top_layout = findViewById(R.id.top_layout);
		// The title bar, title text and back button use shared Constants sizes so they match the
		// other screens.
		CalculateUtil.setTitleParams(top_layout);
		ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("关于");
		left_btn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);

		TextView tv_app_name = (TextView) findViewById(R.id.tv_app_name);
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		CalculateUtil.calculateTextSize(tv_app_name, 36);
		CalculateUtil.calculateTextSize(tv_version, 28);
		// The label comes from the application info, so it follows the app label declared for the
		// package.
		tv_app_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
		try {
			// append keeps the layout's existing text in front of the version name. If the lookup
			// throws, the stack trace is printed and only that prefix shows.
			tv_version.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled, and it finishes the activity.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}
}
