// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * Writes paragraphs into the book model's current text model.
 */
public class BookReader {
	private final BookModel myModel;
	private ZLTextModel myTextModel;
	private final StringBuilder myParagraph = new StringBuilder();

	public BookReader(BookModel model) {
		myModel = model;
	}

	public void setMainTextModel() {
		myTextModel = myModel.getTextModel();
	}

	/**
	 * Ignored here; FBReader uses kinds for styling.
	 */
	public void pushKind(byte kind) {
	}

	public void popKind() {
	}

	public void addTitle(String title) {
		myTextModel.addTitle(title);
	}

	public void beginParagraph() {
		myParagraph.setLength(0);
	}

	public void addFixedHSpace(short length) {
		for (int i = 0; i < length; ++i) {
			myParagraph.append(' ');
		}
	}

	public void addData(char[] data) {
		myParagraph.append(data);
	}

	public void endParagraph() {
		myTextModel.addParagraph(myParagraph.toString());
	}
}
