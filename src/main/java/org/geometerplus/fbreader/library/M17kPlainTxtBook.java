/*
 * A book backed by a ZL17KPlainTxtFile that is read chapter by chapter through an attached
 * MTxtNovelReader. Both constructors take the shelf entry from the file. Once setReader has
 * attached a reader, storePosition tags each saved position with the id of the chapter being read;
 * without a reader or a current chapter, the position is stored untagged. The book and chapter ids
 * come from the underlying file.
 */
package org.geometerplus.fbreader.library;

import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;

import org.geometerplus.fbreader.formats.IChapterReadBook;
import org.geometerplus.fbreader.formats.m17k.MTxtNovelReader;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class M17kPlainTxtBook extends ReadBook implements IChapterReadBook {

	private ShelfItemBook book;

	private MTxtNovelReader mReader = null;

	M17kPlainTxtBook(long bookId, ZL17KPlainTxtFile basePath, String title, String encoding, String language) {
		super(bookId, basePath, title, encoding, language);
		book = basePath.getShelfBook();
	}

	M17kPlainTxtBook(ZL17KPlainTxtFile file) {
		super(file);
		setTitle(file.getBookName());
		book = file.getShelfBook();
	}

	@Override
	public MTxtNovelReader getReader() {
		return mReader;
	}

	public void setReader(MTxtNovelReader reader) {
		mReader = reader;
	}

	@Override
	public void storePosition(ZLTextPosition position) {
		Chapter mChapter = null;
		if (mReader != null)
			mChapter = mReader.getReadingChapter();
		// Tagging changes the caller's position object before the base class stores it.
		if (position != null && mChapter != null)
			position.setTag(mChapter.getId());
		super.storePosition(position);
	}

	public String getBookId() {
		return ((ZL17KPlainTxtFile) File).getBookId();
	}

	public String getChapterId() {
		return ((ZL17KPlainTxtFile) File).getChapterId();
	}

	public ShelfItemBook getShelfBook() {
		return book;
	}
}
