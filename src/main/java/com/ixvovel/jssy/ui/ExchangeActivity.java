package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.HttpManager;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.adapter.BookCatagoryListAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.wellavo.common.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 书卡兑换：输入书卡号，列出该书卡的图书，点击进入详情。
 */
public class ExchangeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText et_code;
	private ListView listView;
	private ArrayList<Book> bookList = new ArrayList<Book>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_layout);

		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("书卡兑换");
		left_btn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);

		et_code = (EditText) findViewById(R.id.et_code);
		Button btn_exchange = (Button) findViewById(R.id.btn_exchange);
		btn_exchange.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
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

	private void initData(final String code) {
		AsyncTask<String, String, ArrayList<Book>> loadData = new AsyncTask<String, String, ArrayList<Book>>() {

			@Override
			protected ArrayList<Book> doInBackground(String... params) {
				return BookDataManager.getCheckBook(code);
			}

			@Override
			protected void onPostExecute(ArrayList<Book> result) {
				super.onPostExecute(result);
				LoadingDialog.finishLoading();
				bookList.clear();
				if (result == null) {
					listView.setAdapter(null);
					if (HttpManager.isConnectingToInternet(ExchangeActivity.this)) {
						Toast.makeText(ExchangeActivity.this, "兑换失败,请重试。", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ExchangeActivity.this, "兑换失败,请检查网络是否可用。", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				bookList.addAll(result);
				listView.setAdapter(new BookCatagoryListAdapter(ExchangeActivity.this, bookList));
				if (bookList.size() == 0) {
					Toast.makeText(ExchangeActivity.this, "该书卡没有可兑换的图书", Toast.LENGTH_SHORT).show();
				}
			}
		};
		loadData.execute("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_exchange:
			String code = et_code.getText().toString().trim();
			if (StringUtils.isEmpty(code)) {
				Toast.makeText(this, "请输入书卡号", Toast.LENGTH_SHORT).show();
			} else {
				LoadingDialog.isLoading(this);
				initData(code);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		Book book = bookList.get(position);
		if (book != null) {
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra("id", book.mBookID);
			startActivity(intent);
		}
	}
}
