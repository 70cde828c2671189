/*
 * Immutable holder for a blank block's height, created only within this package.
 */
package org.geometerplus.zlibrary.text.model;

public final class ZLBlankBlockEntry {
	private final short mHeight;

	ZLBlankBlockEntry(short height) {
		mHeight = height;
	}

	public short getHeight() {
		return mHeight;
	}
}
