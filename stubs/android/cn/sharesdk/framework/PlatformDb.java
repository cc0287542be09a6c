package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb: the bound account's user name (null when unbound).
 */
public class PlatformDb {
	String userName;

	public String getUserName() {
		return userName;
	}
}
