/*
 * Shows the signed-in user's purchased books as a paged list that can be sorted by purchase date
 * or by title. onCreate reads the user id from VipUserCache and, only when it is present, loads
 * the local book list and requests page 0. initData appends each page's books to bookList, which
 * the adapter shares, and creates the adapter only for page 0. Pull-to-load advances current_page
 * and requests the next page, while a sort change clears bookList, resets current_page to 0 and
 * reloads. Responses whose page differs from current_page are dropped, so only the latest
 * requested page updates the screen.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.HttpManager;
import com.hor.common.ScreenAdapter;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.adapter.BookBuyListAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.bean.BookSum;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.customview.XListView;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.net.AsyncHttpClient;
import com.ixvovel.jssy.net.AsyncHttpResponseHandler;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.Loading;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HasBuyActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private XListView listView; // 书籍列表
	private String userId;

	private TextView tv_order;
	private TextView tv_count;
	private View option_layout; // 分类选项布局
	private View empty_layout; // 为空时的界面
	private AsyncHttpClient client;
	// 用于保存结果集
	private ArrayList<Book> bookList = new ArrayList<Book>();
	/**
	 * Built from the first page's response around bookList and initBookList, so later pages only
	 * need notifyDataSetChanged; it is null until page 0 has loaded with a non-zero total.
	 */
	protected BookBuyListAdapter shoppingAdapter;
	/**
	 * Local book list handed to the adapter; it is reloaded in onActivityResult when a detail
	 * screen returns 200.
	 */
	private ArrayList<Book> initBookList;
	private PopupWindow popupWindow;
	/**
	 * Sort order sent as orderType: "1" for purchase date and "2" for title, switched by the popup
	 * menu.
	 */
	private String type = "1";
	/**
	 * Zero-based page index; the request's start offset is current_page * Constants.pageSize, so
	 * page 2 with a page size of 10 starts at 20.
	 */
	private int current_page = 0;
	/**
	 * Set by onLoadMore and cleared by either response callback, so a second load-more cannot
	 * start while one is in flight.
	 */
	protected boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hasbuy_layout);
		initView();
		client = new AsyncHttpClient(this);
		VipUserCache user = new VipUserCache(this);
		userId = user.getUserId();
		// Without a user id no request is made and the list stays empty.
		if (!StringUtils.isEmpty(userId)) {
			LoadingDialog.isLoading(this);
			initBookList = BookDataManager.initBookList(this);
			initData(0);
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

	/**
	 * Requests one page of purchased books for userId in the current sort order. For page 0 the
	 * callbacks build a new adapter or show the empty view; later pages are appended to bookList.
	 */
	private void initData(final int page) {
		client.get(this, "http://203.0.113.10:8080/bsdweb/front/book/getBuyBooksByuserId?shelfId=3&userId="
				+ userId + "&orderType=" + type + "&start=" + (page * Constants.pageSize)
				+ "&pageSize=" + Constants.pageSize, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// After a sort change resets current_page to 0, a late reply for page 3 fails this
				// check and leaves the loading dialog to the new request.
				if (page != current_page) return; // a page asked for before a new order
				LoadingDialog.finishLoading();
				Loading.loadFinish(listView, HasBuyActivity.this);
				isLoading = false;
				BookSum result = BookDataManager.getHasPurchaseBookList(content);
				if (result != null) {
					ArrayList<Book> temp_bookList = result.getBookList();
					empty_layout.setVisibility(View.GONE);
					option_layout.setVisibility(View.VISIBLE);
					// 获取图书总数
					String bookSum = result.getBookSum();
					// A missing total, or a total of "0", is handled like an empty result even
					// when the response parsed.
					if (!StringUtils.isEmpty(bookSum) && !bookSum.equals("0")) {
						tv_count.setText("共" + bookSum + "本");
						// Paging accumulates by appending to the shared list; onRefresh and the
						// sort handlers clear it first, so page 0 starts fresh.
						bookList.addAll(temp_bookList);
						if (page == 0) {
							shoppingAdapter = new BookBuyListAdapter(
									HasBuyActivity.this, bookList, initBookList);
							listView.setAdapter(shoppingAdapter);
						} else if (shoppingAdapter != null) {
							shoppingAdapter.notifyDataSetChanged();
						}
						// A short page means nothing is left, e.g. 7 books with a page size of 10
						// turns load-more off; a full page keeps it on.
						if (temp_bookList.size() < Constants.pageSize) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
					} else {
						// Only the first page switches to the empty view or warns about the
						// network; an empty later page leaves the list as it is.
						if (page == 0) {
							listView.setAdapter(null);
							// With no connection a toast is shown and the sort bar stays visible;
							// with a connection the result is taken as genuinely empty.
							boolean toInternet = HttpManager
									.isConnectingToInternet(HasBuyActivity.this);
							if (!toInternet) {
								Toast.makeText(HasBuyActivity.this,
										"请检查网络之后再重试！", Toast.LENGTH_SHORT)
										.show();
							} else {
								option_layout.setVisibility(View.GONE);
								empty_layout.setVisibility(View.VISIBLE);
							}
						}
					}
				} else {
					// A response that could not be parsed into a BookSum is handled like an empty
					// first page, and load-more is turned off for any page.
					if (page == 0) {
						listView.setAdapter(null);
						boolean toInternet = HttpManager
								.isConnectingToInternet(HasBuyActivity.this);
						if (!toInternet) {
							Toast.makeText(HasBuyActivity.this, "请检查网络之后再重试！",
									Toast.LENGTH_SHORT).show();
						} else {
							option_layout.setVisibility(View.GONE);
							empty_layout.setVisibility(View.VISIBLE);
						}
					}
					listView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A failure for a page that is no longer current is ignored, just like a stale
				// success.
				if (page != current_page) return;
				LoadingDialog.finishLoading();
				Loading.loadFinish(listView, HasBuyActivity.this);
				isLoading = false;
				if (page == 0) {
					listView.setAdapter(null);
					boolean toInternet = HttpManager
							.isConnectingToInternet(HasBuyActivity.this);
					if (!toInternet) {
						Toast.makeText(HasBuyActivity.this, "请求失败,请检查网络是否可用。",
								Toast.LENGTH_SHORT).show();
					} else {
						option_layout.setVisibility(View.GONE);
						empty_layout.setVisibility(View.VISIBLE);
					}
				} else {
					// Undoes the increment made by onLoadMore, so the next pull asks for the same
					// page again.
					current_page--;
				}
				listView.setPullLoadEnable(false);
			}

		});
	}

	/**
	 * Binds the title bar, the list and the sort bar. The list starts with pull-refresh and
	 * load-more off; initData turns load-more on after it receives a full page.
	 */
	private void initView() {
		// 设置标题栏和状态栏的高度
		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("已购图书");
		ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);

		// 动态计算宽度
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);

		// 初始化列表
		listView = (XListView) findViewById(R.id.listView);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				current_page = 0;
				// Clearing and redrawing before the request keeps old rows from showing while page
				// 0 reloads.
				bookList.clear();
				if (shoppingAdapter != null) {
					shoppingAdapter.notifyDataSetChanged();
				}
				listView.setPullLoadEnable(false);
				initData(current_page);
			}

			@Override
			public void onLoadMore() {
				// Ignores pulls while a page is loading, so current_page advances by one per
				// completed request.
				if (!isLoading) {
					isLoading = true;
					current_page++;
					initData(current_page);
				}
			}
		});

		option_layout = findViewById(R.id.option_layout);
		empty_layout = findViewById(R.id.empty_layout);

		View order_layout = findViewById(R.id.order_layout);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_count = (TextView) findViewById(R.id.tv_count);

		int fontSize = ScreenAdapter.calcWidth(25); // 字体大小
		tv_order.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		tv_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		order_layout.setOnClickListener(this);

		TextView empty_tv = (TextView) findViewById(R.id.empty_tv);
		CalculateUtil.calculateTextSize(empty_tv, 30);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_layout:
			// Any popup still showing is closed first, because showMenuDialog always creates a new
			// PopupWindow.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			showMenuDialog(v);
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the sort popup below v with the current order's icon selected. Picking the other
	 * order clears the list, shows the loading dialog and reloads page 0; picking the current
	 * order only closes the popup.
	 */
	private void showMenuDialog(View v) {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_hasbuy_layout, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		View data_layout = view.findViewById(R.id.data_layout);
		View name_layout = view.findViewById(R.id.name_layout);
		ImageView img_data = (ImageView) view.findViewById(R.id.img_data);
		ImageView img_name = (ImageView) view.findViewById(R.id.img_name);

		if (type.equals("1")) {
			img_data.setSelected(true);
		} else if (type.equals("2")) {
			img_name.setSelected(true);
		}
		// 设置对话框的内容
		data_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				if (!type.equals("1")) {
					tv_order.setText("购买日期");
					type = "1";
					bookList.clear();
					if (shoppingAdapter != null) {
						shoppingAdapter.notifyDataSetChanged();
					}
					LoadingDialog.isLoading(HasBuyActivity.this);
					current_page = 0;
					initData(current_page);
				}
			}
		});
		name_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				if (!type.equals("2")) {
					tv_order.setText("书名");
					type = "2";
					bookList.clear();
					if (shoppingAdapter != null) {
						shoppingAdapter.notifyDataSetChanged();
					}
					LoadingDialog.isLoading(HasBuyActivity.this);
					current_page = 0;
					initData(current_page);
				}
			}
		});

		// A background drawable together with outside-touchable lets a tap outside the popup close
		// it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(v, 0, 20);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the detail screen returns 200, the local book list is read again and the rows are
		// redrawn.
		if (resultCode == 200) {
			initBookList = BookDataManager.initBookList(this);
			if (shoppingAdapter != null) {
				shoppingAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Subtracting one maps list position 1 to bookList index 0, because position 0 is not a
		// book row.
		Book book = bookList.get(position - 1);
		if (book != null) {
			String bookId = book.mBookID;
			Intent intent = new Intent(HasBuyActivity.this,
					BookDetailActivity.class);
			intent.putExtra("id", bookId);
			// Request code 100; onActivityResult looks only at the result code.
			startActivityForResult(intent, 100);
		}
	}

}
