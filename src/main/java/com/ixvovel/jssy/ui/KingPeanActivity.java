/*
 * Lets a logged-in user redeem a typed code for gold beans. A tap on the submit button reads the
 * stored user id and the code, then either opens LoginActivity or shows the loading dialog and
 * calls checkData. checkData asks BookDataManager.addKingPeanByCode on a new thread and turns the
 * reply into a message number from 1 to 5. mhandler handles that number on the main thread: it
 * closes the dialog, shows the result toast and finishes the screen on success.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.ScreenAdapter;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.LoadingDialog;

import org.horner.wifi.util.ToastUtil;

public class KingPeanActivity extends Activity implements OnClickListener{

	/**
	 * Both fields are overwritten on each submit tap, and checkData gets them as parameters rather
	 * than reading the fields.
	 */
	private String userId;
	private String code;
	private EditText editText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kingpean_layout);
		initView();
	}

	private void initView() {
		View top_layout=findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		ImageButton backBtn=(ImageButton) findViewById(R.id.left_btn);
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("金豆兑换");
		backBtn.setOnClickListener(this);
		Button submitBtn=(Button) findViewById(R.id.kingpeandh);
		submitBtn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(backBtn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);
		
		editText=(EditText) findViewById(R.id.editText1);
		CalculateUtil.calculateViewSize(editText, 570, 82);
		CalculateUtil.calculateViewSize(submitBtn, 238, 76);
		
		TextView textView1=(TextView) findViewById(R.id.textView1);
		// calcWidth returns a pixel value scaled to the screen, so the text sizes are set with
		// COMPLEX_UNIT_PX to stop Android from scaling them again by density.
		int fontSize=ScreenAdapter.calcWidth(36);
		int fontSize_28=ScreenAdapter.calcWidth(28);
		submitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_28);
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kingpeandh:
			// The user id is read again on every tap, so a login finished in LoginActivity counts
			// when the user comes back and taps again.
			VipUserCache userCache=new VipUserCache(this);
			userId=userCache.getUserId();
			code=editText.getText().toString();
			if(!StringUtils.isEmpty(userId)){
				if(!StringUtils.isEmpty(code)){
					// The dialog opened here is closed only in mhandler.handleMessage, when the
					// background thread sends a message.
					LoadingDialog.isLoading(KingPeanActivity.this);
					checkData(userId, code);
					
				}else{
					Toast.makeText(KingPeanActivity.this, "请输入兑换码", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(KingPeanActivity.this, "请先登录再兑换", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.left_btn:
			finish();
			break;
		}
		
	}
	
	/**
	 * The field is set while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread and can touch views and toasts.
	 */
	private Handler mhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.finishLoading();
			switch (msg.what) {
			case 1:
				ToastUtil.showLongToast(KingPeanActivity.this, "恭喜，兑换成功！");
				finish();
				break;
			case 2:
				ToastUtil.showLongToast(KingPeanActivity.this, "金豆码已使用！");
				break;
			// Codes 3, 4 and 5 come from the replies "-1", "false" and null or "null", and all
			// show the same failure toast.
			case 3:
			case 4:
			case 5:
				ToastUtil.showLongToast(KingPeanActivity.this, "兑换失败！");
				break;
			}
		};
		
	};
	
	private void checkData(final String userId,final String code) {
		new Thread(){
			@Override
			public void run() {
				// The reply is matched against exact strings, so text with extra spaces matches
				// none of the checks and sends no message.
				String content =BookDataManager.addKingPeanByCode(userId, code);
				if (content != null&&content.equals("true")) {
					mhandler.sendEmptyMessage(1);
				}
				if (content != null&&content.equals("0")) {
					mhandler.sendEmptyMessage(2);
				}
				if (content != null&&content.equals("-1")) {
					mhandler.sendEmptyMessage(3);
				}
				if (content != null&&content.equals("false")) {
					mhandler.sendEmptyMessage(4);
				}
				// The null test comes first in the || so equals is never called on a null reply.
				if (content == null||content.equals("null")) {
					mhandler.sendEmptyMessage(5);
				}
			}
			
		}.start();
		
	}
}
