/*
 * Takes a user name and asks the server to send a password recovery mail, then reads a status code
 * from the XML reply. onCreate creates the AsyncHttpClient, and initView then binds the back and
 * submit buttons to onClick. A non-empty name opens the loading dialog and calls submitEmailData.
 * Its handler closes the dialog and, on status "1", opens ForgetCompleteActivity and finishes this
 * page; other statuses, parse errors and network failures only show toasts. showDialog builds a
 * separate dialog that its own exit button dismisses, and onResume and onPause report the page to
 * the analytics agent.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.HttpManager;
import com.hor.common.ScreenAdapter;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.net.AsyncHttpClient;
import com.ixvovel.jssy.net.AsyncHttpResponseHandler;
import com.ixvovel.jssy.net.RequestParams;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.ixvovel.jssy.utils.XMLPullUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ForgetActivity extends Activity implements View.OnClickListener{
	/*用户名输入框*/
	private EditText et_email;
	
	/**
	 * Created in onCreate before any click can reach submitEmailData, which posts through it.
	 */
	private AsyncHttpClient client;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_layout);
		client = new AsyncHttpClient(this);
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
	/*****************************************
	 * 初始化UI的方法                             
	 *****************************************/
	private void initView()
	{
		/*标题栏的布局*/
		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		/*标题*/
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("账号登录");
		/*标题栏的左侧按钮*/
		ImageButton left_btn = (ImageButton)findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);
		/*提交按钮*/
		Button btn_next = (Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		/*获取用户名输入框*/
		et_email = (EditText)findViewById(R.id.et_email);
		TextView textView1 = (TextView)findViewById(R.id.textView1);
		TextView textView2 = (TextView)findViewById(R.id.textView2);
		// The sizes come from ScreenAdapter.calcWidth and are applied with COMPLEX_UNIT_PX, so
		// setTextSize uses them as raw pixels without scaling them again by density.
		int fontSize = ScreenAdapter.calcWidth(30);
		int fontSize_28 = ScreenAdapter.calcWidth(28);
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_28);
		
		CalculateUtil.calculateViewSize(et_email, 570, 82);
		CalculateUtil.calculateViewSize(btn_next, 568, 72);
	}
	/*************************************************
	 *处理点击事件                                      
	 *************************************************/
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_next:
			String email = et_email.getText().toString();
			// The name is only checked for emptiness, with no format check, before the loading
			// dialog opens and the request is sent.
			if(!StringUtils.isEmpty(email)){
				LoadingDialog.isLoading(this);
				submitEmailData(email);
			}else{
				Toast.makeText(this, "请输入您的用户名", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}
	/*****************************************************
	 * 发送找回密码的请求                                  
	 * @param username
	 *****************************************************/
	private void submitEmailData(String username) {
		RequestParams param = new RequestParams();
		param.put("userName", username);
		String url = "http://203.0.113.10:8080/bsdweb/front/login/sendEmailgetPWD";
		client.post(url, param, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The dialog is closed before parsing, so every branch below, including the catch,
				// leaves it dismissed.
				LoadingDialog.finishLoading();
				if(!StringUtils.isEmpty(content)){
					try{
						// The reply is turned into UTF-8 bytes because XMLPullUtil.getStatus reads
						// a stream. Any exception, such as a parse error or status.trim() on a
						// null status, falls into the catch and shows the generic failure toast.
						InputStream is_status = new ByteArrayInputStream(content.getBytes("UTF-8"));
						String status = XMLPullUtil.getStatus(is_status);
						// The status is trimmed, so whitespace around the tag text does not change
						// which branch is taken.
						if(status.trim().equals("1")){
							// successful, next
							Intent intent = new Intent(ForgetActivity.this, ForgetCompleteActivity.class);
							ForgetActivity.this.startActivity(intent);
							// This page finishes after starting the completion page, so going back
							// from there skips the form.
							ForgetActivity.this.finish();
						}else if(status.trim().equals("2")){
							// 用户名不存在
							Toast.makeText(ForgetActivity.this, "用户名不存在", Toast.LENGTH_SHORT).show();
						}else if(status.trim().equals("3")){
							// 未绑定邮箱
							Toast.makeText(ForgetActivity.this, "找回失败,未绑定邮箱。", Toast.LENGTH_SHORT).show();
						}else{
							// failed
							Toast.makeText(ForgetActivity.this, "找回失败，请重试。", Toast.LENGTH_SHORT).show();
						}
					}catch(Exception e){
						Toast.makeText(ForgetActivity.this, "找回失败，请重试。", Toast.LENGTH_SHORT).show();
					}
				}else{
					// An empty reply counts as a failure, and the connectivity check picks between
					// the network toast and the retry toast.
					boolean flg = HttpManager.isConnectingToInternet(ForgetActivity.this);//网络状态
					if(!flg){
						Toast.makeText(ForgetActivity.this, "请求失败,请检查网络是否可用。", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ForgetActivity.this, "找回失败，请重试。", Toast.LENGTH_SHORT).show();
					}
				}
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A transport failure also closes the dialog first and then uses the same
				// connectivity check to choose the toast.
				LoadingDialog.finishLoading();
				boolean flg = HttpManager.isConnectingToInternet(ForgetActivity.this);//检查网络
				if(!flg){
					Toast.makeText(ForgetActivity.this, "请求失败,请检查网络是否可用。", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ForgetActivity.this, "找回失败，请重试。", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	/*
	 * show password dialog, closed by its exit button
	 */
	protected void showDialog() {
		// The dialog is final so that the exit button's anonymous listener can dismiss this same
		// instance.
		final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle_Nobg);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_password_layout, null);
		Button button_cancel = (Button) view.findViewById(R.id.exit_btn);
		
		// The content view is set and the dialog shown before the listener is attached; the button
		// belongs to the inflated view, so it works once the dialog is shown.
		dialog.setContentView(view);
		dialog.show();
		
		button_cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
			
		});
	}
}
