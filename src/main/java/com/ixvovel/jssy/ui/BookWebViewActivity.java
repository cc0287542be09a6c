package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvovel.jssy.R;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.wellavo.common.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页：extra "url" 显示在 WebView 中，"name" 为标题。
 */
public class BookWebViewActivity extends Activity implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookwebview_layout);

		View top_layout = findViewById(R.id.top_layout);
		CalculateUtil.setTitleParams(top_layout);
		ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("name"));
		left_btn.setOnClickListener(this);
		CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
		CalculateUtil.calculateViewSize(left_btn, Constants.BACKBTN_WIDTH, Constants.BACKBTN_HEIGHT);

		webView = (WebView) findViewById(R.id.webView);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (!StringUtils.isEmpty(url)) {
			webView.loadUrl(url.trim());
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}
}
