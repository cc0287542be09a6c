/*
 * Pays for one or more books from the user's reading-card balance. onCreate reads the title, total
 * price and book ids from the intent, shows the price, and fetches the balance in a background
 * task. The confirm button stays unclickable until that balance is parsed and found to cover the
 * price. Confirm sends the entered password with the book ids and price in a second background
 * task, and a reply of "1" sets result code 200 and closes the screen.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.HttpManager;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.wellavo.common.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ReadCardPaymentActivity extends Activity implements View.OnClickListener{
    private TextView tv_name;
    private TextView tv_total_price;
    private TextView tv_balance_price;
    private EditText et_password;
    private Button button_confirm;
    private TextView tv_not_enough_price;
    private String userId;
    /**
     * From the "price" extra, 0 when absent; compared with the fetched balance and sent as
     * sumPrices.
     */
    private double totalPrice;
    /**
     * The raw "id" extra, passed through unchanged as the bookIds form field.
     */
    private String bookIds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readcard_payment_layout);
		// initView must run first, because the view fields it assigns are used just below.
		initView();
		Intent intent =getIntent();
		String name =intent.getStringExtra("name");
		totalPrice =intent.getDoubleExtra("price", 0);
		bookIds=intent.getStringExtra("id");
		VipUserCache cache =new VipUserCache(this);
		userId =cache.getUserId();
		 if(!StringUtils.isEmpty(name)){
			 tv_name.setText(name);
		 }
		 
		// String.valueOf on a double gives text such as "12.5" for 12.5 and "3.0" for 3; it is
		// appended after whatever the layout already shows.
		SpannableString spannableString =new SpannableString(String.valueOf(totalPrice));
		spannableString.setSpan(new ForegroundColorSpan(
				getResources().getColor(R.color.red_money_color)), 0,
		spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		tv_total_price.append(spannableString);
		tv_total_price.append("元");
		 // The balance request is made even when the cached user id is empty; onPostExecute closes
		 // the loading dialog.
		 LoadingDialog.isLoading(this);
		 initData(userId);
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
	
	private void initData(final String userId){
		AsyncTask<String, String, String> loadData =new AsyncTask<String, String, String>(){
			@Override
			protected String doInBackground(String... params) {
				String loadPath ="http://203.0.113.1:8080/bsdweb/front/readCard/userbalance?userId="+userId;
				String result =HttpManager.getUrlContent(loadPath, "utf-8");
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				LoadingDialog.finishLoading();
				if(!StringUtils.isEmpty(result)){
					// Shows the raw reply text before any parsing.
					tv_balance_price.setText("余额："+result+"元");
					try {
						// A balance equal to the price is enough: "8.00" against a price of 10.0
						// disables confirm and shows the shortfall note, while "10" enables it. If
						// parsing throws, nothing changes, so confirm keeps the unclickable state
						// set in initView.
						double price =Double.valueOf(result);
						if(price<totalPrice){
							button_confirm.setClickable(false);
							tv_not_enough_price.setVisibility(View.VISIBLE);
						}else{
							button_confirm.setClickable(true);
							tv_not_enough_price.setVisibility(View.GONE);
						}
					} catch (Exception e) {
					}
				}
			}
			
		};
		loadData.execute("");
	}
	

	private void initView(){
		View top_layout =findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		
		ImageButton left_btn =(ImageButton) findViewById(R.id.left_btn);
		TextView tv_title =(TextView) findViewById(R.id.tv_title);
		tv_title.setText("阅读卡支付");
		
		left_btn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);
		
		et_password =(EditText) findViewById(R.id.et_password);
		CalculateUtil.calculateViewSize(et_password, 512, 72);
		
		View name_layout =findViewById(R.id.name_layout);
		tv_name =(TextView) findViewById(R.id.tv_name);
		
		View price_layout=findViewById(R.id.price_layout);
		tv_total_price =(TextView) findViewById(R.id.tv_total_price);
		tv_balance_price =(TextView) findViewById(R.id.tv_balance_price);
		
		View option_layout =findViewById(R.id.option_layout);
		
		tv_not_enough_price =(TextView) findViewById(R.id.tv_not_enough_price);
		
		Button button_cancel =(Button) findViewById(R.id.button_cancel);
		button_confirm =(Button) findViewById(R.id.button_confirm);
		
		ImageView line =(ImageView) findViewById(R.id.line);
		
		CalculateUtil.calculateViewSize(name_layout, 512, 214);
		CalculateUtil.calculateViewSize(price_layout,512,139);
		CalculateUtil.calculateViewSize(option_layout,512,87);
		
		CalculateUtil.calculateViewSize(button_cancel, 254, 86);
		CalculateUtil.calculateViewSize(button_confirm, 254,86);
		
		CalculateUtil.calculateViewSize(line, 2, 86);
		
		button_confirm.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		
		// Must come after setOnClickListener, which makes the view clickable again; confirm then
		// stays unclickable until the balance check in initData enables it.
		button_confirm.setClickable(false);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn://返回
			finish();
			break;
		case R.id.button_confirm:
			String password =et_password.getText().toString();
			// Only an empty password is rejected here; whether it is correct is decided by the
			// server's reply.
			if(!StringUtils.isEmpty(password)){
				LoadingDialog.isLoading(this);
				submitData(password);
			}else{
				Toast.makeText(this, "请输入阅读卡支付密码", Toast.LENGTH_SHORT).show();
			}
			
			break;
		// Cancel, like the back button, closes without setting a result.
		case R.id.button_cancel:
			finish();
			break;
		}
	}
	
	private void submitData(final String password){
		AsyncTask<String, String, String> submitData =new AsyncTask<String, String, String>(){

			@Override
			protected String doInBackground(String... params) {
				// Form fields are posted from the background thread; sumPrices is the double's
				// string form, so a price of 3 is sent as "3.0".
				String path ="http://203.0.113.1:8080/bsdweb/front/readCard/CardBuyBook";
				HashMap<String , String> param =new HashMap<String, String>();
				param.put("bookIds", bookIds);
				param.put("userId", userId);
				param.put("shelfId", "3");
				param.put("pwd", password);
				param.put("sumPrices",""+totalPrice);
				String result =HttpManager.postDataToUrl(path, param);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				LoadingDialog.finishLoading();
				if(!StringUtils.isEmpty(result)){
					// A trimmed reply of "1" is success and sets result code 200 for the caller;
					// "4" means the password was refused; "2", any other code and an empty body
					// all show the same retry message.
					if(result.trim().equals("1")){//购买成功
						Toast.makeText(ReadCardPaymentActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
						setResult(200);
						finish();
					}else if(result.trim().equals("2")){
						Toast.makeText(ReadCardPaymentActivity.this, "购买失败，请重试。", Toast.LENGTH_SHORT).show();
					}else if(result.trim().equals("4")){//密码错误
						Toast.makeText(ReadCardPaymentActivity.this,"请输入正确的阅读卡支付密码", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ReadCardPaymentActivity.this, "购买失败，请重试。", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ReadCardPaymentActivity.this, "购买失败，请重试。", Toast.LENGTH_SHORT).show();
				}
			}
			
		};
		submitData.execute("");
	}

}
