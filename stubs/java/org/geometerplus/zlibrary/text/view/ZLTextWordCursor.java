// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.text.view;

/**
 * A movable position: the view's start and end cursors.
 */
public final class ZLTextWordCursor extends ZLTextPosition {
	private static final long serialVersionUID = 1L;

	private int myParagraphIndex;
	private int myElementIndex;
	private int myCharIndex;

	public void moveTo(int paragraphIndex, int elementIndex, int charIndex) {
		myParagraphIndex = paragraphIndex;
		myElementIndex = elementIndex;
		myCharIndex = charIndex;
	}

	public void moveToParagraphStart() {
		moveTo(myParagraphIndex, 0, 0);
	}

	@Override
	public int getParagraphIndex() {
		return myParagraphIndex;
	}

	@Override
	public int getElementIndex() {
		return myElementIndex;
	}

	@Override
	public int getCharIndex() {
		return myCharIndex;
	}
}
