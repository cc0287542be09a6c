/*
 * Collects a contact (email or mobile number) and feedback text, validates them, and posts them
 * with the cached user's id and name to a feedback endpoint while a loading dialog is shown.
 * onCreate creates the shared AsyncHttpClient and then initView wires both title-bar buttons to
 * onClick. The confirm button runs the checks in onClick, which calls submitData only when every
 * check passes. The response handler closes the loading dialog and then either finishes the
 * activity or shows a toast, while onResume and onPause report the page to the analytics agent.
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
import com.ixvovel.jssy.utils.EmailUtils;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends Activity implements View.OnClickListener{
	/*‘标题’栏的右侧按钮*/
	private Button right_btn;
	/*输入框，“输入联系方式”||“输入反馈内容”*/
	private EditText et_contact,et_content;
	
	/**
	 * Created once in onCreate and reused for every submit, so submitData depends on onCreate
	 * having run.
	 */
	private AsyncHttpClient client;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_layout);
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
	/*********************************
	 * 初始化UI的方法                  
	 *********************************/
	private void initView()
	{
		/*标题栏的布局*/
		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		/*标题*/
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("建议反馈");
		/*标题栏的左侧按钮*/
		ImageButton left_btn = (ImageButton)findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
		/*标题栏右侧按钮  确定*/
		right_btn = (Button)findViewById(R.id.right_btn);
		right_btn.setText("确定");
		right_btn.setOnClickListener(this);
		// The shared title-bar button is labelled as confirm and made visible here; its clicks
		// reach onClick through the right_btn case.
		right_btn.setVisibility(View.VISIBLE);
		
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);
		CalculateUtil.calculateViewSize(right_btn, Constants.RIGHTBTN_WIDTH, Constants.RIGHTBTN_HEIGHT);
		CalculateUtil.calculateTextSize(right_btn, Constants.RIGHT_TITLE_SIZE);
		/*输入框，“输入联系方式”||“输入反馈内容”*/
		et_contact = (EditText)findViewById(R.id.et_contact);
		et_content = (EditText)findViewById(R.id.et_content);
		// The fixed width and height go through the same sizing utility as the title-bar constants
		// above, so they scale the same way.
		CalculateUtil.calculateViewSize(et_contact, 572, 93);
		CalculateUtil.calculateViewSize(et_content, 572, 480);
		CalculateUtil.calculateTextSize((TextView)findViewById(R.id.textView2), 36);
		TextView textView3 = (TextView)findViewById(R.id.textView3);
		TextView textView4 = (TextView)findViewById(R.id.textView4);
		
		CalculateUtil.calculateTextSize(textView3, 30);
		CalculateUtil.calculateTextSize(textView4, 30);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:
			/*关闭本页面*/
			finish();
			break;
		case R.id.right_btn:
			/*判断输入是否合法*/
			String text_contact = et_contact.getText().toString();
			String text_content = et_content.getText().toString();
			// Checks run in this order: non-empty contact, then email-or-mobile format, then
			// non-empty content; the first failure shows its toast and stops. For example, a
			// contact of "abc" passes the emptiness check, fails both format checks and gets the
			// correct-contact toast without the content being looked at.
			if(!StringUtils.isEmpty(text_contact)){
				boolean contact_flg = EmailUtils.checkEmail(text_contact);
				boolean mobile_flg = EmailUtils.isMobileNO(text_contact);
				if(contact_flg||mobile_flg)
				{
					if(!StringUtils.isEmpty(text_content)){
						// The dialog is opened before the request, and both handler callbacks call
						// finishLoading, so it closes on either outcome.
						LoadingDialog.isLoading(this);
						submitData(text_contact,text_content);//发送请求
					}else{
						Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "请输入正确的联系方式", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "请输入您的联系方式", Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
	}
	/*********************************************
	 * 发送反馈和建议的请求                          
	 * @param text_contact
	 * @param text_content
	 * *******************************************/
	private void submitData(String text_contact, String text_content) {
		// The user id and name are read from the cache at submit time and sent as they are.
		VipUserCache userCache = new VipUserCache(this);
		String userId = userCache.getUserId();
		String userName = userCache.getUserName();
		
		RequestParams param =new RequestParams();
		param.put("userId", userId);
		param.put("phone", text_contact);
		param.put("content", text_content);
		// The same constant comefrom value is sent with every feedback request.
		param.put("comefrom", "3");
		param.put("userName", userName);
		String url = "http://203.0.113.10:8080/bsdweb/front/feedback/addFeedBack";
		client.post(url, param, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The dialog is closed first, so every branch below leaves it dismissed.
				LoadingDialog.finishLoading();
				if(!StringUtils.isEmpty(content)){
					try{
						// The reply is trimmed before comparing, so "1\n" still counts as success;
						// only that case finishes the page, and any other reply keeps the typed
						// text for a retry.
						if(content.trim().equals("1")){
							Toast.makeText(FeedbackActivity.this, "提交成功，谢谢您的建议反馈。", Toast.LENGTH_SHORT).show();
							FeedbackActivity.this.finish();
						}else if(content.trim().equals("2")){
							Toast.makeText(FeedbackActivity.this, "提交失败,请重试。", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(FeedbackActivity.this, "提交失败,请重试。", Toast.LENGTH_SHORT).show();
						}
					}catch(Exception e){
						
					}
				}else{
					// An empty reply is treated as a failure, and the connectivity check chooses
					// between the network toast and the generic retry toast.
					boolean flg = HttpManager.isConnectingToInternet(FeedbackActivity.this);//检查网络
					if(!flg){
						Toast.makeText(FeedbackActivity.this, "提交失败,请检查网络是否可用。", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(FeedbackActivity.this, "提交失败,请重试。", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				// On a transport failure the same connectivity check decides which toast is shown.
				boolean flg = HttpManager.isConnectingToInternet(FeedbackActivity.this);//检查网络
				if(!flg){
					Toast.makeText(FeedbackActivity.this, "请求失败,请检查网络是否可用。", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(FeedbackActivity.this, "提交失败,请重试。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
