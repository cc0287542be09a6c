package com.ixvovel.jssy.bean;

/**
 * 专题：mDes 为名称，mUrl 为活动网页，mImage 为图片地址
 */
public class Subject {

	public String mSubjectId, mDes, mUrl, mImage;
}
