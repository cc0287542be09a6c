/*
 * Runs the user account and settings screen. Login state and user fields are read from
 * `VipUserCache`, which switches the layout between a logged-in set of entries and a logged-out
 * set. When logged in, a background thread fetches the user's 金豆 count and posts it to `mhandler`
 * for display. Tapping an entry either opens another activity, logs out by clearing the cache, or
 * binds or unbinds a Sina Weibo account through ShareSDK. The ShareSDK `PlatformActionListener`
 * callbacks are forwarded to `handler` with `arg1` set to 1 for success, 2 for failure and 3 for
 * cancel. The wifi switch writes its state straight to the cache.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.customview.Switch;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UserActivity extends Activity implements OnClickListener, PlatformActionListener {
	
	private View login_layout, regist_layout, info_setting_layout,
			jdchange_layout, exchange_layout, balance_layout,
			already_buy_layout, collection_layout;
	private TextView login_state, tv_user_name,kingPeanNum;
	private Button exit_btn;
	/**
	 * Holds login state, user id, name, nickname, email and the wifi preference; this screen both
	 * reads and writes them.
	 */
	private VipUserCache userCache;
	private Switch switch_wifi;

	private TextView sina_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_layout);
		userCache = new VipUserCache(this);
		// The SDK is initialised before `initView`, because `initView` asks ShareSDK for the Weibo
		// platform.
		ShareSDK.initSDK(this);
		initView();
		boolean login = userCache.getIsLogin();
		if (login) {
			new Thread() {
				@Override
				public void run() {
					// The network lookup runs off the main thread. A null result, or the strings
					// "-1" and "null", count as no value, and then the label keeps its previous
					// text.
					String result = BookDataManager.getKingPeanById(userCache.getUserId());
					
					if (result != null && !result.equals("-1")
							&& !result.equals("null")) {
						try {
							// Views cannot be touched from this thread, so the count goes to
							// `mhandler` as `what` 1 with the string in `obj`.
							Message m = Message.obtain();
							m.obj = result;
							m.what = 1;
							mhandler.sendMessage(m);
						} catch (Exception e) {
						}
					}
				}
			}.start();
			// `onResume`, which always follows `onCreate`, also starts this fetch when logged in,
			// so the first start issues the request twice.
			kingPeanNum.setVisibility(View.VISIBLE);
		} else {
			kingPeanNum.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		TextView title=(TextView) findViewById(R.id.tv_title);
		CalculateUtil.calculateTextSize(title, Constants.TITLE_SIZE);
		login_state = (TextView) findViewById(R.id.login_state);
		kingPeanNum = (TextView) findViewById(R.id.kingPeanNum);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);

		login_layout = findViewById(R.id.login_layout);
		View feedback_layout = findViewById(R.id.feedback_layout);
		View about_layout = findViewById(R.id.about_layout);
		regist_layout = findViewById(R.id.regist_layout);
		info_setting_layout = findViewById(R.id.info_setting_layout);

		balance_layout = findViewById(R.id.balance_layout);
		exchange_layout = findViewById(R.id.exchange_layout);
		jdchange_layout = findViewById(R.id.jdchange_layout);
		collection_layout = findViewById(R.id.collection_layout);
		already_buy_layout = findViewById(R.id.already_buy_layout);
		
		View sina_layout = findViewById(R.id.sina_layout);//新浪微博
		View lockscreen_layout = findViewById(R.id.lockscreen_layout);//锁屏视窗
		
		switch_wifi = (Switch) findViewById(R.id.switchBtn);
		switch_wifi.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				userCache.setWifiIsOpen(isChecked);
			}
		});
		
		         sina_name = (TextView) findViewById(R.id.sina_name);
		Platform platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		// The bound Weibo name is shown only when the platform is authorised and has a non-empty
		// user name; otherwise the layout's own text stays.
		if(platform != null && platform.isValid()){
			PlatformDb db = platform.getDb();
			if(db != null ) {
			String name = db.getUserName();
				if( !StringUtils.isEmpty(name) ) {
					sina_name.setText(name);
				}
			}
		}
		exit_btn = (Button) findViewById(R.id.exit_btn);
		// 36 is scaled by `CalculateUtil` like the other text sizes on this screen.
		CalculateUtil.calculateTextSize(exit_btn, 36);
		
		login_layout.setOnClickListener(this);
		feedback_layout.setOnClickListener(this);
		about_layout.setOnClickListener(this);
		regist_layout.setOnClickListener(this);
		info_setting_layout.setOnClickListener(this);
		exchange_layout.setOnClickListener(this);
		jdchange_layout.setOnClickListener(this);
		balance_layout.setOnClickListener(this);
		collection_layout.setOnClickListener(this);
		already_buy_layout.setOnClickListener(this);
		sina_layout.setOnClickListener(this);
		lockscreen_layout.setOnClickListener(this);
		exit_btn.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// State is re-read on every resume, so a login, logout or profile change made in another
		// activity shows on return.
		final boolean isLogin = userCache.getIsLogin();
		boolean wifiIsOpen = userCache.getWifiIsOpen();
		switch_wifi.setChecked(wifiIsOpen);
		if(isLogin) {
			final String userName = userCache.getNickName();
			final String userID = userCache.getUserId();
			final String userEmail = userCache.getUserEmail();
			// The displayed name falls back from nickname to email. If both are empty, the
			// previous text stays.
			if (!StringUtils.isEmpty(userName) ) {
				tv_user_name.setText(userName);
			} else if(!StringUtils.isEmpty(userEmail)){
				tv_user_name.setText(userEmail);
			}
			
			login_state.setText(getString(R.string.already_login));
			login_layout.setVisibility(View.GONE);
			regist_layout.setVisibility(View.GONE);
			info_setting_layout.setVisibility(View.VISIBLE);
			kingPeanNum.setVisibility(View.VISIBLE);
			exchange_layout.setVisibility(View.VISIBLE);
			jdchange_layout.setVisibility(View.VISIBLE);
			balance_layout.setVisibility(View.VISIBLE);
			already_buy_layout.setVisibility(View.VISIBLE);
			collection_layout.setVisibility(View.VISIBLE);
			exit_btn.setVisibility(View.VISIBLE);

			// Captures `userID` before the thread starts, so the fetch uses the id read in this
			// resume.
			new Thread() {
				@Override
				public void run() {
					String result = BookDataManager.getKingPeanById(userID);

					if (result != null && !result.equals("-1")
							&& !result.equals("null")) {
						try {
							Message m = Message.obtain();
							m.obj = result;
							m.what = 1;
							mhandler.sendMessage(m);
						} catch (Exception e) {
						}
					}
				}
			}.start();
		}else {
			notLoginState();
		}
	}

	
	/**
	 * Mirrors the logged-in visibility set in `onResume`; it is used both there and by the exit
	 * button, so the two sets must be kept in step.
	 */
	private void notLoginState() {
		tv_user_name.setText("");
		login_state.setText("未登录");
		kingPeanNum.setVisibility(View.GONE);
		login_layout.setVisibility(View.VISIBLE);
		regist_layout.setVisibility(View.VISIBLE);
		info_setting_layout.setVisibility(View.GONE);
		exchange_layout.setVisibility(View.GONE);
		jdchange_layout.setVisibility(View.GONE);
		balance_layout.setVisibility(View.GONE);
		already_buy_layout.setVisibility(View.GONE);
		collection_layout.setVisibility(View.GONE);
		exit_btn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Stays null for exit, Weibo and unmatched ids, so only navigation cases start an
		// activity.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.login_layout:
			intent = new Intent(this, LoginActivity.class);
			break;
		case R.id.regist_layout:
			intent = new Intent(this, RegistActivity.class);
			break;
		case R.id.info_setting_layout:
			intent = new Intent(this, InfoSettingActivity.class);
			break;
		case R.id.feedback_layout:
			intent = new Intent(this, FeedbackActivity.class);
			break;
		case R.id.about_layout:
			intent = new Intent(this, AboutActivity.class);
			break;
		case R.id.exit_btn:
			// Logout overwrites the cached user fields with empty strings and switches the layout
			// at once without leaving the screen; the wifi preference is kept.
			userCache.setIsLogin(false);
			userCache.setUserId("");
			userCache.setUserName("");
			userCache.setNickName("");
			userCache.setUserEmail("");
			notLoginState();
			break;
		case R.id.balance_layout:
			intent = new Intent(this, ReadCardActivity.class);
			break;
		case R.id.exchange_layout:
			intent = new Intent(this, ExchangeActivity.class);
			break;
		case R.id.jdchange_layout:
			intent = new Intent(this, KingPeanActivity.class);
			break;
		case R.id.collection_layout:
			intent = new Intent(this, BookCollectionActivity.class);
			break;
		case R.id.already_buy_layout:
			intent = new Intent(this, HasBuyActivity.class);
			break;
		case R.id.sina_layout:
			ShareSDK.initSDK(this);
			Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			// Tapping acts as a toggle. When already authorised, it unbinds and returns. Otherwise
			// it starts authorisation with this activity as listener, and the outcome arrives
			// through `onComplete`, `onError` or `onCancel`.
			if(sina != null && sina.isValid()){
				sina.removeAccount();
				sina_name.setText("未绑定");
				return;
			}
			sina.setPlatformActionListener(this);
			sina.authorize();
			break;
		case R.id.lockscreen_layout:
			intent = new Intent(this, LockScreenActivity.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * Moves ShareSDK results onto the main thread. `arg1` holds the outcome code, `arg2` the
	 * action and `obj` the `Platform`.
	 */
	private Handler handler = new Handler (){

		public void handleMessage(android.os.Message msg) {
			Platform plat = (Platform)msg.obj;
			String text =String.valueOf(msg.arg2);
			switch (msg.arg1) {
			case 1://成功
				// On success, the bound account's name is read from the platform's stored data and
				// shown if non-empty.
				PlatformDb db = plat.getDb();
				if(db != null ) {
					String name = db.getUserName();
					if( !StringUtils.isEmpty(name) ) {
		                sina_name.setText(name);
		            }
				}
				break;
			case 2://失败
				Toast.makeText(UserActivity.this, "绑定失败，请重试。", Toast.LENGTH_SHORT).show();
				break;
			// Cancel changes nothing on screen.
			case 3://取消
			{
				String str = " canceled at ";
				str += text;
				
			}
			break;
			}
		}
	};
	
	@Override
	public void onCancel(Platform plat, int action) {
		// Outcome code 3, cancel.
		Message msg = new Message();
	    msg.arg1 = 3;
	    msg.arg2 = action;
	    msg.obj = plat;
	    handler.sendMessage(msg);
		
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// Outcome code 1, success; the response map is not used, since the name is read from the
		// platform's stored data instead.
		Message msg = new Message();
	    msg.arg1 = 1;
	    msg.arg2 = action;
	    msg.obj = plat;
	    handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// Outcome code 2, failure, which shows a retry toast; the `Throwable` is not passed on.
		Message msg = new Message();
	    msg.arg1 = 2;
	    msg.arg2 = action;
	    msg.obj = plat;
	    handler.sendMessage(msg);
	}

	/**
	 * Receives the 金豆 count from both fetch threads; for example, a result of "120" displays as
	 * "金豆：120".
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String kingPeanCount = (String) msg.obj;
				kingPeanNum.setText("金豆：" + kingPeanCount);
				break;
			}
		}
	};
}
