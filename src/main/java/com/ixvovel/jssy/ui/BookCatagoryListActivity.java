/*
 * Lists the child categories of one main category passed in as a serialized extra. The screen
 * title is the main category's name. Children are looked up in the extra's map by the main
 * category code and shown with pull gestures off. Tapping a child opens the sub-category screen
 * with that child's code and name.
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
import com.ixvovel.jssy.adapter.BookCatagoryTextAdapter;
import com.ixvovel.jssy.bean.BookCategory;
import com.ixvovel.jssy.bean.BookChildCategory;
import com.ixvovel.jssy.bean.BookMainCatagory;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.customview.XListView;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.wellavo.common.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class BookCatagoryListActivity extends Activity implements View.OnClickListener {

	private XListView listView;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booklist_layout);
		// Views are bound first, since the extra handling below writes to tv_title and listView.
		initView();

		// With no extra or no main category, the list stays without an adapter and the title keeps
		// its layout text.
		BookMainCatagory bookCategory = (BookMainCatagory) getIntent().getSerializableExtra("book");
		if (bookCategory != null) {
			BookCategory catagory = bookCategory.getmCatagory();
			if (catagory != null) {
				HashMap<String, ArrayList<BookChildCategory>> map = bookCategory.getMap();
				String catagoryCode = catagory.mCatagoryCode;
				// Children are keyed by the main category's code. A code with no entry leaves the
				// list empty.
				final ArrayList<BookChildCategory> list = map.get(catagoryCode);

				String catagoryName = catagory.mCatagoryName;
				// An empty name leaves the title unchanged.
				if (!StringUtils.isEmpty(catagoryName)) {

					tv_title.setText(catagoryName);
				}

				// An adapter and click handler are attached only when there is at least one child.
				if (list != null && list.size() != 0) {

					listView.setAdapter(new BookCatagoryTextAdapter(this, list, -1));
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							// The list's header row takes position 0, so one is subtracted to
							// index the child list.
							BookChildCategory childCategory = list.get(position - 1);
							if (childCategory != null) {

								String id = childCategory.mChildCatagoryCode;

								String name = childCategory.mChildCatagoryName;
								Intent intent = new Intent(BookCatagoryListActivity.this, BookSubCatagoryActivity.class);
								intent.putExtra("id", id);
								intent.putExtra("name", name);
								startActivity(intent);
							}
						}
					});

				}
			}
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

	private void initData(final BookMainCatagory bookCategory) {
		AsyncTask<String, String, ArrayList<BookMainCatagory>> loadData = new AsyncTask<String, String, ArrayList<BookMainCatagory>>() {

			@Override
			protected ArrayList<BookMainCatagory> doInBackground(String... params) {
				ArrayList<BookMainCatagory> bookList = BookDataManager.getCategoryMainList();
				return bookList;
			}

			protected void onPostExecute(ArrayList<BookMainCatagory> result) {
				super.onPostExecute(result);

				if (result != null) {
					result.size();
				}
			};
		};

		loadData.execute("");
	}

	private void initView() {

		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);

		tv_title = (TextView) findViewById(R.id.tv_title);
		ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);

		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);

		listView = (XListView) findViewById(R.id.listView1);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		// The rows come from the intent extra and no page is fetched here, so both refresh and
		// load-more are turned off.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
