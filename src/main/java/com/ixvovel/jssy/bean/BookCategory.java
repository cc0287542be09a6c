package com.ixvovel.jssy.bean;

import java.io.Serializable;

/**
 * 一级分类
 */
public class BookCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mCatagoryCode, mCatagoryName;
}
