// <RESULT><STATUS>code</STATUS><USER><USERID/><USERNAME/><USERNICKNAME/><EMAIL/></USER></RESULT> (USER only when logged in or registered)
package com.ixvovel.jssy.utils;

import android.util.Xml;

import com.ixvovel.jssy.bean.User;

import java.io.InputStream;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * 账号接口返回的用户和状态码
 */
public class XMLPullUtil {

	/** 返回中的用户，没有时为 null */
	public static User getUser(InputStream is) {
		// Stays null until a USER start tag is seen, so a response that carries only STATUS yields
		// null.
		User user = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				// Upper-casing with a fixed English locale makes tag matching case-insensitive
				// regardless of the device locale, so the i in USERID can't become a dotted
				// capital under a Turkish locale.
				String name = parser.getName().toUpperCase(Locale.ENGLISH);
				if (name.equals("USER")) {
					user = new User();
				} else if (name.equals("USERID")) {
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the loop's next() continues after that element.
					user.setUSERID(parser.nextText().trim());
				} else if (name.equals("USERNAME")) {
					user.setUSERNAME(parser.nextText().trim());
				} else if (name.equals("USERNICKNAME")) {
					user.setUSERNICKNAME(parser.nextText().trim());
				} else if (name.equals("EMAIL")) {
					user.setEmail(parser.nextText().trim());
				}
			}
		} catch (Exception e) {
			// Any stream or parse error returns null and drops a partly filled user.
			return null;
		}
		return user;
	}

	/** STATUS 元素的文本，没有时为 null */
	public static String getStatus(InputStream is) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Only the first STATUS start tag is read; parsing stops there and leaves the rest
				// of the stream unread.
				if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("STATUS")) {
					return parser.nextText().trim();
				}
			}
		} catch (Exception e) {
		}
		// Reached when the document has no STATUS element or when parsing throws.
		return null;
	}
}
