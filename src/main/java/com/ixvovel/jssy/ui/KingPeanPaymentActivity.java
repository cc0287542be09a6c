/*
 * Pays for books with gold beans. onCreate reads the name, price and book ids from the intent and
 * turns the price into a bean amount (price × 100, rounded). It shows that amount and then calls
 * initData, which fetches the balance in an AsyncTask. The confirm button becomes clickable only
 * when the balance covers the cost. Confirm runs submitData, which sends the ids, user id and
 * amount through BookDataManager.kingPeanBuyBook; on reply "1" it sets result code 200 and
 * finishes.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.HttpManager;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.KingPeanXMLUtile;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.wellavo.common.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 金豆支付界面
 */
public class KingPeanPaymentActivity extends Activity implements OnClickListener{
	private String userId;
	/**
	 * This is the price as passed in the intent; the bean cost is this value times 100.
	 */
	private double totalPrice;
	private String bookIds;
	private TextView tv_name,tv_balance_price,tv_total_price,tv_not_enough_price;
	private Button button_confirm;
	private EditText et_password;
	/**
	 * Holds the bean cost as text, both shown on screen and sent to the server. For example, price
	 * 1.5 gives Math.round(150.0) = 150, so the text is "150".
	 */
	private String amount="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kingpean_payment_layout);
		initView();
		Intent intent=getIntent();
		String name=intent.getStringExtra("name");
		// If the "price" extra is missing, the value is 0.0 and the amount becomes "0".
		totalPrice =(intent.getDoubleExtra("price", 0.0));
		// Rounding rather than casting keeps cases like 0.29*100 = 28.999999999999996 at 29 beans
		// instead of 28.
		amount=String.valueOf(Math.round(totalPrice*100.0));
		bookIds=intent.getStringExtra("id");
		VipUserCache cache=new VipUserCache(this);
		userId=cache.getUserId();
		if(!StringUtils.isEmpty(name)){
			tv_name.setText(name);
		}
		// Only the digits are colored red; "金豆" is appended afterwards without the span.
		SpannableString ss=new SpannableString(amount);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_money_color)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_total_price.append(ss);
		tv_total_price.append("金豆");
		LoadingDialog.isLoading(this);
		initData(userId);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each onResume is paired with MobclickAgent.onPause below, so the analytics session
		// matches the time this screen is visible.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取金豆余额
	 * 要付款的书籍金豆价格，金豆余额，应付总额。
	 * @param userId
	 */
	private void initData(final String userId) {
		AsyncTask<String, String, String> loadData=new AsyncTask<String,String,String>(){

			@Override
			protected String doInBackground(String... params) {
				// If the response is empty, result stays null, so onPostExecute only closes the
				// dialog and confirm stays unclickable, as set in initView.
				String result=null;
				String content=HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/KingPean/getValue?userId="+userId, "utf-8");
				if(StringUtils.isEmpty(content)){
				}else{
					InputStream inputStream = new ByteArrayInputStream(content.getBytes());
					// Whatever readSTATUSXML returns is treated as the balance text in
					// onPostExecute.
					result=KingPeanXMLUtile.readSTATUSXML(inputStream);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				LoadingDialog.finishLoading();
				if(!StringUtils.isEmpty(result)){
					tv_balance_price.setText("金豆余额："+result+"金豆");
					try{
					// The balance is in beans, so it is compared with totalPrice*100. For example,
					// balance 120 with price 1.5 gives 120 < 150, so confirm is disabled and the
					// shortage note is shown. Non-numeric text throws, is caught, and leaves the
					// button as it was.
					double balance=Double.valueOf(result);
					if(balance<totalPrice*100.0){
						button_confirm.setClickable(false);
						tv_not_enough_price.setVisibility(View.VISIBLE);
					}else{
						button_confirm.setClickable(true);
						tv_not_enough_price.setVisibility(View.GONE);
					}
					}catch(Exception e){
						
					}
				}
			}
		};
		loadData.execute("");
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		View top_layout=findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		ImageButton left_btn=(ImageButton) findViewById(R.id.left_btn);
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("金豆支付");
		left_btn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);
		et_password=(EditText) findViewById(R.id.et_password);
		CalculateUtil.calculateViewSize(et_password,512, 72);
		View name_layout=findViewById(R.id.name_layout);
		tv_name=(TextView) findViewById(R.id.tv_name);
		
		View price_layout=findViewById(R.id.price_layout);
		tv_total_price=(TextView) findViewById(R.id.tv_total_price);
		tv_balance_price=(TextView) findViewById(R.id.tv_balance_price);
		
		View option_layout=findViewById(R.id.option_layout);
		tv_not_enough_price=(TextView) findViewById(R.id.tv_not_enough_price);
		Button button_cancel=(Button) findViewById(R.id.button_cancel);
		button_confirm=(Button) findViewById(R.id.button_confirm);
		ImageView line=(ImageView) findViewById(R.id.line);
		CalculateUtil.calculateViewSize(name_layout,512, 214);
		CalculateUtil.calculateViewSize(price_layout,512, 139);
		CalculateUtil.calculateViewSize(option_layout,512, 87);
		CalculateUtil.calculateViewSize(button_cancel, 254,86);
		CalculateUtil.calculateViewSize(button_confirm,254, 86);
		CalculateUtil.calculateViewSize(line,2, 86);
		button_confirm.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		// Confirm stays unclickable until the balance check in initData passes.
		button_confirm.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.button_cancel:
			finish();
			break;
		case R.id.button_confirm:
			 // This dialog is closed in submitData's onPostExecute, whatever the reply.
			 LoadingDialog.isLoading(KingPeanPaymentActivity.this);
			 submitData();
			break;
		}
	}
	/**
	 * 提交购买
	 */
	private void submitData() {
		AsyncTask<String, String, String> submitData=new AsyncTask<String,String,String>(){

			@Override
			protected String doInBackground(String... params) {
				// The rounded bean string is sent, not totalPrice, so the charge matches the
				// amount shown.
				String result=BookDataManager.kingPeanBuyBook(bookIds,userId,amount);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				LoadingDialog.finishLoading();
				if(!StringUtils.isEmpty(result)){
					// trim ignores spaces or newlines around the reply. Only "1" counts as
					// success; "2", any other text and an empty reply all show the same failure
					// toast.
					if (result.trim().equals("1")) {
						Toast.makeText(KingPeanPaymentActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
						// Result code 200 tells a caller that used startActivityForResult that the
						// purchase went through.
						setResult(200);
						finish();
					} else if (result.trim().equals("2")) {
						Toast.makeText(KingPeanPaymentActivity.this, "购买失败，请重试。", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(KingPeanPaymentActivity.this, "购买失败，请重试。", Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(KingPeanPaymentActivity.this, "购买失败，请重试。", Toast.LENGTH_SHORT).show();
				}
			}
		};
		submitData.execute("");
	}

	
}
