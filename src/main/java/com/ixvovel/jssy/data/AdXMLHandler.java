/*
 * Turns ad XML into AD objects added to the list given at construction. As SAX events arrive in
 * order, an IMAGE start creates the current AD and text builds up in val. Each known field's end
 * tag stores val in that AD, and the IMAGE end tag appends it. Tag names match case-insensitively.
 */
package com.ixvovel.jssy.data;

import com.ixvovel.jssy.bean.AD;
import com.ixvovel.jssy.constant.Constants;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class AdXMLHandler implements ContentHandler{

	private String val="";
	private String tagName=null;
	private AD ctAD;
	private ArrayList<AD> mModelList;
	AdXMLHandler(ArrayList<AD> modelList){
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
		tagName = localName;
		if (tagName.toUpperCase(Locale.ENGLISH).equalsIgnoreCase("IMAGE")) {
			ctAD = new AD();
		}
		// Clearing val here and after every end tag means a field gets only the text since the
		// latest tag; for <id>7</id>, val holds exactly "7".
		val="";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName.toUpperCase(Locale.ENGLISH);
		if(tagName.equalsIgnoreCase("IMAGE")){
			mModelList.add(ctAD);
		}else if(tagName.equalsIgnoreCase("id")){
			ctAD.id=val;
		}else if(tagName.equalsIgnoreCase("colId")){
			ctAD.colId=val;
		}else if(tagName.equalsIgnoreCase("URL")){
			// Only URL is trimmed and prefixed with DOWNURL, so " a.jpg " becomes DOWNURL +
			// "a.jpg"; the other fields keep their whitespace.
			ctAD.URL=Constants.DOWNURL+val.trim();
		}else if(tagName.equalsIgnoreCase("BOOKID")){
			ctAD.BOOKID=val;
		}else if(tagName.equalsIgnoreCase("TYPE")){
			ctAD.TYPE=val;
		}else if(tagName.equalsIgnoreCase("seq")){
			ctAD.seq=val;
		}else if(tagName.equalsIgnoreCase("colName")){
			ctAD.colName=val;
		}else if(tagName.equalsIgnoreCase("verId")){
			ctAD.verId=val;
		}else if(tagName.equalsIgnoreCase("adCode")){
			ctAD.adCode=val;
		}
		val="";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one text node across several calls, so chunks are appended rather than
		// assigned.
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
