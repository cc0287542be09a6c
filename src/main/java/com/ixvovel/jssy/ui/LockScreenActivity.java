/*
 * Lets the user choose the auto-lock delay. initView reads the stored lock time in milliseconds
 * from VipUserCache and checks the matching radio button. onCheckedChanged maps the checked button
 * back to milliseconds and stores it. RadioButton6 means 0, and the two methods must use the same
 * button-to-value mapping.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.ixvovel.jssy.R;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.utils.CalculateUtil;

/**
 * 自动锁屏
 * 
 */
public class LockScreenActivity extends Activity implements OnClickListener, OnCheckedChangeListener {

	private VipUserCache userCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lockscreen_layout);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		View top_layout = findViewById(R.id.title_layout);
		CalculateUtil.setTitleParams(top_layout);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("自动锁定屏幕");
		ImageButton backBtn = (ImageButton) findViewById(R.id.left_btn);
		backBtn.setOnClickListener(this);
		
		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.RadioGroup01);
		RadioButton RadioButton1 = (RadioButton) findViewById(R.id.RadioButton1);
		RadioButton RadioButton2 = (RadioButton) findViewById(R.id.RadioButton2);
		RadioButton RadioButton3 = (RadioButton) findViewById(R.id.RadioButton3);
		RadioButton RadioButton4 = (RadioButton) findViewById(R.id.RadioButton4);
		RadioButton RadioButton5 = (RadioButton) findViewById(R.id.RadioButton5);
		RadioButton RadioButton6 = (RadioButton) findViewById(R.id.RadioButton6);
		// The listener is attached before setChecked below, so restoring the saved choice also
		// fires onCheckedChanged and writes the same value back.
		radiogroup.setOnCheckedChangeListener(this);
		userCache = new VipUserCache(this);
		// A stored value that is not one of the six listed leaves every button unchecked.
		int locktime=userCache.getLockTime();
		if(locktime == 0){
			RadioButton6.setChecked(true);
		}else if(locktime == 60000){
			RadioButton1.setChecked(true);
		}else if(locktime == 120000){
			RadioButton2.setChecked(true);
		}else if(locktime == 240000){
			RadioButton3.setChecked(true);
		}else if(locktime == 360000){
			RadioButton4.setChecked(true);
		}else if(locktime == 480000){
			RadioButton5.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id not handled in the switch stores 0, the same as RadioButton6.
		int lockTime=0;
		switch (checkedId) {
		case R.id.RadioButton1:
			// 60000 ms is 1 minute; RadioButton2 to RadioButton5 map to 2, 4, 6 and 8 minutes.
			lockTime=60000;
			break;
		case R.id.RadioButton2:
			lockTime=120000;
			break;
		case R.id.RadioButton3:
			lockTime=240000;
			break;
		case R.id.RadioButton4:
			lockTime=360000;
			break;
		case R.id.RadioButton5:
			lockTime=480000;
			break;
		case R.id.RadioButton6:
			lockTime=0;
			break;
		}
		userCache.setLockTime(lockTime);
	}
}
