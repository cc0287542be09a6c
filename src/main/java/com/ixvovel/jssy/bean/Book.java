/*
 * Serializable book record that carries store fields, shelf fields and list state. Equality and
 * hashing depend on mBookID alone.
 */
package com.ixvovel.jssy.bean;

import java.io.Serializable;

/**
 * 书籍：商城字段、书架（table_book）字段和列表状态；以书籍ID判断相等
 */
public class Book implements Serializable {

	public String mBookID, mName, mVerid, mVersion, mBookCode, mResourceType, mPublishType, mCategoryid,
			mBookCatagoryId, mBundleid, mBookKeywords, mBookauthors, mDesc, mDescription, mIsbn, mPublishdt,
			mPublishername, mPrice, mPromotionPrice, mPaperPrice, mIphonePrice, mIpadprice, mCoverurl, mBookurl,
			mSize, mOfficeId, mUpdatetime, mUpdater, mBookState, mCheckId, mMemo, mPlatform, mSeq, mCataname,
			mCommentsum, mCommentLevel, mFree, mWordnumber, mIsCollection, mIsBuy, mHasBuy, mNowPrice,
			mCatalogue, mPurchaseTime;
	public int mBookType;
	public int mProbationRate;
	// 书架字段
	public int mOrder;
	public int state;
	public String mCover, mPath, mDownurl, bookProgress, mLastReadTime, isLocal;
	public int mDownloadProgress;
	// 列表状态
	public boolean isSeleted;
	public int mIsRead;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Checked after the identity test, so a book without an ID equals only itself, and two
		// distinct books with null IDs are never equal.
		if (!(o instanceof Book) || mBookID == null) {
			return false;
		}
		return mBookID.equals(((Book) o).mBookID);
	}

	@Override
	public int hashCode() {
		// A null ID hashes to 0, which matches equals because such a book equals only itself.
		return mBookID == null ? 0 : mBookID.hashCode();
	}
}
