// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public abstract class ZLTextView extends ZLView {
	private volatile ZLTextModel myModel;
	private final ZLTextWordCursor myStartCursor = new ZLTextWordCursor();
	private final ZLTextWordCursor myEndCursor = new ZLTextWordCursor();

	/**
	 * Both cursors go back to the first paragraph.
	 */
	public void setModel(ZLTextModel model) {
		myModel = model;
		myStartCursor.moveTo(0, 0, 0);
		myEndCursor.moveTo(0, 0, 0);
	}

	public ZLTextModel getModel() {
		return myModel;
	}

	public ZLTextWordCursor getStartCursor() {
		return myStartCursor;
	}

	/**
	 * The last paragraph the widget drew on the current page.
	 */
	public ZLTextWordCursor getEndCursor() {
		return myEndCursor;
	}

	public void gotoPosition(ZLTextPosition position) {
		gotoPosition(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
	}

	/**
	 * Moves the page start; a paragraph past the model's end goes to its last paragraph.
	 */
	public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		final ZLTextModel model = myModel;
		if (model != null && paragraphIndex >= model.getParagraphsNumber()) {
			paragraphIndex = Math.max(model.getParagraphsNumber() - 1, 0);
		}
		myStartCursor.moveTo(paragraphIndex, elementIndex, charIndex);
		myEndCursor.moveTo(paragraphIndex, elementIndex, charIndex);
	}

	public void clearSelection() {
	}

	public int getSelectionStartY() {
		return 0;
	}

	public int getSelectionEndY() {
		return 0;
	}
}
