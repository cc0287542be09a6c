/*
 * Pages through the books of one subject, whose id comes from the launching intent, in a
 * pull-to-refresh list. A refresh resets to page 0 and empties the shared bookList. Load-more
 * requests the next page and appends it. current_page holds the latest requested page, and
 * responses for any other page are dropped. isLoading stops load-more requests from overlapping.
 * Tapping a row opens that book's detail screen.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvovel.jssy.R;
import com.ixvovel.jssy.adapter.BookListAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.customview.XListView;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.net.AsyncHttpClient;
import com.ixvovel.jssy.net.AsyncHttpResponseHandler;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.Loading;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BookSubjectListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private XListView listView;
	protected BookListAdapter bookListAdapter;
	/**
	 * Refresh clears this list in place, so an existing adapter built on it shows the change after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Book> bookList = new ArrayList<Book>();
	private AsyncHttpClient client;
	private String id;
	protected int current_page;
	/**
	 * Set by onLoadMore and cleared by any response for the current page, so a second load-more is
	 * ignored until one arrives.
	 */
	protected boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subjectlist_layout);
		client = new AsyncHttpClient(this);
		initView();
		id = getIntent().getStringExtra("id");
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

	// pages hold 9 books each
	private void initData(final int page) {
		// The start offset is page times pageSize; with a page size of 10, page 2 starts at 20.
		client.get(this, "http://203.0.113.10:8080/bsdweb/front/subjectbook/getBooksBySubject?subjectId=" + id
				+ "&start=" + page * Constants.pageSize + "&pageSize=" + Constants.pageSize,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (page != current_page) return; // a page asked for before a refresh
						Loading.loadFinish(listView,
								BookSubjectListActivity.this);
						isLoading = false;
						ArrayList<Book> result = BookDataManager
								.getBookList(content);
						if (result != null && result.size() > 0) {
							bookList.addAll(result);
							// Page 0 closes the loading dialog and builds a new adapter, and later
							// pages only notify the existing one.
							if (page == 0) {
								LoadingDialog.finishLoading();
								bookListAdapter = new BookListAdapter(
										BookSubjectListActivity.this, bookList);
								listView.setAdapter(bookListAdapter);
							} else {
								if (bookListAdapter != null)
									bookListAdapter.notifyDataSetChanged();
							}
							// A page shorter than pageSize is taken as the last, so load-more is
							// turned off; a full page leaves it on.
							if (result.size() < Constants.pageSize) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
						} else {
							if (page == 0) {
								LoadingDialog.finishLoading();
								listView.setAdapter(null);
							}
							listView.setPullLoadEnable(false);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (page != current_page) return;
						Loading.loadFinish(listView,
								BookSubjectListActivity.this);
						isLoading = false;
						if (page == 0) {
								LoadingDialog.finishLoading();
						} else {
							// Stepping back after a failed load-more means the next pull asks for
							// the same page again; for example, a failed page 3 leaves
							// current_page at 2, so page 3 is retried.
							current_page--;
						}
					}
				});
	}

	private void initView() {
		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("列表");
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
				// Resetting current_page first makes the response checks drop any pending
				// load-more reply for a later page.
				current_page = 0;
				bookList.clear();
				if (bookListAdapter != null)
					bookListAdapter.notifyDataSetChanged();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		// List positions run one ahead of bookList, so position 1 maps to the first book.
		Book book = bookList.get(position - 1);
		if (book != null) {
			String id = book.mBookID;
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	}
}
