/*
 * Stand-in for the maker's id encrypter: a plain encoding of its own, the id in base 36.
 */
package com.eltevel.util.encry;

public class IdEncrypter {

	public static String encrypt(int id) {
		return Integer.toString(id, 36);
	}
}
