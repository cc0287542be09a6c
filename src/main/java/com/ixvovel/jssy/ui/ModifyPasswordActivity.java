/*
 * Lets a logged-in user change their password by entering the old and new password and posting
 * them to the server. onCreate builds the HTTP client and wires the views; the confirm button
 * validates both fields, shows a loading dialog and calls submitData. The response's XML status
 * decides the outcome: on "9" the cached user data is cleared and the login screen is opened;
 * other statuses, empty bodies and network failures each show a toast. Every response path closes
 * the loading dialog.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.HttpManager;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.constant.Constants;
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

/**
 * Handles the back and confirm buttons itself through onClick.
 */
public class ModifyPasswordActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Both password fields are read on confirm and toggled together by the show-password checkbox.
	 */
	private EditText et_ori_password;
	private EditText et_new_password;
	/**
	 * Created in onCreate before initView, so it exists by the time the confirm button can call
	 * submitData.
	 */
	private AsyncHttpClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modifypassword_layout);

		client = new AsyncHttpClient(this);

		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics session matches this screen's
		// visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	private void initView() {
		View top_layout = findViewById(R.id.top_layout);
		// Sizes the title bar, title text and both header buttons from the shared Constants so
		// this header matches the other screens.
		CalculateUtil.setTitleParams(top_layout);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("密码修改");

		ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);

		Button right_btn = (Button) findViewById(R.id.right_btn);
		// The right header button serves as this screen's confirm button.
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText("确定");
		right_btn.setOnClickListener(this);

		// 计算大小
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);
		CalculateUtil.calculateViewSize(right_btn, Constants.RIGHTBTN_WIDTH, Constants.RIGHTBTN_HEIGHT);
		CalculateUtil.calculateTextSize(right_btn, Constants.RIGHT_TITLE_SIZE);

		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_ori_password = (EditText) findViewById(R.id.et_ori_password);

		CalculateUtil.calculateViewSize(et_ori_password, 570, 82);
		CalculateUtil.calculateViewSize(et_new_password, 570, 82);
		
		// 复选框点击事件
				CheckBox box = (CheckBox) findViewById(R.id.checkBox1);
				// One checkbox controls masking for both fields at once.
				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							et_ori_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							et_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							// Unchecking restores the masked text-password type on both fields.
							et_ori_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							et_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id, so only the two header buttons do anything.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			String new_password_text = et_new_password.getText().toString();
			String ori_password_text = et_ori_password.getText().toString();

			// The old password is checked first, so if both fields are empty only the old-password
			// prompt is shown.
			if (ori_password_text != null && !ori_password_text.equals("")) {
				if (new_password_text != null && !new_password_text.equals("")) {
					// User id and name come from the locally cached login.
					VipUserCache userCache = new VipUserCache(this);
					String userId = userCache.getUserId();
					String userName = userCache.getUserName();
					
					// Shown before the request starts; both onSuccess and onFailure close it.
					LoadingDialog.isLoading(this);
					submitData(userId, userName, ori_password_text, new_password_text);

				} else {
					Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the user name with the old and new passwords as POST parameters; the response is
	 * handled asynchronously in the callbacks below.
	 */
	private void submitData(String userId, String userName,
			String ori_password_text, String new_password_text) {
		RequestParams param = new RequestParams();
		param.put("userName", userName);
		param.put("password", ori_password_text); // 原密码
		param.put("npassword", new_password_text); // 新密码

		client.post("http://203.0.113.10:8080/bsdweb/front/login/updatePWD", param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				LoadingDialog.finishLoading();

				// An empty body is treated like a failed request and goes to the connectivity
				// check.
				if (!StringUtils.isEmpty(result)) {
					try {
						InputStream is_status = new ByteArrayInputStream(
								result.getBytes("UTF-8"));
						// The body is read as UTF-8 XML and only its status element decides the
						// branch; surrounding whitespace is trimmed before comparing.
						String status = XMLPullUtil.getStatus(is_status);

						if (!StringUtils.isEmpty(status)
								&& status.trim().equals("9")) {
							// Reports result code 200 to the caller, then signs the user out
							// locally so they must log in again with the new password.
							setResult(200);
							finish();
							
							//清空用户数据
							VipUserCache userCache = new VipUserCache(ModifyPasswordActivity.this);
							userCache.setIsLogin(false);
							userCache.setUserId("");
							userCache.setUserName("");
							userCache.setNickName("");
							userCache.setUserEmail("");
							
							Intent intent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
							startActivity(intent);
						} else if (!StringUtils.isEmpty(status)
								&& status.trim().equals("4")) {
							// Status "4" shows that the old password is incorrect.
							Toast.makeText(ModifyPasswordActivity.this, "旧密码不正确",
									Toast.LENGTH_SHORT).show();
						} else if (!StringUtils.isEmpty(status)
								&& status.trim().equals("2")) {
							// Status "2" shows that the new password equals the old one.
							Toast.makeText(ModifyPasswordActivity.this,
									"新旧密码一致", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ModifyPasswordActivity.this,
									"密码修改失败，请重试。", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Any encoding or parsing exception gets the same generic retry message as
						// an unknown status.
						Toast.makeText(ModifyPasswordActivity.this,
								"密码修改失败，请重试。", Toast.LENGTH_SHORT).show();
					}
				} else {
					// The message depends on connectivity: a generic retry if online, or a prompt
					// to check the network if not.
					boolean internet = HttpManager
							.isConnectingToInternet(ModifyPasswordActivity.this);
					if (internet) {
						Toast.makeText(ModifyPasswordActivity.this,
								"密码修改失败，请重试。", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ModifyPasswordActivity.this,
								"密码修改失败，请查看网络是否可用", Toast.LENGTH_SHORT)
								.show();
					}
				}

			};

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Transport failures close the dialog and use the same connectivity-based messages
				// as an empty response.
				LoadingDialog.finishLoading();
				boolean internet = HttpManager
						.isConnectingToInternet(ModifyPasswordActivity.this);
				if (internet) {
					Toast.makeText(ModifyPasswordActivity.this, "密码修改失败，请重试。",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ModifyPasswordActivity.this,
							"密码修改失败，请查看网络是否可用", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

}
