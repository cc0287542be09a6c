/*
 * Runs a book search screen. A query can come from the launching intent's "text" extra, the Enter
 * key or a tapped hot word; each path sets text, resets current_page to 0, clears mList and calls
 * SearchData. SearchData fetches one page on an AsyncTask and appends it to mList, which the
 * result adapter wraps. XListView's refresh reloads page 0 and load-more requests the next page,
 * with isLoading keeping load-more requests from overlapping. Hot words are fetched once at
 * startup into hotWords and shown whenever the text is about to change.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.adapter.BookListAdapter;
import com.ixvovel.jssy.adapter.HotWordAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.bean.HotWord;
import com.ixvovel.jssy.bean.SearchRecord;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.customview.XListView;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.Loading;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.ixvovel.jssy.utils.SoftInputUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchActivity extends Activity implements View.OnClickListener ,View.OnKeyListener,TextWatcher,AdapterView.OnItemClickListener,View.OnTouchListener{

	private ImageView imageView_clear;
	private EditText editText;
	/**
	 * The last submitted query; the refresh and load-more callbacks reuse it, so every search path
	 * must set it before calling SearchData.
	 */
	private String text;
	/**
	 * Filled by getHotData on a worker thread; it stays null until that task has run, so no
	 * hot-word list can appear before then.
	 */
	private ArrayList<HotWord> hotWords;
	private View hotword_layout;
	private ListView listView;
	private PopupWindow popupWindow;
	private XListView listView_content;
	private View content_layout;
	protected BookListAdapter bookSearchListAdapter;
	/**
	 * The single list the adapter wraps: clearing it and calling notifyDataSetChanged empties the
	 * display without replacing the adapter.
	 */
	private ArrayList<Book> mList = new ArrayList<Book>();
	private ArrayList<SearchRecord> searchRecord;
	/**
	 * Read once in onCreate and sent with every search request.
	 */
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_layout);
		userId = new VipUserCache(this).getUserId();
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
		imageView_clear = (ImageView)findViewById(R.id.imageView_clear);
		Button button_cancel = (Button)findViewById(R.id.button_cancel);
		editText = (EditText)findViewById(R.id.editText1);
		content_layout = findViewById(R.id.content_layout);
		imageView_clear.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		editText.setOnKeyListener(this);
		editText.addTextChangedListener(this);
		hotword_layout = findViewById(R.id.hotword_layout);
		CalculateUtil.calculateViewSize(edit_layout, 514, 62);
		CalculateUtil.calculateViewSize(button_cancel, Constants.RIGHTBTN_WIDTH, Constants.RIGHTBTN_HEIGHT);
		CalculateUtil.calculateTextSize(button_cancel, Constants.RIGHT_TITLE_SIZE);
		CalculateUtil.calculateViewSize(hotword_layout, 480, 242);
		listView = (ListView)findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		listView_content = (XListView)findViewById(R.id.listView2);
		listView_content.setFooterDividersEnabled(false);
		listView_content.setHeaderDividersEnabled(false);
		// Pull-to-refresh is on from the start, but load-more stays off until a full page has
		// arrived.
		listView_content.setPullRefreshEnable(true);
		listView_content.setPullLoadEnable(false);
		listView_content.setOnItemClickListener(this);
		listView_content.setOnTouchListener(this);
		listView_content.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// A refresh restarts at page 0 and clears the old rows before the request, so
				// stale results vanish; load-more stays off until the new first page shows whether
				// more exist.
				current_page = 0;
				mList.clear();
				if(bookSearchListAdapter!=null){
					bookSearchListAdapter.notifyDataSetChanged();
				}
				listView_content.setPullLoadEnable(false);
				SearchData(text,current_page);
			}
			
			@Override
			public void onLoadMore() {
				// isLoading blocks a second load-more while one is pending and is cleared in
				// onPostExecute. The page is increased before the request, so after a full page 0
				// the next request asks for page 1.
				if(!isLoading){
					isLoading = true;
					current_page++;
					SearchData(text, current_page);
				}
				
			}
		});
		// A query passed in by the caller starts a search at once and hides the hot words; the
		// hot-word fetch below still runs either way.
		text = getIntent().getStringExtra("text");
		if(!StringUtils.isEmpty(text)){
			editText.setText(text);
			hotword_layout.setVisibility(View.GONE);
			LoadingDialog.isLoading(this);
			SearchData(text, 0);
		}
		getHotData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_clear:
			// Clearing the Editable fires onTextChanged, which hides the clear icon again.
			Editable text = editText.getText();
			text.clear();
			break;
		case R.id.button_cancel:
			SoftInputUtils.closeSoftInput(this);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keycode, KeyEvent event) {
		// The key is acted on only at ACTION_DOWN, so each Enter press starts one search; blank or
		// whitespace-only queries are ignored. Returning false lets the key event continue to
		// normal handling.
		if (KeyEvent.KEYCODE_ENTER == keycode
	    		  && event.getAction() == KeyEvent.ACTION_DOWN) {
			text = editText.getText().toString();
			if(text!=null &&!text.trim().equals("")){
				current_page = 0;
				mList.clear();
				if(bookSearchListAdapter!=null){
					bookSearchListAdapter.notifyDataSetChanged();
				}
				hotword_layout.setVisibility(View.GONE);
				SoftInputUtils.closeSoftInput(this);
				LoadingDialog.isLoading(this);
				listView_content.setVisibility(View.VISIBLE);
				SearchData(text,current_page);
			}
		}
		return false;
	}
	
	private void getHotData(){
		AsyncTask<String,String,ArrayList<HotWord>> loadHotWordsTask = new AsyncTask<String,String,ArrayList<HotWord>>() {

		    @Override
		    protected ArrayList<HotWord> doInBackground(String... params) {
		    	// The field is assigned on the worker thread, so beforeTextChanged can use it once
		    	// it is set.
		    	hotWords = BookDataManager.getHotWords();
				return hotWords;
		    }

		    @Override
		    protected void onPostExecute(ArrayList<HotWord> result) {
		        super.onPostExecute(result);
		        if(result!=null){
		        	int size = result.size();
		        }
		    }
		};
		loadHotWordsTask.execute();
	
	}
	/**
	 * isLoading is shared by onLoadMore and onPostExecute; current_page is the page most recently
	 * requested, and stale results are checked against it.
	 */
	protected boolean isLoading = false;
	protected int current_page;
	
	/**
	 * page is captured per task, so each result can be checked against current_page when it
	 * arrives; example: after paging to 1, a new Enter search resets current_page to 0, and a
	 * page-1 reply that arrives late is dropped.
	 */
	private void SearchData(final String text,final int page) {
		AsyncTask<String,String,ArrayList<Book>> searchTask = new AsyncTask<String,String,ArrayList<Book>>() {

		    @Override
		    protected ArrayList<Book> doInBackground(String... params) {
		    	ArrayList<Book> searchContent = BookDataManager.getSearchContent(text, page, userId);
		    	return searchContent;
		    }

		    @Override
		    protected void onPostExecute(ArrayList<Book> result) {
		        super.onPostExecute(result);
		        if(page != current_page) return; // a page asked for before a refresh or a new search
		        LoadingDialog.finishLoading();
		        Loading.loadFinish(listView_content, SearchActivity.this);
		        isLoading = false;
		        // A first page creates a fresh adapter over mList and hides the empty view; later
		        // pages are already in mList, so a notify is enough.
		        if(result!=null&&result.size()>0){
		        	mList.addAll(result);
		        	if(page == 0){
			        	content_layout.setVisibility(View.GONE);
			        	bookSearchListAdapter = new BookListAdapter(SearchActivity.this, mList);
				        listView_content.setAdapter(bookSearchListAdapter);
		        	}else{
		        		if(bookSearchListAdapter!=null){
		        			bookSearchListAdapter.notifyDataSetChanged();
		        		}
		        	}
		        	// A page shorter than Constants.pageSize is taken as the last one and turns
		        	// load-more off; a full page keeps it on.
		        	if(result.size()<Constants.pageSize){
		        		listView_content.setPullLoadEnable(false);
		        	}else{
		        		listView_content.setPullLoadEnable(true);
		        	}
		        	
		        }else{
		        	// An empty first page clears the list, detaches the adapter and shows
		        	// content_layout as the no-results view; an empty later page only stops
		        	// further loading.
		        	if(page==0){
		        		mList.clear();
		        		listView_content.setAdapter(null);
		        		content_layout.setVisibility(View.VISIBLE);
		        	}
		        	listView_content.setPullLoadEnable(false);
		        }
		    }
		};
		// The no-results view is hidden while a request is in flight; onPostExecute shows it again
		// only if page 0 comes back empty.
		content_layout.setVisibility(View.GONE);
		
		searchTask.execute(text);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Called before each text change; once hot words have loaded, the list is shown again with
		// a new adapter on every keystroke.
		if(hotWords == null||hotWords.size()==0){
			return;
		}else{
			hotword_layout.setVisibility(View.VISIBLE);
			listView.setAdapter(new HotWordAdapter(this,hotWords));
		}
	}
	/**
	 * Shows the hot words in a popup under the edit field instead of the inline list; picking a
	 * word closes the popup and starts a page-0 search.
	 */
	private void showHotWordPop(){
		View view =	LayoutInflater.from(this).inflate(R.layout.pop_hotword_layout,null);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		CalculateUtil.calculateViewSize(view.findViewById(R.id.hotword_layout), 480, 242);
		ListView listView = (ListView)view.findViewById(R.id.listView1);
		if(hotWords != null&&hotWords.size()!=0){
			listView.setAdapter(new HotWordAdapter(this,hotWords));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						HotWord hotWord = hotWords.get(position);
						if(hotWord!=null){
							String word = hotWord.mWord;
							if(!StringUtils.isEmpty(word)){
								if(popupWindow!=null&&popupWindow.isShowing()){
									popupWindow.dismiss();
								}
								editText.setText(word);
								text = word;
								LoadingDialog.isLoading(SearchActivity.this);
								current_page = 0;
								mList.clear();
								if(bookSearchListAdapter!=null){
									bookSearchListAdapter.notifyDataSetChanged();
								}
									SearchData(word,current_page);
							}
						}
				}
			});
		}
		// Not focusable, so the edit field keeps focus and the keyboard; the background drawable
		// together with outside touch lets a tap outside dismiss the popup. It is drawn 20 pixels
		// below the field.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(editText, 0, 20);
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear icon is shown only while the field holds non-blank text.
		if(s==null||s.toString().trim().equals("")){
			imageView_clear.setVisibility(View.INVISIBLE);
		}else{
			imageView_clear.setVisibility(View.VISIBLE);
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position,
			long arg3) {
		// Any tap on either list closes the soft keyboard first.
		SoftInputUtils.closeSoftInput(this);
		switch (parentView.getId()) {
		case R.id.listView1:
			// Taps on the hot-word list are ignored unless listView itself is visible.
			if(listView==null||listView.getVisibility()!=View.VISIBLE){
				break;
			}else{
				HotWord hotWord = hotWords.get(position);
				String mWord = hotWord.mWord;
				if(!StringUtils.isEmpty(mWord)){
					editText.setText(mWord);
					hotword_layout.setVisibility(View.GONE);
					LoadingDialog.isLoading(this);
					current_page = 0;
					text = mWord;
					mList.clear();
					if(bookSearchListAdapter!=null){
						bookSearchListAdapter.notifyDataSetChanged();
					}
					listView_content.setVisibility(View.VISIBLE);
						SearchData(mWord,current_page);
				}
			}
				
			break;
			
		case R.id.listView2:
			// Positions in listView2 are shifted by one against mList, so position 1 opens mList
			// index 0.
			Book bookDetail = mList.get(position-1);
			if(bookDetail!=null){
				Intent intent = new Intent(SearchActivity.this,BookDetailActivity.class);
				intent.putExtra("id", bookDetail.mBookID);
				startActivity(intent);
			}
			
			break;

		default:
			break;
		}
		
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.listView2:
			// Touching the results hides the hot-word list; returning false leaves scrolling and
			// clicks to the list itself.
			if(hotword_layout!=null&&hotword_layout.getVisibility()==View.VISIBLE){
				hotword_layout.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
		return false;
	}

	
}
