/*
 * Shows a paged list of books for one column, whose id arrives as the "id" intent extra, and opens
 * a detail screen when a row is tapped. onCreate builds the views and requests page 0.
 * Pull-to-refresh resets current_page and clears bookList, and load-more moves current_page
 * forward. Each response is applied only if its page still equals current_page, and its books are
 * appended to the shared bookList that the adapter renders. Load-more stays enabled only while the
 * last reply held a full page.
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

public class BookListActivity extends Activity implements View.OnClickListener,
	AdapterView.OnItemClickListener {

	private String id;

	private BookListAdapter bookListAdapter;

	/**
	 * Books from every page loaded since the last refresh, in request order; the adapter wraps
	 * this same list, so appends and clears appear after notifyDataSetChanged.
	 */
	private ArrayList<Book> bookList = new ArrayList<Book>();

	private AsyncHttpClient client;

	private XListView listView;

	/**
	 * Set when a load-more request starts and cleared when a current-page response arrives, so
	 * repeated load-more gestures do not send overlapping requests.
	 */
	protected boolean isLoading = false;

	protected int current_page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booklist_layout);

		client = new AsyncHttpClient(this);

		initView();

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		// The page-0 response handlers close this dialog on success, on an empty reply and on
		// failure.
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
		// The offset is page times Constants.pageSize; with a page size of 10, page 2 asks for
		// start=20.
		String url = "http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&start="
				+ (page * Constants.pageSize) + "&pageSize=" + Constants.pageSize + "&columnId=" + id;
		client.get(this, url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (page != current_page) return; // a page asked for before a refresh
				Loading.loadFinish(listView, BookListActivity.this);
				isLoading = false;
				ArrayList<Book> result = BookDataManager.getBookList(content);
				if (null != result && result.size() > 0) {
					bookList.addAll(result);
					// Page 0 builds a fresh adapter over bookList; later pages only notify the
					// existing one, which is still null if page 0 returned nothing.
					if (page == 0) {
						LoadingDialog.finishLoading();
						bookListAdapter = new BookListAdapter(
								BookListActivity.this, bookList);
						listView.setAdapter(bookListAdapter);
					} else {
						if(bookListAdapter!=null){
							bookListAdapter.notifyDataSetChanged();
						}
					}
					// A short page ends loading: with a page size of 10, a reply of 7 books
					// disables load-more, while exactly 10 keeps it on.
					if (result.size() < Constants.pageSize) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
				} else {
					// An empty or unparsable page-0 reply removes the adapter, so the list shows
					// nothing.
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
				Loading.loadFinish(listView, BookListActivity.this);
				isLoading = false;
				if (page == 0) {
					LoadingDialog.finishLoading();
				} else {
					// Rolling current_page back makes the next load-more request the same failed
					// page again.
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
		// 去除listview顶部和地步的黑线
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The list is cleared and load-more disabled before the request, and any reply for
				// an older page now fails the page check.
				current_page = 0;
				bookList.clear();
				if(bookListAdapter!=null){
					bookListAdapter.notifyDataSetChanged();
				}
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
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one from the position before indexing bookList, so list row 1 maps to the
		// first book.
		Book book = bookList.get(position - 1);
		if (null != book) {
			String bookId = book.mBookID;
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra("id", bookId);
			startActivity(intent);
		}
	}

}
