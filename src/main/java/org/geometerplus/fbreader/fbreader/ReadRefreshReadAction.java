/*
 * Takes a book id and Chapter from the third parameter and runs a job with the "loadingBook"
 * message. For an M17kPlainTxtBook that has a shelf entry, the job opens the reading activity at
 * that chapter.
 */
package org.geometerplus.fbreader.fbreader;

import android.content.Intent;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ErrorMsgException;

import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.formats.m17k.RunnableWidthUIMessage;
import org.geometerplus.fbreader.library.M17kPlainTxtBook;

public class ReadRefreshReadAction extends FBAction {
	public ReadRefreshReadAction(FBReaderApp fbreader) {
		super(fbreader);
	}
	
	@Override
	protected void run(Object ... params) {
		if(params != null){
			Object[] strParams=params;
			if(strParams != null  && strParams.length >= 3){
				// The third parameter must be an Object[] holding the book id, then a Chapter.
				Object[] objs = (Object[])strParams[2];
				if(objs != null && objs.length >= 2){
					if(objs[0] != null && objs[1] != null){
						//刷新CurChapter
						final String readingBookId  =  objs[0].toString();
						final Chapter readingChapter = (Chapter)objs[1];
	
						UIUtil.runWithMessage(Reader.getAppContext(), "loadingBook", new RunnableWidthUIMessage(Reader.getAppContext()) {
							
							@Override
							public void run() {
								
								// Both values were checked for null before the job was built.
								if(readingBookId != null && readingChapter != null){
								
									if(Reader!=null && Reader.Model != null && Reader.Model.Book != null){
										if (Reader.Model.Book instanceof M17kPlainTxtBook) {
											M17kPlainTxtBook book = (M17kPlainTxtBook) Reader.Model.Book;
											ShelfItemBook shelfBook = book.getShelfBook();

											if (shelfBook != null) {
												// Nothing starts when the book is another type or
												// has no shelf entry.
												Intent intent = ReadActivity.InstanceForDirectory(
														Reader.getAppContext(), shelfBook, readingChapter);
												Reader.getAppContext().startActivity(intent);
											}
										} 
									}
								} else {
									// Reopens the current book; any failure is caught here.
									try {
										Reader.openBookInternal(Reader.Model.Book,null);
									} catch (Throwable e) {
										if(e instanceof ErrorMsgException){
											showToastMessageOnUiThread(((ErrorMsgException) e).getLocalizedMessage());
									   }
										// Repaints after any Throwable, not only after
										// ErrorMsgException, which also shows its message as a
										// toast.
										Reader.getViewWidget().repaint();
									}
								}
							}
						}
						,null,false);
					}
				}
			}
		}
	}

}
