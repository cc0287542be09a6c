package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvovel.jssy.R;
import com.ixvovel.jssy.adapter.BookCatagoryListAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.customview.XListView;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.Loading;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 二级分类的图书：extra "id"（分类代码）和 "name"，每页 9 本。
 */
public class BookSubCatagoryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ArrayList<Book> bookList = new ArrayList<Book>();
	private BookCatagoryListAdapter bookListAdapter;
	private XListView listView;
	private String id;

	protected int current_page = 0;
	protected boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booksubcatagory_layout);
		id = getIntent().getStringExtra("id");
		initView();
		LoadingDialog.isLoading(this);
		initData(0);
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

	private void initData(final int page) {
		AsyncTask<String, String, ArrayList<Book>> loadData = new AsyncTask<String, String, ArrayList<Book>>() {

			@Override
			protected ArrayList<Book> doInBackground(String... params) {
				return BookDataManager.getBookChildCatagoryByOrderList(id, "1", page * Constants.pageSize);
			}

			protected void onPostExecute(ArrayList<Book> result) {
				super.onPostExecute(result);
				LoadingDialog.finishLoading();
				Loading.loadFinish(listView, BookSubCatagoryActivity.this);
				isLoading = false;
				if (result != null && result.size() != 0) {
					bookList.addAll(result);
					if (page == 0) {
						bookListAdapter = new BookCatagoryListAdapter(BookSubCatagoryActivity.this, bookList);
						listView.setAdapter(bookListAdapter);
					} else if (bookListAdapter != null) {
						bookListAdapter.notifyDataSetChanged();
					}
					listView.setPullLoadEnable(result.size() >= Constants.pageSize);
				} else {
					if (page == 0) {
						listView.setAdapter(null);
					} else if (result == null) {
						// 失败的页下次重新加载
						current_page--;
					}
					listView.setPullLoadEnable(false);
				}
			};
		};
		loadData.execute("");
	}

	private void initView() {
		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("name"));

		ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);

		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);

		listView = (XListView) findViewById(R.id.listView1);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				current_page = 0;
				bookList.clear();
				listView.setPullLoadEnable(false);
				initData(current_page);
			}

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					isLoading = true;
					current_page++;
					initData(current_page);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// 第 0 行是下拉刷新头
		Book book = bookList.get(position - 1);
		if (book != null) {
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra("id", book.mBookID);
			startActivity(intent);
		}
	}
}
