/*
 * Stand-in for the maker's string helper: tdUCode writes each non-ASCII character as a Java
 * unicode escape.
 */
package com.eltevel.utils.lang;

public class StringUtil {

	public static String tdUCode(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		for (char c : value.toCharArray()) {
			buf.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return buf.toString();
	}
}
