// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public abstract class ZLTextView extends ZLView {
	private volatile ZLTextModel myModel;
	private final ZLTextWordCursor myStartCursor = new ZLTextWordCursor();
	private final ZLTextWordCursor myEndCursor = new ZLTextWordCursor();
	private ZLTextSelection mySelection;
	private int mySelectionStartY;
	private int mySelectionEndY;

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

	/**
	 * Selects the whole paragraph, drawn from startY to endY; its id marks a note not yet saved.
	 */
	public void selectParagraph(int paragraphIndex, int startY, int endY) {
		final ZLTextRegion.Soul soul = new ZLTextRegion.Soul(paragraphIndex, 0, 0);
		mySelection = new ZLTextSelection("l" + System.currentTimeMillis(), new ZLColor(0xFFE082), soul, soul);
		mySelectionStartY = startY;
		mySelectionEndY = endY;
	}

	public ZLTextSelection getSelection() {
		return mySelection;
	}

	public String getSelectedText() {
		return myModel.getParagraphText(mySelection.getMostLeftSoul().ParagraphIndex);
	}

	public void clearSelection() {
		mySelection = null;
	}

	public int getSelectionStartY() {
		return mySelectionStartY;
	}

	public int getSelectionEndY() {
		return mySelectionEndY;
	}
}
