/*
 * Lets the user set a new nickname. It shows the cached nickname, or the email when no nickname is
 * stored, and on confirm posts the cached user name with the new nickname. A status of 0 in the
 * XML reply writes the nickname into VipUserCache, sets result code 300 and closes the screen.
 * Status 6 reports the nickname as taken; other replies or failures show a retry or check-network
 * toast.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ModifyNameActivity extends Activity implements View.OnClickListener {
	private EditText et_new_name;
	private AsyncHttpClient client;
	/**
	 * Read from VipUserCache in initView and sent as the account key in submitData, so initView
	 * must run before any submit.
	 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyname_layout);
		client = new AsyncHttpClient(this);
		initView();
	}

	private void initView() {
		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("个人资料");
		ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
		Button right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText("确定");
		right_btn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);
		CalculateUtil.calculateViewSize(right_btn, Constants.RIGHTBTN_WIDTH, Constants.RIGHTBTN_HEIGHT);
		CalculateUtil.calculateTextSize(right_btn, Constants.RIGHT_TITLE_SIZE);
		TextView tv_ori_name = (TextView) findViewById(R.id.tv_ori_name);
		TextView ori_name = (TextView) findViewById(R.id.ori_name);
		et_new_name = (EditText) findViewById(R.id.et_new_name);
		// Sizes are given in the design units that CalculateUtil scales to the screen, like the
		// title and button constants above.
		CalculateUtil.calculateViewSize(et_new_name, 570, 82);
		CalculateUtil.calculateTextSize(tv_ori_name, 32);
		CalculateUtil.calculateTextSize(ori_name, 32);
		CalculateUtil.calculateTextSize(et_new_name, 32);

		VipUserCache userCache = new VipUserCache(this);
		String userNickName = userCache.getNickName();
		String userEmail = userCache.getUserEmail();
		userName = userCache.getUserName();
		// The nickname takes priority over the email; when both are empty, the label keeps its
		// layout text.
		if (!StringUtils.isEmpty(userNickName)) {
			ori_name.setText(userNickName);
		} else if (!StringUtils.isEmpty(userEmail)) {
			ori_name.setText(userEmail);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			final String new_name_text = et_new_name.getText().toString();
			// An empty entry never reaches the server. The loading dialog opened here is closed in
			// both response callbacks.
			if (!StringUtils.isEmpty(new_name_text)) {
				LoadingDialog.isLoading(this);
				submitData(new_name_text);
			} else {
				Toast.makeText(this, "请输入新昵称", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Posts the userName and nickName fields and reads only the status element from the XML reply.
	 */
	private void submitData(final String new_name_text) {
		RequestParams param = new RequestParams();
		param.put("userName", userName);
		param.put("nickName", new_name_text);
		String urlStringPublic = "http://203.0.113.10:8080/bsdweb/front/updateNickName";
		client.post(urlStringPublic, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				LoadingDialog.finishLoading();
				if (!StringUtils.isEmpty(result)) {
					try {
						// The reply is wrapped as UTF-8 bytes because XMLPullUtil reads from a
						// stream.
						InputStream is_status = new ByteArrayInputStream(
								result.getBytes("UTF-8"));
						String status = XMLPullUtil.getStatus(is_status);
						if (!StringUtils.isEmpty(status)
								&& status.trim().equals("0")) {
							VipUserCache userCache = new VipUserCache(
									ModifyNameActivity.this);
							// The cache is updated only after the server returns status 0, and
							// result code 300 is handed back to the activity that launched this
							// screen.
							userCache.setNickName(new_name_text);
							setResult(300);
							finish();
						} else if (status.trim().equals("6")) {
							Toast.makeText(ModifyNameActivity.this, "昵称已存在",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ModifyNameActivity.this,
									"昵称修改失败，请重试。", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Any exception while parsing or handling the reply ends with the same
						// retry toast as an unknown status.
						Toast.makeText(ModifyNameActivity.this,
								"昵称修改失败，请重试。", Toast.LENGTH_SHORT).show();
					}
				} else {
					// An empty body is handled like onFailure: the connection check chooses
					// between the retry and check-network messages.
					boolean internet = HttpManager
							.isConnectingToInternet(ModifyNameActivity.this);
					if (internet) {
						Toast.makeText(ModifyNameActivity.this,
								"昵称修改失败，请重试。", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ModifyNameActivity.this,
								"昵称修改失败，请查看网络是否可用",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				boolean internet = HttpManager
						.isConnectingToInternet(ModifyNameActivity.this);
				if (internet) {
					Toast.makeText(ModifyNameActivity.this, "昵称修改失败，请重试。",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ModifyNameActivity.this,
							"昵称修改失败，请查看网络是否可用",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
}
