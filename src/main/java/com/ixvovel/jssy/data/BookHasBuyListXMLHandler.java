// <BOOKS><BOOKSUM>total</BOOKSUM><BOOK><BOOKID/><BOOKNAME/><BOOKAUTHORS/><DESCRIPTION/><COVERURL/><BOOKURL/><bookType/><PURCHASETIME/></BOOK>...</BOOKS>
package com.ixvovel.jssy.data;

import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.bean.BookSum;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * 已购书籍列表解析：一页书籍及总数
 */
public class BookHasBuyListXMLHandler implements ContentHandler {

	/**
	 * Holds the text of the current element. It is reset at each start and end tag so only text
	 * inside the current tag is kept.
	 */
	private String val = "";
	private String tagName = null;
	private Book curBook;
	/**
	 * Receives the total and, in its list, each completed book.
	 */
	private BookSum mSum;

	/**
	 * The caller passes the BookSum that this parse fills.
	 */
	BookHasBuyListXMLHandler(BookSum sum) {
		mSum = sum;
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
		// A fixed locale keeps the uppercase mapping independent of the device language.
		tagName = localName.toUpperCase(Locale.ENGLISH);
		if (tagName.equalsIgnoreCase("BOOK")) {
			// A new BOOK drops any unfinished previous book.
			curBook = new Book();
		}
		val = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName.toUpperCase(Locale.ENGLISH);
		val = val.trim();
		// BOOKSUM is checked before the curBook test because it sits outside any BOOK element.
		if (tagName.equalsIgnoreCase("BOOKSUM")) {
			mSum.setBookSum(val);
		} else if (curBook == null) {
		} else if (tagName.equalsIgnoreCase("BOOK")) {
			// A book is added only at its closing tag. Setting curBook to null afterwards makes
			// field tags outside a BOOK ignored.
			mSum.getBookList().add(curBook);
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
		} else if (tagName.equalsIgnoreCase("BOOKURL")) {
			curBook.mBookurl = val;
		} else if (tagName.equalsIgnoreCase("bookType")) {
			try {
				// Non-numeric or empty text throws and is swallowed, so mBookType keeps its
				// previous value.
				curBook.mBookType = Integer.valueOf(val);
			} catch (Exception ex) {

			}
		} else if (tagName.equalsIgnoreCase("PURCHASETIME")) {
			curBook.mPurchaseTime = val;
		}
		// Cleared so the enclosing element's end tag sees only text after this child, not this
		// child's value.
		val = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one element's text in several chunks, so chunks are appended.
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
