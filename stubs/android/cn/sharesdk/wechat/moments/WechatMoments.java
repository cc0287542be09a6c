package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's WeChat Moments platform: its name (ShareSDK.getPlatform gives the instance) and
 * the inherited ShareParams.
 */
public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	private WechatMoments() {
		super(NAME);
	}
}
