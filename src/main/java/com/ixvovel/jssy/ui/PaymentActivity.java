package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvovel.jssy.R;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 支付方式选择：extra "book"（详情页）或 "bookList"（购物车），金豆或阅读卡支付。
 */
public class PaymentActivity extends Activity implements View.OnClickListener {
	private ArrayList<Book> bookList = new ArrayList<Book>();
	private String names = "";
	private String ids = "";
	private double totalPrice;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_layout);

		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("支付方式");
		left_btn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);

		Intent intent = getIntent();
		Book book = (Book) intent.getSerializableExtra("book");
		if (book != null) {
			bookList.add(book);
		} else {
			bookList.addAll((ArrayList<Book>) intent.getSerializableExtra("bookList"));
		}
		BigDecimal total = new BigDecimal("0");
		for (Book b : bookList) {
			names += (names.length() == 0 ? "" : "，") + "《" + b.mName + "》";
			ids += (ids.length() == 0 ? "" : ",") + b.mBookID;
			total = total.add(new BigDecimal(b.mNowPrice));
		}
		totalPrice = total.doubleValue();

		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(names);
		TextView tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		SpannableString ss = new SpannableString("￥" + totalPrice);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_money_color)), 0,
				ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_total_price.append(ss);

		Button button_kingpean = (Button) findViewById(R.id.button_kingpean);
		Button button_readcard = (Button) findViewById(R.id.button_readcard);
		CalculateUtil.calculateViewSize(button_kingpean, 572, 86);
		CalculateUtil.calculateViewSize(button_readcard, 572, 86);
		button_kingpean.setOnClickListener(this);
		button_readcard.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.button_kingpean:
			pay(KingPeanPaymentActivity.class);
			break;
		case R.id.button_readcard:
			pay(ReadCardPaymentActivity.class);
			break;
		}
	}

	private void pay(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("name", names);
		intent.putExtra("price", totalPrice);
		intent.putExtra("id", ids);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 支付界面成功返回 200：清除书架上已购书的试读比例，通知详情页已购买，并返回 PAY_CODE
		if (resultCode == 200) {
			for (Book b : bookList) {
				BookDataManager.updateBookProbationrate(this, b);
				Book shelfBook = BookDataManager.getBookByID(this, b.mBookID);
				if (shelfBook != null) {
					shelfBook.mProbationRate = 0;
				}
				Intent intent = new Intent("action_purchase");
				intent.putExtra("bookID", b.mBookID);
				sendBroadcast(intent);
			}
			setResult(Constants.PAY_CODE);
			finish();
		}
	}
}
