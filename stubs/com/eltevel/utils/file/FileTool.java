/*
 * Stand-in for the maker's file helper: isWin from the os.name property.
 */
package com.eltevel.utils.file;

public class FileTool {

	public static boolean isWin() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}
}
