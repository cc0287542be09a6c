package com.ixvovel.jssy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes local images.
 */
public class ImageUtils {

	/** Decodes the file, sampled down to about width x height; null when it cannot be decoded. */
	public static Bitmap getBitmap(String filePath, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, opts);
	}
}
