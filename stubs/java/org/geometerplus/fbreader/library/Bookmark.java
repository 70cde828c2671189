// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.fbreader.library;

import java.util.Date;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;

public final class Bookmark extends ZLTextFixedPosition {
	private static final long serialVersionUID = 1L;

	private long myId;
	private final long myBookId;
	private final String myText;
	private final String myBookTitle;
	private final Date myTime;
	private final boolean myIsVisible;

	public Bookmark(long id, long bookId, int paragraphIndex, int elementIndex, int charIndex, String tag,
			String text, String bookTitle, Date time, boolean visible) {
		super(paragraphIndex, elementIndex, charIndex);
		setTag(tag);
		myId = id;
		myBookId = bookId;
		myText = text;
		myBookTitle = bookTitle;
		myTime = time;
		myIsVisible = visible;
	}

	public Date getTime() {
		return myTime;
	}

	public String getText() {
		return myText;
	}

	public String getBookTitle() {
		return myBookTitle;
	}

	public void save() {
		myId = SQLiteBooksDatabase.Instance().saveBookmark(myId, myBookId, this, myText, myBookTitle, myTime, myIsVisible);
	}

	public void delete() {
		SQLiteBooksDatabase.Instance().deleteBookmark(myId);
	}
}
