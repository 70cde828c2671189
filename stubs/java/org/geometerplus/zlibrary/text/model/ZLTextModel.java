// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.text.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The paragraphs of one chapter: titles as ZLTitleEntry, text paragraphs as String.
 */
public final class ZLTextModel {
	private final List<Object> myParagraphs = new ArrayList<Object>();

	public void addTitle(String title) {
		myParagraphs.add(new ZLTitleEntry(title));
	}

	public void addParagraph(String text) {
		myParagraphs.add(text);
	}

	public int getParagraphsNumber() {
		return myParagraphs.size();
	}

	public String getParagraphText(int index) {
		final Object paragraph = myParagraphs.get(index);
		return paragraph instanceof ZLTitleEntry ? ((ZLTitleEntry) paragraph).getTitle() : (String) paragraph;
	}
}
