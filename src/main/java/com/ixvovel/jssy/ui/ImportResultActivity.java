/*
 * Lists the books passed in the "importList" extra, lets the user pick some, and saves the picks
 * as local books. The adapter is given mHandler; messages 1 and 2 carrying a Book in obj add it to
 * selectList or remove it. The select-all button rewrites every book's isSeleted flag and rebuilds
 * selectList. The import button saves selectList on a background thread, and message 3 then
 * returns it with result code 200. After every message the bottom bar shows the selected count, or
 * hides when nothing is selected.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovel.jssy.R;
import com.ixvovel.jssy.adapter.ImportResultBaseAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.LoadingDialog;

import java.util.ArrayList;

public class ImportResultActivity extends Activity implements View.OnClickListener{
	/**
	 * Scanned books shared with the adapter; their isSeleted flags are changed in place by the
	 * select-all toggle.
	 */
	ArrayList<Book> mList;
	private Button rightBtn;
	private Button importBtn;
	private View bottom_layout;
	private ImportResultBaseAdapter importResultBaseAdapter;
	/**
	 * Books to import; the contains checks in mHandler keep it free of duplicates.
	 */
	private ArrayList<Book> selectList=new ArrayList<Book>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_importresult_layout);
		mList = (ArrayList<Book>) getIntent().getSerializableExtra("importList");
		View top_layout=findViewById(R.id.top_layout);
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("扫描结果("+mList.size()+")");
		ImageButton left_btn=(ImageButton) findViewById(R.id.left_btn);
		rightBtn=(Button) findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("全选");
		left_btn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		ListView listView=(ListView) findViewById(R.id.listView1);
		bottom_layout=findViewById(R.id.bottom_layout);
		importBtn=(Button) findViewById(R.id.import_btn);
		importBtn.setOnClickListener(this);
		
		
		//动态计算宽度
		CalculateUtil.setTitleParams(top_layout);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);
		CalculateUtil.calculateViewSize(rightBtn,Constants.RIGHTBTN_WIDTH, Constants.RIGHTBTN_HEIGHT);
		CalculateUtil.calculateTextSize(rightBtn, Constants.RIGHT_TITLE_SIZE);
		
		
		importResultBaseAdapter=new ImportResultBaseAdapter(this, mList, mHandler);
		listView.setAdapter(importResultBaseAdapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.import_btn:
			//导入书架
			LoadingDialog.isLoading(ImportResultActivity.this);
			// Saving runs off the main thread; message 3 brings completion back to the handler,
			// which closes the loading dialog and finishes.
			new Thread(){
				public void run() {
					for(int i=0;i<selectList.size();i++){
						BookDataManager.createNewLocalBook(ImportResultActivity.this, selectList.get(i));
					}
					mHandler.sendEmptyMessage(3);
				};
			}.start();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// The button text doubles as the toggle state: "全选" selects everything, and any other
			// text clears the selection.
			if(rightBtn.getText().toString().equals("全选")){
				rightBtn.setText("取消");
				// Clearing before addAll keeps select-all from adding books that were already
				// picked one by one.
				selectList.clear();
				for(int i=0;i<mList.size();i++){
					Book book=mList.get(i);
					if(!book.isSeleted){
						book.isSeleted=true;
					}
				}
				selectList.addAll(mList);
				importResultBaseAdapter.notifyDataSetChanged();
			}else{
				rightBtn.setText("全选");
				selectList.clear();
				for(int i=0;i<mList.size();i++){
					Book book=mList.get(i);
					if(book.isSeleted){
						book.isSeleted=false;
					}
				}
				importResultBaseAdapter.notifyDataSetChanged();
			}
			// Message 0 matches no case, so it only refreshes the bottom bar for the new selection
			// size.
			mHandler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}
	/**
	 * Created during construction on the main thread, so every case, including the finish after
	 * importing, runs on that thread.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			// obj is null for messages 0 and 3; only cases 1 and 2 use it.
			Book book=(Book) msg.obj;
			switch (msg.what) {
			case 1:
				if(!selectList.contains(book)){
					selectList.add(book);
				}
				break;
			case 2:
				if(selectList.contains(book)){
					selectList.remove(book);
				}
				break;
			case 3:
				LoadingDialog.finishLoading();
				Intent intent=new Intent();
				// Sends the imported books back to the caller with result code 200.
				intent.putExtra("importList", selectList);
				setResult(200, intent);
				finish();
				break;
			default:
				break;
			}
			// After three books are picked, for example, the bar is visible and the button reads
			// "导入书架(3)".
			if(selectList==null||selectList.size()==0){
				bottom_layout.setVisibility(View.GONE);
			}else{
				bottom_layout.setVisibility(View.VISIBLE);
				importBtn.setText("导入书架("+selectList.size()+")");
			}
		};
	};
}
