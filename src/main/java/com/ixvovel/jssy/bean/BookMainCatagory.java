/*
 * Pairs a first-level category with a map of child-category lists. getMap returns the live map,
 * which callers fill directly; it starts empty and is never null.
 */
package com.ixvovel.jssy.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一级分类及其二级分类（以一级分类编码为键）
 */
public class BookMainCatagory implements Serializable {

	private BookCategory mCatagory;
	private HashMap<String, ArrayList<BookChildCategory>> map = new HashMap<String, ArrayList<BookChildCategory>>();

	public BookCategory getmCatagory() {
		return mCatagory;
	}

	public void setmCatagory(BookCategory catagory) {
		mCatagory = catagory;
	}

	public HashMap<String, ArrayList<BookChildCategory>> getMap() {
		return map;
	}
}
