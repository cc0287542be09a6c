package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's WeChat friends platform: its name (ShareSDK.getPlatform gives the instance) and
 * the inherited ShareParams.
 */
public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	private Wechat() {
		super(NAME);
	}
}
