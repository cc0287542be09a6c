/*
 * Fills a BookCommentsList from comment XML through SAX callbacks. The constructor attaches an
 * internal list to the BookCommentsList at once. Each COMMENT start creates a BookComments, field
 * end tags copy the buffered text into it, and the COMMENT end adds it to that list. COMMENTSUM
 * and AVGLEVEL are stored on the BookCommentsList itself, so they are read wherever they appear.
 */
package com.ixvovel.jssy.data;

import com.ixvovel.jssy.bean.BookComments;
import com.ixvovel.jssy.bean.BookCommentsList;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * 书评列表解析
 */
public class BookCommentsXMLHandler implements ContentHandler {

	private String val = "";
	private String tagName = null;
	private BookComments curComment;
	private BookCommentsList mList;
	private ArrayList<BookComments> mModelList = new ArrayList<BookComments>();

	BookCommentsXMLHandler(BookCommentsList list) {
		this.mList = list;
		// Attached before parsing, so the caller's object holds the same list that fills up later,
		// and input with no COMMENT leaves it empty rather than unset.
		mList.setBookComments(mModelList);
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
		tagName = localName;
		if (tagName.toUpperCase(Locale.ENGLISH).equalsIgnoreCase("COMMENT")) {
			curComment = new BookComments();
		}
		val = "";

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName.toUpperCase(Locale.ENGLISH);
		if (tagName.equalsIgnoreCase("COMMENT")) {
			// Field tags are expected inside a COMMENT, because curComment is set only by a
			// COMMENT start tag.
			mModelList.add(curComment);
		} else if (tagName.equalsIgnoreCase("COMMENTID")) {
			curComment.mCommentId = val;
		} else if (tagName.equalsIgnoreCase("shelfId")) {
			curComment.mShelfId= val;
		}  else if (tagName.equalsIgnoreCase("BOOKID")) {
			curComment.mBookId= val;
		}else if (tagName.equalsIgnoreCase("userId")) {
			curComment.mUserId = val;
		}else if (tagName.equalsIgnoreCase("CONTENT")) {
			curComment.mContent = val;
		}else if (tagName.equalsIgnoreCase("COMMENTLEVEL")) {
			curComment.mCommentlevel = val;
		}else if (tagName.equalsIgnoreCase("COMMENTDT")) {
			curComment.mCommentdt = val;
		}
		else if (tagName.equalsIgnoreCase("USERNICKNAME")) {
			curComment.mUserNickName = val;
		}else if (tagName.equalsIgnoreCase("STARCOUNT")) {
			curComment.mStarcount = val;
		}else if (tagName.equalsIgnoreCase("commentShow")) {
			curComment.mCommentShow = val;
		}
		else if (tagName.equalsIgnoreCase("COMMENTSUM")) {
			mList.setCommentSum(val);
		}
		else if (tagName.equalsIgnoreCase("AVGLEVEL")) {
			mList.setLevel(val);
		}
		val = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Appends because SAX may deliver one text node in several chunks; val is cleared at each
		// start and end tag.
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
