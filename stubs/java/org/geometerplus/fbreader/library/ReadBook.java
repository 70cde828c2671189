// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.fbreader.library;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class ReadBook {
	/**
	 * The book for the file, with the id stored for its path (a new one for a new path); null for
	 * a file no reader handles. An EPUB file is a book without chapter reader.
	 */
	public static ReadBook getByFile(ZLFile file) {
		final ReadBook book = file instanceof ZLTxtFile ? new MTxtBook((ZLTxtFile) file)
				: file instanceof ZL17KPlainTxtFile ? new M17kPlainTxtBook((ZL17KPlainTxtFile) file)
				: "epub".equals(file.getExtension()) ? new ReadBook(file) : null;
		if (book != null) {
			book.myId = SQLiteBooksDatabase.Instance().getBookId(file.getPath());
		}
		return book;
	}

	public final ZLFile File;
	private long myId;
	private String myTitle;

	ReadBook(long id, ZLFile file, String title, String encoding, String language) {
		myId = id;
		File = file;
		myTitle = title;
	}

	ReadBook(ZLFile file) {
		this(-1, file, null, null, null);
	}

	public long getId() {
		return myId;
	}

	public String getTitle() {
		return myTitle;
	}

	public void setTitle(String title) {
		myTitle = title;
	}

	public ZLImage getCover() {
		return null;
	}

	public void storePosition(ZLTextPosition position) {
		SQLiteBooksDatabase.Instance().storePosition(myId, position);
	}

	public ZLTextPosition getStoredPosition() {
		return SQLiteBooksDatabase.Instance().loadStoredPosition(myId);
	}
}
