/*
 * Holds one page of reviews plus the total count and average rating, both kept as strings. Nothing
 * is computed here, and the list stays null until it is set.
 */
package com.ixvovel.jssy.bean;

import java.util.ArrayList;

/**
 * 一页书评及书评总数、平均评分
 */
public class BookCommentsList {

	private ArrayList<BookComments> mBookComments;
	private String mCommentSum;
	private String mLevel;

	public ArrayList<BookComments> getBookComments() {
		return mBookComments;
	}

	public void setBookComments(ArrayList<BookComments> bookComments) {
		mBookComments = bookComments;
	}

	public String getCommentSum() {
		return mCommentSum;
	}

	public void setCommentSum(String commentSum) {
		mCommentSum = commentSum;
	}

	public String getLevel() {
		return mLevel;
	}

	public void setLevel(String level) {
		mLevel = level;
	}
}
