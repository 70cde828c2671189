/*
 * The same chapter-aware book as the 17K variant, but over a ZLTxtFile read through an MTxtReader.
 * Saving a position tags it with the reading chapter's id only when a reader is attached and
 * reports a current chapter. Here the book id is the file path rather than a separate id field.
 */
package org.geometerplus.fbreader.library;

import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;

import org.geometerplus.fbreader.formats.IChapterReadBook;
import org.geometerplus.fbreader.formats.txt.MTxtReader;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class MTxtBook extends ReadBook implements IChapterReadBook {

	private ShelfItemBook book;

	private MTxtReader mReader = null;

	MTxtBook(long bookId, ZLTxtFile basePath, String title, String encoding, String language) {
		super(bookId, basePath, title, encoding, language);
		book = basePath.getShelfBook();
	}

	MTxtBook(ZLTxtFile file) {
		super(file);
		setTitle(file.getBookName());
		book = file.getShelfBook();
	}

	@Override
	public MTxtReader getReader() {
		return mReader;
	}

	public void setReader(MTxtReader reader) {
		mReader = reader;
	}

	@Override
	public void storePosition(ZLTextPosition position) {
		Chapter mChapter = null;
		if (mReader != null)
			mChapter = mReader.getReadingChapter();
		if (position != null && mChapter != null)
			position.setTag(mChapter.getId());
		// The base class stores the position whether or not a tag was set.
		super.storePosition(position);
	}

	public String getBookId() {
		return ((ZLTxtFile) File).getPath();
	}

	public String getChapterId() {
		return ((ZLTxtFile) File).getChapterId();
	}

	public ShelfItemBook getShelfBook() {
		return book;
	}
}
