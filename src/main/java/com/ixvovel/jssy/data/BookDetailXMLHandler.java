/*
 * Copies book-detail XML into the single Book passed to the constructor. SAX calls endElement for
 * each tag, which trims the buffered text and stores it in the Book field that matches the tag
 * name case-insensitively; unknown tags are ignored. No element creates a new object, so a tag
 * that appears more than once leaves its last value. Fields whose tag is absent keep whatever the
 * Book already held.
 */
package com.ixvovel.jssy.data;

import com.ixvovel.jssy.bean.Book;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class BookDetailXMLHandler implements ContentHandler {

	private String val="";
	private String tagName=null;
	private Book curBook;
	
	public BookDetailXMLHandler(Book book){
		 curBook = book;
	}
	@Override
	public void setDocumentLocator(Locator locator) {
		
	}

	@Override
	public void startDocument() throws SAXException {
		
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		
	}

	@Override
	public void startElement(String arg0, String localName, String arg2,
			Attributes arg3) throws SAXException {
		// val is not cleared here, so it collects every text chunk since the previous end tag,
		// such as indentation before a child tag.
		tagName=localName.toUpperCase(Locale.ENGLISH);
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// CATALOGUE text goes through replaceAll, whose pattern has no regex metacharacters and so
		// matches literally: "A#@###@@B" becomes "A\nB".
		tagName=localName.toUpperCase(Locale.ENGLISH);
		// Trimming removes that leading whitespace: in "<BOOK>\n  <BOOKID>12</BOOKID>", val is "\n
		// 12" at the BOOKID end and becomes "12".
		val=val.trim();
		if(tagName.equalsIgnoreCase("BOOKID")){
			curBook.mBookID=val;
		}else if(tagName.equalsIgnoreCase("BOOKNAME")){
			curBook.mName=val;
		}else if(tagName.equalsIgnoreCase("VERID")){
			curBook.mVerid=val;
		}else if(tagName.equalsIgnoreCase("VERSION")){
			curBook.mVersion=val;
		}else if(tagName.equalsIgnoreCase("bookCode")){
			curBook.mBookCode=val;
		}else if(tagName.equalsIgnoreCase("bookType")){
			// A bookType that is not a whole number, such as an empty string, makes
			// Integer.valueOf throw; the exception is swallowed and mBookType keeps its previous
			// value. PROBATIONRATE below is handled the same way.
			try{
				curBook.mBookType=Integer.valueOf(val);
			}catch(Exception ex){
				
			}
		}else if(tagName.equalsIgnoreCase("resourceType")){
			curBook.mResourceType=val;
		}else if(tagName.equalsIgnoreCase("publishType")){
			curBook.mPublishType=val;
		}else if(tagName.equalsIgnoreCase("CATEGORYID")){
			curBook.mCategoryid=val;
		}else if(tagName.equalsIgnoreCase("bookCatagoryId")){
			curBook.mBookCatagoryId=val;
		}else if(tagName.equalsIgnoreCase("BUNDLEID")){
			curBook.mBundleid=val;
		}else if(tagName.equalsIgnoreCase("bookKeywords")){
			curBook.mBookKeywords=val;
		}else if(tagName.equalsIgnoreCase("BOOKAUTHORS")){
			curBook.mBookauthors=val;
		}else if(tagName.equalsIgnoreCase("AUTHORSSUMMARY")){
			// AUTHORSSUMMARY is stored in mDesc, separate from DESCRIPTION, which goes to
			// mDescription.
			curBook.mDesc=val;
		}else if(tagName.equalsIgnoreCase("DESCRIPTION")){
			curBook.mDescription=val;
		}else if(tagName.equalsIgnoreCase("isbn")){
			curBook.mIsbn=val;
		}else if(tagName.equalsIgnoreCase("PUBLISHDT")){
			curBook.mPublishdt=val;
		}else if(tagName.equalsIgnoreCase("PUBLISHERNAME")){
			curBook.mPublishername=val;
		}else if(tagName.equalsIgnoreCase("PRICE")){
			curBook.mPrice=val;
		}else if(tagName.equalsIgnoreCase("PROMOTIONPRICE")){
			curBook.mPromotionPrice=val;
		}else if(tagName.equalsIgnoreCase("PAPERPRICE")){
			curBook.mPaperPrice=val;
		}else if(tagName.equalsIgnoreCase("iphonePrice")){
			curBook.mIphonePrice=val;
		}else if(tagName.equalsIgnoreCase("IPADPRICE")){
			curBook.mIpadprice=val;
		}else if(tagName.equalsIgnoreCase("COVERURL")){
			curBook.mCoverurl=val;
		}else if(tagName.equalsIgnoreCase("BOOKURL")){
			curBook.mBookurl=val;
		}else if(tagName.equalsIgnoreCase("SIZE")){
			curBook.mSize=val;
		}else if(tagName.equalsIgnoreCase("officeId")){
			curBook.mOfficeId=val;
		}else if(tagName.equalsIgnoreCase("updatetime")){
			curBook.mUpdatetime=val;
		}else if(tagName.equalsIgnoreCase("updater")){
			curBook.mUpdater=val;
		}else if(tagName.equalsIgnoreCase("bookState")){
			curBook.mBookState=val;
		}else if(tagName.equalsIgnoreCase("checkId")){
			curBook.mCheckId=val;
		}else if(tagName.equalsIgnoreCase("memo")){
			curBook.mMemo=val;
		}else if(tagName.equalsIgnoreCase("platform")){
			curBook.mPlatform=val;
		}else if(tagName.equalsIgnoreCase("seq")){
			curBook.mSeq=val;
		}else if(tagName.equalsIgnoreCase("CATANAME")){
			curBook.mCataname=val;
		}else if(tagName.equalsIgnoreCase("COMMENTSUM")){
			curBook.mCommentsum=val;
		}else if(tagName.equalsIgnoreCase("COMMENTLEVEL")){
			curBook.mCommentLevel=val;
		}else if(tagName.equalsIgnoreCase("FREE")){
			curBook.mFree=val;
		}else if(tagName.equalsIgnoreCase("WORDNUMBER")){
			curBook.mWordnumber=val;
		}else if(tagName.equalsIgnoreCase("PROBATIONRATE")){
			try{
				curBook.mProbationRate=Integer.valueOf(val.trim());
			}catch(Exception ex){
				
			}
		}else if(tagName.equalsIgnoreCase("FACORITEFLAG")){
			curBook.mIsCollection=val;
		}else if(tagName.equalsIgnoreCase("SHOPPINGCART")){
			curBook.mIsBuy=val;
		}else if(tagName.equalsIgnoreCase("SALESFLAG")){
			curBook.mHasBuy=val;
		}else if(tagName.equalsIgnoreCase("NOWPRICE")){
			curBook.mNowPrice=val;
		}else if(tagName.equalsIgnoreCase("CATALOGUE")){
			// 目录中的分隔标记替换为换行
			curBook.mCatalogue=val.replaceAll("#@###@@", "\n");
		}
		// Cleared after every end tag so the next field starts from an empty buffer.
		val="";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Appended because SAX may split one text node into several chunks.
		val+=new String(ch, start, length);
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
		
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
		
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
		
	}

}
