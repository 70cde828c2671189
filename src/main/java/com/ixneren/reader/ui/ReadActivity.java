package com.ixneren.reader.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.util.ReadSettingsSharedPreferencesUtils;
import com.ixneren.reader.ui.util.SocialShareUtil;
import com.ixneren.reader.ui.util.SystemSleepUtils;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.view.BookReadNoteEditDialog;
import com.ixneren.reader.ui.view.ReadMenuWidget;
import com.ixneren.reader.ui.widget.WebContentDialog;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.singlebook.R;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.PopupWindow;
import org.geometerplus.android.fbreader.SelectionNoteAction;
import org.geometerplus.android.fbreader.SelectionPopupWindow;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.PayMoreChapterAction;
import org.geometerplus.fbreader.fbreader.PaySingleChapterAction;
import org.geometerplus.fbreader.fbreader.ReadOpenSettingsAction;
import org.geometerplus.fbreader.fbreader.ReadRefreshReadAction;
import org.geometerplus.fbreader.fbreader.ShowOrHideReadMenuAction;
import org.geometerplus.fbreader.formats.IChapterReadBook;
import org.geometerplus.fbreader.formats.m17k.ChapterReadingPreloader;
import org.geometerplus.fbreader.formats.m17k.RunnableWidthUIMessage;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.fbreader.library.M17kPlainTxtBook;
import org.geometerplus.fbreader.library.ReadBook;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

/**
 * The reading screen: opens the book its intent names (at the stored position, a chapter or a
 * bookmark) in the text engine and hosts the reading menu.
 */
public class ReadActivity extends FBReader implements ReadMenuWidget.ReadMenuListener {
	public static final String ACTION_SHOW_OR_HIDE_MENU = "showOrHideReadMenu";
	public static final String ACTION_OPEN_SETTINGS = "readOpenSettings";
	public static final String ACTION_REFRESH_READ = "readRefreshRead";
	public static final String ACTION_PAY_SINGLE_CHAPTER = "paySingleChapter";
	public static final String ACTION_PAY_MORE_CHAPTER = "payMoreChapter";
	public static final String ACTION_SELECTION_NOTE = "selectionNote";
	public static final String ACTION_SELECTION_SHOW_PANEL = "selectionShowPanel";

	private static final String EXTRA_BOOK = "book_data";
	private static final String EXTRA_CHAPTER_ID = "chapter_id";
	private static final String EXTRA_MARK = "mark";

	private ShelfItemBook mShelfBook;
	private ReadMenuWidget mMenu;
	private ContentService.UserCommentPermit mPermit;
	private PopupWindow mSelectionPopup;
	private WebContentDialog mPayDialog;

	/**
	 * Called on the UI thread once a chapter turn has shown its text.
	 */
	public interface UIInvalidedOnChapterLoaded {
		void repaint();
	}

	/**
	 * An EPUB table of contents as one volume named after the book, holding the TOC entries.
	 */
	public static class EpubDirectory {
		private final List<Volume> mVolumes = new ArrayList<Volume>();

		public EpubDirectory(TOCTree root, ShelfItemBook book) {
			Volume volume = new Volume();
			volume.setName(book.getName());
			volume.setTreeChapterList(root.subtrees());
			mVolumes.add(volume);
		}

		public List<Volume> getVolumens() {
			return mVolumes;
		}
	}

	/**
	 * Opens the book at its stored position.
	 */
	public static Intent InstanceForShelf(Context ctx, ShelfItemBook book) {
		return instance(ctx, book, null, null);
	}

	public static Intent InstanceForDirectory(Context ctx, ShelfItemBook book, Chapter chapter) {
		return instance(ctx, book, chapter.getId(), null);
	}

	public static Intent InstanceForBookmark(Context ctx, ShelfItemBook book, BookReadNote note) {
		return instance(ctx, book, null, note.getMarkPosition());
	}

