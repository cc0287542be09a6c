/*
 * Runs a local book search screen. Pressing Enter with non-blank text saves the query as a search
 * record, hides the record list and looks up books on a background task. The results go into
 * `listView_content`. The record list (`listView`) is reloaded from `DataBase` before every text
 * edit. It is hidden again when a search starts, when a record is picked, or when the results list
 * is touched. The results list has a footer button that hands the typed text to `SearchActivity`
 * and closes this screen. `mList` holds the last completed results, and clicks on
 * `listView_content` index into it by position.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovel.jssy.R;
import com.ixvovel.jssy.adapter.BookReadListAdapter;
import com.ixvovel.jssy.adapter.SearchRecordAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.bean.SearchRecord;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.DataBase;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.SoftInputUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchLocalActivity extends Activity implements OnClickListener,
		OnKeyListener, TextWatcher, OnItemClickListener,OnTouchListener {

	private TextView tv_no_content;
	private EditText editText;
	private ImageView imageView_clear;
	private ListView listView, listView_content;
	/**
	 * Reloaded from `DataBase` on every text edit; `onItemClick` indexes it by the tapped
	 * position, so it must match what `listView`'s adapter is showing.
	 */
	private ArrayList<SearchRecord> searchRecord;
	/**
	 * Replaced wholesale by each finished search and may become null when the lookup returns null;
	 * every read here checks for null first.
	 */
	private ArrayList<Book> mList = new ArrayList<Book>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_local_layout);
		initView();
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

	private void initView() {
		View top_layout = findViewById(R.id.relativeLayout1);
		CalculateUtil.setTitleParams(top_layout);
		View edit_layout = findViewById(R.id.edit_layout);
		imageView_clear = (ImageView) findViewById(R.id.imageView_clear);
		Button button_cancel = (Button) findViewById(R.id.button_cancel);
		editText = (EditText) findViewById(R.id.editText1);
		tv_no_content = (TextView) findViewById(R.id.tv_no_content);

		imageView_clear.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		editText.setOnKeyListener(this);
		editText.addTextChangedListener(this);
		CalculateUtil.calculateViewSize(edit_layout, 510, 62);
		CalculateUtil.calculateViewSize(button_cancel, Constants.RIGHTBTN_WIDTH, Constants.RIGHTBTN_HEIGHT);
		CalculateUtil.calculateTextSize(button_cancel, Constants.RIGHT_TITLE_SIZE);

		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		listView_content = (ListView) findViewById(R.id.listView2);
		listView_content.setOnItemClickListener(this);
		listView_content.setOnTouchListener(this);
		View footView = LayoutInflater.from(this).inflate(R.layout.footerview_layout, null);
		Button goBtn = (Button) footView.findViewById(R.id.go_btn);
		goBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the raw, untrimmed text under the key "text", then finishes so that Back
				// from `SearchActivity` does not return here.
				Intent intent = new Intent(SearchLocalActivity.this, SearchActivity.class);
				String text = editText.getText().toString();
				intent.putExtra("text", text);
				startActivity(intent);
				finish();
			}
		});
		listView_content.addFooterView(footView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel:
			SoftInputUtils.closeSoftInput(this);
			finish();
			break;
		case R.id.imageView_clear:
			editText.getText().clear();
			break;
		}
	}
	
	@Override
	public boolean onKey(View v, int keycode, KeyEvent event) {
		// Enter delivers both a down and an up event; acting only on `ACTION_DOWN` runs one search
		// per press. Returning false lets the `EditText` still handle the key.
		if (KeyEvent.KEYCODE_ENTER == keycode) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				String text = editText.getText().toString();
				// Blank or whitespace-only input is ignored, so nothing is saved or searched.
				if (text != null && !text.trim().equals("")) {
					listView.setVisibility(View.GONE);
					SoftInputUtils.closeSoftInput(this);
					// 保存该查询
					DataBase.insertSearchRecord(this, text);
					SearchData(text);
				}
			}
		}
		return false;
	}
	/**
	 * 搜索数据
	 * @param text
	 */
	private void SearchData(String text) {
		AsyncTask<String, String, ArrayList<Book>> searchTask = new AsyncTask<String, String, ArrayList<Book>>() {

			@Override
			protected ArrayList<Book> doInBackground(String... params) {
				ArrayList<Book> searchContent = BookDataManager.getSearchLocalContent(
						SearchLocalActivity.this, params[0].trim().replace("%", "\\%").replace("_", "\\_"));
				return searchContent;
			}

			@Override
			protected void onPostExecute(ArrayList<Book> result) {
				super.onPostExecute(result);
				// Clears the previous results list before the reference is replaced by the new
				// result.
				if (mList != null && mList.size() != 0) {
					mList.clear();
				}
				mList = result;
				if (mList != null && mList.size() != 0) {
					listView_content.setAdapter(new BookReadListAdapter(SearchLocalActivity.this, mList));
				} else {
					// With no results, a null adapter empties the list instead of leaving the
					// previous search's books on screen.
					listView_content.setAdapter(null);
				}
			}
		};
		searchTask.execute(text);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Runs before every change to the text, so the saved records are re-read on each
		// keystroke; the list is shown only when at least one record exists.
		searchRecord = DataBase.getSearchRecord(this);
		if (searchRecord != null && searchRecord.size() != 0) {
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new SearchRecordAdapter(this, searchRecord));
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null && !s.toString().trim().equals("")) {
			// `INVISIBLE` rather than `GONE` keeps the clear icon's space, so the edit field does
			// not shift while typing.
			imageView_clear.setVisibility(View.VISIBLE);
		} else {
			imageView_clear.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position,
			long id) {
		SoftInputUtils.closeSoftInput(this);
		switch (parentView.getId()) {
		case R.id.listView1:
			// Taps only count while the record list is visible.
			if (listView != null && listView.getVisibility() == View.VISIBLE) {
				SearchRecord record = searchRecord.get(position);
				String record2 = record.getRecord();
				// `setText` fires the text watcher, which makes the record list visible again;
				// hiding it on the next line, after `setText`, keeps it hidden.
				editText.setText(record2);
				listView.setVisibility(View.GONE);
				SearchData(record2);
			}
			break;
		case R.id.listView2:
			Book bookDetail = mList.get(position);
			if (bookDetail != null) {
				Intent intent = new Intent(this, BookDetailActivity.class);
				// The book is opened by its `mBookID`, passed under the key "id".
				intent.putExtra("id", bookDetail.mBookID);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the results hides the record list; returning false leaves scrolling and item
		// clicks to the list.
		if (listView != null && listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		return false;
	}

}
