// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.fbreader.fbreader;

import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.LocalDumpNote;
import com.ixneren.readerapi.entity.Chapter;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public final class FBView extends ZLTextView {
	public static final char[][] emptyContents = new char[][] { {} };

	private final FBReaderApp myReader;

	FBView(FBReaderApp reader) {
		myReader = reader;
	}

	private volatile boolean myNoNetTip;

	/**
	 * Shows the chapter's title and, under it, that the network is off and a tap opens the
	 * settings, in place of its text; until destroyNoNetTipInfo, a tap runs ReadOpenSettingsAction.
	 */
	public void initNoNetTip(String bookId, Chapter chapter) {
		final ZLTextModel model = new ZLTextModel();
		model.addTitle(chapter.getName());
		model.addParagraph("网络未连接，点击屏幕打开设置");
		setModel(model);
		myNoNetTip = true;
		myReader.getViewWidget().repaint();
	}

	public void destroyNoNetTipInfo() {
		myNoNetTip = false;
	}

	public boolean isNoNetTipShown() {
		return myNoNetTip;
	}

	public void loadZLSelectionData(List<BookReadNote> notes, List<LocalDumpNote> underLines) {
	}

	/**
	 * The book's visible bookmarks in the current chapter between the start and end cursors.
	 */
	@Override
	public List<Bookmark> getBookmarksInCurPage() {
		final List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		final BookModel model = myReader.Model;
		if (model != null) {
			final String tag = myReader.getChapterTag();
			final int start = getStartCursor().getParagraphIndex();
			final int end = Math.max(getEndCursor().getParagraphIndex(), start);
			for (Bookmark bookmark : SQLiteBooksDatabase.Instance().loadBookmarks(model.Book.getId(), true)) {
				final int paragraph = bookmark.getParagraphIndex();
				if ((tag == null ? bookmark.getTag() == null : tag.equals(bookmark.getTag())) && paragraph >= start && paragraph <= end) {
					bookmarks.add(bookmark);
				}
			}
		}
		return bookmarks;
	}
}
