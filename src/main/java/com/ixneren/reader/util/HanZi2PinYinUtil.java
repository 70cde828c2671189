package com.ixneren.reader.util;

import java.io.UnsupportedEncodingException;

/**
 * Pinyin initials of Chinese text, from the GB2312 code of each character: the first level of
 * GB2312 is ordered by pinyin, so the first character of each initial marks where it starts.
 */
public class HanZi2PinYinUtil {

	/**
	 * One letter per boundary, so this stays one shorter than BOUNDARY_CHARS; no pinyin syllable
	 * starts with I, U or V.
	 */
	private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	/** First character of each initial, then the last character of the first level. */
	private static final String BOUNDARY_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝座";
	private static final int[] BOUNDARIES = new int[BOUNDARY_CHARS.length()];

	static {
		for (int i = 0; i < BOUNDARIES.length; i++) {
			BOUNDARIES[i] = gbCode(BOUNDARY_CHARS.charAt(i));
		}
	}

	/**
	 * Two-byte GB2312 code as one int; single-byte characters and characters outside GB2312 give
	 * -1.
	 */
	private static int gbCode(char c) {
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			return b.length == 2 ? (b[0] & 0xff) << 8 | (b[1] & 0xff) : -1;
		} catch (UnsupportedEncodingException e) {
			return -1;
		}
	}

	/**
	 * Upper-case pinyin initial of each common Chinese character; other characters are kept, letters
	 * in upper case. Null gives "".
	 */
	public static String getPinYinHeadChar(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			int code = gbCode(c);
			char initial = Character.toUpperCase(c);
			// Codes outside the first level, -1 included, keep the upper-cased character.
			if (code >= BOUNDARIES[0] && code <= BOUNDARIES[BOUNDARIES.length - 1]) {
				int k = INITIALS.length() - 1;
				// Walks down from Z to the last boundary not above the code; code >= BOUNDARIES[0]
				// stops it at A at the latest.
				while (code < BOUNDARIES[k]) {
					k--;
				}
				initial = INITIALS.charAt(k);
			}
			sb.append(initial);
		}
		return sb.toString();
	}
}
