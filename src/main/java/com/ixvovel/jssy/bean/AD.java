package com.ixvovel.jssy.bean;

/**
 * 广告：TYPE 1 书籍详情（BOOKID 为书籍ID），2 网页（URL），3 栏目（BOOKID 为栏目ID）
 */
public class AD {

	public String id, colId, URL, BOOKID, TYPE, seq, colName, verId, adCode;
}
