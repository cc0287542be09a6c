/*
 * Shows the user agreement text from its layout under a titled bar whose back button finishes the
 * activity. CalculateUtil scales the title, back button and agreement text, and MobclickAgent is
 * called on each resume and pause.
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
 * 用户协议。
 */
public class AgreementActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_layout);

		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("用户协议");
		left_btn.setOnClickListener(this);
		// Title size and back-button size come from shared Constants, so this bar matches the
		// other screens.
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);
		// The agreement text itself is fixed in the layout. Only its size, 28, is set here.
		CalculateUtil.calculateTextSize((TextView) findViewById(R.id.tv_agreement), 28);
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
		// The back button is the only click target handled.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}
}
