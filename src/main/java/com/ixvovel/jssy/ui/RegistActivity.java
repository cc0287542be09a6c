/*
 * Drives a registration screen. onClick checks the form fields in a fixed order, and only when
 * every check passes does it show a loading dialog and start submitData. submitData posts the
 * fields on an AsyncTask and parses the XML reply back on the UI thread. A parsed user is stored
 * in VipUserCache as the logged-in account, the registration bonus is requested on a separate
 * thread through addKingPean, and the screen finishes; otherwise the reply's status code chooses
 * an error toast. Because addKingPean runs off the main thread, its outcome reaches the UI through
 * mHandler.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.ixvovel.jssy.utils.XMLPullUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.horner.wifi.util.ToastUtil;

public class RegistActivity extends Activity implements OnClickListener{

	private EditText et_username;
	private EditText et_email;
	private EditText et_password;
	private EditText et_password_again;
	private EditText et_name;
	/**
	 * Records whether the last tap on the agreement view hit its link (true) or some other part of
	 * the view (false); it is read and written only through the public accessors below.
	 */
	private boolean isLinkViewClick = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_layout);
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking; it is paired with the onPause call so each visible period is
		// reported.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.title_regist));
		ImageButton left_btn = (ImageButton)findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn,Constants.BACKBTN_WIDTH,Constants.BACKBTN_HEIGHT);
		
		TextView textView2 = (TextView)findViewById(R.id.textView2);
		CalculateUtil.calculateTextSize(textView2, 32);
		LinkView tv_agreement = (LinkView)findViewById(R.id.tv_agreement);
		// SpannableString does not parse the markup, so these characters are appended as they are;
		// the colour span covers the whole string, from 0 to its length.
		SpannableString spannableString = new SpannableString("<a href=\"http://www.google.com\">用户协议</a>");
		spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_agreement.append(spannableString);
		// LinkView receives the view's full text after the append, including any text the layout
		// already set, as its link text.
		tv_agreement.setLinkText(tv_agreement.getText().toString());
		// Two listeners: a plain click clears the link flag, and a click on the link itself opens
		// AgreementActivity and sets the flag.
		tv_agreement.setOnClickListener(linkViewClickListener);
		tv_agreement.setLinkClickListener(linkClickListener);
		
		et_username = (EditText)findViewById(R.id.et_username);
		et_email =(EditText)findViewById(R.id.et_email);
		et_password = (EditText)findViewById(R.id.et_password);
		et_password_again = (EditText)findViewById(R.id.et_password_again);
		et_name = (EditText)findViewById(R.id.et_name);
		
		CalculateUtil.calculateTextSize(et_username, 28);
		CalculateUtil.calculateTextSize(et_email, 28);
		CalculateUtil.calculateTextSize(et_password, 28);
		CalculateUtil.calculateTextSize(et_password_again, 28);
		CalculateUtil.calculateTextSize(et_name, 28);
		
		Button btn_regist = (Button)findViewById(R.id.btn_regist);
		CalculateUtil.calculateTextSize(btn_regist, 36);
		btn_regist.setOnClickListener(this);
	}
	public boolean isLinkViewClick() {
		return isLinkViewClick;
	}

	public void setLinkViewClick(boolean isLinkViewClick) {
		this.isLinkViewClick = isLinkViewClick;
	}
	
	private OnClickListener linkViewClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setLinkViewClick(false);
		}
	};
	
	private LinkView.OnLinkClickListener linkClickListener = new LinkView.OnLinkClickListener() {

		@Override
		public void onLinkClick(View linkView) {
			Intent intent = new Intent(RegistActivity.this,AgreementActivity.class);
			startActivity(intent);
			setLinkViewClick(true);
		}
	};

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regist:
			String username = et_username.getText().toString();
			String email = et_email.getText().toString();
			String password = et_password.getText().toString();
			String password_again = et_password_again.getText().toString();
			String name = et_name.getText().toString();
			// The checks stop at the first failure with one toast: a username of at least 6
			// characters, a password of at least 8, a non-empty repeat equal to the password, and
			// a nickname of at least 6. Example: username "abcdef", password "12345678" typed
			// twice and nickname "abc" pass every check up to the nickname and fail there. Email
			// is not checked here and is sent as typed, possibly empty.
			if(!StringUtils.isEmpty(username)&&username.length()>=6){
				if(!StringUtils.isEmpty(password)&&password.length()>=8){
					if(!StringUtils.isEmpty(password_again)){
						if(password.equals(password_again)){
							if(!StringUtils.isEmpty(name)&&name.length()>=6){
								// This loading dialog is closed at the start of submitData's
								// onPostExecute, whatever the outcome.
								LoadingDialog.isLoading(this);
								submitData(username,email,password,name);
							}else{
								Toast.makeText(this, "请正确输入昵称", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "请输入8-16位密码", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "请输入正确的用户名", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.left_btn:
			// The back button in the title bar just closes the screen.
			finish();
			break;

		default:
			break;
		}
		
	}
	/**
	 * The parameters are final so the anonymous task can capture them; the task's own params (the
	 * "" passed to execute) are ignored.
	 */
	private void submitData(final String userName, final String email,final String password,final String name) {
		AsyncTask<String,String,String> loadDataTask = new AsyncTask<String,String,String>() {

		    @Override
		    protected String doInBackground(String... params) {
		        HashMap<String, String> param = new HashMap<String, String>();
		        param.put("userName", userName);  
		        param.put("email", email);  
		        param.put("password", password);  
		        param.put("nickName", name);  
		        // A fixed client tag is sent with every registration.
		        param.put("comefrom", "AndroidPad");  
		        // Blocking POST on the AsyncTask worker thread; its string result is handed to
		        // onPostExecute on the UI thread.
		        String result = HttpManager.postDataToUrl("http://203.0.113.1:8080/bsdweb/front/reg/form", param);
		        return result;
		    }

		    @Override
		    protected void onPostExecute(String result) {
		        super.onPostExecute(result);
		        LoadingDialog.finishLoading();
		        if(!StringUtils.isEmpty(result)){
		        	InputStream is;
					try {
						is = new ByteArrayInputStream(result.getBytes("UTF-8"));
						User user = XMLPullUtil.getUser(is);
						if(user!=null){
							// When an email was given, the success message tells the user to
							// activate it through the mail they receive.
							if(!StringUtils.isEmpty(email)){
								Toast.makeText(RegistActivity.this,"注册成功,请去邮箱激活邮件才能绑定成功！", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(RegistActivity.this,"注册成功", Toast.LENGTH_SHORT).show();
							}
			        		// Saving the returned account with setIsLogin(true) leaves the user
			        		// logged in straight after registering.
			        		VipUserCache vip = new VipUserCache(RegistActivity.this);
			                vip.setIsLogin(true);
			                vip.setUserId(user.getUSERID());
			                vip.setUserName(user.getUSERNAME());
			                vip.setUserEmail(user.getEmail());
			                vip.setNickName(user.getUSERNICKNAME());
			                // The id is copied into a final local so the background thread can use
			                // it after the activity finishes.
			                final String id = user.getUSERID();
			                // The bonus request is a blocking network call, so it runs on its own
			                // thread and outlives finish(); its result comes back through
			                // mHandler.
			                new Thread(){
			                	public void run(){
			                		addKingPean(id,Constants.regeistKingPean,"0");
			                	}
			                }.start();
			                RegistActivity.this.finish();
		        		}else{
		        			InputStream is_status = new ByteArrayInputStream(result.getBytes("UTF-8"));
		        			String status = XMLPullUtil.getStatus(is_status);
		        			if(!StringUtils.isEmpty(status)){
		        				// Status codes, trimmed so surrounding whitespace still matches: 1
		        				// means the email is already registered, 6 or 7 the username is
		        				// taken, 4 the nickname format is bad, 5 the nickname is taken, 8
		        				// the email format is bad. Any other code, or an empty status,
		        				// gives the generic retry message.
		        				if(status.trim().equals("1")){
		        		        	Toast.makeText(RegistActivity.this, "此邮箱已经被注册过", Toast.LENGTH_SHORT).show();
		        		        }else if(status.trim().equals("6")||status.trim().equals("7")){
		        		        	Toast.makeText(RegistActivity.this,"用户名已占用，请更换用户名。", Toast.LENGTH_SHORT).show();
		        		        }else if(status.trim().equals("4")){
		        		        	Toast.makeText(RegistActivity.this,"昵称格式不正确，请更换昵称。", Toast.LENGTH_SHORT).show();
		        		        }else if(status.trim().equals("5")){
		        		        	Toast.makeText(RegistActivity.this,"昵称已占用，请更换昵称。", Toast.LENGTH_SHORT).show();
		        		        }else if(status.trim().equals("8")){
		        		        	Toast.makeText(RegistActivity.this,"绑定邮箱格式不正确,请重新输入。", Toast.LENGTH_SHORT).show();
		        		        }else{
		        		        	Toast.makeText(RegistActivity.this, "注册失败,请重试。", Toast.LENGTH_SHORT).show();
		        		        }
		        			}else{
		        				Toast.makeText(RegistActivity.this, "注册失败,请重试。", Toast.LENGTH_SHORT).show();
		        			}
		        		}
					} catch (Exception e) {
					}
		        	
		        	
		        }else{
		        	// An empty reply is split by connectivity: with a connection the generic retry
		        	// message shows, without one the user is told to check the network.
		        	boolean internet = HttpManager.isConnectingToInternet(RegistActivity.this);
		        	if(internet){
		        		Toast.makeText(RegistActivity.this, "注册失败,请重试。", Toast.LENGTH_SHORT).show();
		        	}else{
		        		Toast.makeText(RegistActivity.this, "注册失败,请检查网络是否可用。", Toast.LENGTH_SHORT).show();
		        	}
		        }
		    }
		    
		};
		loadDataTask.execute("");
	}
	

	
	/**
	 * Builds a translucent dialog offering to log in: OK dismisses it, closes this screen and
	 * opens LoginActivity, while cancel only dismisses it.
	 */
	protected void showDialog() {
		final Dialog dialog = new Dialog(this,  R.style.Translucent_NoTitle_Nobg);
		View view =	LayoutInflater.from(this).inflate(R.layout.dialog_login_layout,null);
		Button button_ok = (Button)view.findViewById(R.id.button_ok);
		Button button_cancel = (Button)view.findViewById(R.id.button_cancel);
		button_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				RegistActivity.this.finish();
				Intent intent = new Intent(RegistActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		});
		button_cancel.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread even
	 * when the message is sent from the bonus thread; message 1 shows the bonus toast.
	 */
	private Handler mHandler= new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				ToastUtil.showShortToast(RegistActivity.this, "恭喜获得金豆 +30");
				break;
			case 2:
				ToastUtil.showShortToast(RegistActivity.this, "");
				break;
				
			}
			
		}
	};
	/**
	 * Runs on a worker thread. Only a reply exactly equal to "true" sends message 1; a null or any
	 * other reply produces no feedback.
	 */
	private void addKingPean(String userId, String value, String type) {
		String result = BookDataManager.addKingPean(userId, value, type);
		if(result!=null){
			if(result.equals("true")){
				mHandler.sendEmptyMessage(1);
			}
		}
	}
}
