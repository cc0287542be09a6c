/*
 * Shows the signed-in user's shopping cart and reloads it over HTTP on every resume, showing
 * either the book list with price totals or an empty view. The list adapter reports back through
 * mHandler: message 0 recomputes the totals, and messages 1 and 2 add a book to selectList or
 * remove one from it. The delete button switches the adapter into delete mode. A second press with
 * books selected opens a confirm dialog, which posts the chosen ids from a background task and, on
 * a "1" reply, drops those books and recomputes the totals. The pay button hands the whole
 * bookList to PaymentActivity, and a cancelled result opens a bottom sheet.
 */
package com.ixvovel.jssy.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.HttpManager;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.adapter.BookCollectionAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.net.AsyncHttpClient;
import com.ixvovel.jssy.net.AsyncHttpResponseHandler;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.DeletingDialog;
import com.ixvovel.jssy.utils.ExitUtil;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

//购物车
public class BookShoppingActivity extends Activity implements View.OnClickListener {
	
	private ListView listView;
	
	private View empty_layout;
	private View bottom_layout;
	private Button delete_btn;
	private ProgressDialog mProgress;
	private BookCollectionAdapter shoppingAdapter;
	/**
	 * Cart contents from the latest successful load. The adapter is built on this same list, so
	 * removeAll and clear followed by notifyDataSetChanged update the rows without a new adapter.
	 */
	private ArrayList<Book> bookList;
	private AsyncHttpClient client;
	private VipUserCache userCache;
	/**
	 * Books picked for deletion. Handler messages keep it in step with the adapter, and the delete
	 * dialog rebuilds it from each book's isSeleted flag just before the request is sent.
	 */
	private ArrayList<Book> selectList = new ArrayList<Book>();
	/**
	 * Kept as a field so the anonymous button listeners in showDelDialog can dismiss it.
	 */
	private Dialog dialog;
	private TextView tv_book_num, tv_total_price, tv_pay, tv_preferential;
	/**
	 * totalPrice sums every book's mNowPrice and is shown as both the total and the amount due.
	 * preferential sums mPrice, and only its excess over totalPrice is shown as the discount.
	 */
	private double totalPrice = 0, preferential = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshopping_layout);
		client = new AsyncHttpClient(this);
		userCache = new VipUserCache(this);
		initView();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
	/**
	 * Every resume resets the screen to browse mode and refetches the cart, so returning from
	 * payment shows the server's current cart. Without a user id no request is made and only the
	 * empty view shows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		String userId = userCache.getUserId();
		delete_btn.setText("删除");
		listView.setAdapter(null);
		bottom_layout.setVisibility(View.GONE);
		if(!StringUtils.isEmpty(userId)) {
			LoadingDialog.isLoading(this);
			initData(userId);
		} else {
			empty_layout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Fetches the cart for shelf 3 and this user. The handler runs on the UI thread, so it updates
	 * the views directly.
	 */
	private void initData(String userId) {
		client.get(this, "http://203.0.113.10:8080/bsdweb/front/userBook/getUserCartByUserId?shelfId=3&userId=" + userId, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LoadingDialog.finishLoading();
				bookList = BookDataManager.getBookList(content);
				if(bookList != null && bookList.size() > 0) {
					empty_layout.setVisibility(View.GONE);
					shoppingAdapter = new BookCollectionAdapter(BookShoppingActivity.this, bookList,mHandler);
					listView.setAdapter(shoppingAdapter);
					bottom_layout.setVisibility(View.VISIBLE);
					tv_book_num.setText("共"+bookList.size()+"本书可购买");
					totalPrice = 0;
					preferential = 0;
					// Each running double goes through Double.toString before the add, so the sum
					// is taken on its decimal form; for example, prices 12.5 then 8.3 give 20.8.
					try {
						for(int i = 0; i < bookList.size(); i++) {
							Book book = bookList.get(i);
							if(book != null) {
								BigDecimal bd1 = new BigDecimal(book.mNowPrice);  
								BigDecimal bd2 = new BigDecimal(Double.toString(totalPrice));  
								totalPrice = bd1.add(bd2).doubleValue();
								BigDecimal bd_price = new BigDecimal(book.mPrice);  
								BigDecimal bd2_price = new BigDecimal(Double.toString(preferential));  
								preferential = bd_price.add(bd2_price).doubleValue();
							}
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
					tv_total_price.setText("金额总计:￥"+totalPrice);
					tv_pay.setText("应付金额:￥"+totalPrice);
					// Subtracting the two Double.toString forms keeps the difference exact: list
					// prices summing to 30.0 against 20.8 payable show 9.2, and no gap or a
					// negative one shows 0.
					if(preferential > totalPrice) {
						BigDecimal total = new BigDecimal(Double.toString(preferential)).subtract(new BigDecimal(Double.toString(totalPrice)));
						tv_preferential.setText("总计优惠:￥ "+total);
					} else {
						tv_preferential.setText("总计优惠:￥ 0");
					}
				} else { 
					boolean toInternet = HttpManager.isConnectingToInternet(BookShoppingActivity.this);  
				    if (!toInternet) {
				    	Toast.makeText(BookShoppingActivity.this, "请检查网络之后再重试！", Toast.LENGTH_SHORT).show();
				    } else {
				    	empty_layout.setVisibility(View.VISIBLE);
				    }
					listView.setAdapter(null);
					bottom_layout.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				boolean toInternet = HttpManager.isConnectingToInternet(BookShoppingActivity.this);  
			    if (!toInternet) {
			    	Toast.makeText(BookShoppingActivity.this, "请检查网络之后再重试！", Toast.LENGTH_SHORT).show();
			    } else {
			    	empty_layout.setVisibility(View.VISIBLE);
			    }
				listView.setAdapter(null);
				bottom_layout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Receives messages from BookCollectionAdapter, which is given this handler. Any other what
	 * value is ignored, and a bad cast of msg.obj is printed rather than thrown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			try {
				 switch (msg.what) {
				 case 0:
					 resetPrice();
					break;
				case 1:
					Book book_add = (Book) msg.obj;
					// The contains check keeps a book that is selected again from being listed
					// twice.
					if(!selectList.contains(book_add)) {
						selectList.add(book_add);
					}
					break;
				case 2:
					Book book = (Book) msg.obj;
					if(selectList.contains(book)) {
						selectList.remove(book);
					}
					break;
				}
				 super.handleMessage(msg);
			}catch(Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * The back key goes to ExitUtil.Exit instead of finishing this screen, and returning true
	 * consumes the key. This branch never reads event, so the null passed by AlixOnCancelListener
	 * is not used here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitUtil.Exit(this);
			bool=true;
		} else {
			bool=super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	/**
	 * Binds and scales the views; it must run in onCreate because onResume touches delete_btn,
	 * listView and bottom_layout straight away.
	 */
	private void initView() {
		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		delete_btn = (Button) findViewById(R.id.button1);
		delete_btn.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.listView);
		delete_btn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(delete_btn, Constants.RIGHTBTN_WIDTH, Constants.RIGHTBTN_HEIGHT);
		CalculateUtil.calculateTextSize(delete_btn, Constants.RIGHT_TITLE_SIZE);
		empty_layout = findViewById(R.id.empty_layout);
		bottom_layout = findViewById(R.id.bottom_layout);
		tv_book_num = (TextView) findViewById(R.id.tv_book_num);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_preferential = (TextView) findViewById(R.id.tv_preferential);
		Button button_pay = (Button) findViewById(R.id.button_pay);
		button_pay.setOnClickListener(this);
		TextView empty_tv = (TextView) findViewById(R.id.empty_tv);
		CalculateUtil.calculateTextSize(empty_tv, 30);
	}
	/**
	 * The delete button has two states, chosen by its label: "删除" enters delete mode and hides the
	 * bottom bar, and "确定" either asks to confirm (if anything is selected) or leaves delete mode.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
		case R.id.button1:
			// With no cart loaded the delete button does nothing, so shoppingAdapter is never used
			// while null.
			if(bookList == null || bookList.size() == 0) {
				return;
			}
			String text = delete_btn.getText().toString().trim();
			if(shoppingAdapter != null&&!StringUtils.isEmpty(text)&&text.equals("删除")) {
				bottom_layout.setVisibility(View.GONE);
		    	delete_btn.setText("确定");
				shoppingAdapter.setDeleteMode(true);
				shoppingAdapter.notifyDataSetChanged();
				return;
			}
			if(selectList != null && selectList.size() != 0) {
				showDelDialog();
			} else {
				bottom_layout.setVisibility(View.VISIBLE);
				delete_btn.setText("删除");
				shoppingAdapter.setDeleteMode(false);
				shoppingAdapter.notifyDataSetChanged();
			}
			break;
		// The whole cart is sent to payment, not just the selection. Request code 100 is not
		// checked in onActivityResult.
		case R.id.button_pay:
			intent = new Intent(this, PaymentActivity.class);
			intent.putExtra("bookList", bookList);
			startActivityForResult(intent, 100);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0 is RESULT_CANCELED, so only a cancelled payment shows the sheet. Any refresh comes
		// from the following onResume.
		if(resultCode == 0) {
			showCancelDialog();
		}
	}
	
	/**
	 * Uses a local dialog sized to the design width and 198 high and pinned to the bottom of the
	 * window; its only button dismisses it.
	 */
	private void showCancelDialog() {
		final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle_Nobg);
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_bookshopping_cancel_layout, null);
		Button button_cancel = (Button) view.findViewById(R.id.dialog_button_cancel);
		dialog.setContentView(view);
		CalculateUtil.calculateViewSize(button_cancel, 572, 86);
		CalculateUtil.calculateViewSize(view, Constants.DESIGN_WIDTH, 198);
		Window window=dialog.getWindow();
		WindowManager.LayoutParams params=window.getAttributes();
		params.gravity=Gravity.BOTTOM;
		window.setAttributes(params);
		dialog.show();
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Turns a dialog cancel into the activity's back-key handling, which for this activity calls
	 * ExitUtil.Exit.
	 */
	public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
	/**
	 * check the account info
	 * 
	 */
	private boolean checkInfo() {
		String partner = "YOUR_PARTNER_ID";
		String seller = "YOUR_PARTNER_ID";

		// Passes only when both ids are non-null and non-empty.
		return (partner != null && partner.length() > 0
				&& seller != null && seller.length() > 0);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	String getSignType() {
		// The value keeps its double quotes, giving sign_type="RSA".
		String getSignType = "sign_type=" + "\"RSA\"";
		return getSignType;
	}
	
	/**
	 * Stores the dialog in the field so both button listeners can dismiss this instance.
	 */
	private void showDelDialog() {
		dialog = new Dialog(this,R.style.Translucent_NoTitle_Nobg);  
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_bookshopping_layout,null);
		Button button_del = (Button) view.findViewById(R.id.dialog_button_del);
		Button button_cancel = (Button) view.findViewById(R.id.dialog_button_cancel);
		dialog.setContentView(view);
		dialog.show();
		button_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Rebuilds the selection from the isSeleted flags, so the request matches what is
				// ticked in the list. Ids are joined with a trailing comma, e.g. "12,15,".
				selectList.clear();
				StringBuilder sb = new StringBuilder();
				for(int i = 0; i < bookList.size(); i++) {
					Book book = bookList.get(i);
					if(book != null) {
						boolean isSeleted = book.isSeleted;
						if(isSeleted) {
							String bookID = book.mBookID;
							selectList.add(book);
							sb.append(bookID+",");
						}
					}
				}
				// If nothing is flagged, no request is sent; the dialog just closes and the screen
				// stays in delete mode.
				if(!StringUtils.isEmpty(sb.toString())) {
					String userId = userCache.getUserId();
					DeletingDialog.isLoading(BookShoppingActivity.this);
					delData(sb.toString(), userId);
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
	
	/**
	 * Repeats the total calculation from initData, with a shorter count label and no local
	 * try/catch. A bad price is caught by the handler when this runs from message 0, and by
	 * delData's catch when it runs after a delete.
	 */
	protected void resetPrice() {
		if(bookList == null || bookList.size() == 0) {
			bottom_layout.setVisibility(View.GONE);
			empty_layout.setVisibility(View.VISIBLE);
			return;
		} else { 
			bottom_layout.setVisibility(View.VISIBLE);
			tv_book_num.setText("共"+bookList.size()+"本书");
			totalPrice = 0;
			preferential = 0;
			for(int i = 0; i < bookList.size(); i++) {
				Book book = bookList.get(i);
				if(book != null) {
					BigDecimal bd1 = new BigDecimal(book.mNowPrice);  
					BigDecimal bd2 = new BigDecimal(Double.toString(totalPrice));  
					totalPrice = bd1.add(bd2).doubleValue();
					BigDecimal bd_price = new BigDecimal(book.mPrice);  
					BigDecimal bd2_price = new BigDecimal(Double.toString(preferential));  
					preferential = bd_price.add(bd2_price).doubleValue();
				}
			}
			tv_total_price.setText("金额总计:￥"+totalPrice);
			tv_pay.setText("应付金额:￥"+totalPrice);
			if(preferential > totalPrice) {
				BigDecimal total = new BigDecimal(Double.toString(preferential)).subtract(new BigDecimal(Double.toString(totalPrice)));
				tv_preferential.setText("总计优惠:￥ "+total);
			} else {
				tv_preferential.setText("总计优惠:￥ 0");
			}
		}
		
	}
	
	/**
	 * Posts the ids, user and shelf from a background thread, then handles the reply on the UI
	 * thread. Only a trimmed reply of "1" counts as success.
	 */
	protected void delData(final String bookIds, final String userId) {
		AsyncTask<String, String, String> loadDataTask=new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				HashMap<String, String> param=new HashMap<String, String>();
				param.put("userId", userId);
				param.put("bookIds", bookIds);
				param.put("shelfId", Constants.shelfId);
				String result=HttpManager.postDataToUrl("http://203.0.113.10:8080/bsdweb/front/userBook/deletUserCart", param);
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				DeletingDialog.finishLoading();
				if(!StringUtils.isEmpty(result)) {
					try {
						if (!StringUtils.isEmpty(result)&& result.trim().equals("1")) {
							// Since selectList is refilled just before the request, this branch is
							// the normal delete path. An empty selectList instead clears the whole
							// cart and reports a purchase.
							if(selectList != null && selectList.size() != 0) {
								delete_btn.setText("删除");
								bookList.removeAll(selectList);
								selectList.clear();
								shoppingAdapter.setDeleteMode(false);
								shoppingAdapter.notifyDataSetChanged();
								bottom_layout.setVisibility(View.VISIBLE);
								resetPrice();
								Toast.makeText(BookShoppingActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							} else {
								if(bookList != null) {
									bookList.clear();
								}
								shoppingAdapter.notifyDataSetChanged();
								bottom_layout.setVisibility(View.GONE);
								empty_layout.setVisibility(View.VISIBLE);
								Toast.makeText(BookShoppingActivity.this, "已经成功购买图书", Toast.LENGTH_SHORT).show();
							}
							
						} else {
							Toast.makeText(BookShoppingActivity.this, "操作失败，请重试。", Toast.LENGTH_SHORT).show();
						}
					}catch(Exception e) {
						
					}
				} else {
					// An empty reply is reported as a network problem when offline and as a plain
					// failure otherwise.
					boolean internet = HttpManager.isConnectingToInternet(BookShoppingActivity.this);
					if ( !internet ) {
						Toast.makeText(BookShoppingActivity.this, "删除失败，请查看网络是否可用", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BookShoppingActivity.this, "操作失败，请重试。", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		// doInBackground ignores its parameters, so the argument only starts the task.
		loadDataTask.execute("");
	}
}
