/*
 * Shares a book to Sina Weibo through ShareSDK, using text the user can edit. The cover path, name
 * and author arrive as intent extras. The name pre-fills the share text, and the cover path is
 * appended to a fixed image base both for the preview and for the shared image. ShareSDK reports
 * the outcome through the PlatformActionListener callbacks. These put an outcome code in arg1 and
 * the platform in obj, then post to the handler, so handleMessage reacts on the main thread. A
 * length counter out of 140 is refreshed on every text change.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.ixvovel.jssy.utils.SoftInputUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BookShareActivity extends Activity implements View.OnClickListener,
		PlatformActionListener, Handler.Callback, TextWatcher {

	private Handler handler;

	private EditText share_edit;

	private TextView tv_num;

	private String name;
	/**
	 * Relative cover path; it is only loaded into the preview when non-empty, but it is always
	 * prefixed to the base when sharing.
	 */
	private String conver;
	private String author;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_layout);
		Intent it=getIntent();
		conver=it.getStringExtra("url");
		name=it.getStringExtra("name");
		author=it.getStringExtra("author");
		initView();

		// ShareSDK is initialised here, before any send click can call getPlatform, and the
		// handler exists before any listener callback can post to it.
		handler = new Handler(this);
		ShareSDK.initSDK(this);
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

	private void initView() {

		View top_layout = findViewById(R.id.title_layout);
		CalculateUtil.setTitleParams(top_layout);

		share_edit = (EditText) findViewById(R.id.share_edit);
		share_edit.addTextChangedListener(this);

		tv_num = (TextView) findViewById(R.id.textView_num);

		Button imageView_back = (Button) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);

		Button imageView_send = (Button) findViewById(R.id.imageView_send);
		imageView_send.setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);

		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);

		CalculateUtil.calculateViewSize(imageView_back, 98, 52);
		CalculateUtil.calculateTextSize(imageView_back, 28);
		CalculateUtil.calculateTextSize(imageView_send, Constants.RIGHT_TITLE_SIZE);
		CalculateUtil.calculateViewSize(imageView_send, Constants.RIGHTBTN_WIDTH, Constants.RIGHTBTN_HEIGHT);

		View share_book_layout = findViewById(R.id.share_book_layout);
		ImageView img_conver = (ImageView) findViewById(R.id.imageView1);
		TextView tv_name = (TextView) findViewById(R.id.textView_name);
		TextView tv_author=(TextView) findViewById(R.id.textView_author);
		
		CalculateUtil.calculateViewSize(share_book_layout, 587, 228);
		CalculateUtil.calculateViewSize(img_conver, 128, 170);

		CalculateUtil.calculateViewSize(share_edit, 587, 328);

		CalculateUtil.calculateTextSize(tv_name, 36);
		CalculateUtil.calculateTextSize(share_edit, 34);
		CalculateUtil.calculateTextSize(tv_author, 28);

		// Without a name, the share text starts empty and sending is refused until the user types
		// something.
		if(!StringUtils.isEmpty(name)){
			tv_name.setText(name);
			share_edit.setText("#好书推荐#  《" + name
					+ "》  样例阅读");
		}
		
		if(!StringUtils.isEmpty(author)){
			tv_author.setText(author);
		}
		
		if(!StringUtils.isEmpty(conver)){
			ImageLoader.getInstance().displayImage("http://203.0.113.10/hornerstore/bsdsc/"+conver, img_conver);
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			SoftInputUtils.closeSoftInput(this);
			finish();
			break;
		case R.id.imageView_send:
			String text = share_edit.getText().toString();
			// Blank text is rejected with a toast. Otherwise the loading dialog shown here is
			// closed by handleMessage when ShareSDK reports any outcome.
			if(!StringUtils.isEmpty(text)){
				LoadingDialog.isLoading(this);
				Platform.ShareParams sp = new SinaWeibo.ShareParams();
				sp.setImageUrl("http://203.0.113.10/hornerstore/bsdsc/"+conver);
				sp.setText(text);
				Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
				weibo.setPlatformActionListener(this);
				weibo.share(sp);
			}else{
				Toast.makeText(BookShareActivity.this, "请输入分享内容",
						Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Starts authorization only for a non-null platform that is not yet valid, and routes its
	 * outcome to the same callbacks used for sharing.
	 */
	public void toAuthorize(Platform platform) {
		if (platform != null && !platform.isValid()) {
			// 绑定授权回调接口
			platform.setPlatformActionListener(this);

			platform.authorize();
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// arg1 codes: 3 is cancel, 1 is complete and 2 is error. arg2 keeps the ShareSDK action
		// code.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every outcome closes the loading dialog. On success, a toast is shown, the keyboard
		// hidden and the screen closed; on failure, only a toast is shown, so the user can send
		// again. Cancel shows nothing.
		Platform plat = (Platform) msg.obj;
		String text = String.valueOf(msg.arg2);
		String text2 = getTextByWb(plat);
		LoadingDialog.finishLoading();
		switch (msg.arg1) {
		case 1: {
			text = text2 + " 分享成功 ";
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			if (null != this) {
				SoftInputUtils.closeSoftInput(this);
				finish();
			}
		}
			break;
		case 2: {
			text = text2 + " 分享失败 ";
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case 3: {
			text = text2 + " canceled at " + text;
		}
			break;
		}
		return false;
	}

	/**
	 * Maps the platform name to a display label: Sina Weibo gets its Chinese name, any other name
	 * gives an empty string, and a null name gives null, which string concatenation prints as
	 * "null" in the toasts.
	 */
	private String getTextByWb(Platform plat) {
		String text = "";
		String name = plat.getName();
		if (name == null) {
			text = null;
		} else {
			if (SinaWeibo.NAME.equals(name)) {
				text = "新浪微博";
			}
		}
		return text;
	}

	private ImageView getView(Platform plat) {
		if (plat != null) {
			String text = plat.getName();
			if (text != null) {
				ImageView iv = null;
				SinaWeibo.NAME.equals(text);

				if (iv != null && !(iv instanceof ImageView)) {

				}
			}
		}

		return null;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the field's total length rather than the size of the change, for example 12/140
		// for twelve characters; the 140 is only displayed and is not enforced here.
		int cou = share_edit.length();
		tv_num.setText(String.valueOf(cou) + "/140");
	}
}
