/*
 * Shows one book's detail screen. onCreate reads the "id" extra and sends three independent GET
 * requests (details, related books, first comments) through one shared AsyncHttpClient, and their
 * callbacks fill the views and set shared fields such as mBookID, hasBuy, promotionPrice, mBook
 * and bookState. The labels of button_free_read and imageButton_payment, together with bookState,
 * act as a small state machine: onClick reads the current label to decide whether to comment,
 * download, read or pay, and initData, the handler and both receivers rewrite those labels. A
 * download saves a Book through BookDataManager and runs BookDownLoadTask, and progress,
 * completion and errors come back as ACTION_PROGRESS broadcasts matched against mBookID. Cart and
 * favorite toggles post to the server and flip mBuy or mCollection from the reply code.
 */
package com.ixvovel.jssy.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.hor.common.HttpManager;
import com.hor.common.ScreenAdapter;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.adapter.BookDetailCommentsAdapter;
import com.ixvovel.jssy.adapter.PagerViewAdapter;
import com.ixvovel.jssy.adapter.RelatedBooksGridAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.bean.BookComments;
import com.ixvovel.jssy.bean.BookCommentsList;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.customview.CustomGridView;
import com.ixvovel.jssy.customview.FlowIndicator;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.net.AsyncHttpClient;
import com.ixvovel.jssy.net.AsyncHttpResponseHandler;
import com.ixvovel.jssy.utils.BookDownLoadTask;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.ListViewUtil;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.ixvovel.jssy.utils.ReadUtil;
import com.ixvovel.jssy.utils.WifiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.horner.wifi.util.Utils;

@SuppressLint("NewApi")
public class BookDetailActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnPageChangeListener {
	/**
	 * Holds the related-book pages that initRelData builds, three books per page, each page being
	 * its own grid.
	 */
	private ViewPager books_viewPager;
	private FlowIndicator flowIndicator;
	private ListView listView_comment;
	private Button button_free_read, discout_btn;
	private ImageView imageView_top, imageButton_collection;
	private TextView textView_name, textView_author, textView_copyright,
			textView_press, tv_desc, textView_size, textView_oriprice,
			textView_update, textView_version, textView_paperprice,
			textView_all_comments, textView_words;

	private View navigation_layout, purchase_layout, content_layout,
			comment_layout, about_layout, all_comment_layout,
			catagolue_layout;

	/**
	 * True while tv_desc shows the full description. The layout listener in initData sets it
	 * first, and the imageButton_text click toggles it.
	 */
	protected boolean isOpen = false;

	/**
	 * Maps a page index to the sublist of related books shown on that page; onItemClick looks up
	 * the current page here and then takes the clicked position within it.
	 */
	private HashMap<Integer, List<Book>> relList = new HashMap<Integer, List<Book>>();

	private ScrollView scrollView;
	private ImageView imageButton_purchase;
	private RatingBar ratingBar;

	/**
	 * Raw id from the launching intent, used only to build request URLs; the server's own id for
	 * the book is kept separately in mBookID.
	 */
	private String bookId;
	private AsyncHttpClient client;

	/**
	 * onClick starts a download only at 0 and opens the reader only at 2; while it is 1 the button
	 * label matches no branch, so taps do nothing.
	 */
	private int bookState = 0; // 0 default 1 下载中 2下载成功

	/**
	 * Server text. An empty value, or the exact text "0.0" after trimming, is treated as free
	 * everywhere in this class; any other text counts as a priced book.
	 */
	private String promotionPrice;// 现价
	/**
	 * Local record of this book used for reading and for download state. It comes from
	 * BookDataManager, or is built in onClick when no stored record exists.
	 */
	private Book mBook;
	/**
	 * Receives download start, progress, completion and error broadcasts; onCreate raises its
	 * priority before registering.
	 */
	private IntentFilter filter = new IntentFilter(Constants.ACTION_PROGRESS);
	/**
	 * Broadcasts on this action carry a "bookID" extra and are handled by PurchaseReceiver.
	 */
	private IntentFilter purchase_filter = new IntentFilter("action_purchase");

	private DownloadProgressReceiver receiver;
	private PurchaseReceiver purchaseReceiver;

	/**
	 * Toggles the description between four truncated lines and the full text.
	 */
	private Button imageButton_text;
	/**
	 * Shows either a price or "阅读"; its label text alone decides whether a click opens the reader
	 * or PaymentActivity.
	 */
	private Button imageButton_payment;
	private String mVersion;
	/**
	 * Book id as returned by the detail request. It stays null until initData succeeds, so every
	 * click branch guarded on it does nothing before then, and both receivers compare against it.
	 */
	private String mBookID;
	protected int mBookType;
	protected String bookName;
	private String bookauthors;
	protected String coverurl;
	protected String bookurl;
	private String mCatalogue;
	protected String description;
	private String free;
	/**
	 * Probation rate kept as text, for example 30 becomes "30"; onClick parses it back with
	 * Integer.valueOf when it builds a new Book.
	 */
	private String mProbationrate;
	/**
	 * Bought flag as text; Boolean.valueOf yields true only for "true" in any letter case, and an
	 * empty value is rejected first by StringUtils.isEmpty.
	 */
	private String hasBuy;
	/**
	 * Chooses between the add and delete requests when the favorite row is clicked; set from
	 * isCollection and from the server replies.
	 */
	protected boolean mCollection = false;
	/**
	 * Chooses between adding to and deleting from the cart when the purchase row is clicked.
	 */
	protected boolean mBuy = false;