	public static Intent InstanceForBookmark(Context ctx, ShelfItemBook book, Bookmark bookmark) {
		return instance(ctx, book, null, bookmark);
	}

	/**
	 * CLEAR_TOP replaces a reading screen already in the task, as only one text engine is current.
	 */
	private static Intent instance(Context ctx, ShelfItemBook book, String chapterId, ZLTextFixedPosition mark) {
		Intent intent = new Intent(ctx, ReadActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_BOOK, book);
		intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
		intent.putExtra(EXTRA_MARK, mark);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_main);
		FrameLayout root = (FrameLayout) findViewById(R.id.root_view);
		// The engine's view goes in at index 0, so the menu and the other children of root_view
		// draw above it.
		View readView = myFBReaderApp.getViewWidget();
		root.addView(readView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A tap hides the selection popup and then toggles the menu through the action registered
		// further down.
		readView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectionPopup.hide();
				myFBReaderApp.doAction(ACTION_SHOW_OR_HIDE_MENU);
			}
		});
		mMenu = (ReadMenuWidget) findViewById(R.id.read_main_menu);
		mMenu.setReadMenuListener(this);
		// The popup must exist before the note button's layout is inflated into it below.
		mSelectionPopup = new SelectionPopupWindow(this, root, PopupWindow.Location.Floating, false);
		View.inflate(this, R.layout.read_note_edit_context_dialog_layout, mSelectionPopup).findViewById(R.id.btn_note)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSelectionPopup.hide();
						Chapter chapter = getReadingChapter();
						// A book without chapters, such as an EPUB, sends an empty chapter id and
						// an empty chapter name.
						myFBReaderApp.doAction(ACTION_SELECTION_NOTE, mShelfBook.getBookId(), mShelfBook.getName(),
								chapter != null ? chapter.getId() : "", chapter != null ? chapter.getName() : "",
								myFBReaderApp.BookTextView.getSelectedText(), myFBReaderApp.BookTextView.getSelection());
					}
				});
		myFBReaderApp.addAction(ACTION_SELECTION_SHOW_PANEL, new FBAction(myFBReaderApp) {
			@Override
			protected void run(Object... params) {
				mSelectionPopup.setVisibility(View.VISIBLE);
			}
		});

		// Every action name sent through doAction, whether by this class or by the engine, is
		// bound here. A renamed constant needs its registration kept in step.
		myFBReaderApp.addAction(ACTION_SHOW_OR_HIDE_MENU, new ShowOrHideReadMenuAction(myFBReaderApp));
		myFBReaderApp.addAction(ACTION_OPEN_SETTINGS, new ReadOpenSettingsAction(myFBReaderApp));
		myFBReaderApp.addAction(ACTION_REFRESH_READ, new ReadRefreshReadAction(myFBReaderApp));
		myFBReaderApp.addAction(ACTION_PAY_SINGLE_CHAPTER, new PaySingleChapterAction(myFBReaderApp));
		myFBReaderApp.addAction(ACTION_PAY_MORE_CHAPTER, new PayMoreChapterAction(myFBReaderApp));
		myFBReaderApp.addAction(ACTION_SELECTION_NOTE, new SelectionNoteAction(this, myFBReaderApp));
		// The page takes the stored style, brightness and orientation (the menu's widgets store them).
		ReadSettingsSharedPreferencesUtils settings = new ReadSettingsSharedPreferencesUtils(this);
		settings.saveSwitchLamp(settings.getSwitchLamp());
		settings.saveOrientation(settings.getOrientation());
		// Brightness is applied directly: either the system's automatic level or the stored manual
		// level.
		useBrightnessAuto(settings.getAutoReadLight());

		mShelfBook = (ShelfItemBook) getIntent().getSerializableExtra(EXTRA_BOOK);
		// Chapter texts are cached by chapter id alone, and every local book numbers its chapters from 0.
		ChapterReadingPreloader.deleteInstance();
		// The preloader has to be cleared before the book file is created and opened.
		final ZLFile file = createBookFile();
		UIUtil.runWithMessage(this, "loadingBook", new RunnableWidthUIMessage(this) {
			public void run() {
				try {
					ReadBook book = ReadBook.getByFile(file);
					// A format the engine cannot read only shows a toast. The permit fetch below
					// still runs.
					if (book == null) {
						throw new ErrorMsgException("暂不支持该格式的书籍");
					}
					myFBReaderApp.openBookInternal(book, null);
				} catch (ErrorMsgException e) {
					showToastMessageOnUiThread(e.getLocalizedMessage());
				}
				// Only server books fetch the comment permit and the auto-buy flag. For any other
				// book, or if the fetch fails, mPermit stays null.
				if (mShelfBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
					try {
						mPermit = new ContentService(ReadActivity.this).getUserPermit(mShelfBook.getBookId());
						mShelfBook.setAutoBuyNextFlag(new ContentService(ReadActivity.this).getBookIsAutoBuy(mShelfBook.getBookId()));
					} catch (ErrorMsgException e) {
						e.printStackTrace();
					}
				}
			}
		}, null, false);
	}

	/** The reader's sleep time is the system's screen timeout while the reader is in front. */
	@Override
	protected void onResume() {
		super.onResume();
		SystemSleepUtils.setSystemSleepTime(this);
	}

	@Override
	protected void onPause() {
		// Restores the timeout before the screen leaves the front, pairing with the call in
		// onResume.
		SystemSleepUtils.restoreSleepTime(this);
		super.onPause();
	}

	/**
	 * The engine file for the book: a chapter id given means that chapter, else the bookmark if
	 * any, else the stored position. An EPUB is the file at its path.
	 */
	private ZLFile createBookFile() {
		String chapterId = getIntent().getStringExtra(EXTRA_CHAPTER_ID);
		ZLTextFixedPosition mark = (ZLTextFixedPosition) getIntent().getSerializableExtra(EXTRA_MARK);
		if (mShelfBook.getBookType() == IBookbase.BookType.Type_Txt) {
			ZLTxtFile file = new ZLTxtFile(mShelfBook.getBookId(), mShelfBook.getName(), chapterId);
			file.setShelfBook(mShelfBook);
			// A given chapter id opens that chapter instead of the stored position. The bookmark
			// is passed either way. The TXT and server branches differ only in the file class they
			// use.
			file.setUsingStoredPosition(chapterId == null);
			file.setBookMark(mark);
			return file;
		} else if (mShelfBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
			ZL17KPlainTxtFile file = new ZL17KPlainTxtFile(mShelfBook.getBookId(), mShelfBook.getName(), chapterId);
			file.setShelfBook(mShelfBook);
			file.setUsingStoredPosition(chapterId == null);
			file.setBookMark(mark);
			return file;
		}
		// For any other type the book id is the file path, and the chapter and bookmark extras are
		// not used.
		ZLFile file = ZLFile.createFileByPath(mShelfBook.getBookId());
		file.setShelfBook(mShelfBook);
		return file;
	}

	/**
	 * Null for a book without chapters (EPUB).
	 */
	private Chapter getReadingChapter() {
		ReadBook book = myFBReaderApp.Model.Book;
		return book instanceof IChapterReadBook ? ((IChapterReadBook) book).getReader().getReadingChapter() : null;
	}

	public void toggleMenu() {
		if (mMenu.isShowing()) {
			mMenu.hide();
		} else {
			// The second argument is true only when the book has new chapters.
			mMenu.show(mShelfBook, mShelfBook.getNewChapterCount() > 0, true, mPermit);
		}
	}

	/**
	 * Shows a pay web page over the reader; the page itself does the purchase. When it reports
	 * success the reader reopens at the chapter of that name (else the reading one).
	 */
	public void showPayDialog(String url, final String chapterName) {
		// Only one pay dialog is shown at a time. Opening a new one, including from gotoPay,
		// dismisses the current one.
		if (mPayDialog != null) {
			mPayDialog.dismiss();
		}
		mPayDialog = WebContentDialog.Instance(this, url, chapterName, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		}, new JsAndJava.PaySuccessCallback() {
			@Override
			public void paySuccess(String url) {
				mPayDialog.dismiss();
				Chapter chapter = getReadingChapter();
				// The book must be an M17kPlainTxtBook here, or the cast throws. When several
				// chapters share the name, the last match wins.
				for (Chapter c : ((M17kPlainTxtBook) myFBReaderApp.Model.Book).getReader().getChapters()) {
					if (c.getName().equals(chapterName)) {
						chapter = c;
					}
				}
				myFBReaderApp.doAction(ACTION_REFRESH_READ, null, null, new Object[] { mShelfBook.getBookId(), chapter });
			}

			@Override
			public void closePay() {
				mPayDialog.dismiss();
			}

			@Override
			public void gotoPay(String url, String title) {
				// A pay page that leads to another opens it in a fresh dialog, keeping the same
				// chapter name.
				showPayDialog(url, chapterName);
			}
		});
		mPayDialog.show();
	}

	public void showReadNoteEditDialog(BookReadNote note) {
		BookReadNoteEditDialog.Instance(this, note, null).show();
	}

	private void setScreenBrightness(float brightness) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);
	}

	@Override
	public void setUseBrightness(int value) {
		ZLAndroidLibrary.Instance().ScreenBrightnessLevelOption.setValue(value);
		// The level is clamped to at least 1 and divided by 100 into the window's 0–1 range. For
		// example, 50 gives 0.5 and 0 gives 0.01, never 0.
		setScreenBrightness(Math.max(value, 1) / 100f);
	}

	@Override
	public void useBrightnessAuto(boolean userAuto) {
		// BRIGHTNESS_OVERRIDE_NONE hands control back to the system. Otherwise the stored level is
		// applied with the same floor of 1 as setUseBrightness.
		setScreenBrightness(userAuto ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
				: Math.max(ZLAndroidLibrary.Instance().ScreenBrightnessLevelOption.getValue(), 1) / 100f);
	}

	@Override
	public void buy() {
		showPayDialog(UrlManager.getBookPayUrl(this, mShelfBook.getBookId()), mShelfBook.getName());
	}

	@Override
	public void daShang() {
		showPayDialog(UrlManager.getDashangUrl(this, mShelfBook.getBookId()), mShelfBook.getName());
	}

	@Override
	public void comment() {
		startActivity(CommonCommentActivity.Instance(this, mShelfBook.getBookId(), mPermit.mCommentScore,
				mPermit.mUserPermit, mPermit.strUserTip, mPermit.mBookPermit, mPermit.strBookTip));
	}

	@Override
	public void share() {
		new SocialShareUtil(this).doShare(mShelfBook);
	}

	/**
	 * Removes the current page's bookmarks, or adds one when it has none.
	 */
	@Override
	public void mark() {
		List<Bookmark> bookmarks = myFBReaderApp.BookTextView.getBookmarksInCurPage();
		if (bookmarks.isEmpty()) {
			Chapter chapter = getReadingChapter();
			// The new bookmark is labelled with the chapter name, or with the book name when there
			// is no chapter.
			myFBReaderApp.addBookmark(40, true, chapter != null ? chapter.getName() : mShelfBook.getName()).save();
			ToastUtil.showToast(this, "书签已添加");
		} else {
			for (Bookmark bookmark : bookmarks) {
				bookmark.delete();
			}
			ToastUtil.showToast(this, "书签已删除");
		}
	}

	@Override
	public void showCataLog() {
		startActivity(BookCategoryActivity.Instance(this, mShelfBook, getReadingChapter()));
	}

	@Override
	public void changedAutoBuyNext(int toWhere) {
		// Only the in-memory book's flag changes here.
		mShelfBook.setAutoBuyNextFlag(toWhere);
	}
}
