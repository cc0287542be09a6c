/*
 * Paged list of free books, loaded a page at a time in the background and shown through an adapter
 * over a shared freeList. Pull-to-refresh resets the page counter and clears the list, and
 * load-more bumps the counter. Each response is appended, and its size decides whether more pages
 * are offered. Tapping a row opens that book's detail screen by id.
 */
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
import com.ixvovel.jssy.adapter.FreeAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.customview.XListView;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.Loading;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AllFreeBooksActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ArrayList<Book> freeList = new ArrayList<Book>();
	private FreeAdapter freeAdapter;
	private XListView listView;

	/**
	 * Zero-based index of the newest page asked for. A response is applied only while its page
	 * still equals this value.
	 */
	protected int current_page = 0;
	/**
	 * Guards load-more so only one later page is in flight at a time.
	 */
	protected boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allfree_layout);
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
		AsyncTask<String, String, ArrayList<Book>> loadFreeData = new AsyncTask<String, String, ArrayList<Book>>() {

			@Override
			protected ArrayList<Book> doInBackground(String... params) {
				// Page index becomes a row offset. Page 2 with a pageSize of 10 asks from row 20.
				return BookDataManager.getFreeList(page * Constants.pageSize);
			}

			protected void onPostExecute(ArrayList<Book> result) {
				super.onPostExecute(result);
				if (page != current_page) return; // a page asked for before a refresh
				LoadingDialog.finishLoading();
				Loading.loadFinish(listView, AllFreeBooksActivity.this);
				isLoading = false;
				if (result != null && result.size() != 0) {
					freeList.addAll(result);
					// Page 0 builds a fresh adapter over freeList. Later pages were already
					// appended to the same list, so a change notice is enough.
					if (page == 0) {
						freeAdapter = new FreeAdapter(AllFreeBooksActivity.this, freeList);
						listView.setAdapter(freeAdapter);
					} else {
						if (freeAdapter != null) {
							freeAdapter.notifyDataSetChanged();
						}
					}

					// A short page marks the end. For example, 7 rows with a pageSize of 10 turns
					// load-more off.
					if (result.size() < Constants.pageSize) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}

				} else {
					// An empty first page leaves no adapter, so the list shows nothing.
					if (page == 0) {
						listView.setAdapter(null);
					}
					listView.setPullLoadEnable(false);
				}
			};
		};

		loadFreeData.execute("");
	}

	private void initView() {

		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.all_free));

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
				// The list is emptied before page 0 arrives. A page in flight when refresh is
				// pulled is dropped when it arrives.
				freeList.clear();
				if (freeAdapter != null) {
					freeAdapter.notifyDataSetChanged();
				}

				listView.setPullLoadEnable(false);
				initData(current_page);
			}

			@Override
			public void onLoadMore() {

				if (!isLoading) {
					isLoading = true;
					// The counter moves before the request so the response's page check matches.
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

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Positions count the list's header row, so one is subtracted to index freeList.
		Book book = freeList.get(position - 1);
		if (book != null) {
			String id = book.mBookID;
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);

		}
	}
}
