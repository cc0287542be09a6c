/*
 * Shows the user's book shelf: a grid or list of stored books, a pager of up to four recently read
 * books, a popup menu, and import scans of a local folder or a card. Background threads fill the
 * shared fields books and timeBookList, or scan for files, and post numbered messages to mHandler,
 * which updates the views on the main thread. Scans post one message per file and then message 3,
 * which closes the dialog and opens the import results. Two broadcast receivers, registered in
 * onCreate and unregistered in onDestroy, apply reading progress and download progress to the grid
 * adapter. onActivityResult either flags a reload for the next onResume or replaces the shelf
 * contents in place.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.ScreenAdapter;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.adapter.BookReadListAdapter;
import com.ixvovel.jssy.adapter.CenterGridViewAdapter;
import com.ixvovel.jssy.adapter.PagerViewAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.customview.ChildViewPager;
import com.ixvovel.jssy.customview.ChildViewPager.OnSingleTouchListener;
import com.ixvovel.jssy.customview.CustomGridView;
import com.ixvovel.jssy.customview.ElasticScrollView;
import com.ixvovel.jssy.customview.FlowIndicator;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.ConversionUtil;
import com.ixvovel.jssy.utils.ExitUtil;
import com.ixvovel.jssy.utils.ImageUtils;
import com.ixvovel.jssy.utils.ReadUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.horner.wifi.util.Utils;

public class BookShelfActivity extends Activity implements OnClickListener, OnItemClickListener, OnPageChangeListener{

	private CustomGridView bookshelf_grid;
	/**
	 * Layout for the probation badge, 70x70 design units scaled to the screen, applied to the
	 * badge on each page of the recently read pager.
	 */
	private android.widget.RelativeLayout.LayoutParams icon_params;
	/**
	 * Cover size of 168x224 design units, applied to the cover image on each recently read page.
	 */
	private android.widget.RelativeLayout.LayoutParams icon_Lp;
	/**
	 * Pixel size that ImageUtils.getBitmap uses to decode local cover files; it matches icon_Lp.
	 */
	private int icon_width;
	private int icon_height;
	
	/**
	 * Counters in the folder import dialog; showImportDialog assigns them, and handler cases 0, 1
	 * and 2 write to them.
	 */
	private TextView tv_total,tv_scan_result;
	/**
	 * Set when the shelf on disk has changed (an import succeeded, or a download finished for a
	 * book with no progress bar). The onResume thread reloads books and clears the flag.
	 */
	private boolean isRefresh = false;
	/**
	 * True only until the first handler message has been processed. Its value is passed to any
	 * CenterGridViewAdapter built during that message.
	 */
	private boolean isInit = true;
	/**
	 * Scan counters, reset by each import dialog. total counts every scanned file, epub_num counts
	 * every EPUB, and txt_num counts only TXT files not already on the shelf.
	 */
	private int total = 0;
	private int txt_num = 0;
	private int epub_num = 0;
	
	private BookShelfActivity activity;
	private ImageView img_grid,img_list;
	private ListView listView;
	/**
	 * Recreated on every menu open, so it always refers to the most recent popup.
	 */
	private PopupWindow popupWindow_shelf;
	private Dialog importDialog,importtfDialog;
	private ElasticScrollView scrollView;
	private View view1;
	/**
	 * Scroll offset that hides the header; it equals the 326-unit height given to
	 * top_option_layout.
	 */
	private int calcTop_height;
	/**
	 * Height of the recently read strip; it equals the 280-unit height given to ad_layout.
	 */
	private int calcRead_height;
	private BookReadProgressReceiver receiver;
	private BookDownloadProgressReceiver receiver_download;
	private View ad_layout;
	private ChildViewPager viewPager;
	private FlowIndicator flowIndicator;
	/**
	 * Written by the onResume worker thread and read on the main thread by handler case 6 and by
	 * the pager's tap listener.
	 */
	private ArrayList<Book> timeBookList;
	/**
	 * New books collected from scan messages, then passed whole to ImportResultActivity. Entries
	 * are checked against the stored shelf only, not against each other.
	 */
	private ArrayList<Book> importList = new ArrayList<Book>();
	private int icon_fontSize,icon_fontSize_30;
	private BookReadListAdapter bookReadListAdapter;
	private CenterGridViewAdapter center_adapter;
	/**
	 * Single list that backs both the grid and list adapters. Background loads replace it;
	 * onNotifyBooksDate and onActivityResult change it in place, which keeps existing adapters
	 * pointing at current data.
	 */
	private ArrayList<Book> books;
	private int screenHeight;
	private View empty_layout;
	/**
	 * Volatile because the folder scan thread clears it while the main-thread handler reads it. It
	 * stays true while ReadUtil.getFiles runs, so finish messages that arrive early are ignored.
	 */
	private volatile boolean scanning;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelf_layout);
		activity=this;
		
		// Creates the local book folder when storage is usable, so the folder import scan always
		// has a directory to read.
		if(Utils.IsCanUseSdCard()){
			File localPathDir = new File(Constants.LOCAL_PATH);
			if(!localPathDir.exists()){
				localPathDir.mkdirs();
			}
		}
		
		// ScreenAdapter.calcWidth scales design units to pixels. These sizes are computed once and
		// reused for every pager page that handler case 6 builds.
		icon_width = ScreenAdapter.calcWidth(168);
		icon_height = ScreenAdapter.calcWidth(224);
		icon_params = CalculateUtil.calculateParams(70, 70);
		icon_Lp = CalculateUtil
				.calculateParams(168, 224);
		icon_fontSize = ScreenAdapter.calcWidth(36);
		icon_fontSize_30 = ScreenAdapter.calcWidth(30);
		
		// Views must exist before the loader thread starts, because its message 4 touches
		// empty_layout, scrollView, the grid and the list.
		initView();
		initBookReadProgressReceiver();
		initBookDownloadProgressReceiver();
		
		// Loads the shelf off the main thread. The field is assigned on the worker thread and
		// first read on the main thread when message 4 is handled.
		new Thread(){
			public void run() {
				books = BookDataManager.initBookList(BookShelfActivity.this);
				mHandler.sendEmptyMessage(4);
			};
		}.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null checks plus resetting the fields mean each receiver is unregistered once only.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if(receiver_download!=null){
			unregisterReceiver(receiver_download);
			receiver_download = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed and handed to ExitUtil.Exit instead of the default finish; all other
		// keys use the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitUtil.Exit(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	
	/**
	 * 初始化阅读后广播
	 */
	private void initBookReadProgressReceiver() {
		receiver = new BookReadProgressReceiver();
		IntentFilter filter = new IntentFilter();
		// Matches the broadcasts read by BookReadProgressReceiver, which carry a "bookid" extra.
		filter.addAction(Constants.book_filter);
		registerReceiver(receiver, filter);
	}
	
	/**
	 * 初始化下载广播
	 */
	private void initBookDownloadProgressReceiver() {
		receiver_download = new BookDownloadProgressReceiver();
		IntentFilter filter = new IntentFilter();
		// Matches download broadcasts, which carry either a whole Book or a book id with a
		// progress type and rate.
		filter.addAction(Constants.ACTION_PROGRESS);
		registerReceiver(receiver_download, filter);
	}
	
	/**
	 * 加载下载书籍完成后数据刷新
	 * @param book
	 */
	private void onNotifyBooksDate(Book book){
		if (books == null) return; // the shelf's first load is still running: it lists the stored books, this one too
		// Inserting at index 0 shows the new book first. Both adapters share this list, so one
		// insert updates both views.
		books.add(0, book);
		empty_layout.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);		
		// The adapters are missing when the shelf was empty at load time or was emptied in
		// onActivityResult, so they are built here around the same list.
		if (center_adapter != null) {
			center_adapter.notifyDataSetChanged();
			bookReadListAdapter.notifyDataSetChanged();
		} else {
			center_adapter = new CenterGridViewAdapter(activity,books, isInit);
			bookshelf_grid.setAdapter(center_adapter);
			bookReadListAdapter = new BookReadListAdapter(activity, books);
			listView.setAdapter(bookReadListAdapter);
		}
	}
	
	
	/**
	 * 初始化ui
	 */
	private void initView() {
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		/**
		 * 标题区域
		 */
		View top_layout = findViewById(R.id.top_layout);
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		CalculateUtil.setTitleParams(top_layout);
		ImageButton bookshelf_menu = (ImageButton)findViewById(R.id.bookshelf_menu);
		ImageButton cloud_btn = (ImageButton)findViewById(R.id.cloud_btn);
		bookshelf_menu.setOnClickListener(this);
		cloud_btn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(bookshelf_menu, 60, 54);
		CalculateUtil.calculateViewSize(cloud_btn, 58, 28);
		
		
		/**
		 * 列表区域
		 */
		scrollView = (ElasticScrollView)findViewById(R.id.scrollView1);
		bookshelf_grid = (CustomGridView)findViewById(R.id.bookshelf_grid);
		int dip2px = ConversionUtil.dip2px(this,30);
		// Spacing is half of 136 scaled units minus 30dp. For example, if calcWidth(136) gives 204
		// px and 30dp is 90 px, the spacing is (204-90)/2 = 57 px.
		int horizontalSpacing = (ScreenAdapter.calcWidth(136)-dip2px)/2;
		bookshelf_grid.setHorizontalSpacing(horizontalSpacing);
		bookshelf_grid.setFocusable(false);
		bookshelf_grid.setOnItemClickListener(this);
		listView = (ListView)findViewById(R.id.listView);
		listView.setFocusable(false);
		listView.setOnItemClickListener(this);
		
		empty_layout = findViewById(R.id.empty_layout);
		TextView textView1 = (TextView)findViewById(R.id.textView1);
		TextView textView2 = (TextView)findViewById(R.id.textView2);
		Button go_button = (Button)findViewById(R.id.go_button);
		Button buy_button = (Button)findViewById(R.id.buy_button);
		Button wifi_button = (Button)findViewById(R.id.wifi_button);
		CalculateUtil.calculateViewSize(go_button, 290, 86);
		CalculateUtil.calculateViewSize(buy_button, 290, 86);
		CalculateUtil.calculateViewSize(wifi_button, 290, 86);
		CalculateUtil.calculateTextSize(textView1, 36);
		CalculateUtil.calculateTextSize(textView2, 28);
		CalculateUtil.calculateTextSize(go_button, 28);
		CalculateUtil.calculateTextSize(buy_button, 28);
		CalculateUtil.calculateTextSize(wifi_button, 28);
		go_button.setOnClickListener(this);
		buy_button.setOnClickListener(this);
		wifi_button.setOnClickListener(this);
		
		View top_option_layout = findViewById(R.id.top_option_layout);
		View top_empty_layout = findViewById(R.id.top_empty_layout);
		TextView tv_top_empty = (TextView)findViewById(R.id.tv_top_empty);
		view1 = findViewById(R.id.view1);
		calcTop_height = ScreenAdapter.calcWidth(326);
		calcRead_height = ScreenAdapter.calcWidth(280);
		CalculateUtil.calculateViewSize(top_option_layout, Constants.DESIGN_WIDTH, 326);
		CalculateUtil.calculateViewSize(top_empty_layout, Constants.DESIGN_WIDTH, 326);
		CalculateUtil.calculateTextSize(tv_top_empty, 40);
		
		ImageView img_logo = (ImageView)findViewById(R.id.img_logo);
		int calcWidth_logo = ScreenAdapter.calcWidth(210);
		int calcheight_logo = ScreenAdapter.calcWidth(104);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(calcWidth_logo, calcheight_logo);
		// The logo is 210x104 scaled units, centred, with a fixed 44dp top margin that is not
		// scaled.
		layoutParams.topMargin = ConversionUtil.dip2px(this,44);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		img_logo.setLayoutParams(layoutParams);
		
		
		//搜索栏
		EditText search_edit = (EditText)findViewById(R.id.search_edit);
		// Tapping the field opens SearchLocalActivity (see onClick), so no text is entered here.
		search_edit.setOnClickListener(this);
		CalculateUtil.calculateViewSize(search_edit, 490, 62);
		
		//网格与列表显示切换
		View see_layout = findViewById(R.id.see_layout);
		CalculateUtil.calculateViewSize(see_layout, 138, 62);
		img_grid = (ImageView)findViewById(R.id.img_grid);
		img_list = (ImageView)findViewById(R.id.img_list);
		CalculateUtil.calculateViewSize(img_grid, 38, 38);
		CalculateUtil.calculateViewSize(img_list, 38, 38);
		img_grid.setOnClickListener(this);
		img_list.setOnClickListener(this);
		
		
		//轮播图
		ad_layout = findViewById(R.id.ad_layout);
		// The strip is 280 units tall, which is calcRead_height. The pager inside it is 224 units
		// tall, the same height as a cover, and is centred.
		int calcHeight = ScreenAdapter.calcWidth(280);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, calcHeight);
		ad_layout.setLayoutParams(params);
		viewPager = (ChildViewPager)findViewById(R.id.viewPager);
		flowIndicator = (FlowIndicator)findViewById(R.id.flowView);
		
		int viewPagerHeight = ScreenAdapter.calcWidth(224);
		RelativeLayout.LayoutParams params_viewpager = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewPagerHeight);
		params_viewpager.addRule(RelativeLayout.CENTER_IN_PARENT);
		viewPager.setLayoutParams(params_viewpager);
		viewPager.setOnPageChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads the shelf only when isRefresh is set, but reloads the recently read list every
		// time. Message 4 is posted before 6, so the adapters are in place before case 6
		// recalculates the filler and scroll.
		new Thread(){
			public void run() {
				if(isRefresh){
					books = BookDataManager.initBookList(BookShelfActivity.this);
					mHandler.sendEmptyMessage(4);
					isRefresh = false;
				}
				/**
				 * 再次阅读的书籍
				 */
				timeBookList = BookDataManager.getTimeBookList(BookShelfActivity.this);
				mHandler.sendEmptyMessage(6);
			};
		}.start();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bookshelf_menu://菜单
			// showMenuDialog overwrites the field, so an open popup is closed first; otherwise it
			// could no longer be reached.
			if (popupWindow_shelf != null && popupWindow_shelf.isShowing()) {
				popupWindow_shelf.dismiss();
			}
			showMenuDialog(v);
			break;
		case R.id.cloud_btn:
			VipUserCache user = new VipUserCache(this);
			String user_id = user.getUserId();
			// A non-empty cached user id counts as logged in and opens the purchased books screen;
			// otherwise the login screen opens.
			if(!StringUtils.isEmpty(user_id)){
				Intent intent_buy = new Intent(this,HasBuyActivity.class);
				startActivity(intent_buy);
			}else{
				Intent intent_login = new Intent(this,LoginActivity.class);
				startActivity(intent_login);
			}
			break;
		case R.id.search_edit:
			Intent intent_search = new Intent(this,SearchLocalActivity.class);
			startActivity(intent_search);
			break;
		// Swaps the visible view and the toggle icons, then recalculates the filler height for the
		// new view without scrolling.
		case R.id.img_grid:
			listView.setVisibility(View.GONE);
			bookshelf_grid.setVisibility(View.VISIBLE);
			img_grid.setImageResource(R.drawable.bookshelf_see_grid_checked);
			img_list.setImageResource(R.drawable.bookshelf_see_list_checked);
			resetscrollView(false);
			break;
		case R.id.img_list:
			bookshelf_grid.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			img_grid.setImageResource(R.drawable.bookshelf_see_grid);
			img_list.setImageResource(R.drawable.bookshelf_see_list);
			resetscrollView(false);
			break;
		case R.id.go_button:
			Intent intent = new Intent();
			intent.setAction(Constants.CHANGE);
			sendBroadcast(intent);
			break;
		case R.id.buy_button:
			VipUserCache userCache = new VipUserCache(this);
			String userId = userCache.getUserId();
			// Same login check as the cloud button, but a toast is shown before the login screen
			// opens.
			if(!StringUtils.isEmpty(userId)){
				Intent intent_buy = new Intent(this,HasBuyActivity.class);
				startActivity(intent_buy);
			}else{
				Toast.makeText(this, "请先登录再查看", Toast.LENGTH_SHORT).show();
				Intent intent_login = new Intent(this,LoginActivity.class);
				startActivity(intent_login);
			}
			break;
		case R.id.wifi_button:
			Intent wifiIntent = new Intent(this,WifiActivity.class);
			startActivity(wifiIntent);
			break;
		default:
			break;
		}
	}

	private void showMenuDialog(View v){
		View view = LayoutInflater.from(this).inflate(R.layout.pop_bookshelf_layout, null);
		// A new popup and layout are inflated on every menu open; each item closes it before
		// acting.
		popupWindow_shelf = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		View wifi_layout = view.findViewById(R.id.wifi_layout);
		View book_manager_layout = view.findViewById(R.id.book_manager_layout);
		View book_import_layout = view.findViewById(R.id.book_import_layout);
		View book_importb_layout = view.findViewById(R.id.book_importb_layout);
		
		wifi_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_shelf.dismiss();
				Intent intent = new Intent(BookShelfActivity.this,WifiActivity.class);
				startActivity(intent);
			}
		});
		
		book_manager_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_shelf.dismiss();
				Intent intent = new Intent(BookShelfActivity.this,BookManagerActivity.class);
				// Sends the current shelf to the manager screen. Its result code 300 returns the
				// edited list to onActivityResult.
				intent.putExtra("book", books);
				startActivityForResult(intent, 100);
			}
		});
		
		book_import_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_shelf.dismiss();
				// The toast tells the user where to put TXT or EPUB files; the folder scan then
				// starts right away.
				Toast toast = Toast.makeText(BookShelfActivity.this, "请把需要导入的txt或epub格式的书放到bsdlocalbook目录下", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				showImportDialog();
			}
		});

		book_importb_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_shelf.dismiss();
				/**
				 * 获取TF卡书籍的弹框
				 */
				showImportTFDialog();
			}
		});
		
		// Focusable and outside-touchable with a background drawable, so touching outside the
		// popup closes it.
		popupWindow_shelf.setFocusable(true);
		popupWindow_shelf.setOutsideTouchable(true);
		popupWindow_shelf.setBackgroundDrawable(new BitmapDrawable());
		// Drops the popup 10 px below the menu button.
		popupWindow_shelf.showAsDropDown(v,0, 10);
	}
	protected void showImportTFDialog() {
		// Resets the shared scan state as the folder import does, but leaves scanning false. So
		// any message 3 from this scan ends the import once no other 3 is queued.
		Constants.isRunning = true;
		total = 0;
		epub_num = 0;
		txt_num = 0;
		importList.clear();
		importtfDialog = new Dialog(this, R.style.Translucent_NoTitle_Nobg);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_importtf_layout, null);
		importtfDialog.setContentView(view);
		// This dialog has no cancel handler and cannot be closed by touching outside; handler case
		// 3 closes it.
		importtfDialog.setCanceledOnTouchOutside(false);
		Window window = importtfDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = ScreenAdapter.calcWidth(233);
		window.setAttributes(params);
		importtfDialog.show();
		
		new Thread(){
			public void run() {
				ReadUtil.getTFfile(activity,mHandler);
			};
		}.start();
	}
	/**
	 * 显示导入弹框
	 */
	protected void showImportDialog() {
		// isRunning is true so case 3 opens the results. The cancel button clears it, and case 3
		// then only closes the dialog.
		Constants.isRunning = true;
		total = 0;
		epub_num = 0;
		txt_num = 0;
		importList.clear();
		// Set before the thread starts, so a folder-level 3 posted during the scan is never
		// handled as the end.
		scanning = true;
		importDialog = new Dialog(this, R.style.Translucent_NoTitle_Nobg);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_import_layout, null);
		importDialog.setContentView(view);
		importDialog.setCanceledOnTouchOutside(false);
		Window window = importDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = ScreenAdapter.calcWidth(233);
		window.setAttributes(params);
		importDialog.show();
        Button cancelBtn = (Button)view.findViewById(R.id.button1);
        CalculateUtil.calculateTextSize(cancelBtn, 25);
        CalculateUtil.calculateViewSize(cancelBtn, 578, 64);
        tv_total = (TextView)view.findViewById(R.id.tv_total);
        tv_scan_result = (TextView)view.findViewById(R.id.tv_scan_num);
        cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				importDialog.dismiss();
				Constants.isRunning = false;
			}
		});
        
        new Thread(){
			public void run() {
				ReadUtil.getFiles(Constants.LOCAL_PATH, mHandler);
				// Cleared only after getFiles returns. The last queued 3 then finds scanning false
				// and no 3 behind it, and it finishes the import.
				scanning = false;
			};
        }.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 200 comes from ImportResultActivity. Only the count is shown; the flag makes the
		// onResume that follows reload the shelf from storage.
		if(resultCode==200&&data!=null){
			
			@SuppressWarnings("unchecked")
			ArrayList<Book> list = (ArrayList<Book>) data.getSerializableExtra("importList");
			Toast.makeText(this, "已成功导入"+list.size()+"本书", Toast.LENGTH_LONG).show();
			isRefresh = true;
		}else if(resultCode==300&&data!=null){
			
			@SuppressWarnings("unchecked")
			ArrayList<Book> managedBooks = (ArrayList<Book>) data.getSerializableExtra("books");
			// Code 300 comes from BookManagerActivity. The contents are replaced in place, so
			// adapters already holding this list only need a notify.
			books.clear();
			books.addAll(managedBooks);
			if(books!=null&&books.size()>0){
				if (center_adapter != null) {
					center_adapter.notifyDataSetChanged();
				}
				if(bookReadListAdapter !=null){
					bookReadListAdapter.notifyDataSetChanged();
				}
			}else{
				// An emptied shelf drops both adapters and nulls the fields, so onNotifyBooksDate
				// rebuilds them when a book is next added.
				bookshelf_grid.setAdapter(null);
				listView.setAdapter(null);
				center_adapter = null;
				bookReadListAdapter = null;
				empty_layout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
			}
		}
	}

	
	
	/**
	 * Created on the main thread, so every case runs there. Case 0 is a scanned file; 1 and 2
	 * carry {name, path} for EPUB and TXT; 7 carries {id, name, path, icon}; 3 ends a scan; 4 and
	 * 6 report loaded data; 8 and 9 show errors.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				total++;
				tv_total.setText("已扫描"+String.valueOf(total)+"个文件");
				break;
			case 1:
				// The EPUB count goes up before the duplicate check, so it includes files already
				// on the shelf, unlike the TXT count in case 2.
				tv_scan_result.setText("找到：EPUB("+String.valueOf(++epub_num)+")TXT("+String.valueOf(txt_num)+")");
				String[] epub_info = (String[])msg.obj;
				String file_name = epub_info[0];
				String file_path = epub_info[1];
				boolean epubIsExist = BookDataManager.getBookIsExist(activity, file_path);
				if(!epubIsExist){
					Book book = new Book();
	    			// The id is the file name plus the current milliseconds, e.g. "a.epub" at
	    			// 12345 ms gives "a.epub12345". Type 12 marks EPUB, 13 TXT and 10 card items;
	    			// each new entry gets state 2.
	    			book.mBookID = file_name + new Date().getTime(); 
	    			book.mBookType = 12;
	    			book.state = 2;
	    			book.isLocal = "true";
	    			book.mName = file_name;
	    			book.mPath = file_path;
	    			importList.add(book);
				}
				
				break;
			case 2:
				String[] txt_info = (String[])msg.obj;
				String txt_name = txt_info[0];
				String txt_path = txt_info[1];
				// Existence is checked by path, so a file already on the shelf is not offered
				// again.
				boolean txtIsExist = BookDataManager.getBookIsExist(activity, txt_path);
				if(!txtIsExist){
					tv_scan_result.setText("已找到：EPUB("+epub_num+")TXT("+String.valueOf(++txt_num)+")");
					Book book = new Book();
	    			book.mBookID = txt_name + new Date().getTime(); 
	    			book.mBookType = 13;
	    			book.state = 2;
	    			book.mName = txt_name;
	    			book.mPath = txt_path;
	    			book.isLocal = "true";
	    			importList.add(book);
				}
				
				break;
			case 3:
				// getFiles ends every folder with 3: only the last one, after the whole scan, imports
				if(scanning||mHandler.hasMessages(3)){
					break;
				}
				if(importDialog!=null&&importDialog.isShowing()){
					importDialog.dismiss();
				}
				if(importtfDialog!=null&&importtfDialog.isShowing()){
					importtfDialog.dismiss();
				}
				// isRunning is false after a cancel, so the dialogs still close but neither the
				// results screen nor the toast appears.
				if(Constants.isRunning){
					if(importList!=null&&importList.size()!=0){
						Intent intent = new Intent(BookShelfActivity.this, ImportResultActivity.class);
						intent.putExtra("importList", importList);
						// ImportResultActivity returns code 200 with the imported list, which
						// onActivityResult handles.
						startActivityForResult(intent, 100);
					}else{
						Toast.makeText(BookShelfActivity.this, "没有本地书籍可以导入", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 4:
				if(books!=null&&books.size()>0){
					empty_layout.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
					// Both adapters wrap the same books list; isInit is still true only if this is
					// the first handled message.
					bookReadListAdapter = new BookReadListAdapter(BookShelfActivity.this, books);
					listView.setAdapter(bookReadListAdapter);
					center_adapter = new CenterGridViewAdapter(BookShelfActivity.this, books,isInit);
					bookshelf_grid.setAdapter(center_adapter);
				}else{
					bookshelf_grid.setAdapter(null);
					listView.setAdapter(null);
					empty_layout.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
				}
				break;
			case 6:
				if(timeBookList!=null&&timeBookList.size()!=0){
					ad_layout.setVisibility(View.VISIBLE);
					View view = null;
					ArrayList<View> viewList = new ArrayList<View>(); 
					LayoutInflater inflater = LayoutInflater.from(BookShelfActivity.this);
					// At most four pages are built from the first entries: 6 recent books give 4
					// pages, 2 give 2.
					int size = 4;
					if(timeBookList.size()<=4){
						size = timeBookList.size();
					}
					for (int i = 0; i < size; i++) {
						view = inflater.inflate(R.layout.item_shelf_readtime_layout, null);
						ImageView img = (ImageView)view.findViewById(R.id.imageView1);
						ImageView book_probation = (ImageView)view.findViewById(R.id.book_probation);
						img.setLayoutParams(icon_Lp);
						book_probation.setLayoutParams(icon_params);
						TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
						tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, icon_fontSize);
						TextView tv_author = (TextView)view.findViewById(R.id.tv_author);
						TextView tv_des = (TextView)view.findViewById(R.id.tv_des);
						tv_author.setTextSize(TypedValue.COMPLEX_UNIT_PX, icon_fontSize_30);
						tv_des.setTextSize(TypedValue.COMPLEX_UNIT_PX, icon_fontSize_30);
						
						Book book = timeBookList.get(i);
						if(book!=null){
							String name = book.mName;
							String progress = book.bookProgress;
							String mCover = book.mCover;
							String cover_url = book.mCoverurl;
							int probationRate = book.mProbationRate;
							if(probationRate != 0){
								book_probation.setVisibility(View.VISIBLE);
							}else{
								book_probation.setVisibility(View.GONE);
							}
							
							// Types 10 and 13 hide the author line. Progress is still appended to
							// it below but stays hidden.
							if(book.mBookType==10||book.mBookType==13){
								tv_author.setVisibility(View.GONE);
							}
							
							// A local cover file is decoded at icon size first; if that gives
							// null, or there is no local file, the URL is loaded through
							// ImageLoader. Any exception leaves the default image.
							if(!StringUtils.isEmpty(mCover)){
								try {
									Bitmap bitmap = ImageUtils.getBitmap(mCover, icon_width, icon_height);
									if(bitmap != null){
										img.setImageBitmap(bitmap);
									}else{
										if(!StringUtils.isEmpty(cover_url)){
											ImageLoader.getInstance().displayImage(cover_url, img);
										}
									}
								} catch (Exception e) {
								}
							}else{
								if(!StringUtils.isEmpty(cover_url)){
									ImageLoader.getInstance().displayImage(cover_url, img);
								}
							}

							tv_name.setText(name);
							if(!StringUtils.isEmpty(progress)){
								SpannableString ss = new SpannableString(progress);
								// A 50 px span covers every character except the last, e.g. "45%"
								// enlarges "45" and leaves "%" at the normal size.
								ss.setSpan(new AbsoluteSizeSpan(50), 0, ss.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								tv_author.append(ss);
							}
						}
						
						viewList.add(view);
					}
					viewPager.setAdapter(new PagerViewAdapter(viewList));
					viewPager.setOnSingleTouchListener(new OnSingleTouchListener() {
						@Override
						public void onSingleTouch() {
							// Pages were built in list order, so the pager index is also the index
							// into timeBookList.
							int index = viewPager.getCurrentItem();
							Book book = timeBookList.get(index);
							if(book!=null){
								ReadUtil.read(BookShelfActivity.this, book);
							}
						}
					});
					flowIndicator.setCount(size);
					flowIndicator.setSeletion(0);
				}else{
					ad_layout.setVisibility(View.GONE);
				}
				
				// Runs after every case 6, even when the strip is hidden, so the filler and header
				// scroll are redone each onResume.
				resetscrollView(true);
				break;
			case 7:
				String[] mebInfo = (String[])msg.obj;
				String meb_id = mebInfo[0];
				String meb_name = mebInfo[1];
				String meb_path = mebInfo[2];
				String meb_icon = mebInfo[3];
				boolean mebIsExist = BookDataManager.getBookIsExist(activity, meb_path);
				if(!mebIsExist){
					Book book = new Book();
	    			book.mBookID = meb_id;
	    			book.mBookType = 10;
	    			book.state = 2;
	    			book.mName = meb_name;
	    			book.mPath = meb_path;
	    			book.isLocal = "true";
	    			book.mCover = meb_icon;
	    			importList.add(book);
				}
				
				break;
			case 8:
				Toast.makeText(activity, "TF卡不存在", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				Toast.makeText(activity, "目标路径不存在", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
			// Cleared after whatever message comes first, so only adapters built in that first
			// message receive true.
			if(isInit){
				isInit = false;
			}
		}
	};
	
	
	/**
	 * 设置滚动的位置
	 */
	protected void resetscrollView(final boolean isScroll){
		// Posted so that the heights are read after layout. The filler view1 is sized so that the
		// shelf plus filler can fill the scroll view, which lets the header scroll off even with
		// few books. With 3 books or fewer and the strip shown, the strip height is also
		// subtracted, e.g. 1800-600-420 = 780 px. Any result of 0 or less falls back to a 1-unit
		// filler.
		scrollView.post(new Runnable() {
			
			@Override
			public void run() {
				int measureheight = scrollView.getHeight();
				int gridheight = bookshelf_grid.getHeight();
				int listHeight = listView.getHeight();
				int height;
				if(books!=null&&books.size()>3){
					if(timeBookList!=null&&timeBookList.size()!=0){
						if(bookshelf_grid.getVisibility()==View.VISIBLE){
							height = measureheight-gridheight;
						}else{
							height = measureheight-listHeight;
						}
						if(height>0){
							view1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
						}else{
							CalculateUtil.calculateViewSize(view1, Constants.DESIGN_WIDTH, 1);
						}
						scrollView2height(isScroll);
					}else{
						// More than three books and no recent strip: the filler stays at its
						// minimum of one scaled unit.
						CalculateUtil.calculateViewSize(view1, Constants.DESIGN_WIDTH, 1);
						scrollView2height(isScroll);
					}
				}else{
					if(timeBookList!=null&&timeBookList.size()!=0){
						if(bookshelf_grid.getVisibility()==View.VISIBLE){
							height = measureheight-gridheight-calcRead_height;
						}else{
							height = measureheight-listHeight-calcRead_height;
						}
						if(height>0){
							view1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
						}else{
							CalculateUtil.calculateViewSize(view1, Constants.DESIGN_WIDTH, 1);
						}
						scrollView2height(isScroll);
					}else{
						if(bookshelf_grid.getVisibility()==View.VISIBLE){
							height = measureheight-gridheight;
						}else{
							height = measureheight-listHeight;
						}
						if(height>0){
							view1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
						}else{
							CalculateUtil.calculateViewSize(view1, Constants.DESIGN_WIDTH, 1);
						}
						scrollView2height(isScroll);
					}
				}
			}
		});
	}
	
	protected void scrollView2height(boolean isScroll) {
		if(isScroll){
			// A second post lets the new filler height take effect before scrolling past the
			// header.
			scrollView.post(new Runnable() {
				
				@Override
				public void run() {
					scrollView.smoothScrollTo(0, calcTop_height);
				}
			});
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid and list share books, so position indexes the same list whichever view was
		// tapped.
		Book book = books.get(position);
		if(book!=null){
			ReadUtil.read(this, book);
		}
	}
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onPageSelected(int index) {
		// Keeps the indicator dot in step with the page shown.
		flowIndicator.setSeletion(index);
	}
	
	/**
	 * 阅读后接收广播
	 */
	private class BookReadProgressReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent data) {
			if(data != null){
				String bookid = data.getStringExtra("bookid");
				if(!StringUtils.isEmpty(bookid)){
					// Reloads this book's progress from storage and pushes it into the grid
					// adapter. It does nothing until that adapter exists.
					Book bookProgress = BookDataManager.getBookProgress(BookShelfActivity.this,bookid);
					if(center_adapter!=null){
						center_adapter.setReadProgress(bookid, bookProgress);
						center_adapter.notifyDataSetChanged();
					}
				}
			}
			
		
		}
		
	}
	
	/**
	 * 下载接收广播
	 */
	private class BookDownloadProgressReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent data) {
			if(data != null){
				// A serialized Book in the broadcast means a newly added book. Without one, the
				// broadcast is a progress event identified by book id and type.
				Book book = (Book) data.getSerializableExtra("book");
				if(book!=null){
					onNotifyBooksDate(book);
				}else{
					String bookID = data.getStringExtra(Constants.EXTRA_BOOK_ID);
					int type = data.getIntExtra(Constants.EXTRA_TYPE, 0);
					double currentRate = data.getDoubleExtra("currentRate", 0);
					if(!StringUtils.isEmpty(bookID)){
						switch (type) {
						case Constants.MSG_PROGRESS://下载中
							// The rate is scaled to a 0 to 1000 bar, e.g. 0.375 gives 375. A value
							// of 1000 or more counts as complete: the bar and action icon are
							// hidden and the stored state becomes 1.
							int progress = (int) (1000 * currentRate);
							if(center_adapter!=null){
								ProgressBar pb = center_adapter.getPb(bookID);
								if(progress>=1000){
									ImageView actionImg = center_adapter.getActionImg(bookID);
									if(pb!=null)
									pb.setVisibility(View.GONE);
									if(actionImg!=null){
										actionImg.setVisibility(View.GONE);
									}
									BookDataManager.updateBookState(BookShelfActivity.this,bookID, 1);
								}else{
									if(pb!=null){
										if(pb.getVisibility()==View.GONE){
											pb.setVisibility(View.VISIBLE);
										}
										pb.setProgress(progress);
									}
								}
							}
							
							break;
						case Constants.MSG_DOWN_OVER://下载结束
							if(center_adapter!=null){
								ProgressBar pb = center_adapter.getPb(bookID);
								ImageView actionImg = center_adapter.getActionImg(bookID);
								if(pb!=null){
									if(pb.getVisibility() == View.VISIBLE){
										pb.setVisibility(View.GONE);
									}
									if(actionImg.getVisibility() == View.VISIBLE){
										actionImg.setVisibility(View.GONE);
									}
								}else{
									// No progress bar for this id means the grid does not show the
									// book, so the next onResume reloads the shelf.
									isRefresh = true;
								}
							}
							
							break;
						case Constants.MSG_BOOK_PAUSE://下载暂停
							int pro = (int) (1000 * currentRate);
							if(center_adapter!=null){
								ProgressBar pb = center_adapter.getPb(bookID);
								ImageView actionImg = center_adapter.getActionImg(bookID);
								
								// A pause at exactly 1000 is stored as finished (state 1).
								// Otherwise the continue icon is shown and the state becomes -2.
								// The progress is saved in either case, even when no adapter
								// exists.
								if(pro ==1000){
									if(pb!=null)
									pb.setVisibility(View.GONE);
									if(actionImg!=null)
									actionImg.setVisibility(View.GONE);
									
									//更新书籍状态
									BookDataManager.updateBookState(BookShelfActivity.this,bookID, 1);
								}else{
									if(actionImg!=null)
									actionImg.setImageResource(R.drawable.download_continue);
									if(pb!=null){
										if(pb.getVisibility() == View.GONE){
											pb.setVisibility(View.VISIBLE);
										}
										pb.setProgress(pro);
									}
									
									//更新书籍状态
									BookDataManager.updateBookState(BookShelfActivity.this,bookID, -2);
								}
							}
							//保存书籍下载进度
							BookDataManager.updateBookDownloadProgress(BookShelfActivity.this, bookID, pro);
							
							break;
						case Constants.MSG_BOOK_START://下载开始
							if(center_adapter!=null){
								ImageView action = center_adapter.getActionImg(bookID);
								if(action!=null){
									// Download start switches the action icon to pause.
									action.setImageResource(R.drawable.download_pause);
								}
							}
							break;
						default:
							break;
						}
					}
				}
			}
		}
		
	}

}
