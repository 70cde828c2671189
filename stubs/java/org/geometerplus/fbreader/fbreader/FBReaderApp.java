// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.fbreader.fbreader;

import android.app.Activity;

import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ErrorMsgException;

import java.util.Date;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.formats.IChapterReadBook;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.fbreader.library.ReadBook;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.options.ZLOption;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public final class FBReaderApp extends ZLApplication {
	public final ZLOption<Boolean> IsAutoPayVIPChapter = new ZLOption<Boolean>(false);
	public final FBView BookTextView = new FBView(this);
	public volatile BookModel Model;

	private final ZLAndroidWidget myWidget;
	private final ColorProfile myColorProfile = new ColorProfile();
	private final KeyBindings myKeyBindings = new KeyBindings();

	public FBReaderApp(Activity activity) {
		super(activity);
		myWidget = new ZLAndroidWidget(activity, this);
	}

	@Override
	public FBView getCurrentView() {
		return BookTextView;
	}

	public ZLTextView getTextView() {
		return BookTextView;
	}

	public ZLAndroidWidget getViewWidget() {
		return myWidget;
	}

	public ColorProfile getColorProfile() {
		return myColorProfile;
	}

	public KeyBindings keyBindings() {
		return myKeyBindings;
	}

	/**
	 * Does nothing here; FBReader clears its text views' caches.
	 */
	public void clearTextCaches() {
	}

	public void showBookTextView() {
		myWidget.repaint();
	}

	/**
	 * Makes a model for the book, lets its format plugin fill it, then goes to the bookmark, else
	 * to the stored position.
	 */
	public void openBookInternal(ReadBook book, Bookmark bookmark) throws ErrorMsgException {
		Model = new BookModel(book);
		PluginCollection.Instance().getPlugin(book.File).readModel(Model);
		final ZLTextPosition position = bookmark != null ? bookmark : book.getStoredPosition();
		if (position != null) {
			BookTextView.gotoPosition(position);
		}
		myWidget.repaint();
	}

	/**
	 * A bookmark at the start cursor, tagged with the reading chapter; save() stores it.
	 */
	public Bookmark addBookmark(int maxLength, boolean visible, String title) {
		final ZLTextWordCursor cursor = BookTextView.getStartCursor();
		final ZLTextModel model = BookTextView.getModel();
		final StringBuilder text = new StringBuilder();
		for (int i = cursor.getParagraphIndex(); model != null && i < model.getParagraphsNumber() && text.length() < maxLength; ++i) {
			text.append(model.getParagraphText(i));
		}
		return new Bookmark(-1, Model.Book.getId(), cursor.getParagraphIndex(), cursor.getElementIndex(), cursor.getCharIndex(),
				getChapterTag(), text.substring(0, Math.min(maxLength, text.length())), title, new Date(), visible);
	}

	String getChapterTag() {
		final BasicChapterReader reader = Model.Book instanceof IChapterReadBook ? ((IChapterReadBook) Model.Book).getReader() : null;
		final Chapter chapter = reader != null ? reader.getReadingChapter() : null;
		return chapter != null ? chapter.getId() : BookTextView.getStartCursor().getTag();
	}

	public static final class ColorProfile {
		public final ZLOption<String> WallpaperOption = new ZLOption<String>("");
		public final ZLOption<ZLColor> BackgroundOption = new ZLOption<ZLColor>(new ZLColor(0xFFFFFF));
		public final ZLOption<ZLColor> RegularTextOption = new ZLOption<ZLColor>(new ZLColor(0));
	}

	public static final class KeyBindings {
		/**
		 * Ignored here; FBReader stores the binding for its key handling.
		 */
		public void bindKey(int key, boolean longPress, String actionId) {
		}
	}
}
