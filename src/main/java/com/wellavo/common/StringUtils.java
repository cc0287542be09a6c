package com.wellavo.common;

public class StringUtils {

	/** null 或 "" 为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 连接目录与文件名，中间只留一个 "/" */
	public static String contactForFile(String dir, String name) {
		boolean a = dir.endsWith("/"), b = name.startsWith("/");
		if (a && b) {
			return dir + name.substring(1);
		}
		return a || b ? dir + name : dir + "/" + name;
	}
}
