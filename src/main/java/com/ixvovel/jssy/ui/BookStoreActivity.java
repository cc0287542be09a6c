/*
 * Drives a four-page bookstore screen: a recommend page of banner ads and book grids, a ranking
 * page with four paged lists, a category page and a subject page, plus a full-screen search
 * dialog. All four pages are inflated once in initView and held by one ViewPager, whose selection
 * is mirrored by a RadioGroup tab bar and an animated cursor image. onCreate fills the recommend
 * page at once, while the other pages fetch their data the first time they are shown, keyed on
 * whether their adapter is still null. Each fetch is an AsyncHttpClient GET whose callback builds
 * an adapter from the parsed list or notifies an existing one. The paged lists share one pattern
 * of page counter, in-flight flag and stale-reply check, and pull-to-refresh on the recommend and
 * category pages resets its header through a delayed Handler message.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hor.common.ScreenAdapter;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.adapter.BookGridAdapter;
import com.ixvovel.jssy.adapter.BookListAdapter;
import com.ixvovel.jssy.adapter.CatagoryGridAdapter;
import com.ixvovel.jssy.adapter.CatagoryTextAdapter;
import com.ixvovel.jssy.adapter.HotWordAdapter;
import com.ixvovel.jssy.adapter.PagerViewAdapter;
import com.ixvovel.jssy.adapter.FreeAdapter;
import com.ixvovel.jssy.adapter.SubjectAdapter;
import com.ixvovel.jssy.bean.AD;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.bean.BookMainCatagory;
import com.ixvovel.jssy.bean.HotWord;
import com.ixvovel.jssy.bean.Subject;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.customview.ChildViewPager;
import com.ixvovel.jssy.customview.ChildViewPager.OnSingleTouchListener;
import com.ixvovel.jssy.customview.CustomGridView;
import com.ixvovel.jssy.customview.FlowIndicator;
import com.ixvovel.jssy.customview.PullRefreshLayout;
import com.ixvovel.jssy.customview.PullRefreshLayout.OnPullListener;
import com.ixvovel.jssy.customview.PullRefreshLayout.OnPullStateListener;
import com.ixvovel.jssy.customview.XListView;
import com.ixvovel.jssy.customview.XListView.IXListViewListener;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.framework.MyApplication;
import com.ixvovel.jssy.net.AsyncHttpClient;
import com.ixvovel.jssy.net.AsyncHttpResponseHandler;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.ConversionUtil;
import com.ixvovel.jssy.utils.ExitUtil;
import com.ixvovel.jssy.utils.Loading;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.ixvovel.jssy.utils.SoftInputUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookStoreActivity extends Activity implements
		OnPageChangeListener, OnItemClickListener, OnClickListener,
		OnPullListener, OnPullStateListener {

	/**
	 * Tab bar whose children, in order, are the radio buttons for pages 0 to 3; a child's index
	 * doubles as the pager page it selects.
	 */
	private RadioGroup bookstore_nav_content;
	/**
	 * Left x of the tab the cursor last moved to, and the start point of the next cursor
	 * animation; it stays 0 until a tab is first checked.
	 */
	protected int currentIndicatorLeft;
	private ViewPager mainViewPager;
	private ImageView cursor;// 游标动画
	/**
	 * Horizontal shift that centers the cursor bitmap within the first quarter of the screen; set
	 * in InitImageView.
	 */
	private int offset = 0;
	private int bmpW;// 动画图片宽度
	private int currIndex = 0;
	private int indicatorWidth;

	private PullRefreshLayout mPullLayout;
	private PullRefreshLayout mCatagoryPullLayout;
	private Animation mRotateUpAnimation;
	private Animation mRotateDownAnimation;
	private TextView mActionText;
	private View mActionImage;
	private TextView mCatagoryActionText;
	private View mCatagoryActionImage;
	private View mProgress;
	private View mCatagoryProgress;
	private TextView mTimeText;
	private TextView mCatagoryTimeText;

	private ChildViewPager ad_viewPager;
	private FlowIndicator flowIndicator;

	private ArrayList<Book> freeList;
	private ListView listView_free;

	private ArrayList<Book> recommendList;
	private GridView recommend_grid;

	private ArrayList<Book> specialList;
	private CustomGridView special_grid;
	private ArrayList<Book> audiobooksList;
	private CustomGridView audiobooks_grid;
	private ArrayList<Book> latestList;
	private CustomGridView latest_grid;

	private CustomGridView latest_bottom_grid;
	private CustomGridView recommend_bottom_grid;

	/**
	 * One shared pattern, so formatDate and parseDate write and read the same text layout.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private MyApplication myapp;

	private XListView ranking_bestseller_listView;
	/**
	 * Zero-based page index of the newest bestseller request. Replies for any other index are
	 * dropped, and a failed later page rolls it back by one.
	 */
	private int ranking_bestseller_page = 0;
	private XListView ranking_praised_listView;
	private int ranking_praised_page = 0;
	private XListView ranking_new_listView;
	private int ranking_new_page = 0;
	private XListView ranking_free_listView;
	private int ranking_free_page = 0;
	private int subject_theme_page = 0;

	private XListView subject_activity_listView;
	protected BookListAdapter ranking_freeAdapter;

	/**
	 * True from the start of a recommend-page pull refresh until the delayed finish message. It
	 * blocks a second refresh and keeps the pull header from changing its label meanwhile.
	 */
	private boolean mInLoading = false;
	private boolean mCatagoryInLoading = false;
	/**
	 * Set when a load-more starts and cleared by its reply, so repeated load-more events do not
	 * fire overlapping requests for the next page.
	 */
	protected boolean ranking_bestseller_isLoading = false;
	protected boolean ranking_praised_isLoading = false;
	protected boolean ranking_new_isLoading = false;
	protected boolean ranking_free_isLoading = false;
	protected boolean subject_theme_isLoading = false;

	private AsyncHttpClient client;
	/**
	 * Backing lists handed to the ranking adapters. Loaders append to them and refresh clears
	 * them, so the adapters see each change through notifyDataSetChanged.
	 */
	private ArrayList<Book> ranking_bestseller_List = new ArrayList<Book>();
	private ArrayList<Book> ranking_free_list = new ArrayList<Book>();
	private ArrayList<Book> ranking_latest_list = new ArrayList<Book>();

	private ArrayList<Book> ranking_praised_List = new ArrayList<Book>();
	protected BookListAdapter latestAdapter;
	protected BookListAdapter praisedAdapter;

	private ImageView img_subject_navigation_1;
	private ImageView img_subject_navigation_2;

	private SubjectAdapter subjectActivityAdapter;
	private SubjectAdapter subjectThemeAdapter;
	private XListView subject_theme_listView;

	private CatagoryGridAdapter catagoryGridAdapter;
	private CatagoryTextAdapter catagoryTextAdapter;
	private GridView catagory_text_grid;
	private GridView catagory_grid;

	/**
	 * Places the tab cursor so its bitmap sits centered in the first tab's quarter of the screen.
	 * For a 720-pixel-wide screen and a 60-pixel bitmap, offset is (180 - 60) / 2 = 60, applied as
	 * a matrix translation. setImageMatrix only takes effect when the ImageView uses the matrix
	 * scale type.
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.indicate).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		indicatorWidth = dm.widthPixels / 4;
		offset = (screenW / 4 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置x
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookstore_layout);
		myapp = (MyApplication) getApplicationContext();
		client = new AsyncHttpClient(this);
		initView();
		InitImageView();
		loadAdData();
		loadFreeData();
		loadRecommendData();
		loadRecommendSubjectData();
		loadSpecialData();
		loadNewestData();
		loadAudiobooksData();
		loadNewestSubjectData();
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			ExitUtil.Exit(BookStoreActivity.this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Fetches the ad entries for the grid under the latest section. A null or empty result leaves
	 * the grid without an adapter, and failures are ignored. Item clicks index into the same
	 * result list the adapter shows, so positions line up one to one.
	 */
	private void loadNewestSubjectData() {
		client.get(this, "http://203.0.113.10:8080/bsdweb/front/ad/getADListByCode?adCode=1123",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						final ArrayList<AD> result = BookDataManager
								.getAdList(content);
						if (null != result && 0 != result.size()) {
							latest_bottom_grid
									.setAdapter(new CatagoryGridAdapter(
											BookStoreActivity.this, result));
							latest_bottom_grid
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int position, long arg3) {
									AD bookSubject = result.get(position);
									if (null != bookSubject) {
										chooseAdIntent(bookSubject);
									}
								}
							});
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}

	/**
	 * Same flow as loadNewestSubjectData, but for the grid under the recommend section with a
	 * different ad code.
	 */
	private void loadRecommendSubjectData() {
		client.get(this, "http://203.0.113.10:8080/bsdweb/front/ad/getADListByCode?adCode=1122",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						final ArrayList<AD> result = BookDataManager
								.getAdList(content);
						if (null != result && 0 != result.size()) {
							recommend_bottom_grid
									.setAdapter(new CatagoryGridAdapter(
											BookStoreActivity.this, result));
							recommend_bottom_grid
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int position, long arg3) {
											AD bookSubject = result
													.get(position);
											if (null != bookSubject) {
												chooseAdIntent(bookSubject);
											}
										}
									});
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

				});
	}

	/**
	 * Builds the top banner carousel with one center-cropped ImageView per ad. ImageLoader fetches
	 * each image asynchronously with the app's rounded display options, so views appear empty
	 * until their image arrives.
	 */
	private void loadAdData() {
		client.get(this, "http://203.0.113.10:8080/bsdweb/front/ad/getADListByCode?adCode=1121",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						final ArrayList<AD> adList = BookDataManager
								.getAdList(content);
						if (null != adList && adList.size() != 0) {
							ArrayList<View> viewList = new ArrayList<View>();
							for (int i = 0; i < adList.size(); i++) {
								ImageView child_image = new ImageView(
										BookStoreActivity.this);

								child_image.setLayoutParams(new LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT));
								child_image.setScaleType(ScaleType.CENTER_CROP);

								ImageLoader.getInstance().displayImage(
										adList.get(i).URL.trim(), child_image,
										myapp.rouned_options);

								viewList.add(child_image);
							}

							PagerViewAdapter viewAdapter = new PagerViewAdapter(
									viewList);

							ad_viewPager.setAdapter(viewAdapter);
							// A tap resolves the ad by the pager's current page, which matches the
							// adList index because the views were added in list order.
							ad_viewPager
									.setOnSingleTouchListener(new OnSingleTouchListener() {

										@Override
										public void onSingleTouch() {
											int index = ad_viewPager
													.getCurrentItem();
											AD titleAD = adList.get(index);
											if (null != titleAD) {
												chooseAdIntent(titleAD);
											}
										}
									});
							// The dot count follows the ad count; the selected dot moves in
							// onPageSelected, since this activity is the carousel's page listener.
							flowIndicator.setCount(adList.size());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

				});
	}

	/**
	 * Routes an ad by its trimmed TYPE: "2" opens BookWebViewActivity with URL and colName, "1"
	 * opens BookDetailActivity with BOOKID, and "3" opens BookListActivity with BOOKID as the id.
	 * A null, empty or any other TYPE does nothing. Because of the trim, a type of " 1 " still
	 * opens the book detail.
	 */
	private void chooseAdIntent(AD titleAD) {
		String type = titleAD.TYPE;
		if (!StringUtils.isEmpty(type) && type.trim().equals("2")) {
			String url = titleAD.URL;
			String name = titleAD.colName;
			Intent intent = new Intent(BookStoreActivity.this,
					BookWebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("name", name);
			startActivity(intent);
		} else if (!StringUtils.isEmpty(type) && type.trim().equals("1")) {
			String bookId = titleAD.BOOKID;

			Intent intent = new Intent(BookStoreActivity.this,
					BookDetailActivity.class);
			intent.putExtra("id", bookId);
			startActivity(intent);
		} else if (!StringUtils.isEmpty(type) && type.trim().equals("3")) {
			String id = titleAD.BOOKID;
			Intent intent = new Intent(BookStoreActivity.this,
					BookListActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	}

	/**
	 * Loads up to nine books for the latest grid and keeps them in latestList, which onItemClick
	 * reads by position. The adapter is set only when the list is non-empty.
	 */
	private void loadNewestData() {
		client.get(this,
				"http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=&columnId=64&start=0&pageSize=9",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						latestList = BookDataManager.getBookList(content);
						if (null != latestList && 0 != latestList.size()) {
							latest_grid.setAdapter(new BookGridAdapter(
									BookStoreActivity.this, latestList));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

				});
	}

	/**
	 * Same nine-book grid fill as loadNewestData, selected by a promotion-price parameter instead
	 * of a column id, feeding specialList and special_grid.
	 */
	private void loadSpecialData() {
		client.get(this,
				"http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=promotionPrice&start=0&pageSize=9",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						specialList = BookDataManager.getBookList(content);
						if (specialList != null && 0 != specialList.size()) {
							special_grid.setAdapter(new BookGridAdapter(
									BookStoreActivity.this, specialList));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}

	/**
	 * Same grid fill for recommend_grid and recommendList, using another column id.
	 */
	private void loadRecommendData() {
		client.get(this,
				"http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=&columnId=62&start=0&pageSize=9",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						recommendList = BookDataManager.getBookList(content);
						if (null != recommendList && recommendList.size() != 0) {
							recommend_grid.setAdapter(new BookGridAdapter(
									BookStoreActivity.this, recommendList));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}

	/**
	 * Same grid fill for audiobooks_grid and audiobooksList, using another column id.
	 */
	private void loadAudiobooksData() {
		client.get(this,
				"http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=&columnId=110&start=0&pageSize=9",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						audiobooksList = BookDataManager.getBookList(content);
						if (null != audiobooksList && 0 != audiobooksList.size()) {
							audiobooks_grid.setAdapter(new BookGridAdapter(
									BookStoreActivity.this, audiobooksList));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}

	/**
	 * Requests a single free book (pageSize=1) for the free teaser list. onItemClick reads
	 * freeList by the unshifted position.
	 */
	private void loadFreeData() {
		client.get(this,
				"http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=nullPrice&start=0&pageSize=1",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						freeList = BookDataManager.getBookList(content);
						if (null != freeList && 0 != freeList.size()) {
							listView_free.setAdapter(new FreeAdapter(
									BookStoreActivity.this, freeList));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}

	/**
	 * Inflates the four pages in the order recommend, ranking, category, subject and adds them to
	 * mainviewList, so a list index equals both the pager page and the tab child index used
	 * elsewhere. It also sizes views through ScreenAdapter and CalculateUtil and wires every
	 * listener. The loaders write into the fields found here.
	 */
	private void initView() {
		bookstore_nav_content = (RadioGroup) findViewById(R.id.bookstore_nav_content);
		bookstore_nav_content
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int checkedId) {
						// index falls back to 0 when checkedId matches none of the four tabs.
						int index = 0;
						switch (checkedId) {
						case R.id.img_recommend:// 推荐
							index = 0;
							break;
						case R.id.img_ranking:// 排行
							index = 1;
							break;
						case R.id.img_catagory:// 分类
							index = 2;
							break;
						case R.id.img_subject:// 专题
							index = 3;
							break;
						}
						// Animates the cursor from the previous tab's left edge to the new tab's
						// left edge in 100 ms. fillAfter keeps the drawing at the end position,
						// because an animation alone does not move the view.
						TranslateAnimation animation = new TranslateAnimation(
								currentIndicatorLeft,
								((RadioButton) bookstore_nav_content
										.getChildAt(index)).getLeft(), 0f, 0f);
						animation.setInterpolator(new LinearInterpolator());
						animation.setDuration(100);
						animation.setFillAfter(true);
						cursor.startAnimation(animation);
						mainViewPager.setCurrentItem(index);
						// Updated only after the animation is built, because the animation needs
						// the old value as its start point.
						currentIndicatorLeft = ((RadioButton) bookstore_nav_content
								.getChildAt(index)).getLeft();
					}
				});

		CalculateUtil.setTitleParams(findViewById(R.id.top_layout));

		View sub_layout = findViewById(R.id.sub_layout);
		// The tab bar's height is the screen-scaled value of 80 design units, and a RelativeLayout
		// rule places it below the title bar.
		int sub_layout_height = ScreenAdapter.calcWidth(80);
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, sub_layout_height);

		topParams.addRule(RelativeLayout.BELOW, R.id.top_layout);
		sub_layout.setLayoutParams(topParams);

		RadioButton radio_recommend = (RadioButton) findViewById(R.id.img_recommend);
		RadioButton radio_ranking = (RadioButton) findViewById(R.id.img_ranking);
		RadioButton radio_catagory = (RadioButton) findViewById(R.id.img_catagory);
		RadioButton radio_subject = (RadioButton) findViewById(R.id.img_subject);

		int fontSize = ScreenAdapter.calcWidth(34);
		radio_recommend.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		radio_ranking.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		radio_catagory.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		radio_subject.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		EditText editText = (EditText) findViewById(R.id.bookstore_search);
		CalculateUtil.calculateViewSize(editText, 588, 64);
		// With no input type the field never raises the keyboard; a click goes to onClick instead,
		// which opens the search dialog.
		editText.setInputType(InputType.TYPE_NULL);
		editText.setOnClickListener(this);

		mainViewPager = (ViewPager) findViewById(R.id.main_viewpager);
		// The main pager uses its own listener class, because this activity's page callbacks
		// belong to the banner carousel.
		mainViewPager.setOnPageChangeListener(new onChangeMainPageListener());
		ArrayList<View> mainviewList = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		View recommend_view = inflater.inflate(
				R.layout.bookstore_recomment_layout, null);
		mainviewList.add(recommend_view);

		mRotateUpAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
		mRotateDownAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_down);

		mPullLayout = (PullRefreshLayout) recommend_view
				.findViewById(R.id.pull_container);
		mPullLayout.setOnActionPullListener(this);
		mPullLayout.setOnPullStateChangeListener(this);
		// Lets the pull header stay open while loading; dataLoadFinished turns this off again
		// before hiding it.
		mPullLayout.setEnableStopInActionView(true);
		mProgress = recommend_view.findViewById(R.id.progress);
		mActionImage = recommend_view.findViewById(R.id.icon);
		mActionImage.setVisibility(View.VISIBLE);
		mActionText = (TextView) recommend_view.findViewById(R.id.pull_note);
		mActionText.setText("下拉刷新");
		mTimeText = (TextView) recommend_view.findViewById(R.id.refresh_time);

		View free_layout = recommend_view.findViewById(R.id.free_layout);
		ImageView free_arrow = (ImageView) recommend_view
				.findViewById(R.id.free_arrow);
		TextView tv_free = (TextView) recommend_view.findViewById(R.id.tv_free);
		TextView tv_free_all = (TextView) recommend_view
				.findViewById(R.id.tv_free_all);

		TextView tv_recommend = (TextView) recommend_view
				.findViewById(R.id.tv_recommend);
		TextView tv_recommend_all = (TextView) recommend_view
				.findViewById(R.id.tv_recommend_all);
		ImageView recommend_arrow = (ImageView) recommend_view
				.findViewById(R.id.recommend_arrow);

		TextView tv_special = (TextView) recommend_view
				.findViewById(R.id.tv_special);
		TextView tv_special_all = (TextView) recommend_view
				.findViewById(R.id.tv_special_all);
		ImageView special_arrow = (ImageView) recommend_view
				.findViewById(R.id.special_arrow);

		TextView tv_latest = (TextView) recommend_view
				.findViewById(R.id.tv_latest);
		TextView tv_latest_all = (TextView) recommend_view
				.findViewById(R.id.tv_latest_all);
		ImageView latest_arrow = (ImageView) recommend_view
				.findViewById(R.id.latest_arrow);

		TextView tv_audiobooks = (TextView) recommend_view
				.findViewById(R.id.tv_audiobooks);
		TextView tv_audiobooks_all = (TextView) recommend_view
				.findViewById(R.id.tv_audiobooks_all);
		ImageView audiobooks_arrow = (ImageView) recommend_view
				.findViewById(R.id.audiobooks_arrow);

		// Section titles use 32 design units and their "all" links 24, converted to pixels so the
		// text scales with screen width.
		int font_32 = ScreenAdapter.calcWidth(32);
		int font_24 = ScreenAdapter.calcWidth(24);
		tv_free.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_32);
		tv_free_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_24);
		CalculateUtil.calculateViewSize(free_arrow, 18, 18);

		tv_recommend.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_32);
		tv_recommend_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_24);
		CalculateUtil.calculateViewSize(recommend_arrow, 18, 18);

		tv_special.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_32);
		tv_special_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_24);
		CalculateUtil.calculateViewSize(special_arrow, 18, 18);

		tv_latest.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_32);
		tv_latest_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_24);
		CalculateUtil.calculateViewSize(latest_arrow, 18, 18);

		tv_audiobooks.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_32);
		tv_audiobooks_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_24);
		CalculateUtil.calculateViewSize(audiobooks_arrow, 18, 18);

		View recommend_layout = recommend_view
				.findViewById(R.id.recommend_layout);
		View special_area_layout = recommend_view
				.findViewById(R.id.special_area_layout);
		View latest_layout = recommend_view.findViewById(R.id.latest_layout);
		View audiobooks_layout = recommend_view
				.findViewById(R.id.audiobooks_layout);

		free_layout.setOnClickListener(this);

		recommend_layout.setOnClickListener(this);
		special_area_layout.setOnClickListener(this);
		latest_layout.setOnClickListener(this);
		audiobooks_layout.setOnClickListener(this);

		View ad_layout = recommend_view.findViewById(R.id.ad_layout);
		ad_viewPager = (ChildViewPager) recommend_view
				.findViewById(R.id.viewPager);
		int calcHeight = ScreenAdapter.calcWidth(326);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, calcHeight);
		ad_layout.setLayoutParams(params);

		int viewPagerHeight = ScreenAdapter.calcWidth(264);
		RelativeLayout.LayoutParams params_viewpager = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, viewPagerHeight);
		int dip2px = ConversionUtil.dip2px(this, 15);
		// The side margins are 15 dp converted to pixels, while the top margin of 25 is passed as
		// raw pixels.
		params_viewpager.setMargins(dip2px, 25, dip2px, 0);
		params_viewpager.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ad_viewPager.setLayoutParams(params_viewpager);

		flowIndicator = (FlowIndicator) recommend_view
				.findViewById(R.id.flowView);
		ad_viewPager.setOnPageChangeListener(this);

		listView_free = (ListView) recommend_view
				.findViewById(R.id.listView_free);
		listView_free.setOnItemClickListener(this);

		recommend_grid = (GridView) recommend_view
				.findViewById(R.id.recommend_grid);
		int dip2px_grid = ConversionUtil.dip2px(this, 30);
		// Gap between grid columns: the screen-scaled width of 136 design units minus 30 dp,
		// halved. If those come to 136 and 30 pixels, each gap is (136 - 30) / 2 = 53 pixels. All
		// four book grids share this value.
		int horizontalSpacing = (ScreenAdapter.calcWidth(34 * 4) - dip2px_grid) / 2;
		recommend_grid.setHorizontalSpacing(horizontalSpacing);
		recommend_grid.setOnItemClickListener(this);

		recommend_bottom_grid = (CustomGridView) recommend_view
				.findViewById(R.id.recommend_bottom_grid);

		special_grid = (CustomGridView) recommend_view
				.findViewById(R.id.special_grid);
		special_grid.setHorizontalSpacing(horizontalSpacing);
		special_grid.setOnItemClickListener(this);

		audiobooks_grid = (CustomGridView) recommend_view
				.findViewById(R.id.audiobooks_grid);
		audiobooks_grid.setHorizontalSpacing(horizontalSpacing);
		audiobooks_grid.setOnItemClickListener(this);

		latest_grid = (CustomGridView) recommend_view
				.findViewById(R.id.latest_grid);
		latest_grid.setHorizontalSpacing(horizontalSpacing);
		// The two bottom ad grids get their click listeners in their loaders, since a click there
		// resolves an ad, not a book.
		latest_bottom_grid = (CustomGridView) recommend_view
				.findViewById(R.id.latest_bottom_grid);
		latest_grid.setOnItemClickListener(this);

		// ranking
		View ranking_view = inflater.inflate(R.layout.bookstore_ranking_layout,
				null);
		mainviewList.add(ranking_view);
		View ranking_navigation_1_layout = ranking_view
				.findViewById(R.id.ranking_navigation_1_layout);
		View ranking_navigation_2_layout = ranking_view
				.findViewById(R.id.ranking_navigation_2_layout);
		View ranking_navigation_3_layout = ranking_view
				.findViewById(R.id.ranking_navigation_3_layout);
		View ranking_navigation_4_layout = ranking_view
				.findViewById(R.id.ranking_navigation_4_layout);

		// rankingNavigationClick tells the four tabs apart by view id.
		ranking_navigation_1_layout
				.setOnClickListener(new rankingNavigationClick());
		ranking_navigation_2_layout
				.setOnClickListener(new rankingNavigationClick());
		ranking_navigation_3_layout
				.setOnClickListener(new rankingNavigationClick());
		ranking_navigation_4_layout
				.setOnClickListener(new rankingNavigationClick());
		img_ranking_navigation_1 = (ImageView) ranking_view
				.findViewById(R.id.img_ranking_navigation_1);
		img_ranking_navigation_2 = (ImageView) ranking_view
				.findViewById(R.id.img_ranking_navigation_2);
		img_ranking_navigation_3 = (ImageView) ranking_view
				.findViewById(R.id.img_ranking_navigation_3);
		img_ranking_navigation_4 = (ImageView) ranking_view
				.findViewById(R.id.img_ranking_navigation_4);

		TextView tv_ranking_navigation_1 = (TextView) ranking_view
				.findViewById(R.id.tv_ranking_navigation_1);
		TextView tv_ranking_navigation_2 = (TextView) ranking_view
				.findViewById(R.id.tv_ranking_navigation_2);
		TextView tv_ranking_navigation_3 = (TextView) ranking_view
				.findViewById(R.id.tv_ranking_navigation_3);
		TextView tv_ranking_navigation_4 = (TextView) ranking_view
				.findViewById(R.id.tv_ranking_navigation_4);

		CalculateUtil.calculateTextSize(tv_ranking_navigation_1, 30);
		CalculateUtil.calculateTextSize(tv_ranking_navigation_2, 30);
		CalculateUtil.calculateTextSize(tv_ranking_navigation_3, 30);
		CalculateUtil.calculateTextSize(tv_ranking_navigation_4, 30);

		ranking_bestseller_listView = (XListView) ranking_view
				.findViewById(R.id.ranking_bestseller_listView);
		ranking_bestseller_listView.setFooterDividersEnabled(false);
		ranking_bestseller_listView.setHeaderDividersEnabled(false);
		// Pull-to-refresh is on from the start, but load-more stays off until a loader receives a
		// full page.
		ranking_bestseller_listView.setPullRefreshEnable(true);
		ranking_bestseller_listView.setPullLoadEnable(false);
		ranking_bestseller_listView.setOnItemClickListener(this);

		ranking_bestseller_listView
				.setXListViewListener(new IXListViewListener() {

					// Refresh restarts at page 0. It clears the shared list and notifies the
					// adapter first so the view drops its old rows, then turns load-more off until
					// the new first page decides it again. Resetting the counter also makes any
					// in-flight reply for a later page fail the page check and be dropped.
					@Override
					public void onRefresh() {
						ranking_bestseller_page = 0;
						ranking_bestseller_List.clear();
						if (null != bestSellerAdapter) {
							bestSellerAdapter.notifyDataSetChanged();
						}
						ranking_bestseller_listView.setPullLoadEnable(false);
						loadBestSellerData(ranking_bestseller_page);
					}

					@Override
					public void onLoadMore() {
						// If a request is already in flight, the event is ignored and the page
						// counter is not advanced.
						if (!ranking_bestseller_isLoading) {
							ranking_bestseller_isLoading = true;
							ranking_bestseller_page += 1;
							loadBestSellerData(ranking_bestseller_page);
						}
					}
				});

		ranking_praised_listView = (XListView) ranking_view
				.findViewById(R.id.ranking_praised_listView);
		ranking_praised_listView.setFooterDividersEnabled(false);
		ranking_praised_listView.setHeaderDividersEnabled(false);
		ranking_praised_listView.setPullRefreshEnable(true);
		ranking_praised_listView.setPullLoadEnable(false);
		ranking_praised_listView.setOnItemClickListener(this);

		ranking_praised_listView
				.setXListViewListener(new IXListViewListener() {

					@Override
					public void onRefresh() {
						// Same refresh and load-more pattern as the bestseller list, for the
						// praised list and its counter.
						ranking_praised_page = 0;
						ranking_praised_List.clear();
						if (null != praisedAdapter) {
							praisedAdapter.notifyDataSetChanged();
						}
						ranking_praised_listView.setPullLoadEnable(false);
						loadPraisedData(ranking_praised_page);
					}

					@Override
					public void onLoadMore() {
						if (!ranking_praised_isLoading) {
							ranking_praised_isLoading = true;
							ranking_praised_page += 1;
							loadPraisedData(ranking_praised_page);
						}
					}
				});

		ranking_new_listView = (XListView) ranking_view
				.findViewById(R.id.ranking_new_listView);
		ranking_new_listView.setFooterDividersEnabled(false);
		ranking_new_listView.setHeaderDividersEnabled(false);
		ranking_new_listView.setPullRefreshEnable(true);
		ranking_new_listView.setPullLoadEnable(false);
		ranking_new_listView.setOnItemClickListener(this);

		ranking_new_listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Same pattern for the newest ranking, whose backing list is ranking_latest_list.
				ranking_new_page = 0;
				ranking_latest_list.clear();
				if (null != latestAdapter) {
					latestAdapter.notifyDataSetChanged();
				}
				ranking_new_listView.setPullLoadEnable(false);
				loadNewRankingData(ranking_new_page);
			}

			@Override
			public void onLoadMore() {
				if (!ranking_new_isLoading) {
					ranking_new_isLoading = true;
					ranking_new_page += 1;
					loadNewRankingData(ranking_new_page);
				}
			}
		});

		ranking_free_listView = (XListView) ranking_view
				.findViewById(R.id.ranking_free_listView);
		ranking_free_listView.setFooterDividersEnabled(false);
		ranking_free_listView.setHeaderDividersEnabled(false);
		ranking_free_listView.setPullRefreshEnable(true);
		ranking_free_listView.setPullLoadEnable(false);
		ranking_free_listView.setOnItemClickListener(this);

		ranking_free_listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Same pattern for the free ranking list and its counter.
				ranking_free_page = 0;
				ranking_free_list.clear();
				if (null != ranking_freeAdapter) {
					ranking_freeAdapter.notifyDataSetChanged();
				}
				ranking_free_listView.setPullLoadEnable(false);
				loadrankingFreeData(ranking_free_page);
			}

			@Override
			public void onLoadMore() {
				if (!ranking_free_isLoading) {
					ranking_free_isLoading = true;
					ranking_free_page += 1;
					loadrankingFreeData(ranking_free_page);
				}
			}
		});

		View catagory_view = inflater.inflate(
				R.layout.bookstore_catagory_layout, null);
		mainviewList.add(catagory_view);
		mCatagoryPullLayout = (PullRefreshLayout) catagory_view
				.findViewById(R.id.pull_container);
		mCatagoryPullLayout.setEnableStopInActionView(true);
		mCatagoryProgress = catagory_view.findViewById(R.id.progress);
		mCatagoryActionImage = catagory_view.findViewById(R.id.icon);
		mCatagoryActionImage.setVisibility(View.VISIBLE);
		mCatagoryActionText = (TextView) catagory_view
				.findViewById(R.id.pull_note);
		mCatagoryActionText.setText("下拉刷新");
		mCatagoryTimeText = (TextView) catagory_view
				.findViewById(R.id.refresh_time);

		// The category page's pull refresh uses anonymous listeners with its own flag and views,
		// so it runs independently of the recommend page's refresh, which this activity handles
		// directly.
		mCatagoryPullLayout
				.setOnActionPullListener(new PullRefreshLayout.OnPullListener() {
					@Override
					public void onSnapToTop() {
						if (!mCatagoryInLoading) {
							mCatagoryInLoading = true;
							mCatagoryPullLayout
									.setEnableStopInActionView(true);
							mCatagoryActionImage.clearAnimation();
							mCatagoryActionImage.setVisibility(View.GONE);
							mCatagoryProgress.setVisibility(View.VISIBLE);
							mCatagoryActionText
									.setText(R.string.note_pull_loading);
							loadCategoryData();
							loadCategorySubjectData();
							// The header resets a fixed second later rather than when both
							// requests reply; slower replies still fill the grids when they
							// arrive.
							mHandler.sendEmptyMessageDelayed(MSG_CATAGORY_LOGO_DATA_LOAD_FINISHED,
									1000);
						}
					}
					@Override
					public void onShow() {
						// do nothing
					}

					@Override
					public void onHide() {
						// do nothing
					}
				});

		mCatagoryPullLayout
				.setOnPullStateChangeListener(new PullRefreshLayout.OnPullStateListener() {
					@Override
					public void onPullOut() {
						// While a refresh is running, the label and arrow stay as onSnapToTop set
						// them.
						if (!mCatagoryInLoading) {
							mCatagoryActionText
									.setText(R.string.note_pull_refresh);
							mCatagoryActionImage.clearAnimation();
							mCatagoryActionImage.startAnimation(mRotateUpAnimation);
						}
					}

					@Override
					public void onPullIn() {
						if (!mCatagoryInLoading) {
							mCatagoryActionText
									.setText(R.string.note_pull_down);
							mCatagoryActionImage.clearAnimation();
							mCatagoryActionImage.startAnimation(mRotateDownAnimation);
						}
					}
				});
		catagory_grid = (GridView) catagory_view
				.findViewById(R.id.catagory_grid);
		catagory_text_grid = (GridView) catagory_view
				.findViewById(R.id.catagory_text_grid);

		// subject
		View subject_view = inflater.inflate(
				R.layout.bookstore_subject_layout, null);
		mainviewList.add(subject_view);
		View subject_navigation_1_layout = subject_view
				.findViewById(R.id.subject_navigation_1_layout);
		View subject_navigation_2_layout = subject_view
				.findViewById(R.id.subject_navigation_2_layout);
		subject_navigation_1_layout.setOnClickListener(new changeSubjectClick());
		subject_navigation_2_layout.setOnClickListener(new changeSubjectClick());
		img_subject_navigation_1 = (ImageView) subject_view
				.findViewById(R.id.img_subject_navigation_1);
		img_subject_navigation_2 = (ImageView) subject_view
				.findViewById(R.id.img_subject_navigation_2);
		subject_theme_listView = (XListView) subject_view
				.findViewById(R.id.subject_theme_listView);
		subject_activity_listView = (XListView) subject_view
				.findViewById(R.id.subject_activity_listView);
		subject_theme_listView.setFooterDividersEnabled(false);
		subject_theme_listView.setHeaderDividersEnabled(false);
		subject_theme_listView.setPullRefreshEnable(true);
		subject_theme_listView.setPullLoadEnable(false);
		// Theme subjects reload as a whole on refresh. Load-more is off and its callback is empty,
		// and subject_theme_page is reset but not sent with the request.
		subject_theme_listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				subject_theme_page = 0;
				loadSubjectThemeData();
			}

			@Override
			public void onLoadMore() {
			}
		});
		subject_activity_listView.setFooterDividersEnabled(false);
		subject_activity_listView.setHeaderDividersEnabled(false);
		subject_activity_listView.setPullRefreshEnable(true);
		subject_activity_listView.setPullLoadEnable(false);
		// Activity subjects likewise reload whole on refresh and never page.
		subject_activity_listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				loadSubjectActivityData();
			}

			@Override
			public void onLoadMore() {
			}
		});
		// The adapter is set only after all four pages are built, so the order of mainviewList is
		// final.
		mainViewPager.setAdapter(new PagerViewAdapter(mainviewList));
	}

	/**
	 * Ends both the refresh and the load-more animations, whichever was running, and stamps the
	 * current time as the list's refresh time, formatted time-only for the device's locale.
	 */
	protected void loadFinish(XListView listView) {
		listView.stopRefresh();
		listView.stopLoadMore();
		String time = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
		listView.setRefreshTime(time);
	}
	

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Called only for the banner carousel, since the main pager has its own listener; moves the
	 * indicator dot to the ad being shown.
	 */
	@Override
	public void onPageSelected(int position) {
		flowIndicator.setSeletion(position);
	}

	/**
	 * Fetches one page of the bestseller ranking. start is page times Constants.pageSize, so with
	 * a page size of 10, page 2 asks for start=20. Page 0 builds a new adapter over
	 * ranking_bestseller_List, while later pages append and notify. Load-more is enabled only when
	 * the page came back full, so a short page marks the end.
	 */
	private void loadBestSellerData(final int page) {
		client.get(this,
				"http://203.0.113.10:8080/bsdweb/front/book/getBooksByRanking?bookShelfId=3&rankType=1&start="
						+ page * Constants.pageSize + "&pageSize=" + Constants.pageSize,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (page != ranking_bestseller_page) return; // a page asked for before a refresh

						loadFinish(ranking_bestseller_listView);
						ranking_bestseller_isLoading = false;
						ArrayList<Book> result = BookDataManager
								.getBookList(content);
						// Only a first-page load is started with the loading dialog, so only its
						// reply dismisses it.
						if (0 == page) {
							LoadingDialog.finishLoading();
						}
						if (null != result && 0 != result.size()) {
							ranking_bestseller_List.addAll(result);
							if (0 == page) {
								bestSellerAdapter = new BookListAdapter(
										BookStoreActivity.this,
										ranking_bestseller_List);
								ranking_bestseller_listView
										.setAdapter(bestSellerAdapter);
							} else {
								if (null != bestSellerAdapter) {

									bestSellerAdapter.notifyDataSetChanged();
								}
							}
							if (result.size() < Constants.pageSize) {
								ranking_bestseller_listView
										.setPullLoadEnable(false);
							} else {
								ranking_bestseller_listView
										.setPullLoadEnable(true);
							}
						} else {
							// An empty first page clears the list view; an empty later page just
							// ends paging.
							if (0 == page) {
								ranking_bestseller_listView.setAdapter(null);
							}
							ranking_bestseller_listView.setPullLoadEnable(false);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (page != ranking_bestseller_page) return;
						loadFinish(ranking_bestseller_listView);
						ranking_bestseller_isLoading = false;
						if (0 == page) {
							LoadingDialog.finishLoading();
						} else {
							// Rolling back a failed later page makes the next load-more ask for
							// the same page again. For example, page 2 fails, the counter returns
							// to 1, and the next load-more raises it to 2 again.
							ranking_bestseller_page--;
						}
					}
				});
	}


	/**
	 * Fetches the activity subjects in one request and rebuilds the adapter on each reply. A click
	 * opens BookWebViewActivity with the subject's mUrl and mDes. Both success and failure close
	 * the loading dialog and end the list's refresh animation.
	 */
	public void loadSubjectActivityData() {
		client.get(this, "http://203.0.113.10:8080/bsdweb/front/subjectbook/shelfSubject?shelfId=3&type=2",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						LoadingDialog.finishLoading();
						loadFinish(subject_activity_listView);
						final ArrayList<Subject> result = BookDataManager
								.getLeftSubjectContentList(content);
						if (null != result && 0 != result.size()) {
							subjectActivityAdapter = new SubjectAdapter(
									BookStoreActivity.this, result);
							subject_activity_listView
									.setAdapter(subjectActivityAdapter);
							subject_activity_listView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int position, long arg3) {
											// XListView positions run one ahead of the backing
											// list, so position 1 reads index 0.
											Subject bookSubject = result
													.get(position - 1);
											if (null != bookSubject) {
												String url = bookSubject.mUrl;
												String name = bookSubject.mDes;
												Intent intent = new Intent(
														BookStoreActivity.this,
														BookWebViewActivity.class);
												intent.putExtra("url", url);
												intent.putExtra("name", name);
												startActivity(intent);
											}
										}
									});
						} else {
							// An empty reply removes the adapter from the list view.
							subject_activity_listView.setAdapter(null);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LoadingDialog.finishLoading();
						loadFinish(subject_activity_listView);
					}
				});

	}

	/**
	 * Same flow for theme subjects, except that a click passes the subject's mSubjectId to
	 * BookSubjectListActivity.
	 */
	public void loadSubjectThemeData() {

		client.get(this, "http://203.0.113.10:8080/bsdweb/front/subjectbook/shelfSubject?shelfId=3&type=1",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						LoadingDialog.finishLoading();
						loadFinish(subject_theme_listView);
						final ArrayList<Subject> result = BookDataManager
								.getLeftSubjectContentList(content);
						if (null != result && 0 != result.size()) {
							subjectThemeAdapter = new SubjectAdapter(
									BookStoreActivity.this, result);
							subject_theme_listView
									.setAdapter(subjectThemeAdapter);
							subject_theme_listView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int position, long arg3) {
											Subject bookSubject = result
													.get(position - 1);
											if (null != bookSubject) {
												String id = bookSubject.mSubjectId;
												Intent intent = new Intent(
														BookStoreActivity.this,
														BookSubjectListActivity.class);
												intent.putExtra("id", id);
												startActivity(intent);
											}
										}
									});
						} else {
							subject_theme_listView.setAdapter(null);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LoadingDialog.finishLoading();
						loadFinish(subject_theme_listView);
					}
				});

	}

	/**
	 * Fills the category page's ad grid, whose clicks route through chooseAdIntent by the same
	 * position. It closes the loading dialog on either outcome, because onPageSelected shows that
	 * dialog before calling it.
	 */
	public void loadCategorySubjectData() {

		client.get(this, "http://203.0.113.10:8080/bsdweb/front/ad/getADListByCode?adCode=1124",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						LoadingDialog.finishLoading();
						
						final ArrayList<AD> result = BookDataManager
								.getAdList(content);
						if (null != result && 0 != result.size()) {
							catagoryGridAdapter = new CatagoryGridAdapter(
									BookStoreActivity.this, result);
							catagory_grid
									.setAdapter(catagoryGridAdapter);
							catagory_grid
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
											AD bookSubject = result.get(position);
											if (null != bookSubject) {
												chooseAdIntent(bookSubject);
											}
										}
									});
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LoadingDialog.finishLoading();
					}
				});
		
	}

	/**
	 * Loads the main categories together with their second level (twoLevel=true) into the text
	 * grid. The whole BookMainCatagory is passed as the "book" extra, which requires that type to
	 * be Serializable or Parcelable. A failure leaves the grid as it was.
	 */
	public void loadCategoryData() {

		client.get(this, "http://203.0.113.10:8080/bsdweb/front/book/getCatagoryList?bookShelfId=3&twoLevel=true",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {

						super.onSuccess(content);
						// Whichever of the two category requests answers first closes the loading
						// dialog.
						LoadingDialog.finishLoading();
						final ArrayList<BookMainCatagory> result = BookDataManager
								.getCategoryMainList(content);
						if (null != result && 0 != result.size()) {
							catagoryTextAdapter = new CatagoryTextAdapter(BookStoreActivity.this, result);
							catagory_text_grid
									.setAdapter(catagoryTextAdapter);
							catagory_text_grid
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
											BookMainCatagory catagory = result.get(position);
											if (null != catagory) {
												Intent intent = new Intent(BookStoreActivity.this, BookCatagoryListActivity.class);
												intent.putExtra("book", catagory);
												startActivity(intent);
											}
										}
									});
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}

	/**
	 * Paged loader for the free ranking. It follows the same rules as loadBestSellerData, with its
	 * own list, adapter, counter and in-flight flag.
	 */
	public void loadrankingFreeData(final int page) {
		client.get(this,
				"http://203.0.113.10:8080/bsdweb/front/book/getBooksByRanking?bookShelfId=3&rankType=4&start="
						+ page * Constants.pageSize + "&pageSize=" + Constants.pageSize,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (page != ranking_free_page) return; // a page asked for before a refresh
						ArrayList<Book> result = BookDataManager
								.getBookList(content);

						loadFinish(ranking_free_listView);
						ranking_free_isLoading = false;
						if (0 == page) {
							LoadingDialog.finishLoading();
						}
						if (null != result && 0 != result.size()) {
							ranking_free_list.addAll(result);
							if (0 == page) {
								ranking_freeAdapter = new BookListAdapter(BookStoreActivity.this, ranking_free_list);
								ranking_free_listView.setAdapter(ranking_freeAdapter);
							} else {
								if (null != ranking_freeAdapter) {
									ranking_freeAdapter.notifyDataSetChanged();
								}
							}
							if (result.size() < Constants.pageSize) {
								ranking_free_listView.setPullLoadEnable(false);
							} else {
								ranking_free_listView.setPullLoadEnable(true);
							}
						} else {
							if (0 == page) {
								ranking_free_listView.setAdapter(null);
							}
							ranking_free_listView.setPullLoadEnable(false);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (page != ranking_free_page) return;
						loadFinish(ranking_free_listView);
						ranking_free_isLoading = false;
						if (0 == page) {
							LoadingDialog.finishLoading();
						} else {
							ranking_free_page--;
						}
					}
				});
	}

	/**
	 * Paged loader for the newest ranking, same rules, writing into ranking_latest_list and
	 * latestAdapter.
	 */
	public void loadNewRankingData(final int page) {
		client.get(this,
				"http://203.0.113.10:8080/bsdweb/front/book/getBooksByRanking?bookShelfId=3&rankType=3&start="
						+ page * Constants.pageSize + "&pageSize=" + Constants.pageSize,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (page != ranking_new_page) return; // a page asked for before a refresh
						ArrayList<Book> result = BookDataManager
								.getBookList(content);

						loadFinish(ranking_new_listView);
						ranking_new_isLoading = false;
						if (0 == page) {
							LoadingDialog.finishLoading();
						}
						if (null != result && 0 != result.size()) {
							ranking_latest_list.addAll(result);
							if (0 == page) {
								latestAdapter = new BookListAdapter(BookStoreActivity.this, ranking_latest_list);
								ranking_new_listView.setAdapter(latestAdapter);
							} else {
								if (null != latestAdapter) {
									latestAdapter.notifyDataSetChanged();
								}
							}
							if (result.size() < Constants.pageSize) {
								ranking_new_listView.setPullLoadEnable(false);
							} else {
								ranking_new_listView.setPullLoadEnable(true);
							}
						} else {
							if (0 == page) {
								ranking_new_listView.setAdapter(null);
							}
							ranking_new_listView.setPullLoadEnable(false);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (page != ranking_new_page) return;
						loadFinish(ranking_new_listView);
						ranking_new_isLoading = false;
						if (0 == page) {
							LoadingDialog.finishLoading();
						} else {
							ranking_new_page--;
						}
					}
				});
	}

	/**
	 * Paged loader for the praised ranking, same rules, writing into ranking_praised_List and
	 * praisedAdapter.
	 */
	public void loadPraisedData(final int page) {
		client.get(this,
				"http://203.0.113.10:8080/bsdweb/front/book/getBooksByRanking?bookShelfId=3&rankType=2&start="
						+ page * Constants.pageSize + "&pageSize=" + Constants.pageSize,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (page != ranking_praised_page) return; // a page asked for before a refresh
						ArrayList<Book> result = BookDataManager
								.getBookList(content);

						loadFinish(ranking_praised_listView);
						ranking_praised_isLoading = false;
						if (0 == page) {
							LoadingDialog.finishLoading();
						}
						if (null != result && 0 != result.size()) {
							ranking_praised_List.addAll(result);
							if (0 == page) {
								praisedAdapter = new BookListAdapter(BookStoreActivity.this, ranking_praised_List);
								ranking_praised_listView
										.setAdapter(praisedAdapter);
							} else {
								if (null != praisedAdapter) {

									praisedAdapter.notifyDataSetChanged();
								}
							}
							if (result.size() < Constants.pageSize) {
								ranking_praised_listView
										.setPullLoadEnable(false);
							} else {
								ranking_praised_listView.setPullLoadEnable(true);
							}
						} else {
							if (0 == page) {
								ranking_praised_listView.setAdapter(null);
							}
							ranking_praised_listView.setPullLoadEnable(false);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (page != ranking_praised_page) return;
						loadFinish(ranking_praised_listView);
						ranking_praised_isLoading = false;
						if (0 == page) {
							LoadingDialog.finishLoading();
						} else {
							ranking_praised_page--;
						}
					}
				});
	}


	/**
	 * Shared click handler for every book list and grid registered with this activity, told apart
	 * by view id. The four ranking XListViews shift positions by one, so they subtract 1; the free
	 * list and the grids index their lists directly. A matched book opens BookDetailActivity with
	 * its mBookID, and an unmatched id leaves book null so nothing happens.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Book book = null;
		switch (arg0.getId()) {
		case R.id.ranking_free_listView:
			book = ranking_free_list.get(position - 1);
			break;
		case R.id.ranking_new_listView:
			book = ranking_latest_list.get(position - 1);
			break;
		case R.id.ranking_praised_listView:
			book = ranking_praised_List.get(position - 1);
			break;
		case R.id.ranking_bestseller_listView:
			book = ranking_bestseller_List.get(position - 1);
			break;
		case R.id.listView_free:
			book = freeList.get(position);
			break;
		case R.id.recommend_grid:
			book = recommendList.get(position);
			break;
		case R.id.special_grid:
			book = specialList.get(position);
			break;
		case R.id.latest_grid:
			book = latestList.get(position);
			break;
		case R.id.audiobooks_grid:
			book = audiobooksList.get(position);
			break;

		}
		if (null != book) {
			String bookID= book.mBookID;
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra("id", bookID);
			if (null != intent) {
				startActivity(intent);
			}
		}
	}

	/**
	 * The search field opens the search dialog, the free header opens AllFreeBooksActivity, and
	 * the other four section headers open BookGridActivity with a title string from resources.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.bookstore_search:
			showSearchDialog();
			break;
		case R.id.free_layout:
			intent = new Intent(this, AllFreeBooksActivity.class);
			startActivity(intent);
			break;
		case R.id.recommend_layout:
			intent = new Intent(this, BookGridActivity.class);
			intent.putExtra("title", getString(R.string.all_recommend));
			startActivity(intent);
			break;
		case R.id.special_area_layout:
			intent = new Intent(this, BookGridActivity.class);
			intent.putExtra("title", getString(R.string.all_special));
			startActivity(intent);
			break;
		case R.id.latest_layout:
			intent = new Intent(this, BookGridActivity.class);
			intent.putExtra("title", getString(R.string.all_latest));
			startActivity(intent);
			break;
		case R.id.audiobooks_layout:
			intent = new Intent(this, BookGridActivity.class);
			intent.putExtra("title", getString(R.string.all_audiobooks));
			startActivity(intent);
			break;

		}
	}

	/**
	 * State of the search dialog: views found when it is shown, the result list mList with its
	 * adapter, and the paging values current_page, isLoading and text, which SearchData and the
	 * dialog's listeners share.
	 */
	private View hotword_layout;
	private ListView listView;
	protected ArrayList<HotWord> hotWords;
	private XListView listView_content;
	private View content_layout;
	private ArrayList<Book> mList = new ArrayList<Book>();
	private BookListAdapter bookSearchListAdapter;
	protected boolean isLoading = false;
	protected int current_page;
	/**
	 * Last submitted query; refresh and load-more reuse it rather than the field's current
	 * contents.
	 */
	private String text;
	private String userId;

	/**
	 * Opens a full-screen dialog that shows hot words first and switches to paged results once a
	 * query is submitted by Enter or by tapping a hot word. Each showing inflates new views and
	 * reassigns the shared fields, so the search callbacks update the most recent dialog.
	 */
	private void showSearchDialog() {
		final Dialog dialog = new Dialog(this, R.style.Transparent);
		final Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_search_layout, null);
		// The keyboard opens with the dialog and does not resize or pan the layout.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		dialog.setContentView(view);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		View top_layout = view.findViewById(R.id.relativeLayout1);
		View edit_layout = view.findViewById(R.id.edit_layout);
		CalculateUtil.setTitleParams(top_layout);
		ImageView imageView_clear = (ImageView) view
				.findViewById(R.id.imageView_clear);
		Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
		hotword_layout = view.findViewById(R.id.hotword_layout);
		CalculateUtil.calculateViewSize(hotword_layout, 480, 242);
		CalculateUtil.calculateViewSize(edit_layout, 514, 62);
		CalculateUtil.calculateViewSize(button_cancel, Constants.RIGHTBTN_WIDTH, Constants.RIGHTBTN_HEIGHT);
		CalculateUtil.calculateTextSize(button_cancel, Constants.RIGHT_TITLE_SIZE);
		listView = (ListView) view.findViewById(R.id.listView1);
		final EditText editText = (EditText) view.findViewById(R.id.editText1);
		editText.requestFocus();
		// Hot words load in the background, and their list appears once they arrive.
		getHotData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping a hot word starts a fresh search at page 0. It clears old results, hides
				// the hot list, shows the loading dialog and turns load-more off until the first
				// page reports back.
				HotWord hotWord = hotWords.get(arg2);
				String mWord = hotWord.mWord;
				if (!StringUtils.isEmpty(mWord)) {
					editText.setText(mWord);
					text = mWord;
					hotword_layout.setVisibility(View.GONE);
					LoadingDialog.isLoading(BookStoreActivity.this);
					current_page = 0;
					mList.clear();
					if (null != bookSearchListAdapter) {
						bookSearchListAdapter.notifyDataSetChanged();
					}
					listView_content.setVisibility(View.VISIBLE);
					listView_content.setPullLoadEnable(false);
					SearchData(mWord, current_page);
				}
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				// Each edit brings the hot word list back, rebuilt from the cached words, so it
				// can overlay old results while the user types.
				if (null != hotWords && 0 != hotWords.size()) {
					hotword_layout.setVisibility(View.VISIBLE);
					listView.setAdapter(new HotWordAdapter(
							BookStoreActivity.this, hotWords));
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}

		});
		content_layout = view.findViewById(R.id.content_layout);
		listView_content = (XListView) view.findViewById(R.id.listView2);
		listView_content.setFooterDividersEnabled(false);
		listView_content.setHeaderDividersEnabled(false);
		listView_content.setPullRefreshEnable(true);
		listView_content.setPullLoadEnable(false);
		listView_content
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Book bookDetail = mList.get(arg2 - 1);
						if (null != bookDetail) {
							Intent intent = new Intent(BookStoreActivity.this,
									BookDetailActivity.class);
							intent.putExtra("id", bookDetail.mBookID);
							startActivity(intent);
						}
					}
				});

		listView_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Touching the results hides the hot word list; returning false lets the list
				// still scroll and take clicks.
				if (null != hotword_layout
						&& View.VISIBLE == hotword_layout.getVisibility()) {
					hotword_layout.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		listView_content.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh reruns the last submitted query from page 0.
				current_page = 0;
				mList.clear();
				if (null != bookSearchListAdapter) {
					bookSearchListAdapter.notifyDataSetChanged();
				}
				listView_content.setPullLoadEnable(false);
				SearchData(text, current_page);
			}

			@Override
			public void onLoadMore() {
				// The page counter advances only when no search page is in flight.
				if (!isLoading) {
					isLoading = true;
					current_page += 1;
					SearchData(text, current_page);
				}
			}

		});

		imageView_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				editText.getText().clear();
			}
		});

		button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The keyboard is closed before dismissing, so it does not linger over the
				// activity.
				SoftInputUtils.closeSoftInput(BookStoreActivity.this);
				dialog.dismiss();
			}
		});

		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keycode, KeyEvent event) {
				// Only the key-down half of Enter starts a search, so one press fires once, and
				// blank or whitespace-only text is ignored. Returning false lets the EditText
				// still handle the key.
				if (KeyEvent.KEYCODE_ENTER == keycode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					text = editText.getText().toString();
					if (null == text || text.trim().equals("")) {
					} else {

						listView_content.setVisibility(View.VISIBLE);
						current_page = 0;
						mList.clear();
						if (null != bookSearchListAdapter) {
							bookSearchListAdapter.notifyDataSetChanged();
						}
						SoftInputUtils.closeSoftInput(BookStoreActivity.this);
						LoadingDialog.isLoading(BookStoreActivity.this);
						hotword_layout.setVisibility(View.GONE);
						SearchData(text, current_page);
					}
				}
				return false;
			}
		});

	}

	/**
	 * Runs BookDataManager.getHotWords on a background thread and sets the hotWords field there,
	 * which the click and text listeners later read. onPostExecute shows the list on the main
	 * thread only when at least one word came back.
	 */
	private void getHotData() {
		AsyncTask<String, String, ArrayList<HotWord>> loadHotWordsTask = new AsyncTask<String, String, ArrayList<HotWord>>() {

			@Override
			protected ArrayList<HotWord> doInBackground(String... params) {
				hotWords = BookDataManager.getHotWords();
				return hotWords;
			}

			protected void onPostExecute(ArrayList<HotWord> result) {
				super.onPostExecute(result);
				if (null != result && 0 != result.size()) {
					hotword_layout.setVisibility(View.VISIBLE);
					listView.setAdapter(new HotWordAdapter(BookStoreActivity.this, hotWords));
				}
			}

		};
		loadHotWordsTask.execute();

	}

	/**
	 * Searches one page for the given text, together with the user id read from VipUserCache in
	 * the background, and applies the result on the main thread. The page check drops a reply
	 * whose page no longer matches current_page.
	 */
	private void SearchData(final String text, final int page) {
		AsyncTask<String, String, ArrayList<Book>> searchTask = new AsyncTask<String, String, ArrayList<Book>>() {

			@Override
			protected ArrayList<Book> doInBackground(String... params) {
				userId = new VipUserCache(BookStoreActivity.this).getUserId();
				ArrayList<Book> searchContent = BookDataManager
						.getSearchContent(text, page, userId);
				return searchContent;
			}

			protected void onPostExecute(ArrayList<Book> result) {
				super.onPostExecute(result);
				if (page != current_page) return; // a page asked for before a refresh or a new search
				LoadingDialog.finishLoading();
				Loading.loadFinish(listView_content, BookStoreActivity.this);
				isLoading = false;
				// A first non-empty page builds a new adapter over mList, while later pages append
				// and notify. Load-more stays on only after a full page of Constants.pageSize
				// results.
				if (null != result && 0 < result.size()) {
					mList.addAll(result);
					if (0 == page) {
						content_layout.setVisibility(View.GONE);
						bookSearchListAdapter = new BookListAdapter(BookStoreActivity.this,mList);
						listView_content.setAdapter(bookSearchListAdapter);
					} else {
						if (null != bookSearchListAdapter) {
							bookSearchListAdapter.notifyDataSetChanged();
						}
					}
					if (result.size() < Constants.pageSize) {
						listView_content.setPullLoadEnable(false);
					} else {
						listView_content.setPullLoadEnable(true);
					}
				} else {
					// content_layout is shown again only when the first page comes back empty.
					if (0 == page) {
						mList.clear();
						listView_content.setAdapter(null);
						content_layout.setVisibility(View.VISIBLE);
					}
					listView_content.setPullLoadEnable(false);
				}
			}

		};
		// Hidden before the task starts, so an earlier empty state does not stay up during the
		// search.
		content_layout.setVisibility(View.GONE);
		searchTask.execute(text);

	}

	private ImageView img_ranking_navigation_2;
	private ImageView img_ranking_navigation_1;
	private ImageView img_ranking_navigation_3;
	private ImageView img_ranking_navigation_4;

	/**
	 * Null until the first non-empty bestseller page arrives; the pager and the ranking tabs take
	 * null as the sign to load.
	 */
	private BookListAdapter bestSellerAdapter = null;

	/**
	 * Maps the four tab button ids to pager pages 0 to 3.
	 */
	private class onChangePagerClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_recommend:
				mainViewPager.setCurrentItem(0);
				break;
			case R.id.img_ranking:
				mainViewPager.setCurrentItem(1);
				break;
			case R.id.img_catagory:
				mainViewPager.setCurrentItem(2);
				break;
			case R.id.img_subject:
				mainViewPager.setCurrentItem(3);
				break;
			}
		}
	}

	/**
	 * Keeps the tab bar in step with swipes and loads a page's data the first time it is shown.
	 */
	private class onChangeMainPageListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Clicking the matching radio button checks it, which runs the tab listener that
			// animates the cursor; that listener's setCurrentItem targets the page already shown.
			// The child count check skips any position past the tab bar.
			if (null != bookstore_nav_content
					&& bookstore_nav_content.getChildCount() > position) {
				((RadioButton) bookstore_nav_content.getChildAt(position))
						.performClick();
			}
			switch (position) {
			case 1:
				if (null == bestSellerAdapter) {
					LoadingDialog.isLoading(BookStoreActivity.this);
					ranking_bestseller_page = 0;
					loadBestSellerData(ranking_bestseller_page);
				}
				break;
			// The category page shows the loading dialog only for the ad grid; the text grid loads
			// without it when it alone is missing.
			case 2:
				if (null == catagoryGridAdapter) {
					LoadingDialog.isLoading(BookStoreActivity.this);
					loadCategorySubjectData();
				}
				if (null == catagoryTextAdapter) {
					loadCategoryData();
				}
				break;
			case 3:
				// Only theme subjects load here; activity subjects load from changeSubjectClick
				// when their tab is chosen.
				if (null == subjectThemeAdapter) {
					LoadingDialog.isLoading(BookStoreActivity.this);
					loadSubjectThemeData();
				}
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/**
	 * Hides all four tab markers and lists, then shows the chosen pair and loads its first page if
	 * its adapter is still null. INVISIBLE keeps each hidden list's layout space.
	 */
	private class rankingNavigationClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			img_ranking_navigation_1.setVisibility(View.INVISIBLE);
			img_ranking_navigation_2.setVisibility(View.INVISIBLE);
			img_ranking_navigation_3.setVisibility(View.INVISIBLE);
			img_ranking_navigation_4.setVisibility(View.INVISIBLE);
			ranking_bestseller_listView.setVisibility(View.INVISIBLE);
			ranking_praised_listView.setVisibility(View.INVISIBLE);
			ranking_new_listView.setVisibility(View.INVISIBLE);
			ranking_free_listView.setVisibility(View.INVISIBLE);
			switch (v.getId()) {
			case R.id.ranking_navigation_1_layout:
				img_ranking_navigation_1.setVisibility(View.VISIBLE);
				ranking_bestseller_listView.setVisibility(View.VISIBLE);
				if (null == bestSellerAdapter) {
					LoadingDialog.isLoading(BookStoreActivity.this);
					ranking_bestseller_page = 0;
					loadBestSellerData(ranking_bestseller_page);
				}
				break;
			case R.id.ranking_navigation_2_layout:

				img_ranking_navigation_2.setVisibility(View.VISIBLE);
				ranking_praised_listView.setVisibility(View.VISIBLE);
				if (null == praisedAdapter) {
					LoadingDialog.isLoading(BookStoreActivity.this);
					ranking_praised_page = 0;
					loadPraisedData(ranking_praised_page);
				}
				break;
			case R.id.ranking_navigation_3_layout:

				img_ranking_navigation_3.setVisibility(View.VISIBLE);
				ranking_new_listView.setVisibility(View.VISIBLE);
				if (null == latestAdapter) {
					LoadingDialog.isLoading(BookStoreActivity.this);
					ranking_new_page = 0;
					loadNewRankingData(ranking_new_page);
				}
				break;
			case R.id.ranking_navigation_4_layout:

				img_ranking_navigation_4.setVisibility(View.VISIBLE);
				ranking_free_listView.setVisibility(View.VISIBLE);
				if (null == ranking_freeAdapter) {
					LoadingDialog.isLoading(BookStoreActivity.this);
					ranking_free_page = 0;
					loadrankingFreeData(ranking_free_page);
				}
				break;
			}
		}
	}

	/**
	 * Same switch for the two subject tabs, but it uses GONE, so the hidden list takes no space.
	 */
	private class changeSubjectClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			img_subject_navigation_1.setVisibility(View.INVISIBLE);
			img_subject_navigation_2.setVisibility(View.INVISIBLE);

			subject_theme_listView.setVisibility(View.GONE);
			subject_activity_listView.setVisibility(View.GONE);
			switch (v.getId()) {
			case R.id.subject_navigation_1_layout:
				img_subject_navigation_1.setVisibility(View.VISIBLE);

				subject_theme_listView.setVisibility(View.VISIBLE);
				if (null == subjectThemeAdapter) {
					LoadingDialog.isLoading(BookStoreActivity.this);
					loadSubjectThemeData();
				}
				break;
			case R.id.subject_navigation_2_layout:
				img_subject_navigation_2.setVisibility(View.VISIBLE);

				subject_activity_listView.setVisibility(View.VISIBLE);
				if (null == subjectActivityAdapter) {
					LoadingDialog.isLoading(BookStoreActivity.this);
					loadSubjectActivityData();
				}
				break;
			}
		}
	}

	/**
	 * Message codes for mHandler: one ends the recommend page's refresh, the other the category
	 * page's.
	 */
	private static final int MSG_DATA_LOAD_FINISHED = 0;
	private static final int MSG_CATAGORY_LOGO_DATA_LOAD_FINISHED = 1; 
	
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the activity,
	 * the main thread, and its callbacks may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA_LOAD_FINISHED:
				dataLoadFinished();
				break;
			case MSG_CATAGORY_LOGO_DATA_LOAD_FINISHED:
				dataCatagoryLoadFinished();
				break;
			}
		}
	};

	/**
	 * Recommend page pull refresh. It swaps the arrow for the progress view, reruns all eight
	 * loaders from onCreate and schedules the header reset one second later. The mInLoading check
	 * makes a second snap within that second do nothing.
	 */
	@Override
	public void onSnapToTop() {
		if (!mInLoading) {
			mInLoading = true;
			mPullLayout.setEnableStopInActionView(true);
			mActionImage.clearAnimation();
			mActionImage.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mActionText.setText(R.string.note_pull_loading);
			loadAdData();
			loadFreeData();
			loadRecommendData();
			loadRecommendSubjectData();
			loadSpecialData();
			loadNewestData();
			loadAudiobooksData();
			loadNewestSubjectData();
			mHandler.sendEmptyMessageDelayed(MSG_DATA_LOAD_FINISHED, 1000);
		}
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	/**
	 * Pulled past the threshold: the label asks the user to release and the arrow rotates up. This
	 * is ignored while loading.
	 */
	@Override
	public void onPullOut() {
		if (!mInLoading) {
			mActionText.setText(R.string.note_pull_refresh);
			mActionImage.clearAnimation();
			mActionImage.startAnimation(mRotateUpAnimation);
		}
	}

	/**
	 * Pulled back under the threshold: the label returns to the pull-down note and the arrow
	 * rotates back. This is ignored while loading.
	 */
	@Override
	public void onPullIn() {
		if (!mInLoading) {
			mActionText.setText(R.string.note_pull_down);
			mActionImage.clearAnimation();
			mActionImage.startAnimation(mRotateDownAnimation);
		}
	}

	/**
	 * Closes the recommend refresh: clears the flag, lets the header hide and restores the arrow
	 * and progress views. The label is chosen by whether the layout is still pulled out, and the
	 * update time uses dateFormat. The mInLoading check makes a duplicate message harmless.
	 */
	private void dataLoadFinished() {
		if (mInLoading) {
			mInLoading = false;
			mPullLayout.setEnableStopInActionView(false);
			mPullLayout.hideActionView();
			mActionImage.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			if (mPullLayout.isPullOut()) {
				mActionText.setText(R.string.note_pull_refresh);
				mActionImage.clearAnimation();
				mActionImage.startAnimation(mRotateUpAnimation);
			} else {
				mActionText.setText(R.string.note_pull_down);
			}
			mTimeText.setText(getString(R.string.note_update_at,
					formatDate(new Date(System.currentTimeMillis()))));
		}
	}
	
	/**
	 * Same reset for the category page's header and flag.
	 */
	private void dataCatagoryLoadFinished() {
		if (mCatagoryInLoading) {
			mCatagoryInLoading = false;
			mCatagoryPullLayout.setEnableStopInActionView(false);
			mCatagoryPullLayout.hideActionView();
			mCatagoryActionImage.setVisibility(View.VISIBLE);
			mCatagoryProgress.setVisibility(View.GONE);
			if (mCatagoryPullLayout.isPullOut()) {
				mCatagoryActionText.setText(R.string.note_pull_refresh);
				mCatagoryActionImage.clearAnimation();
				mCatagoryActionImage.startAnimation(mRotateUpAnimation);
			} else {
				mCatagoryActionText.setText(R.string.note_pull_down);
			}
			mCatagoryTimeText.setText(getString(R.string.note_update_at,
					formatDate(new Date(System.currentTimeMillis()))));
		}
	}

	/**
	 * Parses text in the yyyy-MM-dd HH:mm:ss pattern; a mismatch propagates to the caller as
	 * ParseException.
	 */
	public static Date parseDate(String dateStr) throws ParseException {
		try {
			return dateFormat.parse(dateStr);
		} catch (ParseException e) {
			throw e;
		}
	}

	/**
	 * Formats with the shared pattern; used for the "updated at" text in both pull headers.
	 */
	public static String formatDate(Date date) {
		return dateFormat.format(date);
	}
}
