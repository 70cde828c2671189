// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.core.util;

public abstract class ZLArrayUtils {
	public static char[] createCopy(char[] array, int dataSize, int newLength) {
		final char[] copy = new char[newLength];
		System.arraycopy(array, 0, copy, 0, dataSize);
		return copy;
	}
}
