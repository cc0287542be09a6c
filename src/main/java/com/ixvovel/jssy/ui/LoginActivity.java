/*
 * Collects a user name or email and a password, posts them to the login endpoint, and reads the
 * XML reply. When the reply parses to a user, it stores that user's id, name, email and nickname
 * in VipUserCache and closes the screen. Otherwise the status code, or the device's connection
 * state on an empty reply or failure, picks the toast to show. After a successful login a
 * background thread requests the login gold-bean reward, and mHandler carries a positive result
 * back to show a toast. The screen also opens password recovery, registration and the agreement
 * page.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.HttpManager;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.bean.User;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.customview.LinkView;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.net.AsyncHttpClient;
import com.ixvovel.jssy.net.AsyncHttpResponseHandler;
import com.ixvovel.jssy.net.RequestParams;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.ixvovel.jssy.utils.XMLPullUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.horner.wifi.util.ToastUtil;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText et_email, et_password;
	/**
	 * Set true when the agreement link opens AgreementActivity and false on a click elsewhere in
	 * the LinkView. In the code shown, only the two listeners below and the public accessors touch
	 * it.
	 */
	private boolean isLinkViewClick = false;
	private AsyncHttpClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
		// Created before initView wires the login button, so submitData always finds a client.
		client = new AsyncHttpClient(this);
		initView();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the onPause call so analytics records how long this screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {

		View top_layout = findViewById(R.id.top_layout);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.title_login));
		ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);
		CalculateUtil.setTitleParams(top_layout);
		LinkView tv_agreement = (LinkView) findViewById(R.id.tv_agreement);
		// SpannableString does not parse markup, so the tag text stays literal. The whole string
		// is colored blue and then becomes the LinkView's link text, which routes taps on it to
		// linkClickListener.
		SpannableString spannableString = new SpannableString("<a href=\"http://www.google.com\">用户协议</a>");
		spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
				spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_agreement.append(spannableString);
		tv_agreement.setLinkText(tv_agreement.getText().toString());
		tv_agreement.setOnClickListener(linkViewClickListener);
		tv_agreement.setLinkClickListener(linkClickListener);
		TextView tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		TextView tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_regist.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_forget.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		CalculateUtil
				.calculateTextSize((TextView) findViewById(R.id.textView2), 32);
		et_email = (EditText) findViewById(R.id.et_email);
		et_password = (EditText) findViewById(R.id.et_password);
		CalculateUtil.calculateTextSize(tv_forget, 28);
		CalculateUtil.calculateTextSize(tv_regist, 28);
		CalculateUtil.calculateTextSize(et_email, 28);
		CalculateUtil.calculateTextSize(et_password, 28);
		Button btn_login = (Button) findViewById(R.id.btn_login);
		CalculateUtil.calculateTextSize(btn_login, 36);
		btn_login.setOnClickListener(this);

	}

	public boolean isLinkViewClick() {
		return isLinkViewClick;
	}

	public void setLinkViewClick(boolean isLinkViewClick) {
		this.isLinkViewClick = isLinkViewClick;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_login:
			String email = et_email.getText().toString();
			String password = et_password.getText().toString();
			// Email is checked before password, so with both fields empty only the user-name
			// prompt appears. The loading dialog opens only when both are present, and each
			// response callback closes it.
			if (!StringUtils.isEmpty(email)) {
				if (!StringUtils.isEmpty(password)) {

					LoadingDialog.isLoading(this);
					submitData(email, password);
				} else {
					Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.tv_forget:
			intent = new Intent(this, ForgetActivity.class);
			break;
		// Registration replaces this screen: it finishes here, and the intent is started after the
		// switch.
		case R.id.tv_regist:
			intent = new Intent(this, RegistActivity.class);
			finish();
			break;
		case R.id.left_btn:
			finish();
			break;
		}
		// Only the forget and register cases set an intent; the login and back cases leave it
		// null.
		if (intent != null) {
			startActivity(intent);
		}
	}

	private View.OnClickListener linkViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap outside the link text clears the flag that linkClickListener sets.
			setLinkViewClick(false);
		}
	};

	private LinkView.OnLinkClickListener linkClickListener = new LinkView.OnLinkClickListener() {
		@Override
		public void onLinkClick(View v) {

			Intent intent = new Intent(LoginActivity.this,
					AgreementActivity.class);
			startActivity(intent);
			setLinkViewClick(true);
		}
	};

	/**
	 * Posts the fields userName, password and a fixed loginComefrom of Android. Each callback path
	 * first closes the loading dialog that onClick opened.
	 */
	private void submitData(final String email, final String password) {
		RequestParams param = new RequestParams();
		param.put("userName", email);
		param.put("password", password);
		param.put("loginComefrom", "Android");
		String urlString = "http://203.0.113.10:8080/bsdweb/front/login/login";
		client.post(urlString, param, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				LoadingDialog.finishLoading();
				if (!StringUtils.isEmpty(result)) {
					try {
						// The reply is turned into UTF-8 bytes because XMLPullUtil reads from a
						// stream. A fresh stream is built below for getStatus instead of reusing
						// this one.
						InputStream is = new ByteArrayInputStream(result
								.getBytes("UTF-8"));
						User user = XMLPullUtil.getUser(is);
						// A null user means no user record was parsed, so the status decides the
						// message. Status 4 reports an unknown user name and 5 a wrong password;
						// any other value, or null, gets the generic retry toast.
						if (user != null) {
							VipUserCache vip = new VipUserCache(
									LoginActivity.this);
							vip.setIsLogin(true);
							vip.setUserId(user.getUSERID());
							vip.setUserName(user.getUSERNAME());
							vip.setUserEmail(user.getEmail());
							vip.setNickName(user.getUSERNICKNAME());

                            final String id = user.getUSERID();
                            // The reward request runs off the main thread and reports back through
                            // mHandler. Because of that, its toast can still appear after finish()
                            // below closes the screen.
                            new Thread(){
                                public void run() {
                                    addKingPean(id, Constants.loginKingPean,"1");
                                }
                            }.start();
							finish();
							Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						} else {
							InputStream is_status = new ByteArrayInputStream(
									result.getBytes("UTF-8"));
							String status = XMLPullUtil.getStatus(is_status);
							if (status != null
									&& status.trim().equals("4")) {
								Toast.makeText(LoginActivity.this, "用户名不存在", Toast.LENGTH_SHORT).show();
							} else if (status != null
									&& status.trim().equals("5")) {
								Toast.makeText(LoginActivity.this, "密码不正确", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(LoginActivity.this, "登录失败,请重试。", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
					}
				} else {
					// An empty reply counts as a failure: the connection check chooses between the
					// retry and check-network messages, as onFailure does.
					boolean internet = HttpManager
							.isConnectingToInternet(LoginActivity.this);
					if (internet) {
						Toast.makeText(LoginActivity.this, "登录失败,请重试。",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivity.this,
								"登录失败,请检查网络是否可用。", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				boolean internet = HttpManager
						.isConnectingToInternet(LoginActivity.this);
				if (internet) {
					Toast.makeText(LoginActivity.this, "登录失败,请重试。", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoginActivity.this, "登录失败,请检查网络是否可用。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The no-argument Handler binds to the thread that builds the activity, which is the main
	 * thread. addKingPean's worker thread sends what=1 here so the reward toast is shown on that
	 * thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 1:
					ToastUtil.showShortToast(LoginActivity.this,"今日获取金豆  +1");
					break;
				case 2:
					ToastUtil.showShortToast(LoginActivity.this,"");
					break;
			}
		}
	};

	// Requests the daily gold bean; only a "true" result is reported to the user.
	private void addKingPean(String userId, String value, String type){
		// Runs on the worker thread started after login, with Constants.loginKingPean as value and
		// "1" as type. A null or any other string sends nothing.
		String result = BookDataManager.addKingPean(userId, value, type);
		if(null != result && result.equals("true")){
			mHandler.sendEmptyMessage(1);
		}
	}
}
