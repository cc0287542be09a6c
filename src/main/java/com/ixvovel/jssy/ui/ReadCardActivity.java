/*
 * Shows the signed-in user's reading-card balance. onCreate sets up the title bar and, only when a
 * cached user id exists, opens the loading dialog and calls initData. Its AsyncTask fetches the
 * balance as plain text off the main thread, then writes it into the balance view in onPostExecute
 * on the main thread.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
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

public class ReadCardActivity extends Activity implements View.OnClickListener{
    private TextView tv_balance_price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readcard_layout);
		
		View top_layout =findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		
		ImageButton left_btn =(ImageButton) findViewById(R.id.left_btn);
		TextView tv_title =(TextView) findViewById(R.id.tv_title);
		tv_title.setText("阅读卡余额");
		
		left_btn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);
		
		tv_balance_price =(TextView) findViewById(R.id.tv_balance_price);
		VipUserCache cache =new VipUserCache(this);
		final String userId =cache.getUserId();
		// With no cached user id no request is made, no dialog is shown, and the balance view
		// keeps its layout text.
		if(!StringUtils.isEmpty(userId)){
			LoadingDialog.isLoading(this);
			initData(userId);
		}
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
				// The whole response body is used as the balance text, with no parsing.
				String loadPath ="http://203.0.113.1:8080/bsdweb/front/readCard/userbalance?userId="+userId;
				String result =HttpManager.getUrlContent(loadPath, "utf-8");
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				LoadingDialog.finishLoading();
				if(!StringUtils.isEmpty(result)){
					// The value is appended rather than set, so the layout's existing text stays
					// as a prefix; the red span covers only the returned text, and the unit "元"
					// follows uncoloured.
					SpannableString spannableString =new SpannableString(result);
					spannableString.setSpan(new ForegroundColorSpan(
							getResources().getColor(R.color.red_money_color)), 0,
					spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					tv_balance_price.append(spannableString);
					tv_balance_price.append("元");
				}else{
					// A null or empty body means failure; connectivity only picks which of the two
					// messages is shown.
					boolean internet =HttpManager.isConnectingToInternet(ReadCardActivity.this);
					if(internet){
						Toast.makeText(ReadCardActivity.this, "获取失败,请重试。", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ReadCardActivity.this, "获取失败,请检查网络是否可用。", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		};
		loadData.execute("");
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:
			finish();
			break;
		}
	}

}
