package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's Sina Weibo platform: its name (ShareSDK.getPlatform gives the instance) and
 * the inherited ShareParams.
 */
public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	private SinaWeibo() {
		super(NAME);
	}
}
