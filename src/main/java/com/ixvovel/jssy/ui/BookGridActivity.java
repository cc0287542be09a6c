/*
 * Shows a grid of books for one category and opens a book's detail screen when it is tapped. The
 * "title" intent extra both labels the screen and picks the request: initData compares it with
 * four string resources and fetches up to 100 books for the one that matches. The loading dialog
 * opened in onCreate is closed by either response callback. The adapter and the item click
 * listener are attached only after a non-empty reply.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hor.common.ScreenAdapter;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.adapter.BookGridAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.net.AsyncHttpClient;
import com.ixvovel.jssy.net.AsyncHttpResponseHandler;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.ConversionUtil;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BookGridActivity extends Activity implements OnClickListener {
	/**
	 * Set from each successful response; the item click listener reads it by position.
	 */
	private ArrayList<Book> bookList;
	private GridView gridView;
	private AsyncHttpClient client;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookgrid_layout);
		client = new AsyncHttpClient(this);
		// The same extra is used for the title text and for choosing which category to load.
		String title = getIntent().getStringExtra("title");
		initView(title);
		LoadingDialog.isLoading(this);
		initData(title);
		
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

	private void initData(String title) {
		if(!StringUtils.isEmpty(title)){
			String url = null;
			// Every query asks for the first 100 books of shelf 3; they differ only in the column
			// id and in the promotion price filter.
			if(title.equals(getString(R.string.all_recommend))){
				url = "http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=&columnId=62&start=0&pageSize=100";
			}else if(title.equals(getString(R.string.all_special))){
				url = "http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=promotionPrice&start=0&pageSize=100";
			}else if(title.equals(getString(R.string.all_latest))){
				url = "http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=&columnId=64&start=0&pageSize=100";
			}else if(title.equals(getString(R.string.all_audiobooks))){
				url = "http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=&columnId=110&start=0&pageSize=100";
			}
			client.get(this,url,new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					LoadingDialog.finishLoading();
					bookList = BookDataManager.getBookList(content);
					// An empty or unparsable reply leaves the grid with no adapter, so the screen
					// stays blank once the dialog is closed.
					if(null!=bookList&&bookList.size()>0){
						gridView.setAdapter(new BookGridAdapter(BookGridActivity.this,bookList));
						gridView.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Positions map straight onto bookList indexes, because the grid
								// has no header rows.
								Book book = bookList.get(position);
								if(book != null){
									String bookId = book.mBookID;
									Intent intent = new Intent(BookGridActivity.this,BookDetailActivity.class);
									intent.putExtra("id", bookId);
									startActivity(intent);
								}
							}
						});
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					// A failure only closes the loading dialog and gives the user no message.
					LoadingDialog.finishLoading();
				}
			});
		}
	}



	private void initView(String title) {

		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		if(!StringUtils.isEmpty(title)){
			tv_title.setText(title);
		}
		ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);
		
		gridView = (GridView) findViewById(R.id.gridView1);
		
		final int itemWidth=ConversionUtil.dip2px(this,30.0F);
		final int grid_width = ScreenAdapter.calcWidth(136);
		// Horizontal spacing is half the gap between the scaled 136-unit column width and a 30dp
		// item width; for example, 136 px and 60 px give (136 - 60) / 2 = 38 px.
		final int spacing=(grid_width-itemWidth)/2;
		gridView.setHorizontalSpacing(spacing);
		
		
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



}
