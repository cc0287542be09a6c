/*
 * Lets the user select locally stored books and delete them. A background thread loads the books
 * and posts message 0, whose handler binds a BookManagerAdapter, given the same handler, to the
 * grid. Messages 2 and 1 carry a book id in obj and add it to or remove it from positionList,
 * refreshing the selection counter. Confirm opens a dialog that deletes each selected book from
 * storage and from books. Leaving by cancel or back returns the remaining list as the "books"
 * extra with result code 300 when the count has changed.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.ScreenAdapter;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.adapter.BookManagerAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.ConversionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍管理页面
 */
public class BookManagerActivity extends Activity implements View.OnClickListener,
		Handler.Callback {

	private ArrayList<Book> books;

	private GridView gridView;

	private BookManagerAdapter mbAdapter;

	private Button btn_select_num;

	/**
	 * Book count when loading finished; it stays 0 if nothing was loaded, and then leaving never
	 * sets a result.
	 */
	private int size;

	/**
	 * Ids of the currently selected books; its size is what btn_select_num shows.
	 */
	private List<String> positionList = new ArrayList<String>();

	private Handler handler;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmanager_layout);

		if (null != positionList && positionList.size() != 0) {
			positionList.clear();
		}

		handler = new Handler(this);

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

		TextView tv_title = (TextView) findViewById(R.id.tv_title);

		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button confirm_btn = (Button) findViewById(R.id.confirm_btn);
		cancel_btn.setOnClickListener(this);
		confirm_btn.setOnClickListener(this);

		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(cancel_btn, 98, 52);
		CalculateUtil.calculateViewSize(confirm_btn, Constants.RIGHTBTN_WIDTH, Constants.RIGHTBTN_HEIGHT);
		CalculateUtil.calculateTextSize(cancel_btn, 28);
		CalculateUtil.calculateTextSize(confirm_btn, Constants.RIGHT_TITLE_SIZE);

		btn_select_num = (Button) findViewById(R.id.btn_select_num);
		gridView = (GridView) findViewById(R.id.gridView1);
		int itemWidth = ConversionUtil.dip2px(this, 30.0F);
		int horizontalSpacing = (ScreenAdapter.calcWidth(136) - itemWidth) / 2;
		gridView.setHorizontalSpacing(horizontalSpacing);

		// Loading runs off the main thread, and the grid is only touched once the handler receives
		// message 0. A null or empty list sends no message, so the grid stays unbound.
		new Thread() {
			@Override
			public void run() {
				books = BookDataManager.initBookList(BookManagerActivity.this);
				if (null != books && books.size() > 0) {
					size = books.size();
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Comparing with size detects deletions: if 5 books loaded and 2 were deleted,
			// books.size() is 3, so the remaining list is sent back with code 300.
			if (size != 0 && null != books && books.size() != size) {
				Intent intent = new Intent();
				intent.putExtra("books", books);
				setResult(300, intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// Same change check as the back key; with no change the screen closes without setting
			// a result.
			if (size != 0 && null != books && books.size() != size) {
				Intent intent = new Intent();
				intent.putExtra("books", books);
				setResult(300, intent);
				finish();
			} else {
				finish();
			}
			break;
		case R.id.confirm_btn:
			if (positionList != null && positionList.size() > 0) {
				// Any earlier dialog is dismissed before a new one replaces the field, because the
				// delete and cancel listeners dismiss whichever dialog the field holds.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				showDelDialog();
			} else {
				Toast.makeText(this, "请选中书籍", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	// 删除对话框
	private void showDelDialog() {
		dialog = new Dialog(this, R.style.Translucent_NoTitle_Nobg);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_bookshopping_layout, null);
		Button button_del = (Button) view.findViewById(R.id.dialog_button_del);
		button_del.setText("确定");
		Button button_cancel = (Button) view
				.findViewById(R.id.dialog_button_cancel);
		dialog.setContentView(view);
		dialog.show();
		button_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				btn_select_num.setText("0");
				if (null != books) {
					// For each selected id, the whole book list is scanned. Each matching book is
					// deleted through BookDataManager and removed from books, and
					// Constants.MSG_DOWN_STATE_CHANGE is set to true.
					for (int i = 0; i < positionList.size(); i++) {
						String pid = positionList.get(i);
						for (int j = 0; j < books.size(); j++) {
							Book book = books.get(j);
							String id = book.mBookID;
							if (pid.equals(id)) {
								BookDataManager.deleteBook(
										BookManagerActivity.this, book);
								books.remove(book);
								Constants.MSG_DOWN_STATE_CHANGE = true;
							}
						}
					}
					// The grid is refreshed and the selection emptied, matching the counter
					// already reset to 0 above.
					mbAdapter.notifyDataSetChanged();
					positionList.clear();
				}
			}
		});

		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// obj is read before the switch; for message 0 it is null and not used.
		String bookId = (String) msg.obj;
		switch (msg.what) {
		// 绑定适配器
		case 0:
			mbAdapter = new BookManagerAdapter(this, books, handler);
			gridView.setAdapter(mbAdapter);
			break;
		// 减
		case 1:
			positionList.remove(bookId);
			break;
		// 加
		case 2:
			positionList.add(bookId);
			break;
		default:
			break;
		}
		// Runs after every message, so the counter always shows the current selection size.
		btn_select_num.setText(String.valueOf(positionList.size()));
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

}
