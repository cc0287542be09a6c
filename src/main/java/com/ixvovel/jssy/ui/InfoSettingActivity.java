/*
 * Profile screen that shows the cached email and nickname, opens the name and password editors,
 * and logs out. Both editors are started for a result: result 200 closes this screen too, and
 * result 300 reads the nickname again from a new VipUserCache. Logging out clears the login flag
 * and every stored identity field in VipUserCache before finishing.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.umeng.analytics.MobclickAgent;

public class InfoSettingActivity extends Activity implements View.OnClickListener{
	/**
	 * Shows the nickname, or the email when no nickname is stored; it is updated when the name
	 * editor returns 300.
	 */
	private TextView et_name;
	/**
	 * Created in onCreate before initView, which reads the email and nickname from it.
	 */
	private VipUserCache vip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infosetting_layout);
		vip=new VipUserCache(this);
		initView();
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
	private void initView(){
		//设置标题栏和状态栏的高度
		View top_layout=findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("个人资料");
		ImageButton left_btn=(ImageButton) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
		
		//动态计算宽度
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);
		
		View name_layout=findViewById(R.id.name_layout);
		View password_layout=findViewById(R.id.password_layout);
		name_layout.setOnClickListener(this);
		password_layout.setOnClickListener(this);
		
		Button exit_btn=(Button) findViewById(R.id.exit_btn);
		CalculateUtil.calculateTextSize(exit_btn, 36);
		exit_btn.setOnClickListener(this);
		
		//动态计算文字大小
		TextView tv_name=(TextView) findViewById(R.id.tv_name);
		TextView tv_email_title=(TextView) findViewById(R.id.tv_email_title);
		TextView tv_password=(TextView) findViewById(R.id.tv_password);
		TextView tv_email =(TextView) findViewById(R.id.tv_email);
		et_name=(TextView) findViewById(R.id.et_name);
		
        CalculateUtil.calculateTextSize(tv_name, 32);
        CalculateUtil.calculateTextSize(tv_email_title, 32);
        CalculateUtil.calculateTextSize(tv_email, 32);
        CalculateUtil.calculateTextSize(et_name, 32);
        CalculateUtil.calculateTextSize(tv_password, 32);
        
        //设置邮箱和昵称
        String userEmail=vip.getUserEmail();
        String nickName=vip.getNickName();
		// An empty email leaves the layout's default text in place.
		if(!StringUtils.isEmpty(userEmail)){
			tv_email.setText(userEmail);
		}
		if(!StringUtils.isEmpty(nickName)){
			et_name.setText(nickName);
		}else{
			// Falls back to the email so the name row is not blank when no nickname has been set.
			if(!StringUtils.isEmpty(userEmail)){
				et_name.setText(userEmail);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen returning 200 closes this one as well; 300 refreshes the nickname shown,
		// and leaves the field unchanged if the cache holds none.
		if(resultCode==200){
			finish();
		}else if(resultCode==300){
			// A new cache instance is used to read the nickname the editor has just stored.
			VipUserCache user=new VipUserCache(this);
			String nickName=user.getNickName();
			if(!StringUtils.isEmpty(nickName)){
				et_name.setText(nickName);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.exit_btn:
			// Logging out sets the login flag to false and blanks each identity field with an
			// empty string, then closes without setting a result.
			vip.setIsLogin(false);
			vip.setUserId("");
			vip.setUserName("");
			vip.setNickName("");
			vip.setUserEmail("");
			finish();
			break;
		case R.id.name_layout:
			// Both editors use request code 100, so only the result code decides what
			// onActivityResult does.
			Intent intent_name=new Intent(this,ModifyNameActivity.class);
			startActivityForResult(intent_name, 100);
			break;

		case R.id.password_layout:
			intent=new Intent(this,ModifyPasswordActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
