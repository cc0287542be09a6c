/*
 * Application start-up that installs a crash handler, configures the shared Universal Image
 * Loader, then builds two display-option sets that screens read from this instance. The loader is
 * set up before any screen can request an image.
 */
package com.ixvovel.jssy.framework;

import android.graphics.Bitmap;

import com.ixvovel.jssy.R;
import com.ixvovel.jssy.utils.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.ebookdroid.EBookDroidApp;

public class MyApplication extends EBookDroidApp {
	
	public static ImageLoader imgLoader;
	public DisplayImageOptions options;
	public DisplayImageOptions rouned_options;
	
	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance(); 
		crashHandler.init(this); 
		
		// ImageLoader.getInstance() needs init(config) before any display call, so the loader is
		// configured while the application is created.
		initImage();
		initOptions();
	}
	
	private void initOptions(){
		// RGB_565 uses two bytes per pixel instead of four, with no alpha. Images are cached in
		// memory only and scaled exactly to the target view.
		options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showStubImage(R.drawable.temp_default_free)			// 最新首页 面部占位图
		.showImageForEmptyUri(R.drawable.temp_default_free)		// 最新首页 内容为空图
		.showImageOnFail(R.drawable.temp_default_free)			// 最新首页 错误图
		.cacheInMemory(true)
		.cacheOnDisc(false)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		// These are the same cache and scale rules, for book covers, drawn with corners rounded to
		// a radius of 10 pixels.
		rouned_options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.temp_default_subject_bg)			// 个人中心图书封面占位图
		.showImageForEmptyUri(R.drawable.temp_default_subject_bg)	// 个人中心图书封面为空图
		.showImageOnFail(R.drawable.temp_default_subject_bg)			// 个人中心图书封面错误图
		.cacheInMemory(true)
		.cacheOnDisc(false)
		.displayer(new RoundedBitmapDisplayer(10)) 	// 设置成圆角图片
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}
	
	private void initImage(){
		
		// Priority 3 runs loads below normal thread priority. Only one size per image stays in
		// memory, disc cache files are named by MD5, and LIFO serves the newest request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
	}
}
