// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.fbreader.formats;

import com.ixneren.readerapi.network.ErrorMsgException;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.library.ReadBook;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

public abstract class FormatPlugin {
	public abstract ZLImage readCover(ZLFile file);

	public abstract String readAnnotation(ZLFile file);

	public abstract boolean readMetaInfo(ReadBook book);

	/**
	 * Fills the model's text for the book's first chapter to show.
	 */
	public abstract boolean readModel(BookModel model) throws ErrorMsgException;
}
