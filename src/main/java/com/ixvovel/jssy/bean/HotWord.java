/*
 * A search hot word that holds only its text.
 */
package com.ixvovel.jssy.bean;

/**
 * 搜索热词
 */
public class HotWord {

	public String mWord;
}
