/*
 * Lets a signed-in user write a text comment with a star rating for a book and posts it to the
 * comment service. onCreate reads the book id and version extras and builds the title bar, rating
 * bar and text field. The send button checks login, book id and text length before SubmitComment
 * posts the form through the async client. On a success status the screen sets result code 200,
 * starts a background thread that asks BookDataManager to credit points, and finishes; that thread
 * reports back through mHandler so its toast is shown on the main thread.
 */
package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.HttpManager;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.net.AsyncHttpClient;
import com.ixvovel.jssy.net.AsyncHttpResponseHandler;
import com.ixvovel.jssy.net.RequestParams;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.LoadingDialog;
import com.ixvovel.jssy.utils.SoftInputUtils;
import com.ixvovel.jssy.utils.XMLPullUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.horner.wifi.util.ToastUtil;

public class PulishiCommentActivity extends Activity implements View.OnClickListener{	
	private EditText editText_content;
	private RatingBar ratingBar;
	private String bookid;
	private String version;
	/**
	 * Created in onCreate with this activity; SubmitComment posts through it, so that call depends
	 * on onCreate having run.
	 */
	private AsyncHttpClient client;//创建异步请求的client
	/**
	 * Built as a field initializer on the main thread, so handleMessage runs there; message 1 is
	 * sent by addKingPean from the worker thread after a successful credit.
	 */
	private Handler mHandler =new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				ToastUtil.showShortToast(PulishiCommentActivity.this,"今日获取金豆  +5");
				break;
			case 2:
				ToastUtil.showShortToast(PulishiCommentActivity.this,"");
				break;
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.fragment_publishcomment_layout);
			client = new AsyncHttpClient(this);
			Intent intent =getIntent();
			bookid =intent.getStringExtra("id");
			version =intent.getStringExtra("version");
			// initView looks up views in the layout set above, so it must follow setContentView.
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
	
	private void initView(){
		View top_layout =findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		
		TextView tv_title =(TextView) findViewById(R.id.tv_title);
		tv_title.setText("发表评论");
		
		ImageButton imageView_back =(ImageButton) findViewById(R.id.left_btn);
		imageView_back.setOnClickListener(this);
		
		Button right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText("发送");
		right_btn.setOnClickListener(this);
		
		CalculateUtil.calculateTextSize(tv_title,Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(imageView_back,Constants.BACKBTN_WIDTH,Constants.BACKBTN_HEIGHT);
		
		CalculateUtil.calculateViewSize(right_btn,Constants.RIGHTBTN_WIDTH,Constants.RIGHTBTN_HEIGHT);
		CalculateUtil.calculateTextSize(right_btn,Constants.RIGHT_TITLE_SIZE);
		
		ratingBar = (RatingBar)findViewById(R.id.ratingBar1);
		editText_content =(EditText) findViewById(R.id.editText2);
		
		ViewGroup.LayoutParams params = ratingBar.getLayoutParams();	
		float deisty = this.getResources().getDisplayMetrics().density;  //屏幕密度
		// Converts 40 dp to pixels with rounding: at density 2.0 this is 40*2+0.5=80.5, truncated
		// to 80 px; at density 1.5 it is 60.
		params.height = (int)(40*deisty+0.5f);
		ratingBar.setLayoutParams(params);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:
			SoftInputUtils.closeSoftInput(this);
			finish();
			break;
		case R.id.right_btn:
			// Login is judged only by whether the cached user id is non-empty; without it the user
			// is sent to LoginActivity instead of posting.
			VipUserCache userCache =new VipUserCache(this);
			final String userId =userCache.getUserId();
			if(!StringUtils.isEmpty(userId)){
				String text = editText_content.getText().toString();
				// The star value is doubled and truncated to an int, so 3.5 stars is sent as 7 and
				// 5 stars as 10.
				int rating =(int) (ratingBar.getRating()*2);
				// With an empty book id the click does nothing and shows no message.
				if(!StringUtils.isEmpty(bookid)){
					if(!StringUtils.isEmpty(text)){
						int length =text.length();
						// Length is counted in UTF-16 units by String.length; anything under 10 or
						// over 140 goes to the else branch and is not sent.
						if(length>=10&&length<=140){
							// The loading dialog opened here is closed in both callbacks of
							// SubmitComment.
							LoadingDialog.isLoading(this);
							SubmitComment(bookid,text,rating,userId);
						}else{
							Toast.makeText(this, "评论至少10字", Toast.LENGTH_SHORT).show();
						}
					}else{
						if(this!=null)
							Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
					}
				}
			}else{//用户未登录
				Toast.makeText(this, "请先登录再评论", Toast.LENGTH_SHORT).show();
				Intent intent =new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
			break;
		
		}
	}
	
	
	/**
	 * Posts the comment form fields, with starLevel carrying the doubled rating as a string; each
	 * callback closes the loading dialog before choosing a message.
	 */
	private void SubmitComment(String bookid,String text,int rating
			,final String userId){
		//提交评论
		  String path = "http://203.0.113.1:8080/bsdweb/front/comments/addComments";
		  RequestParams param = new RequestParams();
		  param.put("shelfId", Constants.shelfId);
		  param.put("bookId",bookid);
		  param.put("title", "测试标题");
		  param.put("userId", userId);
		  param.put("comments", text);
		  param.put("starLevel",""+rating);
		  
		  client.post(path, param, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					LoadingDialog.finishLoading();
					if(!StringUtils.isEmpty(result)){
						try {
							// The response body is XML, wrapped in a UTF-8 stream so XMLPullUtil
							// can pull out the status; any encoding or parse exception ends in the
							// generic failure toast.
							InputStream is_status =new ByteArrayInputStream(result.getBytes("UTF-8"));
							String status =XMLPullUtil.getStatus(is_status);
							// Status is trimmed before matching: "2" takes the success path, "3"
							// shows the sensitive-words rejection, and anything else, including a
							// missing status, shows the retry message.
							if(!StringUtils.isEmpty(status)&&status.trim().equals("2")){
								Toast.makeText(PulishiCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
								SoftInputUtils.closeSoftInput(PulishiCommentActivity.this);
								// Result code 200 is set before finish so a caller that started
								// this screen for a result can tell a comment was posted.
								setResult(200);	
								//账户增加金豆5
								Thread thread =new Thread(){
									public void run(){
										addKingPean(userId,Constants.commentKingPean,"2");
									}
								};
						        // The point credit runs on its own thread, and the activity
						        // finishes right away without waiting for it.
						        thread.start();
						        //启动线程后，finish
						        finish();
							}else if(!StringUtils.isEmpty(status)&&status.trim().equals("3")){
								Toast.makeText(PulishiCommentActivity.this, "敏感词汇评论失败", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(PulishiCommentActivity.this, "评论失败,请重试。", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(PulishiCommentActivity.this, "评论失败,请重试。", Toast.LENGTH_SHORT).show();
						}
					}else{
						// An empty body counts as failure; the connectivity check only chooses
						// between the retry and the check-network messages.
						boolean internet =HttpManager.isConnectingToInternet(PulishiCommentActivity.this);
						if(internet){
							Toast.makeText(PulishiCommentActivity.this, "评论失败,请重试。", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(PulishiCommentActivity.this, "评论失败,请检查网络是否可用。", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LoadingDialog.finishLoading();
					boolean internet =HttpManager.isConnectingToInternet(PulishiCommentActivity.this);
					if(internet){
						Toast.makeText(PulishiCommentActivity.this, "评论失败,请重试。", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(PulishiCommentActivity.this, "评论失败,请检查网络是否可用。", Toast.LENGTH_SHORT).show();
					}
				
				}
			});
	}
	/**
	 * 发表评论时获取金豆
	 * @param userid
	 * @param kingpeannum
	 * @param type
	 */
	private void addKingPean(String userid,String kingpeannum,String type){
		// Runs on the worker thread; only an exact "true" reply sends message 1, so any other
		// reply or null shows nothing.
		String result =BookDataManager.addKingPean(userid,kingpeannum,type);
		if((result!=null)&&result.equals("true")){
			mHandler.sendEmptyMessage(1);
		}
	}
}
