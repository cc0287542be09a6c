/*
 * Reads and writes the logged-in user's details and two settings in one private SharedPreferences
 * file. Each setter writes a single key and commits it. Getters fall back to false, an empty
 * string or 0 when a key was never written.
 */
package com.ixvovel.jssy.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录用户信息、锁屏时间和仅 Wi-Fi 下载开关（SharedPreferences）
 */
public class VipUserCache {

	private SharedPreferences sp;

	public VipUserCache(Context context) {
		// Every instance opens the same file, so a value set through one instance is visible
		// through the others.
		sp = context.getSharedPreferences("vip_user", Context.MODE_PRIVATE);
	}

	public boolean getIsLogin() {
		return sp.getBoolean("isLogin", false);
	}

	public void setIsLogin(boolean isLogin) {
		// commit writes synchronously before returning. Its success result is not checked.
		sp.edit().putBoolean("isLogin", isLogin).commit();
	}

	public String getUserId() {
		// Returns an empty string, not null, when no user id was stored.
		return sp.getString("userId", "");
	}

	public void setUserId(String userId) {
		sp.edit().putString("userId", userId).commit();
	}

	public String getUserName() {
		return sp.getString("userName", "");
	}

	public void setUserName(String userName) {
		sp.edit().putString("userName", userName).commit();
	}

	public String getNickName() {
		return sp.getString("nickName", "");
	}

	public void setNickName(String nickName) {
		sp.edit().putString("nickName", nickName).commit();
	}

	public String getUserEmail() {
		return sp.getString("userEmail", "");
	}

	public void setUserEmail(String userEmail) {
		sp.edit().putString("userEmail", userEmail).commit();
	}

	/** 锁屏时间（毫秒），0 为不锁屏 */
	public int getLockTime() {
		return sp.getInt("lockTime", 0);
	}

	public void setLockTime(int lockTime) {
		sp.edit().putInt("lockTime", lockTime).commit();
	}

	/** 仅在 Wi-Fi 下下载 */
	public boolean getWifiIsOpen() {
		return sp.getBoolean("wifiIsOpen", false);
	}

	public void setWifiIsOpen(boolean wifiIsOpen) {
		sp.edit().putBoolean("wifiIsOpen", wifiIsOpen).commit();
	}
}
