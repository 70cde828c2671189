// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.fbreader.bookmodel;

import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.LocalDumpNote;

import java.util.Collections;
import java.util.List;

import org.geometerplus.fbreader.library.ReadBook;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public final class BookModel {
	public final ReadBook Book;
	public final TOCTree TOCTree = new TOCTree();
	public boolean mLoaded;
	private volatile ZLTextModel myTextModel = new ZLTextModel();

	public BookModel(ReadBook book) {
		Book = book;
	}

	/**
	 * Drops the current chapter's paragraphs: getTextModel() then returns a new, empty model.
	 */
	public void reset() {
		myTextModel = new ZLTextModel();
	}

	public ZLTextModel getTextModel() {
		return myTextModel;
	}

	public void loadBooknotes() {
	}

	public List<BookReadNote> getAllNotes() {
		return Collections.emptyList();
	}

	public List<LocalDumpNote> getAllLocalUnderLineBlocks() {
		return Collections.emptyList();
	}
}
