/*
 * Serializable second-level category with a code and a display name.
 */
package com.ixvovel.jssy.bean;

import java.io.Serializable;

/**
 * 二级分类
 */
public class BookChildCategory implements Serializable {

	public String mChildCatagoryCode, mChildCatagoryName;
}
