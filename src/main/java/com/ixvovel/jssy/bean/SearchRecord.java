/*
 * Holds one local search string that cannot be changed after construction.
 */
package com.ixvovel.jssy.bean;

/**
 * 本地搜索记录
 */
public class SearchRecord {

	private String mRecord;

	public SearchRecord(String record) {
		mRecord = record;
	}

	public String getRecord() {
		return mRecord;
	}
}
