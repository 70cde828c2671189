/*
 * Format plugin that builds the book model for chapter-based plain-text books. It creates an
 * MTxtNovelReader for the book, attaches it to the book, opens the chapter to resume at, and then
 * stores the matching reading position. It supplies no cover and no annotation, and it takes the
 * title from the file's book name.
 */
package org.geometerplus.fbreader.formats.m17k;

import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.NetErrorException;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.fbreader.library.M17kPlainTxtBook;
import org.geometerplus.fbreader.library.ReadBook;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class MTxtNovelPlugin extends JavaFormatPlugin {
	public MTxtNovelPlugin() {
		super("17kTN");
	}

	@Override
	public ZLImage readCover(ZLFile file) {
		return null;
	}

	@Override
	public String readAnnotation(ZLFile file) {
		return null;
	}

	@Override
	public boolean readModel(BookModel model) throws NetErrorException, ErrorMsgException {
		// Assumes that the model's book file and book are the chapter-based subclasses; any other
		// type throws ClassCastException here or at the setReader cast.
		ZL17KPlainTxtFile txt17KFile = (ZL17KPlainTxtFile) model.Book.File;
		MTxtNovelReader mReader = new MTxtNovelReader(txt17KFile.getBookId(), model);
		mReader.load();
		((M17kPlainTxtBook) model.Book).setReader(mReader);
		((FBReaderApp) FBReaderApp.Instance()).IsAutoPayVIPChapter.setValue(true);
		String lastReadChapterId = null;
		ZLTextPosition lastReadPosition = null;
		// When resuming, a bookmark set on the file wins over the book's stored position, and the
		// position's tag serves as the chapter id. Otherwise the chapter id set on the file is
		// opened, which may be null.
		if (txt17KFile.isUsingStoredPosition()) {
			if (txt17KFile.getBookMark() != null) {
				lastReadPosition = txt17KFile.getBookMark();
				lastReadChapterId = lastReadPosition.getTag();
			} else {
				lastReadPosition = model.Book.getStoredPosition();
				if (lastReadPosition != null) {
					lastReadChapterId = lastReadPosition.getTag();
				}
			}
		} else {
			lastReadChapterId = txt17KFile.getChapterId();
		}
		mReader.readChapter(lastReadChapterId);
		// Stores the resumed position when there is one; otherwise the text view's start cursor
		// after reading the chapter becomes the stored position.
		if (txt17KFile.isUsingStoredPosition() && lastReadPosition != null) {
			model.Book.storePosition(lastReadPosition);
		} else {
			FBReaderApp reader = (FBReaderApp) (FBReaderApp.Instance());
			model.Book.storePosition(reader.BookTextView.getStartCursor());
		}
		return true;
	}

	@Override
	public boolean readMetaInfo(ReadBook book) {
		book.setTitle(((ZL17KPlainTxtFile) book.File).getBookName());
		return true;
	}
}
