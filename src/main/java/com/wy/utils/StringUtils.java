/*
 * Blank-text check; "  " counts as empty because the text is trimmed first.
 */
package com.wy.utils;

public class StringUtils {

	/**
	 * True for null, "" and text of only blanks.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}
}
