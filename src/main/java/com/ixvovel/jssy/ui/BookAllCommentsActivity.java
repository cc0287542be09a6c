/*
 * Paged list of one book's comments, with an optional button that opens the comment form for the
 * same book id and version. Pages load in the background and are appended to commentList. Refresh,
 * load-more and a successful return from the form share one page counter. A failed later page
 * rolls the counter back so the next load-more asks for it again.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.adapter.BookCommentsAdapter;
import com.ixvovel.jssy.bean.BookComments;
import com.ixvovel.jssy.bean.BookCommentsList;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.customview.XListView;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.Loading;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BookAllCommentsActivity extends Activity implements View.OnClickListener {

	/**
	 * Book id used both to fetch comments and to pass to the form.
	 */
	private String id;
	private String version;
	/**
	 * Button label from the caller. The comment button is shown only when this exactly matches the
	 * label tested in initView.
	 */
	private String text_btn;
	private XListView listView_comment;
	protected BookCommentsAdapter bookCommentsAdapter;
	private ArrayList<BookComments> commentList = new ArrayList<BookComments>();
	protected int current_page;
	protected boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookcomments_layout);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		version = intent.getStringExtra("version");
		text_btn = intent.getStringExtra("text_btn");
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
		AsyncTask<String, String, BookCommentsList> loadCommentDataTask = new AsyncTask<String, String, BookCommentsList>() {

			@Override
			protected BookCommentsList doInBackground(String... params) {
				BookCommentsList bookDetailComment = BookDataManager.getBookDetailComment(page
						* Constants.pageSize, id);
				return bookDetailComment;
			}

			protected void onPostExecute(BookCommentsList result) {
				super.onPostExecute(result);
				// The dialog is opened only before page-0 loads, so only those responses close it.
				if (page == 0) {
					LoadingDialog.finishLoading();
				}
				Loading.loadFinish(listView_comment, BookAllCommentsActivity.this);
				isLoading = false;
				// A null result keeps the current list and pull-load state. Only isLoading is
				// reset, and a failed later page is asked for again.
				if (result != null) {
					ArrayList<BookComments> bookComments = result.getBookComments();
					if (bookComments != null && bookComments.size() != 0) {
						commentList.addAll(bookComments);
						// Page 0 wraps commentList in a new adapter. Later pages only notify,
						// since the list was appended in place.
						if (page == 0) {
							bookCommentsAdapter = new BookCommentsAdapter(BookAllCommentsActivity.this, commentList);
							listView_comment.setAdapter(bookCommentsAdapter);
						} else {
							if (bookCommentsAdapter != null) {
								bookCommentsAdapter.notifyDataSetChanged();
							}
						}

						// Fewer rows than pageSize means no further page, so load-more is turned
						// off.
						if (bookComments.size() < Constants.pageSize) {
							listView_comment.setPullLoadEnable(false);
						} else {
							listView_comment.setPullLoadEnable(true);
						}

					} else {
						if (page == 0) {
							listView_comment.setAdapter(null);
						}
						listView_comment.setPullLoadEnable(false);
					}
				} else if (page > 0) {
					// This undoes the increment from onLoadMore so the same page is fetched on the
					// next pull.
					current_page--;
				}
			};
		};
		loadCommentDataTask.execute("");
	}

	private void initView() {

		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.book_allcomments));

		ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);

		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);

		listView_comment = (XListView) findViewById(R.id.listView);
		listView_comment.setFooterDividersEnabled(false);
		listView_comment.setHeaderDividersEnabled(false);
		listView_comment.setPullRefreshEnable(true);
		listView_comment.setPullLoadEnable(false);
		listView_comment.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// Refresh starts over: the page counter goes to zero and the old comments are
				// cleared before page 0 is fetched.
				current_page = 0;
				commentList.clear();
				if (bookCommentsAdapter != null) {
					bookCommentsAdapter.notifyDataSetChanged();
				}
				listView_comment.setPullLoadEnable(false);
				initData(current_page);
			}

			@Override
			public void onLoadMore() {

				// The isLoading check drops a second load-more pull while one page is still
				// pending.
				if (!isLoading) {
					isLoading = true;
					current_page++;
					initData(current_page);
				}
			}
		});

		Button comment_btn = (Button) findViewById(R.id.comment_btn);
		// Sizes the button from the 574 by 72 values passed to CalculateUtil.
		CalculateUtil.calculateViewSize(comment_btn, 574, 72);
		comment_btn.setOnClickListener(this);
		// With no label, or any other label, the button keeps the visibility set by the layout.
		if (!StringUtils.isEmpty(text_btn)) {
			if (text_btn.equals("我要评论")) {
				comment_btn.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.comment_btn:
			Intent intent = new Intent(this, PulishiCommentActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("version", version);
			// The form's outcome is read in onActivityResult, which checks only the result code.
			startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 200 reloads comments from page 0, like a refresh but with the loading dialog
		// shown, so the new comment can appear.
		if (resultCode == 200) {
			current_page = 0;
			commentList.clear();
			if (bookCommentsAdapter != null) {
				bookCommentsAdapter.notifyDataSetChanged();
			}
			listView_comment.setPullLoadEnable(false);
			LoadingDialog.isLoading(this);
			initData(current_page);
		}
	}
}
