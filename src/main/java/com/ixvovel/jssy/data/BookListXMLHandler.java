// <BOOKS><BOOK><BOOKID/><BOOKNAME/><BOOKAUTHORS/><DESCRIPTION/><COVERURL/><PRICE/><PROMOTIONPRICE/><NOWPRICE/><FREE/></BOOK>...</BOOKS>
package com.ixvovel.jssy.data;

import com.ixvovel.jssy.bean.Book;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * 书籍列表解析
 */
public class BookListXMLHandler implements ContentHandler {

	/**
	 * Text of the current element. It is reset at every start and end tag, so a parent tag never
	 * sees a child's value.
	 */
	private String val = "";
	private String tagName = null;
	private Book curBook;
	/**
	 * The caller's list. Each BOOK is appended to it in document order.
	 */
	private ArrayList<Book> mModelList;

	/**
	 * Parsing adds to the passed list and never clears it, so earlier entries stay.
	 */
	BookListXMLHandler(ArrayList<Book> modelList) {
		mModelList = modelList;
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
		// Uppercased with a fixed locale so matching does not depend on the device language.
		tagName = localName.toUpperCase(Locale.ENGLISH);
		if (tagName.equalsIgnoreCase("BOOK")) {
			// Opening a BOOK starts a fresh book and discards any unfinished one.
			curBook = new Book();
		}
		val = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName.toUpperCase(Locale.ENGLISH);
		// Trimmed so indentation around values is not stored.
		val = val.trim();
		// Field tags arriving while no BOOK is open are ignored.
		if (curBook == null) {
		} else if (tagName.equalsIgnoreCase("BOOK")) {
			// A book is added only when its closing tag is seen.
			mModelList.add(curBook);
			curBook = null;
		} else if (tagName.equalsIgnoreCase("BOOKID")) {
			curBook.mBookID = val;
		} else if (tagName.equalsIgnoreCase("BOOKNAME")) {
			curBook.mName = val;
		} else if (tagName.equalsIgnoreCase("BOOKAUTHORS")) {
			curBook.mBookauthors = val;
		} else if (tagName.equalsIgnoreCase("DESCRIPTION")) {
			curBook.mDescription = val;
		} else if (tagName.equalsIgnoreCase("COVERURL")) {
			curBook.mCoverurl = val;
		} else if (tagName.equalsIgnoreCase("PRICE")) {
			// The price fields and FREE are kept as the received strings, with no number parsing,
			// so any format passes through.
			curBook.mPrice = val;
		} else if (tagName.equalsIgnoreCase("PROMOTIONPRICE")) {
			curBook.mPromotionPrice = val;
		} else if (tagName.equalsIgnoreCase("NOWPRICE")) {
			curBook.mNowPrice = val;
		} else if (tagName.equalsIgnoreCase("FREE")) {
			curBook.mFree = val;
		}
		val = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text may arrive in several chunks for one element, so chunks are concatenated.
		val += new String(ch, start, length);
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
