// <RESULT><STATUS>value</STATUS></RESULT>
package com.ixvovel.jssy.utils;

import java.io.InputStream;

/**
 * 金豆接口返回的状态（余额、1/2、true/false 等）
 */
public class KingPeanXMLUtile {

	public static String readSTATUSXML(InputStream is) {
		return XMLPullUtil.getStatus(is);
	}
}
