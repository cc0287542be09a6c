// <SUBJECTS><SUBJECT><SUBJECTID/><DES>name</DES><URL>web page</URL><IMAGE>path under Constants.DOWNURL</IMAGE></SUBJECT>...</SUBJECTS>
package com.ixvovel.jssy.data;

import com.ixvovel.jssy.bean.Subject;
import com.ixvovel.jssy.constant.Constants;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * 专题列表解析
 */
public class SubjectXMLHandler implements ContentHandler {

	/**
	 * Text of the current element, reset at every start and end tag.
	 */
	private String val = "";
	private String tagName = null;
	private Subject curSubject;
	/**
	 * The caller's list. Subjects are appended in document order.
	 */
	private ArrayList<Subject> mModelList;

	/**
	 * Entries are added to the passed list, which is never cleared here.
	 */
	SubjectXMLHandler(ArrayList<Subject> modelList) {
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
		// A fixed locale keeps the uppercase conversion independent of the device language.
		tagName = localName.toUpperCase(Locale.ENGLISH);
		if (tagName.equalsIgnoreCase("SUBJECT")) {
			// A SUBJECT start begins a new subject and drops any unfinished one.
			curSubject = new Subject();
		}
		val = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName.toUpperCase(Locale.ENGLISH);
		val = val.trim();
		// Field tags outside a SUBJECT element are ignored.
		if (curSubject == null) {
		} else if (tagName.equalsIgnoreCase("SUBJECT")) {
			// A subject is stored only at its closing tag.
			mModelList.add(curSubject);
			curSubject = null;
		} else if (tagName.equalsIgnoreCase("SUBJECTID")) {
			curSubject.mSubjectId = val;
		} else if (tagName.equalsIgnoreCase("DES")) {
			curSubject.mDes = val;
		} else if (tagName.equalsIgnoreCase("URL")) {
			curSubject.mUrl = val;
		} else if (tagName.equalsIgnoreCase("IMAGE")) {
			// The server sends a path, so the download base is prefixed to make it a full address.
			// An empty IMAGE leaves just Constants.DOWNURL.
			curSubject.mImage = Constants.DOWNURL + val;
		}
		// Cleared so the enclosing end tag does not see this child's value.
		val = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// One element's text may arrive in several chunks, so they are appended.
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
