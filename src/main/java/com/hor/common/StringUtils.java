/*
 * Null-or-empty check for strings; text made only of whitespace counts as non-empty.
 */
package com.hor.common;

public class StringUtils {

	/** null 或 "" 为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
