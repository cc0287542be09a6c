/*
 * One book review stored as plain string fields, including star count and date text.
 */
package com.ixvovel.jssy.bean;

/**
 * 书评
 */
public class BookComments {

	public String mCommentId, mShelfId, mBookId, mUserId, mContent, mCommentlevel, mCommentdt, mUserNickName,
			mStarcount, mCommentShow;
}
