/*
 * One page of purchased books plus the total as a string. getBookList returns the live list, which
 * starts empty.
 */
package com.ixvovel.jssy.bean;

import java.util.ArrayList;

/**
 * 已购书籍的一页及总数
 */
public class BookSum {

	private ArrayList<Book> mBookList = new ArrayList<Book>();
	private String mBookSum;

	public ArrayList<Book> getBookList() {
		return mBookList;
	}

	public String getBookSum() {
		return mBookSum;
	}

	public void setBookSum(String bookSum) {
		mBookSum = bookSum;
	}
}
