package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform: authorize binds an account in memory, share needs one (binding
 * it first, as the SDK's sign-in would), and each reports to the listener at once. WeChat and Moments
 * are valid without a sign-in, as with the WeChat client installed.
 */
public class Platform {
	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.userName != null || name.startsWith("Wechat");
	}

	public void removeAccount() {
		db.userName = null;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void authorize() {
		db.userName = name + "用户";
		if (listener != null) {
			listener.onComplete(this, 1, new HashMap<String, Object>()); // 1: authorizing
		}
	}

	public void share(ShareParams sp) {
		if (!isValid()) {
			db.userName = name + "用户";
		}
		if (listener != null) {
			listener.onComplete(this, 9, new HashMap<String, Object>()); // 9: share
		}
	}

	public static class ShareParams {
		public int shareType;
		public String imageUrl;
		public String url;
		public String text;
		public String title;

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
