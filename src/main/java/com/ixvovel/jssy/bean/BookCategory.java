/*
 * Serializable first-level category with a code and a display name.
 */
package com.ixvovel.jssy.bean;

import java.io.Serializable;

/**
 * 一级分类
 */
public class BookCategory implements Serializable {

	public String mCatagoryCode, mCatagoryName;
}
