/*
 * Plain holder for the user the server returns after login or registration: ID, user name,
 * nickname and email. The getters and setters do no checks on the values.
 */
package com.ixvovel.jssy.bean;

/**
 * 登录或注册后服务器返回的用户
 */
public class User {

	private String USERID, USERNAME, USERNICKNAME, email;

	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String userId) {
		USERID = userId;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public void setUSERNAME(String userName) {
		USERNAME = userName;
	}

	public String getUSERNICKNAME() {
		return USERNICKNAME;
	}

	public void setUSERNICKNAME(String nickName) {
		USERNICKNAME = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
