// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.core.util;

public final class ZLColor {
	private final int myRGB;

	public ZLColor(int rgb) {
		myRGB = rgb & 0xFFFFFF;
	}

	public ZLColor(int r, int g, int b) {
		this(((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF));
	}

	public int getIntValue() {
		return myRGB;
	}

	/**
	 * Reads back toString(); an empty string gives null.
	 */
	public static ZLColor parse(String str) {
		return str.length() == 0 ? null : new ZLColor(Integer.parseInt(str, 16));
	}

	@Override
	public String toString() {
		return Integer.toHexString(myRGB);
	}
}
