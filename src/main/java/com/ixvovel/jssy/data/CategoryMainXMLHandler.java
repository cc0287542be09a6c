// <CATAGORYS><CATAGORY><CATAGORYCODE/><CATAGORYNAME/><CHILDCATAGORY><CHILDCATAGORYCODE/><CHILDCATAGORYNAME/></CHILDCATAGORY>...</CATAGORY>...</CATAGORYS>
package com.ixvovel.jssy.data;

import com.ixvovel.jssy.bean.BookCategory;
import com.ixvovel.jssy.bean.BookChildCategory;
import com.ixvovel.jssy.bean.BookMainCatagory;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * 两级分类解析：二级分类以一级分类编码为键
 */
public class CategoryMainXMLHandler implements ContentHandler {

	/**
	 * Text of the current element, cleared at every start and end tag.
	 */
	private String val = "";
	private String tagName = null;
	/**
	 * curMain and curChild are the category and subcategory under construction. Each is null when
	 * none is open.
	 */
	private BookMainCatagory curMain;
	private BookChildCategory curChild;
	/**
	 * The children of the open main category. A fresh list is created for each CATAGORY.
	 */
	private ArrayList<BookChildCategory> mChildList;
	private ArrayList<BookMainCatagory> mModelList;

	/**
	 * Parsing adds entries to the passed list and never clears it.
	 */
	CategoryMainXMLHandler(ArrayList<BookMainCatagory> modelList) {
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
		// Uppercased with a fixed locale so tag matching does not vary with the device language.
		tagName = localName.toUpperCase(Locale.ENGLISH);
		if (tagName.equalsIgnoreCase("CATAGORY")) {
			curMain = new BookMainCatagory();
			curMain.setmCatagory(new BookCategory());
			// A new child list per main category keeps subcategories from one category out of the
			// next.
			mChildList = new ArrayList<BookChildCategory>();
		} else if (tagName.equalsIgnoreCase("CHILDCATAGORY")) {
			curChild = new BookChildCategory();
		}
		val = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName.toUpperCase(Locale.ENGLISH);
		val = val.trim();
		// Tags outside an open CATAGORY, including stray CHILDCATAGORY elements, are ignored.
		if (curMain == null) {
		} else if (tagName.equalsIgnoreCase("CATAGORY")) {
			// The code is read at the category's close, so CATAGORYCODE may appear anywhere inside
			// it. Each main category's map gets one entry: its own code mapped to its child list.
			curMain.getMap().put(curMain.getmCatagory().mCatagoryCode, mChildList);
			mModelList.add(curMain);
			curMain = null;
		} else if (tagName.equalsIgnoreCase("CATAGORYCODE")) {
			// The main-level code and name are matched before the curChild check, because they
			// arrive while no subcategory is open.
			curMain.getmCatagory().mCatagoryCode = val;
		} else if (tagName.equalsIgnoreCase("CATAGORYNAME")) {
			curMain.getmCatagory().mCatagoryName = val;
		} else if (curChild == null) {
		} else if (tagName.equalsIgnoreCase("CHILDCATAGORY")) {
			// A subcategory joins the current list only at its closing tag and only while a main
			// category is open.
			mChildList.add(curChild);
			curChild = null;
		} else if (tagName.equalsIgnoreCase("CHILDCATAGORYCODE")) {
			// Subcategory fields are set only while a CHILDCATAGORY is open.
			curChild.mChildCatagoryCode = val;
		} else if (tagName.equalsIgnoreCase("CHILDCATAGORYNAME")) {
			curChild.mChildCatagoryName = val;
		}
		val = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX can split one element's text, so pieces are appended.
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
