// <HOTWORDS><HOTWORD><WORD>text</WORD></HOTWORD>...</HOTWORDS>
package com.ixvovel.jssy.data;

import com.ixvovel.jssy.bean.HotWord;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * 搜索热词解析
 */
public class HotWordXMLHandler implements ContentHandler {

	/**
	 * Text of the current element, cleared at every start and end tag.
	 */
	private String val = "";
	private String tagName = null;
	private HotWord curWord;
	/**
	 * The caller's list. Words are appended in document order.
	 */
	private ArrayList<HotWord> mModelList;

	/**
	 * The parse adds to the given list without clearing it.
	 */
	HotWordXMLHandler(ArrayList<HotWord> modelList) {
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
		if (tagName.equalsIgnoreCase("HOTWORD")) {
			// Each HOTWORD start begins a new entry, discarding an unfinished one.
			curWord = new HotWord();
		}
		val = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName.toUpperCase(Locale.ENGLISH);
		val = val.trim();
		// A WORD outside any HOTWORD is ignored.
		if (curWord == null) {
		} else if (tagName.equalsIgnoreCase("HOTWORD")) {
			// The word is stored at the closing HOTWORD tag, even if WORD was missing.
			mModelList.add(curWord);
			curWord = null;
		} else if (tagName.equalsIgnoreCase("WORD")) {
			curWord.mWord = val;
		}
		// Cleared so the parent's end tag does not see this child's text.
		val = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text chunks for one element are appended, since SAX may split them.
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