	// msg.obj 为 {结果, 附加信息}，结果非空表示下载成功
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be an Object[] whose first two entries are Strings, otherwise the casts
			// throw on the main thread.
			Object[] objects = (Object[]) msg.obj;
			String result = (String) objects[0];
			String s = (String) objects[1];
			// A non-empty result means the download finished: bookState becomes 2, the stored
			// state becomes 1, and the buttons switch to "我要评论" and "阅读" so the next taps open the
			// comment screen and the reader.
			if (result != null && !result.equals("")) {
				bookState = 2;
				if (mBook != null) {
					BookDataManager.updateBookState(BookDetailActivity.this,
							mBook.mBookID, 1);
					if (button_free_read != null) {
						button_free_read.setText("我要评论");
						button_free_read.setTextColor(Color.BLACK);
						button_free_read.setBackgroundResource(R.drawable.detail_free_bg);
						imageButton_payment
								.setBackgroundResource(R.drawable.detail_button_red_bg);
						imageButton_payment.setVisibility(View.VISIBLE);
						imageButton_payment.setText("阅读");
					}
				}
			} else if (button_free_read != null) {
				bookState = 0;
				// Idle labels are picked in a fixed priority that initData and the MSG_BOOK_PAUSE
				// branch also follow: bought gives "下载", a priced book gives "免费试读", and anything
				// else gives "免费下载".
				if (!StringUtils.isEmpty(hasBuy) && Boolean.valueOf(hasBuy)) {
					button_free_read.setText("下载");
					button_free_read.setTextColor(Color.WHITE);
					button_free_read
							.setBackgroundResource(R.drawable.bookdetail_free_downloading);
				} else if (!StringUtils.isEmpty(promotionPrice) && !promotionPrice.trim().equals("0.0")) {
					button_free_read.setBackgroundResource(R.drawable.detail_free_bg);
					button_free_read.setText("免费试读");
				} else {
					button_free_read.setText("免费下载");
					button_free_read.setTextColor(Color.WHITE);
					button_free_read
							.setBackgroundResource(R.drawable.bookdetail_free_downloading);
				}
				if (mBook != null) {
					Toast.makeText(BookDetailActivity.this,
							mBook.mName + "下载失败，请重新下载。", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookdetail_layout);
		// ShareSDK must be initialised before showShareDialog asks it for a platform.
		ShareSDK.initSDK(this);
		// A single client, bound to the application context, serves every request this screen
		// makes.
		client = new AsyncHttpClient(getApplicationContext());
		Intent intent = getIntent();
		bookId = intent.getStringExtra("id");
		initView();
		// Without an id nothing is loaded and no receiver is registered, which is why onDestroy
		// checks both receivers for null.
		if (!StringUtils.isEmpty(bookId)) {
			// Only initData's callbacks dismiss this dialog; the related-book and comment requests
			// never touch it.
			LoadingDialog.isLoading(this);

			// The three requests run concurrently and their callbacks may arrive in any order, so
			// each one updates only its own part of the screen.
			initData(bookId);
			initRelData(bookId);
			initCommentData(bookId);

			// 注册receiver
			receiver = new DownloadProgressReceiver();
			// Gives this receiver the highest priority among ordered-broadcast receivers for the
			// progress action.
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(receiver, filter);

			purchaseReceiver = new PurchaseReceiver();
			registerReceiver(purchaseReceiver, purchase_filter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The onResume and onPause calls to MobclickAgent are a pair that reports page sessions to
		// the analytics library.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// both receivers are null-checked and then cleared.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		if (purchaseReceiver != null) {
			unregisterReceiver(purchaseReceiver);
			purchaseReceiver = null;
		}
	}

	private void initCommentData(String bookId) {
		// Asks for the first page of at most three comments (start=0, pageSize=3).
		String url = "http://203.0.113.10:8080/bsdweb/front/comments/getCommentsBySIdAndBId?"
				+ "shelfId=3&start=0&pageSize=3&bookId=" + bookId.trim();
		client.get(BookDetailActivity.this, url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				BookCommentsList result = BookDataManager
						.getBookDetailShowComment(content);
				if (result != null) {

					ArrayList<BookComments> bookComments = result
							.getBookComments();
					String commentSum = result.getCommentSum();
					String level = result.getLevel();
					// The adapter is set before ListViewUtil is called, so that call works from
					// the newly loaded rows.
					listView_comment.setAdapter(new BookDetailCommentsAdapter(
							BookDetailActivity.this, bookComments));
					ListViewUtil.setListViewHeightBasedOnChildren(listView_comment);
					// A count that is empty or "0" hides both comment sections; otherwise, for
					// example, "12" yields the header "全部12条评论...". A null parse result leaves
					// visibility as laid out, and a failed request changes nothing.
					if (!StringUtils.isEmpty(commentSum) && !commentSum.trim().equals("0")) {
						
						textView_all_comments.setText("全部" + commentSum + "条评论...");
						comment_layout.setVisibility(View.VISIBLE);
						all_comment_layout.setVisibility(View.VISIBLE);
					}else{
						comment_layout.setVisibility(View.GONE);
						all_comment_layout.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

	/**
	 * 初始化详细数据
	 */
	private void initData(String bookId) {
		// The user id is sent so the server can report per-user isCollection, isBuy and hasBuy; if
		// the cache holds no user, whatever getUserId returns is appended unchanged.
		String userId = new VipUserCache(BookDetailActivity.this).getUserId();
		String url = "http://203.0.113.10:8080/bsdweb/front/book/getBookInforByBookIdAndUserId?"
				+ "bookShelfId=3&special=true&bookId=" + bookId.trim()
				+ "&userId=" + userId;
		client.get(BookDetailActivity.this, url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The loading dialog is dismissed first on both success and failure.
						LoadingDialog.finishLoading();
						// Stored in the bookDetail field because the payment click and the
						// favorite broadcasts send it later.
						bookDetail = BookDataManager.getBookDetail(content);
						if (bookDetail != null) {
							scrollView.setVisibility(View.VISIBLE);

							mVersion = bookDetail.mVersion;
							mBookID = bookDetail.mBookID;
							// Concatenating with "" turns the int rate into text, for example 30
							// becomes "30".
							mProbationrate = bookDetail.mProbationRate + "";
							mBookType = bookDetail.mBookType;
							bookName = bookDetail.mName;
							bookauthors = bookDetail.mBookauthors;
							String size = bookDetail.mSize;
							String publishername = bookDetail.mPublishername;
							coverurl = bookDetail.mCoverurl;
							bookurl = bookDetail.mBookurl;
							description = bookDetail.mDescription;
							mCatalogue = bookDetail.mCatalogue;

							String isbn = bookDetail.mIsbn;
							String updatetime = bookDetail.mUpdatetime;
							String wordnumber = bookDetail.mWordnumber;
							free = bookDetail.mFree;
							promotionPrice = bookDetail.mNowPrice;
							String mPrice = bookDetail.mPrice;
							String mPaperPrice = bookDetail.mPaperPrice;
							String isCollection = bookDetail.mIsCollection;
							String isBuy = bookDetail.mIsBuy;
							hasBuy = bookDetail.mHasBuy;
							String commentLevel = bookDetail.mCommentLevel;

							// The server level is halved for the star bar, so "8" shows 4.0 stars;
							// text that is not a number throws and is ignored, leaving the bar
							// unchanged.
							if (!StringUtils.isEmpty(commentLevel)) {
								try {
									ratingBar.setRating(Float
											.valueOf(commentLevel) / 2);
								} catch (Exception e) {

								}
							}

							// 初始化mBookList 数据
							BookDataManager
									.initBookList(BookDetailActivity.this);
							// initBookList runs first so that this lookup sees the current stored
							// list.
							Book book = BookDataManager.getBookByID(
									BookDetailActivity.this, mBookID);

							if (book != null) {
								mBook = book;
								int state = book.state;
								int probationRate = book.mProbationRate;
								// When the book is bought but the stored copy is a trial (rate not
								// 0), the stored rate is updated and the local copy is treated as
								// a full book from here on.
								if (!StringUtils.isEmpty(hasBuy)
										&& Boolean.valueOf(hasBuy)) {
									if (probationRate != 0) {
										BookDataManager
												.updateBookProbationrate(
														BookDetailActivity.this,
														book);
										probationRate = 0;
										mBook.mProbationRate = probationRate;
									}
								}
								// State 1 marks a finished download, the value the handler and
								// MSG_DOWN_OVER write. A trial copy of a priced book shows the
								// price and "打开试读"; a trial copy of a free book hides the purchase
								// bar and offers "免费下载"; a full copy offers "我要评论" and "阅读".
								// bookState becomes 2 in all three cases.
								if (state == 1) {
									if (probationRate != 0) {
										if (!StringUtils.isEmpty(promotionPrice) && !promotionPrice.trim().equals("0.0")) {
											imageButton_payment.setText("￥"
													+ promotionPrice);
											button_free_read.setText("打开试读");
										}else{
											purchase_layout
															.setVisibility(View.GONE);
													navigation_layout
															.setBackgroundResource(R.drawable.navigation_2_bg);
													imageButton_payment.setVisibility(View.GONE);
													button_free_read.setText("免费下载");
													button_free_read.setTextColor(Color.WHITE);
													button_free_read
															.setBackgroundResource(R.drawable.bookdetail_free_downloading);
										}
									} else {
										button_free_read.setText("我要评论");
										imageButton_payment
												.setBackgroundResource(R.drawable.detail_button_red_bg);
										imageButton_payment.setText("阅读");
										purchase_layout
												.setVisibility(View.GONE);
										navigation_layout
												.setBackgroundResource(R.drawable.navigation_2_bg);
									}

									bookState = 2;
								    
								} else {
									// Book known locally but not downloaded: the same priority
									// applies, with bought giving "下载", priced showing the price
									// with "免费试读", and free hiding the purchase bar.
									if (!StringUtils.isEmpty(hasBuy)
											&& Boolean.valueOf(hasBuy)) {
										purchase_layout.setVisibility(View.GONE);
										navigation_layout
												.setBackgroundResource(R.drawable.navigation_2_bg);
										imageButton_payment
												.setVisibility(View.GONE);
										button_free_read.setText("下载");
										button_free_read.setTextColor(Color.WHITE);
										button_free_read
												.setBackgroundResource(R.drawable.bookdetail_free_downloading);

									} else if (!StringUtils.isEmpty(promotionPrice) && !promotionPrice.trim().equals("0.0")) {
										imageButton_payment.setText("￥"
												+ promotionPrice);
										button_free_read.setText("免费试读");

									} else {
										purchase_layout.setVisibility(View.GONE);
										navigation_layout
												.setBackgroundResource(R.drawable.navigation_2_bg);
										imageButton_payment
												.setVisibility(View.GONE);
										// Picks "下载" or "免费下载" for the free case from hasBuy
										// again.
										if(!StringUtils.isEmpty(hasBuy) && Boolean.valueOf(hasBuy)){
											button_free_read.setText("下载");
										}else{
											button_free_read.setText("免费下载");
										}
										
										button_free_read.setTextColor(Color.WHITE);
										button_free_read
												.setBackgroundResource(R.drawable.bookdetail_free_downloading);

									}
								}
							} else {
								// No local record: the same three cases apply, except that the
								// priced case sets only the price and leaves button_free_read with
								// its laid-out label.
								if (!StringUtils.isEmpty(hasBuy)
										&& Boolean.valueOf(hasBuy)) {
									purchase_layout.setVisibility(View.GONE);
									navigation_layout
											.setBackgroundResource(R.drawable.navigation_2_bg);
									imageButton_payment.setVisibility(View.GONE);
									button_free_read.setText("下载");
									button_free_read.setTextColor(Color.WHITE);
									button_free_read
											.setBackgroundResource(R.drawable.bookdetail_free_downloading);

								} else if (!StringUtils.isEmpty(promotionPrice) && !promotionPrice.trim().equals("0.0")) {
									imageButton_payment.setText("￥"
											+ promotionPrice);

								} else {
									purchase_layout.setVisibility(View.GONE);
									navigation_layout
											.setBackgroundResource(R.drawable.navigation_2_bg);
									imageButton_payment.setVisibility(View.GONE);
									button_free_read.setText("免费下载");
									button_free_read.setTextColor(Color.WHITE);
									button_free_read
											.setBackgroundResource(R.drawable.bookdetail_free_downloading);
								}
							}

							// The cover path from the server is relative and is prefixed with the
							// fixed image base before loading.
							if (!StringUtils.isEmpty(coverurl)) {
								ImageLoader.getInstance().displayImage(
										"http://203.0.113.10/bookstore/bsdsc/"
												+ coverurl.trim(), imageView_top);
							}
							if (!StringUtils.isEmpty(bookName)) {
								textView_name.setText(bookName);
							}
							if(!StringUtils.isEmpty(bookauthors)){
								textView_author.setText("作者:" + bookauthors);
							}
							if (!StringUtils.isEmpty(publishername)) {
								textView_press.setText("出版社:" + publishername);
							}
							if (!StringUtils.isEmpty(size)) {
								textView_size.setText("大小:"
										+ size);
							}
							if (!StringUtils.isEmpty(mPrice)) {
								// The list price is shown with ￥ and struck through across its
								// whole length.
								SpannableString ss = new SpannableString("￥" + mPrice);
								ss.setSpan(new StrikethroughSpan(), 0, ss.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								textView_oriprice.setText(ss);
							}

							// The label is set first and the value is appended after it, so the
							// price or "暂无" ends up struck through while the label does not.
							textView_paperprice.setText("纸书：");
							if (!StringUtils.isEmpty(mPaperPrice)) {
								
								SpannableString string = new SpannableString("￥" + mPaperPrice);
								string.setSpan(new StrikethroughSpan(),
										0, string.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								textView_paperprice.append(string);
							}else{
								SpannableString string = new SpannableString("暂无");
								string.setSpan(new StrikethroughSpan(),
										0, string.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								textView_paperprice.append(string);
							}
							// The discount is shown in tenths: promotion × 10 / paper, rounded
							// half up to one place. For example, 12.8 against 32.0 gives 4.0,
							// shown as "4.0折". The button is hidden when either price is missing,
							// when they are equal, or when the book is free; text that fails to
							// parse throws and is swallowed, leaving the button as laid out.
							if (!StringUtils.isEmpty(mPaperPrice)
									&& !StringUtils.isEmpty(promotionPrice)
									&& !mPaperPrice.equals(promotionPrice)
									&& !promotionPrice.trim().equals("0.0")) {
								try {
									double discout = Double.valueOf(promotionPrice)
											* 10 / Double.valueOf(mPaperPrice);
									BigDecimal bg = new BigDecimal(discout);
									double f1 = bg.setScale(1,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue();
									discout_btn
											.setText(String.valueOf(f1) + "折");
								}catch(Exception e){
									
								}
							} else {
								discout_btn.setVisibility(View.GONE);
							}

							// The catalogue row is shown only when catalogue text exists, and the
							// click handler checks the same condition.
							if (!StringUtils.isEmpty(mCatalogue)) {
								catagolue_layout.setVisibility(View.VISIBLE);
							} else {
								catagolue_layout.setVisibility(View.GONE);
							}

							// Requires the exact text "true" after trimming, which is stricter
							// than the Boolean.valueOf test used for hasBuy.
							if (!StringUtils.isEmpty(isCollection)
									&& isCollection.trim().equals("true")) {
								imageButton_collection
										.setBackgroundResource(R.drawable.hascollection);
								mCollection = true;
							} else {
								mCollection = false;
							}
							if (!StringUtils.isEmpty(isBuy)
									&& isBuy.trim().equals("true")) {
								imageButton_purchase
										.setBackgroundResource(R.drawable.hasbuy);
								mBuy = true;
							} else {
								mBuy = false;
							}

							// The line count is known only after layout, so truncation waits for a
							// global layout pass. With more than four lines, the text is cut at
							// the end of the fourth line minus ten characters and "..." is added:
							// a fourth line ending at 120 keeps 110 characters. Math.max keeps the
							// cut from going negative. With four lines or fewer, the full text
							// stays and the toggle is hidden.
							if (!StringUtils.isEmpty(description)) {
								tv_desc.setText(description);
								ViewTreeObserver vto = tv_desc
										.getViewTreeObserver();
								vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
									@Override
									public void onGlobalLayout() {
										if (tv_desc.getLineCount() > 4) {
											isOpen = false;
											int index = tv_desc.getLayout()
													.getLineEnd(3);
											String content = tv_desc.getText()
													.subSequence(0,
															Math.max(index - 10, 0))
													+ "...";
											tv_desc.setText(content);
										} else {
											isOpen = true;
											imageButton_text
													.setVisibility(View.GONE);
										}
										// Must remove the observer otherwise
										// it
										// will be called repeatedly
										tv_desc.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									}
								});
							} else {
								imageButton_text.setVisibility(View.GONE);
							}

							if (!StringUtils.isEmpty(publishername)) {
								textView_copyright.setText("版权：" + publishername);
							}
							if (!StringUtils.isEmpty(updatetime)) {
								textView_update.setText("更新时间：" + updatetime);
							}
							if (!StringUtils.isEmpty(isbn)) {
								textView_version.setText("ISBN：" + isbn);
							}
							if (!StringUtils.isEmpty(wordnumber)) {
								textView_words.setText("字数：" + wordnumber + "字");
							}

						} else {
							// The connectivity result is not used; the error area is shown so that
							// tapping it retries all three requests.
							HttpManager.isConnectingToInternet(BookDetailActivity.this);
							content_layout.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LoadingDialog.finishLoading();
						// The same retry area is shown on transport failure.
						content_layout.setVisibility(View.VISIBLE);
					}
				});
	}

	@SuppressLint("NewApi")
	private void initRelData(String bookid) {
		String url = "http://203.0.113.10:8080/bsdweb/front/book/getRelBooks?"
				+ "bookShelfId=3&" + "bookId=" + bookid.trim();
		client.get(BookDetailActivity.this, url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						ArrayList<Book> result = BookDataManager
								.getBookList(content);
						if (result != null && result.size() != 0) {
							about_layout.setVisibility(View.VISIBLE);
							books_viewPager.setVisibility(View.VISIBLE);
							flowIndicator.setVisibility(View.VISIBLE);
							// 每页显示3个，分页显示
							try {
								int divisor = result.size() / 3;
								int remainder = result.size() % 3;
								int count = 1;
								if (divisor > 0) {
									if (remainder != 0) {
										count = divisor + 1;
									} else {
										count = divisor;
									}
								}
		
								// The pager height is 280 design units scaled to the screen width.
								int convert_width280 = ScreenAdapter
										.calcWidth(280);
		
								LayoutParams params = new LayoutParams(
										LayoutParams.MATCH_PARENT,
										convert_width280);
								books_viewPager.setLayoutParams(params);
								List<Book> commonBookList = null;
								ArrayList<View> list = new ArrayList<View>();
								// The indicator is given the page count before the pages exist;
								// onPageSelected then moves its selection.
								flowIndicator.setCount(count);
								for (int i = 0; i < count; i++) {
									// The last page takes whatever remains, so it may hold one to
									// three books.
									if (i == count - 1) {
										commonBookList = result
												.subList(i * 3, result.size());
									} else {
										commonBookList = result.subList(
												i * 3, (i * 3 + 3));
									}
									// The sublists are stored so that onItemClick can map a grid
									// position back to its book.
									relList.put(i, commonBookList);
		
									CustomGridView gridView = new CustomGridView(
											BookDetailActivity.this);
									// The transparent selector and the zero cache colour hint
									// remove the grid's default press and scroll backgrounds.
									gridView.setSelector(new ColorDrawable(0));
									gridView.setPadding(0, 10, 0, 0);
									gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
									gridView.setCacheColorHint(0);
									gridView.setNumColumns(3);
									gridView.setHorizontalSpacing(20);
								
									gridView.setAdapter(new RelatedBooksGridAdapter(
											BookDetailActivity.this, commonBookList));
									// All grids share the activity's onItemClick, which tells
									// pages apart by the pager's current item.
									gridView.setOnItemClickListener(BookDetailActivity.this);
									list.add(gridView);
								}
								PagerViewAdapter adapter = new PagerViewAdapter(list);
								books_viewPager.setAdapter(adapter);
								books_viewPager.setOnPageChangeListener(BookDetailActivity.this);
							}catch(Exception e){
								
							}
						}else{
							about_layout.setVisibility(View.GONE);
							books_viewPager.setVisibility(View.GONE);
							flowIndicator.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}

	/**
	 * Binds every view to a field and scales sizes from design units through CalculateUtil and
	 * ScreenAdapter. It must run before the requests are sent, because their callbacks write to
	 * these fields.
	 */
	private void initView() {
		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.book_detail));
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(leftBtn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);

		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		imageButton_text = (Button) findViewById(R.id.imageButton_text);
		imageButton_text.setOnClickListener(this);
		CalculateUtil.calculateViewSize(imageButton_text, 70, 22);

		imageView_top = (ImageView) findViewById(R.id.imageView1);
		textView_name = (TextView) findViewById(R.id.textView_name);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
		textView_author = (TextView) findViewById(R.id.textView_author);
		textView_press = (TextView) findViewById(R.id.textView_press);
		textView_size = (TextView) findViewById(R.id.textView_size);
		textView_oriprice = (TextView) findViewById(R.id.textView_oriprice);
		textView_paperprice = (TextView) findViewById(R.id.textView_paperprice);
		discout_btn = (Button) findViewById(R.id.discout_btn);

		ImageView short_line = (ImageView) findViewById(R.id.short_line);
		CalculateUtil.calculateTextSize(textView_name, 36);
		CalculateUtil.calculateTextSize(textView_author, 24);
		CalculateUtil.calculateTextSize(textView_press, 24);
		CalculateUtil.calculateTextSize(textView_size, 24);
		CalculateUtil.calculateTextSize(textView_oriprice, 24);

		CalculateUtil.calculateViewSize(short_line, 1, 25);
		CalculateUtil.calculateTextSize(textView_paperprice, 24);

		View collection_layout = findViewById(R.id.collection_layout);
		imageButton_collection = (ImageView) findViewById(R.id.imageButton_collection);
		imageButton_purchase = (ImageView) findViewById(R.id.imageButton_purchase);
		ImageView imageButton_share = (ImageView) findViewById(R.id.imageButton_share);

		navigation_layout = findViewById(R.id.navigation_layout);
		purchase_layout = findViewById(R.id.purchase_layout);
		View share_layout = findViewById(R.id.share_layout);
		catagolue_layout = findViewById(R.id.catagolue_layout);
		ImageView catagolue_arrow = (ImageView) findViewById(R.id.catagolue_arrow);
		CalculateUtil.calculateViewSize(catagolue_arrow, 16, 28);

		collection_layout.setOnClickListener(this);
		purchase_layout.setOnClickListener(this);
		share_layout.setOnClickListener(this);
		catagolue_layout.setOnClickListener(this);

		imageButton_payment = (Button) findViewById(R.id.imageButton_payment);
		imageButton_payment.setOnClickListener(this);
		tv_desc = (TextView) findViewById(R.id.textView_desc);
		int textSize = ScreenAdapter.calcWidth(28);
		// The description size is computed in pixels from 28 design units, so it is applied with
		// COMPLEX_UNIT_PX.
		tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		about_layout = findViewById(R.id.about_layout);
		books_viewPager = (ViewPager) findViewById(R.id.books_viewPager);
		flowIndicator = (FlowIndicator) findViewById(R.id.flowView);

		comment_layout = findViewById(R.id.comment_layout);
		all_comment_layout = findViewById(R.id.all_comment_layout);
		all_comment_layout.setOnClickListener(this);
		
		listView_comment = (ListView) findViewById(R.id.listView_comment);
		// Keeps the comment list from taking focus inside the scroll view.
		listView_comment.setFocusable(false);
		textView_all_comments = (TextView) findViewById(R.id.textView_all_comments);
		
		all_comment_layout.setOnClickListener(this);

		ImageView imageView_info = (ImageView) findViewById(R.id.imageView_info);

		// Called while the list still has no adapter; initCommentData calls it again after the
		// comments arrive.
		ListViewUtil.setListViewHeightBasedOnChildren(listView_comment);

		textView_update = (TextView) findViewById(R.id.textView_update);
		textView_version = (TextView) findViewById(R.id.textView_version);
		textView_words = (TextView) findViewById(R.id.textView_words);
		textView_copyright = (TextView) findViewById(R.id.textView_copyright);
		TextView textView_publish = (TextView) findViewById(R.id.textView_publish);

		// The bottom navigation bar's height is 92 design units scaled to the screen width.
		int convert_width = ScreenAdapter.calcWidth(92);
		LayoutParams convert_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, convert_width);
		navigation_layout.setLayoutParams(convert_params);

		CalculateUtil.calculateViewSize(imageButton_payment, 278, 72);
		CalculateUtil.calculateViewSize(imageButton_collection, 200, 32);
		CalculateUtil.calculateViewSize(imageButton_purchase, 200, 32);
		CalculateUtil.calculateViewSize(imageButton_share, 200, 32);
		CalculateUtil.calculateViewSize(imageView_top, 168, 224);
		button_free_read = (Button) findViewById(R.id.Button_free_read);
		CalculateUtil.calculateViewSize(button_free_read, 278, 72);
		button_free_read.setOnClickListener(this);
		content_layout = findViewById(R.id.content_layout);
		ImageView empty_img = (ImageView) findViewById(R.id.empty_img);
		TextView empty_tv = (TextView) findViewById(R.id.empty_tv);
		CalculateUtil.calculateViewSize(empty_img, 144, 144);
		CalculateUtil.calculateTextSize(empty_tv, 30);
		// content_layout is the error area; clicking it reloads the screen.
		content_layout.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked. Result 200 reloads details and comments, and PAY_CODE
		// switches to the bought state locally without a reload. Setting hasBuy here makes later
		// resets fall back to "下载".
		if (resultCode == 200) {
			initData(bookId);
			initCommentData(bookId);
		} else if (resultCode == Constants.PAY_CODE) {
			purchase_layout.setVisibility(View.GONE);
			hasBuy = "true";
			navigation_layout
					.setBackgroundResource(R.drawable.navigation_2_bg);
			imageButton_payment.setVisibility(View.GONE);
			button_free_read.setText("下载");
			button_free_read.setTextColor(Color.WHITE);
			button_free_read.setBackgroundResource(R.drawable.bookdetail_free_downloading);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Last parsed detail record. It is null until initData succeeds, and while it is null the pay
	 * click does nothing; the favorite broadcasts also send it.
	 */
	private Book bookDetail;

	@Override
	public void onClick(View v) {
		Intent intent;
		// Every clickable view of the screen routes here by id.
		switch (v.getId()) {
		case R.id.content_layout:
			// The retry hides the error area, shows the loading dialog again and repeats all three
			// requests.
			content_layout.setVisibility(View.GONE);
			LoadingDialog.isLoading(BookDetailActivity.this);
			initData(bookId);
			initRelData(bookId);
			initCommentData(bookId);
			break;
		case R.id.imageButton_payment:
			
			// A "阅读" label opens the reader with mBook; any other label opens PaymentActivity with
			// the parsed book, using request code 100.
			String text_payment = imageButton_payment.getText().toString();
			if (!StringUtils.isEmpty(text_payment)
					&& text_payment.equals("阅读")) {

				ReadUtil.read(BookDetailActivity.this, mBook);
			} else {
				if(bookDetail != null){
					intent = new Intent(BookDetailActivity.this,
							PaymentActivity.class);
					intent.putExtra("book", bookDetail);
					startActivityForResult(intent, 100);
				}
			}

			break;
		case R.id.Button_free_read:
			if (!StringUtils.isEmpty(mBookID)) {

				// The label decides the action: "我要评论" opens the comment editor, an idle label
				// with bookState 0 starts a download, and bookState 2 with a stored book opens the
				// reader.
				String text_btn = button_free_read.getText().toString();

				if (!StringUtils.isEmpty(text_btn) && text_btn.equals("我要评论")) {
					intent = new Intent(BookDetailActivity.this,
							PulishiCommentActivity.class);
					intent.putExtra("id", mBookID);
					intent.putExtra("version", mVersion);
					startActivityForResult(intent, 100);
				} else if (!StringUtils.isEmpty(mBookID) && bookState == 0) {
					
					// The download needs usable external storage, and when the wifi-only setting
					// is on, a wifi connection.
					if (!Utils.IsCanUseSdCard()) {
						Toast.makeText(BookDetailActivity.this, "没有可用的sdcard",
								Toast.LENGTH_SHORT).show();
						return;
					}
					boolean wifiIsOpen = new VipUserCache(
							BookDetailActivity.this).getWifiIsOpen();
					if (wifiIsOpen) {
						boolean wifiConnected = WifiUtils
								.isWifiConnected(BookDetailActivity.this);
						if (!wifiConnected) {
							Toast.makeText(BookDetailActivity.this,
									"wifi没有连接，已设置只有在wifi情况下下载。",
									Toast.LENGTH_SHORT).show();
							return;
						} 
					}
					// For a logged-in user and a free book, a background thread posts a zero-price
					// consumption record using fixed code values; its reply is not read and the
					// download does not wait for it.
					final String userId = new VipUserCache(this).getUserId();
					if(!StringUtils.isEmpty(userId)){
						if(StringUtils.isEmpty(promotionPrice) || promotionPrice.trim().equals("0.0")){
							new Thread(){
								@Override
								public void run(){
									HashMap<String, String> param = new HashMap<String, String>();
									param.put("userId", userId);
									param.put("bookIds", mBookID);
									param.put("shelfId", "3");
									param.put("platform", "3");
									param.put("prices", "0");
									param.put("payType", "130");
									param.put("salesType", "131");
									HttpManager.postDataToUrl("http://203.0.113.10:8080/bsdweb/front/userBook/addConsuptionLogBatch", param);
								}
							}.start();
						}
					}
					// bookState is set to 1 before the task starts, so repeated taps fall through
					// every branch.
					bookState = 1;
					button_free_read
							.setBackgroundResource(R.drawable.bookdetail_downloading);
					button_free_read.setText("下载中");
					button_free_read.setTextColor(getResources().getColor(
							R.color.downloading_color));

					// Builds a fresh Book from the detail fields. The cover becomes an absolute
					// URL, and the file path is the local base path followed by <id>/book.zip.
					mBook = new Book();
					mBook.mName = bookName;
					mBook.mBookauthors = bookauthors;
					mBook.mBookID = mBookID;
					mBook.mCoverurl = "http://203.0.113.10/bookstore/bsdsc/" + coverurl;
					mBook.mPath = Constants.localbookbasepath + mBookID
							+ "/book.zip";
					mBook.mDownurl = bookurl;
					mBook.mDesc = description;
					// A bought or free book downloads in full (rate 0), and a priced book keeps
					// its trial rate; a parse failure leaves the Book's default rate.
					try {
						mBook.mBookType = Integer.valueOf(mBookType);
						if(!StringUtils.isEmpty(hasBuy) && Boolean.valueOf(hasBuy)){
							mBook.mProbationRate = 0;
						}else if(!StringUtils.isEmpty(promotionPrice) && !promotionPrice.trim().equals("0.0")){
							mBook.mProbationRate = Integer.valueOf(mProbationrate);
						}else{
							mBook.mProbationRate = 0;
						}
					}catch(Exception e){
						
					}

					// If a stored record exists it replaces the Book just built. Its state is
					// reset to 0, a MSG_BOOK_START broadcast carrying its id is sent, and the task
					// runs on it.
					Book book = BookDataManager.getBookByID(this, mBookID);
					if (book != null) {
						mBook = book;
						BookDownLoadTask task = new BookDownLoadTask(this);
						book.state = 0;
						BookDataManager.updateBookState(this,
								book.mBookID, book.state);
						Intent intent1 = new Intent(Constants.ACTION_PROGRESS);
						intent1.putExtra(Constants.EXTRA_TYPE, Constants.MSG_BOOK_START);
						intent1.putExtra(Constants.EXTRA_BOOK_ID, book.mBookID);
						sendBroadcast(intent1);

						// On SDK 11 and later, AsyncTask.execute runs tasks one after another, so
						// executeOnExecutor with the thread pool lets downloads run in parallel.
						String sdk = Build.VERSION.SDK;
						if (!StringUtils.isEmpty(sdk)
								&& Double.valueOf(sdk) >= 11) {
							task.executeOnExecutor(
									BookDownLoadTask.THREAD_POOL_EXECUTOR,
									book);
						} else {
							task.execute(book);
						}

					} else {
						// Without a stored record, any leftover entry is deleted before the new
						// Book is saved. The start broadcast here carries the Book but no
						// EXTRA_BOOK_ID, so this activity's own progress receiver ignores it.
						BookDataManager.deleteBook(
								BookDetailActivity.this, mBook);

						mBook.state = 0;
						BookDataManager.createNewBook(
								BookDetailActivity.this, mBook);
						// 发送广播，开始下载
						Intent intent1 = new Intent();
						intent1.putExtra("book", mBook);
						intent1.setAction(Constants.ACTION_PROGRESS);
						sendBroadcast(intent1);
						BookDownLoadTask task = new BookDownLoadTask(
								BookDetailActivity.this);

						String sdk = Build.VERSION.SDK;
						if (!StringUtils.isEmpty(sdk)
								&& Double.valueOf(sdk) >= 11) {
							task.executeOnExecutor(
									BookDownLoadTask.THREAD_POOL_EXECUTOR,
									mBook);
						} else {
							task.execute(mBook);
						}

					}
					// The caller receives result 200 when this screen finishes.
					setResult(200);
				} else if (!StringUtils.isEmpty(mBookID) && bookState == 2
						&& mBook != null) {
					ReadUtil.read(
							BookDetailActivity.this, mBook);
				}
			}
			break;
		case R.id.collection_layout:
			// Favorites require a logged-in user; otherwise a toast is shown and LoginActivity
			// opens. The two request methods take their arguments in opposite orders, and both
			// calls match their declarations.
			if (!StringUtils.isEmpty(mBookID)) {
				VipUserCache userCache = new VipUserCache(
						BookDetailActivity.this);
				String userId = userCache.getUserId();
				if (!StringUtils.isEmpty(userId)) {
					if (mCollection) {
						delCollectionData(mBookID, userId);
					} else {
						collectionData(userId, mBookID);
					}
				} else {
					Toast.makeText(this, "请先登录再收藏", Toast.LENGTH_SHORT).show();
					Intent intent_collection = new Intent(
							BookDetailActivity.this, LoginActivity.class);
					startActivity(intent_collection);
				}

			}
			break;
		case R.id.purchase_layout:
			// The cart works the same way: mBuy chooses delete or add, and login is required.
			if (!StringUtils.isEmpty(mBookID)) {
				VipUserCache userCache = new VipUserCache(
						BookDetailActivity.this);
				String userId = userCache.getUserId();
				if (!StringUtils.isEmpty(userId)) {
					if (mBuy) {
						delData(mBookID, userId);
					} else {
						submitPurchaseData(mBookID, userId);
					}

				} else {
					Toast.makeText(this, "请先登录再添加购物车", Toast.LENGTH_SHORT)
							.show();
					Intent intent_book_purchase = new Intent(
							BookDetailActivity.this, LoginActivity.class);
					startActivity(intent_book_purchase);
				}
			}
			break;
		case R.id.share_layout:
			// Sharing is offered only once a cover path has loaded.
			if (!StringUtils.isEmpty(coverurl)) {
				showShareDialog();
			}

			break;
		case R.id.imageButton_text:
			// A collapsed description expands to the full text. An expanded one is cut back using
			// the same end-of-fourth-line-minus-ten rule as initData, but here without the
			// Math.max guard.
			if (!isOpen) {
				isOpen = true;
				imageButton_text.setVisibility(View.GONE);
				imageButton_text.setText("收起   ");
				tv_desc.setText(description);
			} else {
				isOpen = false;
				imageButton_text.setText("全部   ");
				int index = tv_desc.getLayout().getLineEnd(3);
				String content = tv_desc.getText().subSequence(0, index - 10)
						+ "...";
				tv_desc.setText(content);
			}
			break;
		case R.id.catagolue_layout:
			// The catalogue text itself is passed to BookCatagolueActivity.
			if (!StringUtils.isEmpty(mCatalogue)) {
				intent = new Intent(BookDetailActivity.this,
						BookCatagolueActivity.class);
				intent.putExtra("catagolue", mCatalogue);
				startActivity(intent);
			}
			break;
		case R.id.all_comment_layout:
			// The current label of button_free_read is passed along as "text_btn", together with
			// the book id and version.
			String text_btn = button_free_read.getText().toString();
			intent = new Intent(BookDetailActivity.this,
					BookAllCommentsActivity.class);
			intent.putExtra("text_btn", text_btn);
			intent.putExtra("id", mBookID);
			intent.putExtra("version", mVersion);
			startActivity(intent);
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}

	/**
	 * Shows a centered dialog with three share targets and a cancel button; every target dismisses
	 * the dialog before acting.
	 */
	private void showShareDialog() {
		final Dialog shareDialog = new Dialog(this,
				R.style.Translucent_NoTitle_Nobg);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_share_layout, null);
		shareDialog.setContentView(view);
		shareDialog.setCanceledOnTouchOutside(true);

		Window window = shareDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		shareDialog.show();

		Button cancelBtn = (Button) view.findViewById(R.id.button1);
		ImageView img_sina = (ImageView) view.findViewById(R.id.img_sina);
		ImageView img_wechat = (ImageView) view.findViewById(R.id.img_wechat);
		ImageView img_wechatcomment = (ImageView) view
				.findViewById(R.id.img_wechatcomment);

		CalculateUtil.calculateViewSize(cancelBtn, 588, 80);
		CalculateUtil.calculateTextSize(cancelBtn, 25);

		CalculateUtil.calculateViewSize(img_sina, 94, 94);
		CalculateUtil.calculateViewSize(img_wechat, 94, 94);
		CalculateUtil.calculateViewSize(img_wechatcomment, 94, 94);

		img_sina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				Intent intent = new Intent(BookDetailActivity.this,
						BookShareActivity.class);
				// This target receives the relative cover path, while the two Wechat targets build
				// the absolute URL.
				intent.putExtra("url", coverurl);
				intent.putExtra("name", bookName);
				intent.putExtra("author", bookauthors);
				startActivity(intent);
			}

		});
		img_wechat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				Wechat.ShareParams sp = new Wechat.ShareParams();
				// 4: 以网页形式分享
				sp.shareType = 4;
				sp.imageUrl = "http://203.0.113.10/bookstore/bsdsc/" + coverurl;
				sp.url = "http://share.example/client.html?validated=true";
				sp.text = "";
				sp.title = "#好书推荐#  《" + bookName + "》 ";
				Platform platform = ShareSDK.getPlatform(BookDetailActivity.this,
						Wechat.NAME);
				// Sharing is skipped silently when the platform is missing or reports itself
				// invalid.
				if (platform != null && platform.isValid()) {
					platform.share(sp);
				}
				
			}
		});
		img_wechatcomment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
				// 4: 以网页形式分享
				sp.shareType = 4;
				sp.imageUrl = "http://203.0.113.10/bookstore/bsdsc/" + coverurl;
				sp.url = "http://share.example/client.html?validated=true";
				sp.text = "";
				sp.title = "#好书推荐#  《" + bookName + "》 ";
				Platform platform = ShareSDK.getPlatform(
						BookDetailActivity.this, WechatMoments.NAME);
				
				// As with Wechat, Moments sharing is skipped when the platform is missing or
				// invalid.
				if (platform != null && platform.isValid()) {
					platform.share(sp);
				}
				
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
	}

	/**
	 * Adds the book to the user's cart. The replies "1" and "2" both mark it as in the cart, "3"
	 * and any other text show a failure toast, and an empty reply or a transport failure gives a
	 * message chosen by current connectivity.
	 */
	private void submitPurchaseData(String bookid, String userid) {
		String url = "http://203.0.113.10:8080/bsdweb/front/userBook/addUserCart";
		com.ixvovel.jssy.net.RequestParams param = new com.ixvovel.jssy.net.RequestParams();
		param.put("userId", userid);
		param.put("bookId", bookid.trim());
		param.put("shelfId", Constants.shelfId);
		client.post(url, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (!StringUtils.isEmpty(result)) {
					try{
						
					if (result.trim().equals("1")) {
						mBuy = true;
						imageButton_purchase
								.setBackgroundResource(R.drawable.hasbuy);
					} else if (result.trim().equals("2")) {
						mBuy = true;
						imageButton_purchase
								.setBackgroundResource(R.drawable.hasbuy);
					} else if (result.trim().equals("3")) {
						Toast.makeText(BookDetailActivity.this, "添加购物车失败",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BookDetailActivity.this,
								"添加购物车失败,请重试。", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
				} else {
					boolean toInternet = HttpManager
							.isConnectingToInternet(BookDetailActivity.this);
					if (!toInternet) {
						Toast.makeText(BookDetailActivity.this,
								"请求失败,请检查网络是否可用。", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BookDetailActivity.this,
								"添加购物车失败,请重试。", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				boolean toInternet = HttpManager
						.isConnectingToInternet(BookDetailActivity.this);
				if (!toInternet) {
					Toast.makeText(BookDetailActivity.this,
							"请求失败,请检查网络是否可用。", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BookDetailActivity.this, "添加购物车失败,请重试。",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Removes the book from the cart. Only the reply "1" clears mBuy and restores the cart icon;
	 * every other reply shows the same retry toast.
	 */
	protected void delData(String bookId, String userId) {
		String url = "http://203.0.113.10:8080/bsdweb/front/userBook/deletUserCart";
		com.ixvovel.jssy.net.RequestParams param = new com.ixvovel.jssy.net.RequestParams();
		param.put("userId", userId);
		param.put("bookIds", bookId.trim());
		param.put("shelfId", Constants.shelfId);
		client.post(url, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (!StringUtils.isEmpty(result)) {
					try{
					if (!StringUtils.isEmpty(result) && result.trim().equals("1")) {
						mBuy = false;
						imageButton_purchase
								.setBackgroundResource(R.drawable.detail_purchase_btn);
					} else if (!StringUtils.isEmpty(result) && result.trim().equals("2")) {
						Toast.makeText(BookDetailActivity.this, "从购物车中删除失败，请重试。",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BookDetailActivity.this, "从购物车中删除失败，请重试。",
								Toast.LENGTH_SHORT).show();
					}
					} catch (Exception e) {

					}
				} else {
					boolean internet = HttpManager
							.isConnectingToInternet(BookDetailActivity.this);
					if (!internet) {
						Toast.makeText(BookDetailActivity.this,
								"从购物车中删除失败，请查看网络是否可用", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(BookDetailActivity.this,
								"从购物车中删除失败，请重试。", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				boolean internet = HttpManager
						.isConnectingToInternet(BookDetailActivity.this);
				if (!internet) {
					Toast.makeText(BookDetailActivity.this,
							"从购物车中删除失败，请查看网络是否可用", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(BookDetailActivity.this, "从购物车中删除失败，请重试。",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try{
		int currentItem = books_viewPager.getCurrentItem();
		List<Book> list = relList.get(currentItem);
		Book bookDetail = list.get(position);
		if (bookDetail != null) {
			String bookID = bookDetail.mBookID;
			if(!StringUtils.isEmpty(bookID)){
				Intent intent = new Intent(BookDetailActivity.this,
						BookDetailActivity.class);
				intent.putExtra("id", bookID);
				startActivity(intent);
			}
		}
		}catch(Exception e){
			
		}

	}

	/**
	 * Adds a favorite. Reply "1" sets the state and broadcasts COLLECTION with isAdd true and the
	 * parsed book; "2" sets the state without broadcasting; anything else shows a toast.
	 */
	protected void collectionData(String userId, String bookID) {
		String url = "http://203.0.113.10:8080/bsdweb/front/userBook/addUserFavorite";
		com.ixvovel.jssy.net.RequestParams param = new com.ixvovel.jssy.net.RequestParams();
		param.put("userId", userId);
		param.put("bookId", bookID.trim());
		param.put("shelfId", Constants.shelfId);
		client.post(url, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (!StringUtils.isEmpty(result)) {
					try{
					if (!StringUtils.isEmpty(result) && result.trim().equals("1")) {
						mCollection = true;
						imageButton_collection
								.setBackgroundResource(R.drawable.hascollection);

						Intent intent = new Intent();
						intent.setAction(Constants.COLLECTION);
						intent.putExtra("isAdd", true);
						intent.putExtra("book", bookDetail);
						sendBroadcast(intent);
					} else if (!StringUtils.isEmpty(result) && result.trim().equals("2")) {
						mCollection = true;
						imageButton_collection
								.setBackgroundResource(R.drawable.hascollection);
					} else if (!StringUtils.isEmpty(result) && result.trim().equals("3")) {
						Toast.makeText(BookDetailActivity.this, "收藏失败，请重试。",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BookDetailActivity.this, "收藏失败，请重试。",
								Toast.LENGTH_SHORT).show();
					}
					} catch (Exception e) {

					}
				} else {
					boolean internet = HttpManager
							.isConnectingToInternet(BookDetailActivity.this);
					if (!internet) {
						Toast.makeText(BookDetailActivity.this,
								"收藏失败，请查看网络是否可用", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BookDetailActivity.this, "收藏失败，请重试。",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				boolean internet = HttpManager
						.isConnectingToInternet(BookDetailActivity.this);
				if (!internet) {
					Toast.makeText(BookDetailActivity.this, "收藏失败，请查看网络是否可用",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BookDetailActivity.this, "收藏失败，请重试。",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Deletes a favorite. Only reply "1" clears the state and broadcasts COLLECTION with isAdd
	 * false; every other reply shows a failure toast.
	 */
	protected void delCollectionData(String bookId, String userId) {
		String url = "http://203.0.113.10:8080/bsdweb/front/userBook/deletFavorite";
		com.ixvovel.jssy.net.RequestParams param = new com.ixvovel.jssy.net.RequestParams();
		param.put("userId", userId);
		param.put("bookIds", bookId.trim());
		param.put("shelfId", Constants.shelfId);
		client.post(url, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (!StringUtils.isEmpty(result)) {
					try{
					if (!StringUtils.isEmpty(result) && result.trim().equals("1")) {
						mCollection = false;
						imageButton_collection
								.setBackgroundResource(R.drawable.detail_cellection_btn);

						Intent intent = new Intent();
						intent.setAction(Constants.COLLECTION);
						intent.putExtra("isAdd", false);
						intent.putExtra("book", bookDetail);
						sendBroadcast(intent);
					} else if (!StringUtils.isEmpty(result) && result.trim().equals("2")) {
						Toast.makeText(BookDetailActivity.this, "收藏删除失败，请重试。",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BookDetailActivity.this, "收藏删除失败，请重试。",
								Toast.LENGTH_SHORT).show();
					}
					} catch (Exception e) {

					}
				} else {
					boolean internet = HttpManager
							.isConnectingToInternet(BookDetailActivity.this);
					if (!internet) {
						Toast.makeText(BookDetailActivity.this, "删除失败，请查看网络是否可用",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BookDetailActivity.this, "收藏删除失败，请重试。",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				boolean internet = HttpManager
						.isConnectingToInternet(BookDetailActivity.this);
				if (!internet) {
					Toast.makeText(BookDetailActivity.this, "删除失败，请查看网络是否可用",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BookDetailActivity.this, "收藏删除失败，请重试。",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// Keeps the page indicator on the page the pager has settled on.
		flowIndicator.setSeletion(index);
	}

	/**
	 * Handles purchase broadcasts for this book only. It reloads the stored list; a stored copy
	 * switches the screen to comment and read with bookState 2, and no stored copy marks the book
	 * bought and offers "下载".
	 */
	private class PurchaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String bookID = intent.getStringExtra("bookID");
			if (!StringUtils.isEmpty(bookID) && bookID.equals(mBookID)) {
				// 初始化mBookList 数据
				BookDataManager.initBookList(BookDetailActivity.this);
				Book book = BookDataManager.getBookByID(
						BookDetailActivity.this, mBookID);

				if (book != null) {
					mBook = book;
					button_free_read.setText("我要评论");
					imageButton_payment
							.setBackgroundResource(R.drawable.detail_button_red_bg);
					imageButton_payment.setText("阅读");
					purchase_layout.setVisibility(View.GONE);
					navigation_layout
							.setBackgroundResource(R.drawable.navigation_2_bg);

					bookState = 2;
				} else {
					bookState  = 0;
					hasBuy = "true";
					purchase_layout.setVisibility(View.GONE);
					navigation_layout
							.setBackgroundResource(R.drawable.navigation_2_bg);
					imageButton_payment
							.setVisibility(View.GONE);
					button_free_read.setText("下载");
					button_free_read.setTextColor(Color.WHITE);
					button_free_read
							.setBackgroundResource(R.drawable.bookdetail_free_downloading);

				}
			}
		}
	}

	/**
	 * Handles ACTION_PROGRESS broadcasts whose EXTRA_BOOK_ID equals mBookID, so broadcasts without
	 * an id, or with another book's id, are ignored.
	 */
	private class DownloadProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String bookID = intent.getStringExtra(Constants.EXTRA_BOOK_ID);
			int type = intent.getIntExtra(Constants.EXTRA_TYPE, 0);
			double progress = intent.getDoubleExtra("currentRate", 0.00);
			if (!StringUtils.isEmpty(bookID) && bookID.equals(mBookID)) {
				Toast toast;
				switch (type) {
				case Constants.MSG_PROGRESS: // 下载进度
					try {
						// Progress is a fraction shown as a whole percentage, so 0.42 is displayed
						// as "42%".
						NumberFormat nt = NumberFormat.getPercentInstance();
						nt.setMinimumFractionDigits(0);
						button_free_read
								.setBackgroundResource(R.drawable.bookdetail_downloading);
						button_free_read.setTextColor(getResources().getColor(
								R.color.downloading_color));
						button_free_read.setText(nt.format(progress));
					} catch (Exception e) {
					}
					break;
				case Constants.MSG_DOWN_OVER: // 下载成功
					bookState = 2;
					if (mBook != null) {
						// A finished trial download offers "打开试读" and leaves the stored state
						// unchanged; a finished full download stores state 1 and switches to
						// comment and read.
						if (mBook.mProbationRate != 0) {
							button_free_read.setText("打开试读");
							button_free_read.setTextColor(Color.BLACK);
							button_free_read.setBackgroundResource(R.drawable.detail_free_bg);
						} else {
							BookDataManager
									.updateBookState(
											BookDetailActivity.this,
											mBook.mBookID,
											1);
							if (button_free_read != null) {
								button_free_read.setText("我要评论");
								button_free_read.setTextColor(Color.BLACK);
								button_free_read.setBackgroundResource(R.drawable.detail_free_bg);
								imageButton_payment
										.setBackgroundResource(R.drawable.detail_button_red_bg);
								imageButton_payment.setVisibility(View.VISIBLE);
								imageButton_payment.setText("阅读");
							}
						}
					}
					break;
				case Constants.MSG_BOOK_PAUSE: // 下载出错
					if (button_free_read != null) {
						// On error the buttons return to idle labels in the same bought, priced,
						// free priority, and a long toast is shown.
						bookState = 0;
						if (!StringUtils.isEmpty(hasBuy)
								&& Boolean.valueOf(hasBuy)) {
							button_free_read.setText("下载");
							button_free_read.setTextColor(Color.WHITE);
							button_free_read
									.setBackgroundResource(R.drawable.bookdetail_free_downloading);
						} else if (!StringUtils.isEmpty(promotionPrice) && !promotionPrice.trim().equals("0.0")) {
							button_free_read.setText("免费试读");
							button_free_read.setTextColor(Color.BLACK);
							button_free_read.setBackgroundResource(R.drawable.detail_free_bg);
						} else {
							button_free_read.setText("免费下载");
							button_free_read.setTextColor(Color.WHITE);
							button_free_read
									.setBackgroundResource(R.drawable.bookdetail_free_downloading);
						}
						toast = Toast.makeText(BookDetailActivity.this,
								"下载出问题了", Toast.LENGTH_LONG);
						toast.show();
					}
					break;
				}
			}
		}
	}

}
