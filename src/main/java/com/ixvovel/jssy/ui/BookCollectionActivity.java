/*
 * Shows the signed-in user's paged list of favourite books and lets them remove favourites in a
 * batch. onCreate loads page 0 only when a user id is cached, then registers a receiver that keeps
 * the list in step with favourites added or removed elsewhere. Each page arrives through initData
 * and is appended to mBookList, which the adapter, the receiver and the delete flow all share.
 * Deletion runs in two taps on the title button: the first switches the adapter into delete mode,
 * the second confirms through a dialog and posts the chosen ids in a background task.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.HttpManager;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.adapter.BookCollectionAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.customview.XListView;
import com.ixvovel.jssy.customview.XListView.IXListViewListener;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.net.AsyncHttpClient;
import com.ixvovel.jssy.net.AsyncHttpResponseHandler;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.DeletingDialog;
import com.ixvovel.jssy.utils.Loading;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class BookCollectionActivity extends Activity implements OnClickListener,OnItemClickListener{
	private Button del_btn;
	private XListView listView;
	private AsyncHttpClient client;
	private BookCollectionAdapter collectionAdapter;
	private Dialog dialog;
	private VipUserCache userCache;
	private String userId;
	/**
	 * Zero-based index of the last page asked for; load-more raises it before the request, and a
	 * failed request lowers it again.
	 */
	private int current_page;
	/**
	 * Set when a load-more request starts and cleared by both response callbacks, so repeated
	 * scroll events cannot send overlapping requests for the same page.
	 */
	private boolean isLoading=false;
	private CollectionReceiver receiver;
	/**
	 * Books picked for deletion, kept in step by the handler messages from the adapter and rebuilt
	 * from each book's isSeleted flag when the user confirms.
	 */
	private ArrayList<Book> selectList=new ArrayList<Book>();
	/**
	 * Backing list shared with the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<Book> mBookList=new ArrayList<Book>();
	/**
	 * Empty-state view, shown when the user has no favourites left.
	 */
	private View content_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookcollection_layout);
		initView();
		client = new AsyncHttpClient(this);
		userCache = new VipUserCache(this);
		userId = userCache.getUserId();
		// With no cached user id, nothing is requested and no receiver is registered, so the list
		// stays empty.
		if(!StringUtils.isEmpty(userId)){
			LoadingDialog.isLoading(this);
			initData(0);
			initReceiver();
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
	 * Listens for the Constants.COLLECTION action so favourites changed on other screens appear
	 * here without reloading.
	 */
	private void initReceiver(){
		receiver= new CollectionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.COLLECTION);
		registerReceiver(receiver, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only when a user id was found in onCreate, hence the null check
		// before unregistering.
		if(receiver != null)
			unregisterReceiver(receiver);
	}

	/**初始化数据
	 * @param page
	 */
	private void initData(final int page) {
		// Pages are turned into an item offset; with a page size of 10, page 2 requests start=20
		// and pageSize=10.
		client.get(this, "http://203.0.113.10:8080/bsdweb/front/userBook/getUserFavoriteBooks?shelfId=3&userId="+userId+"&start="+Constants.pageSize*page+"&pageSize="+Constants.pageSize, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Loading.loadFinish(listView, BookCollectionActivity.this);
				isLoading=false;
				ArrayList<Book> result = BookDataManager.getBookList(content);
				// A non-empty page is appended; page 0 also closes the loading dialog and attaches
				// a new adapter, while later pages only refresh the existing one.
				if(result != null && result.size()>0){
					mBookList.addAll(result);
					if(page==0){
						LoadingDialog.finishLoading();
						collectionAdapter = new BookCollectionAdapter(BookCollectionActivity.this, mBookList,mHandler);
						listView.setAdapter(collectionAdapter);
					}else{
						if(collectionAdapter != null)
							collectionAdapter.notifyDataSetChanged();
					}
					// A page shorter than the page size is taken as the last one, so pull-to-load
					// is turned off; a full page leaves it on.
					if(result.size()<Constants.pageSize){
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
				}else{
					// An empty first page tells an empty collection apart from a missing
					// connection: the empty view appears only when the device is online, and
					// otherwise a network toast is shown.
					if(page == 0){
						LoadingDialog.finishLoading();
						listView.setAdapter(null);
						boolean toInternet = HttpManager.isConnectingToInternet(BookCollectionActivity.this);
						if(!toInternet){
							Toast.makeText(BookCollectionActivity.this, "请求失败,请检查网络是否可用。", Toast.LENGTH_SHORT).show();
						}else{
							content_layout.setVisibility(View.VISIBLE);
							del_btn.setVisibility(View.GONE);
						}
					}
					listView.setPullLoadEnable(false);
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Loading.loadFinish(listView, BookCollectionActivity.this);
				isLoading=false;
				// A failed first page is handled as an empty first page, so the empty view appears
				// only when the device is still online.
				if(page == 0){
					LoadingDialog.finishLoading();
					listView.setAdapter(null);
					boolean toInternet = HttpManager.isConnectingToInternet(BookCollectionActivity.this);
					if(!toInternet){
						Toast.makeText(BookCollectionActivity.this, "请求失败,请检查网络是否可用。", Toast.LENGTH_SHORT).show();
					}else{
						content_layout.setVisibility(View.VISIBLE);
						del_btn.setVisibility(View.GONE);
					}
				}else{
					// Steps the page counter back, so the next load-more asks for the same page
					// again.
					current_page--;
				}
				listView.setPullLoadEnable(false);
			}
		});
	}

	/**初始控件
	 * 
	 */
	private void initView() {
		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的收藏");
		ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
		del_btn = (Button) findViewById(R.id.right_btn);
		del_btn.setVisibility(View.VISIBLE);
		del_btn.setBackgroundResource(R.drawable.shopping_delete_btn_bg);
		del_btn.setText("删除");
		del_btn.setOnClickListener(this);
		left_btn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);
		CalculateUtil.calculateViewSize(del_btn, Constants.RIGHTBTN_WIDTH, Constants.RIGHTBTN_HEIGHT);
		CalculateUtil.calculateTextSize(del_btn, Constants.RIGHT_TITLE_SIZE);

		listView = (XListView) findViewById(R.id.listView);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// Resets paging and drops both the loaded books and the current selection before
				// reloading page 0; pull-to-load stays off until that page arrives.
				current_page = 0;
				selectList.clear();
				mBookList.clear();
				if(collectionAdapter != null)
					collectionAdapter.notifyDataSetChanged();
				listView.setPullLoadEnable(false);
				initData(current_page);
			}

			@Override
			public void onLoadMore() {
				// Only one load-more request runs at a time; extra triggers are ignored until a
				// callback clears isLoading.
				if(!isLoading){
					isLoading=true;
					current_page++;
					initData(current_page);
				}
			}
		});
		content_layout = findViewById(R.id.content_layout);
		TextView empty_tv = (TextView) findViewById(R.id.empty_tv);
		CalculateUtil.calculateTextSize(empty_tv, 30);


	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		// Does nothing while the list is empty; otherwise the button label tells which step of
		// deletion the user is on.
		case R.id.right_btn:{
			if(mBookList != null && mBookList.size() != 0){
				String text = del_btn.getText().toString().trim();
				if(collectionAdapter!=null&&!StringUtils.isEmpty(text)){
					// First tap: the label "删除" turns into "确定" and the adapter shows its
					// selection controls, and the method returns without deleting.
					if(text.equals("删除")){
						del_btn.setText("确定");
						collectionAdapter.setDeleteMode(true);
						collectionAdapter.notifyDataSetChanged();
						return;
					}
				}
				// Second tap: with a selection, the confirmation dialog opens; with none, the
				// button and adapter go back to normal mode.
				if(selectList != null && selectList.size()!=0){
					showDelDialog();
				}else{
					del_btn.setText("删除");
					collectionAdapter.setDeleteMode(false);
					collectionAdapter.notifyDataSetChanged();
				}
			}

		}
		break;
		}
	}
	private void showDelDialog() {
		// Builds a bottom-anchored confirmation dialog whose message states how many books are
		// selected.
		dialog = new Dialog(this,R.style.Translucent_NoTitle_Nobg);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_bookshopping_singledel_layout, null);
		TextView dialog_title_content = (TextView) view.findViewById(R.id.dialog_title_content);
		ImageView img_tip = (ImageView) view.findViewById(R.id.img_tip);
		Button button_del = (Button) view.findViewById(R.id.dialog_button_del);
		Button button_cancel = (Button) view.findViewById(R.id.dialog_button_cancel);
		dialog_title_content.setText("是否确定删除所选的"+selectList.size()+"本书？");
		dialog.setContentView(view);
		CalculateUtil.calculateViewSize(button_del, 290, 86);
		CalculateUtil.calculateViewSize(button_cancel, 290, 86);
		CalculateUtil.calculateViewSize(img_tip, 76, 82);
		CalculateUtil.calculateViewSize(view, Constants.DESIGN_WIDTH, 300);
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		dialog.show();
		button_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				del_btn.setText("删除");
				// The selection is rebuilt from the isSeleted flag on each book, and their ids are
				// joined with a trailing comma, such as "12,34,".
				selectList.clear();
				StringBuilder sb=new StringBuilder();
				for(int i=0;i<mBookList.size();i++){
					Book book = mBookList.get(i);
					if(book != null){
						boolean isSeleted = book.isSeleted;
						if(isSeleted){
							String mBookID = book.mBookID;
							selectList.add(book);
							sb.append(mBookID+",");
						}
					}
				}
				// An empty id string means no book is flagged, so no request is sent.
				if(!StringUtils.isEmpty(sb.toString())){
					DeletingDialog.isLoading(BookCollectionActivity.this);
					String userId = userCache.getUserId();
					delData(sb.toString(),userId,selectList);
				}
			}
		});
		button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**删除数据
	 * @param bookIds
	 * @param userId 
	 * @param list 
	 */
	protected void delData(final String bookIds, final String userId, final ArrayList<Book> list) {
		// Posts the comma-separated ids off the main thread; onPostExecute then runs on the main
		// thread to update the list and the dialogs.
		AsyncTask<String, String, String> loadDataTask = new AsyncTask<String, String, String>(){

			@Override
			protected String doInBackground(String... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("userId", userId);
				param.put("bookIds", bookIds);
				param.put("shelfId", Constants.shelfId);
				String result = HttpManager.postDataToUrl("http://203.0.113.10:8080/bsdweb/front/userBook/deletFavorite", param);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				DeletingDialog.finishLoading();
				if(!StringUtils.isEmpty(result)){
					try {						
						// A trimmed reply of "1" means success; any other non-empty reply shows
						// the same retry message.
						if(!StringUtils.isEmpty(result)&&result.trim().equals("1")){
							// Here list is the same object as selectList, so the books must be
							// removed from mBookList before the selection is cleared.
							mBookList.removeAll(list);
							selectList.clear();
							collectionAdapter.notifyDataSetChanged();
							collectionAdapter.setDeleteMode(false);
							collectionAdapter.notifyDataSetChanged();
							Toast.makeText(BookCollectionActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							// Removing the last favourite shows the empty view and hides the
							// delete button.
							if(mBookList != null && mBookList.size() == 0){
								content_layout.setVisibility(View.VISIBLE);
								del_btn.setVisibility(View.GONE);
							}
						}else if(!StringUtils.isEmpty(result)&&result.trim().equals("2")){
							Toast.makeText(BookCollectionActivity.this, "删除失败，请重试。", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(BookCollectionActivity.this, "删除失败，请重试。", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				}else{
					// An empty reply shows a toast only when the device is offline; when online it
					// ends silently.
					boolean internet = HttpManager.isConnectingToInternet(BookCollectionActivity.this);
					if(!internet){
						Toast.makeText(BookCollectionActivity.this, "删除失败，请查看网络是否可用", Toast.LENGTH_SHORT).show();
					}
				}
			}

		};
		loadDataTask.execute("");
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mBookList != null && mBookList.size() != 0){
			// The clicked position is one greater than its book index, so position 1 opens the
			// first book.
			Book book = mBookList.get(position-1);
			if(book != null){
				String bookID = book.mBookID;
				Intent intent=new Intent(this,BookDetailActivity.class);
				intent.putExtra("id", bookID);
				startActivity(intent);
			}
		}
	}
	/**
	 * Receives selection changes from the adapter: what 1 adds the book in msg.obj, what 2 removes
	 * it, and the contains checks keep each book in the list at most once.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Book book = (Book) msg.obj;
			switch (msg.what) {
			case 1:
				if(!selectList.contains(book))
					selectList.add(book);
				break;
			case 2:
				if(selectList.contains(book))
					selectList.remove(book);
				break;
			}
		};
	};
	/**
	 * Applies favourite changes broadcast from elsewhere; the "isAdd" extra chooses between adding
	 * and removing the serialized "book" extra.
	 */
	private class CollectionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			if(data != null){
				boolean isAdd = data.getBooleanExtra("isAdd",false);
				Book book = (Book) data.getSerializableExtra("book");
				if(isAdd){
					if(book != null){
						mBookList.add(book);
						// An adapter is created here when the first page was empty and none was
						// attached, so a book added later can still be shown.
						if(collectionAdapter == null){
							collectionAdapter = new BookCollectionAdapter(BookCollectionActivity.this, mBookList,mHandler);
							listView.setAdapter(collectionAdapter);
						}
						collectionAdapter.notifyDataSetChanged();
						content_layout.setVisibility(View.GONE);
						del_btn.setVisibility(View.VISIBLE);
					}
				}else{
					if(book != null){
						// Removal uses the list's remove(Object), so it matches the book through
						// Book equality.
						mBookList.remove(book);
						if(collectionAdapter != null)
							collectionAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
}
