/*
 * Builds a Bookbase holding the open book's id and title when a model is loaded; the book must be
 * an M17kPlainTxtBook for the cast.
 */
package org.geometerplus.fbreader.fbreader;

import com.ixneren.readerapi.entity.Bookbase;

import org.geometerplus.fbreader.library.M17kPlainTxtBook;

/**
 * 单章
 *
 */
public class PaySingleChapterAction extends FBAction {
	public PaySingleChapterAction(FBReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	protected void run(Object ... params) {
		
		if(Reader.Model != null) {
			M17kPlainTxtBook book = (M17kPlainTxtBook)Reader.Model.Book;
			Bookbase shelfbook = new Bookbase();
			shelfbook.setBookId(book.getBookId());
			shelfbook.setBookName(book.getTitle());
		}
	}
	
}
