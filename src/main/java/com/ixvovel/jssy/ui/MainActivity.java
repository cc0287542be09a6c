/*
 * Hosts four tabs (bookstore, bookshelf, shopping and user), each backed by its own activity, and
 * switches among them from a custom bottom bar. A click on a bar item resets all four icons to
 * their normal images, marks the chosen one, repaints the item backgrounds through changeViewBG
 * and selects the tab by its tag. A broadcast receiver registered for Constants.CHANGE jumps back
 * to the bookstore tab. The back key is handed to ExitUtil.
 */
package com.ixvovel.jssy.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.ixvovel.jssy.R;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.DataBase;
import com.ixvovel.jssy.utils.ExitUtil;

public class MainActivity extends TabActivity implements View.OnClickListener {

	private ImageView imageView_bookstore, imageView_bookshelf, imageView_user,
			imageView_shopping;
	private TabHost tabHost;

	private View bookstore_layout, bookshelf_layout, user_layout,
			shopping_layout;
	private LinearLayout container;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the null check there covers a destroy
	 * that happens before registration.
	 */
	private ChangeReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database is set up before any tab is added, because adding tabs can start their
		// content activities.
		DataBase.initDataBase(MainActivity.this);
		setContentView(R.layout.activity_main_layout);
		tabHost = getTabHost();
		// These tags must match the strings passed to setCurrentTabByTag in onClick and in the
		// receiver. The bookstore tab is added first, so it is the one shown at start.
		tabHost.addTab(tabHost
				.newTabSpec("bookstore")
				.setIndicator("bookstore")
				.setContent(new Intent(MainActivity.this, BookStoreActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("bookshelf")
				.setIndicator("bookshelf")
				.setContent(new Intent(MainActivity.this, BookShelfActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("bookshopping")
				.setIndicator("bookshopping")
				.setContent(
						new Intent(MainActivity.this,
								BookShoppingActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("user").setIndicator("user")
				.setContent(new Intent(MainActivity.this, UserActivity.class)));
		initView();
		initReceiver();
	}

	private void initReceiver() {
		receiver = new ChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.CHANGE);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void initView() {

		container = (LinearLayout) findViewById(R.id.container);
		View bottom_layout = findViewById(R.id.bottom_layout);
		bookstore_layout = findViewById(R.id.bookstore_layout);
		bookshelf_layout = findViewById(R.id.bookshelf_layout);
		shopping_layout = findViewById(R.id.shopping_layout);
		user_layout = findViewById(R.id.user_layout);
		// The starting backgrounds match changeViewBG("1"): white for the selected bookstore item
		// and light gray for the other three.
		bookstore_layout.setBackgroundColor(Color.rgb(255, 255, 255));
		bookshelf_layout.setBackgroundColor(Color.rgb(233, 233, 233));
		shopping_layout.setBackgroundColor(Color.rgb(233, 233, 233));
		user_layout.setBackgroundColor(Color.rgb(233, 233, 233));
		imageView_bookstore = (ImageView) findViewById(R.id.imageView_bookstore);
		imageView_bookshelf = (ImageView) findViewById(R.id.imageView_bookshelf);
		imageView_shopping = (ImageView) findViewById(R.id.imageView_shopping);
		imageView_user = (ImageView) findViewById(R.id.imageView_user);
		bookstore_layout.setOnClickListener(this);
		bookshelf_layout.setOnClickListener(this);
		shopping_layout.setOnClickListener(this);
		user_layout.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed here, so it never reaches the default handling that would
			// finish this activity; ExitUtil decides what happens instead.
			ExitUtil.Exit(MainActivity.this);
			isBack = true;
		} else {
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
	}

	@Override
	public void onClick(View v) {

		// All icons are reset first, so only the clicked item ends up with its checked image.
		imageView_bookstore.setBackgroundResource(R.drawable.bookstore_normal);
		imageView_bookshelf.setBackgroundResource(R.drawable.bookshelf_normal);
		imageView_shopping.setBackgroundResource(R.drawable.shopping_normal);
		imageView_user.setBackgroundResource(R.drawable.user_normal);
		switch (v.getId()) {
		case R.id.bookstore_layout:
			imageView_bookstore.setBackgroundResource(R.drawable.bookstore_checked);
			this.changeViewBG("1");
			tabHost.setCurrentTabByTag("bookstore");
			break;
		case R.id.bookshelf_layout:
			imageView_bookshelf.setBackgroundResource(R.drawable.bookshelf_checked);
			this.changeViewBG("2");
			tabHost.setCurrentTabByTag("bookshelf");
			break;
		case R.id.shopping_layout:
			imageView_shopping.setBackgroundResource(R.drawable.shopping_checked);
			this.changeViewBG("3");
			tabHost.setCurrentTabByTag("bookshopping");
			break;
		case R.id.user_layout:
			imageView_user.setBackgroundResource(R.drawable.user_checked);
			this.changeViewBG("4");
			tabHost.setCurrentTabByTag("user");
			break;
		}
	}

	/**
	 * States "1" to "4" map to bookstore, bookshelf, shopping and user. The chosen item gets white
	 * (255,255,255) and the others gray (233,233,233); any other string changes nothing.
	 */
	private void changeViewBG(String state) {
		if (state.equals("1")) {
			bookstore_layout.setBackgroundColor(Color.rgb(255, 255, 255));
			bookshelf_layout.setBackgroundColor(Color.rgb(233, 233, 233));
			shopping_layout.setBackgroundColor(Color.rgb(233, 233, 233));
			user_layout.setBackgroundColor(Color.rgb(233, 233, 233));
		}
		if (state.equals("2")) {
			bookstore_layout.setBackgroundColor(Color.rgb(233, 233, 233));
			bookshelf_layout.setBackgroundColor(Color.rgb(255, 255, 255));
			shopping_layout.setBackgroundColor(Color.rgb(233, 233, 233));
			user_layout.setBackgroundColor(Color.rgb(233, 233, 233));
		}
		if (state.equals("3")) {
			bookstore_layout.setBackgroundColor(Color.rgb(233, 233, 233));
			bookshelf_layout.setBackgroundColor(Color.rgb(233, 233, 233));
			shopping_layout.setBackgroundColor(Color.rgb(255, 255, 255));
			user_layout.setBackgroundColor(Color.rgb(233, 233, 233));
		}
		if (state.equals("4")) {
			bookstore_layout.setBackgroundColor(Color.rgb(233, 233, 233));
			bookshelf_layout.setBackgroundColor(Color.rgb(233, 233, 233));
			shopping_layout.setBackgroundColor(Color.rgb(233, 233, 233));
			user_layout.setBackgroundColor(Color.rgb(255, 255, 255));
		}
	}

	/**
	 * Any non-null CHANGE broadcast selects the bookstore tab and repaints the backgrounds as if
	 * its item had been clicked.
	 */
	private class ChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			if (data != null) {
				imageView_bookshelf
						.setBackgroundResource(R.drawable.bookshelf_normal);
				imageView_bookstore
						.setBackgroundResource(R.drawable.bookstore_checked);
				tabHost.setCurrentTabByTag("bookstore");
				changeViewBG("1");
			}
		}

	}

}
