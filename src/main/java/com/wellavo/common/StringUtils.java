/*
 * Null-or-empty test, and a join of a directory with a slash-led name: "a/" with "/b" gives "a/b".
 */
package com.wellavo.common;

public class StringUtils {

	/** null 或 "" 为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 连接目录与以 "/" 开头的文件名，中间只留一个 "/" */
	public static String contactForFile(String dir, String name) {
		return dir.endsWith("/") ? dir + name.substring(1) : dir + name;
	}
}
