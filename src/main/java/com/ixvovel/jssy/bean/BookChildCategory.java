package com.ixvovel.jssy.bean;

import java.io.Serializable;

/**
 * 二级分类
 */
public class BookChildCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mChildCatagoryCode, mChildCatagoryName;
}
