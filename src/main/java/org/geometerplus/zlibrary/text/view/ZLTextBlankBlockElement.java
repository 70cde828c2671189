/*
 * Text element carrying a fixed, immutable blank-block height, constructible from any package.
 */
package org.geometerplus.zlibrary.text.view;

public final class ZLTextBlankBlockElement extends ZLTextElement {
	private final short mHeight;

	public ZLTextBlankBlockElement(short height) {
		mHeight = height;
	}

	public short getHeight() {
		return mHeight;
	}
}
