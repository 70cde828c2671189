/*
 * A popup that lets the reader jump through the open book, either by dragging a seek bar over
 * paragraph indexes or by stepping to the previous or next chapter, and then undo the jump.
 * showAtLocation picks up the running FBReaderApp, and initSeekBar(true) records the current
 * chapter and a bookmark before the popup appears. Seek-bar drags move the text view directly,
 * while chapter steps go through the book's own reader and finish in the onChapterLoaded callback.
 * Both paths set mClicked, which arms the undo button to return to the saved chapter and bookmark.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.singlebook.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.fbreader.library.M17kPlainTxtBook;
import org.geometerplus.fbreader.library.MTxtBook;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public class ReadProgressWidget extends PopupWindow implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private ShelfItemBook mBook;
	private SeekBar mSeekBar;
	private TextView mPercentTv, mCataTv;
	private Context mContext;
	private FBReaderApp mReader;
	/**
	 * Chapter open when the popup was shown; null for books that are neither MTxtBook nor
	 * M17kPlainTxtBook, in which case undo goes straight to mMark.
	 */
	private Chapter mReadChapter;
	private View mUndoLayout;
	/**
	 * True after a seek-bar drag or a loaded chapter step, false after undo; the undo button does
	 * nothing while it is false.
	 */
	private boolean mClicked = false;
	/**
	 * Bookmark added by the first initSeekBar call; undo returns the text view to this position.
	 */
	private Bookmark mMark;

	public ReadProgressWidget(Context context) {
		super(context);
		mContext = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
		View view = LayoutInflater.from(context).inflate(R.layout.read_menu_jump, null);
		setContentView(view);
		mUndoLayout = view.findViewById(R.id.undo_layout);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUndoLayout.getLayoutParams();
		if(lp==null)
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Integer division happens first, so a 1080 px screen gives 216 * 3 = 648 px.
		lp.width = GlobalApp.getInstance().getScreenWidth()/5 * 3;
		mUndoLayout.setLayoutParams(lp);
		mCataTv = (TextView) view.findViewById(R.id.read_menu_jump_cate);
		mPercentTv = (TextView) view.findViewById(R.id.tv_mark);
		mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		view.findViewById(R.id.btn_pre_chapter).setOnClickListener(this);
		view.findViewById(R.id.btn_next_chapter).setOnClickListener(this);
		view.findViewById(R.id.read_menu_jump_undo).setOnClickListener(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.read_menu_jump_undo:
			// mClicked is cleared below whether or not the undo ran, so a second tap does nothing
			// until another jump.
			if (mClicked) {
				sendDataLog("2004", "4-11", "");
				// For chapter-based books, the saved chapter must be reloaded first;
				// onChapterUndoed then moves to the bookmark once loading finishes.
				if(mReadChapter!=null){
					if (mReader.Model.Book instanceof MTxtBook) {
						MTxtBook zBook = (MTxtBook) mReader.Model.Book;
						zBook.getReader()
								.gotoChapter(mReadChapter, onChapterUndoed);
					} else if (null != mReader.Model.Book
							&& mReader.Model.Book instanceof M17kPlainTxtBook) {
						M17kPlainTxtBook zBook = (M17kPlainTxtBook) mReader.Model.Book;
						zBook.getReader()
								.gotoChapter(mReadChapter, onChapterUndoed);
					}
				}else{
					mReader.BookTextView.gotoPosition(mMark);
					mReader.getViewWidget().repaint();
					initSeekBar(false);
				}
			}
			mClicked = false;
			break;

		case R.id.btn_pre_chapter:
			gotoChapter(false);
			break;
		case R.id.btn_next_chapter:
			gotoChapter(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Only MTxtBook and M17kPlainTxtBook books can step by chapter; for other books the buttons do
	 * nothing, and at either end a toast is shown instead.
	 */
	private void gotoChapter(boolean goNext) {
		if (mReader.Model.Book instanceof MTxtBook) {
			MTxtBook zBook = (MTxtBook) mReader.Model.Book;
			if (goNext) {
				if (zBook.getReader().hasNextChapter())
					 zBook.getReader().gotoNextChapter(onChapterLoaded);
				else
					ToastUtil.showToast(mContext, "已经是最后一个章节了！");
			} else {
				if (zBook.getReader().hasPreviousChapter())
					 zBook.getReader().gotoPreChapter(onChapterLoaded);
				else
					ToastUtil.showToast(mContext, "已经是第一个章节了！");
			}
		} else if (mReader.Model.Book instanceof M17kPlainTxtBook) {
			M17kPlainTxtBook zBook = (M17kPlainTxtBook) mReader.Model.Book;
			if (goNext) {
				if (zBook.getReader().hasNextChapter())
					 zBook.getReader().gotoNextChapter(onChapterLoaded);
				else
					ToastUtil.showToast(mContext, "已经是最后一个章节了！");
			} else {
				if (zBook.getReader().hasPreviousChapter())
					 zBook.getReader().gotoPreChapter(onChapterLoaded);
				else
					ToastUtil.showToast(mContext, "已经是第一个章节了！");
			}
		}
	}

	/**
	 * Runs after a chapter step has loaded. It passes false so the saved chapter and bookmark from
	 * opening stay as the undo target.
	 */
	private ReadActivity.UIInvalidedOnChapterLoaded onChapterLoaded = new ReadActivity.UIInvalidedOnChapterLoaded() {

		@Override
		public void repaint() {
			mClicked = true;
			initSeekBar(false);
		}
	};

	/**
	 * Runs once the saved chapter has reloaded during undo, then restores the exact bookmark
	 * position within it.
	 */
	private ReadActivity.UIInvalidedOnChapterLoaded onChapterUndoed = new ReadActivity.UIInvalidedOnChapterLoaded() {

		@Override
		public void repaint() {
			mClicked = false;
			mReader.BookTextView.gotoPosition(mMark);
			mReader.getViewWidget().repaint();
			initSeekBar(false);
		}

	};

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		mReader = (FBReaderApp) FBReaderApp.Instance();
		// The popup is not shown when there is no reader, model, book or file, when the file has
		// no shelf book, or when initSeekBar finds no text model.
		if (null == mReader || null == mReader.Model
				|| null == mReader.Model.Book
				|| null == mReader.Model.Book.File) {
			return;
		}
		mBook = mReader.Model.Book.File.getShelfBook();
		if (null == mBook)
			return;
		if (!initSeekBar(true)) {
			return;
		}
		// initSeekBar has just made the undo layout visible through setParcent; it is hidden again
		// so it stays hidden until the next progress change or chapter reload.
		mUndoLayout.setVisibility(View.INVISIBLE);
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * Returns false only when the text view has no model; the seek bar position is the paragraph
	 * index of the page's start cursor.
	 */
	private boolean initSeekBar(boolean isFirstInit) {
		FBView fbView = (FBView) ZLApplication.Instance().getCurrentView();
		boolean res = false;
		Chapter chapter = null;
		if (mReader.Model.Book instanceof M17kPlainTxtBook) {
			M17kPlainTxtBook zBook = (M17kPlainTxtBook) mReader.Model.Book;
			chapter = zBook.getReader().getReadingChapter();
		} else if (mReader.Model.Book instanceof MTxtBook) {
			MTxtBook zBook = (MTxtBook) mReader.Model.Book;
			chapter = zBook.getReader().getReadingChapter();
		} else {
			if ((mBook.getBookType() == IBookbase.BookType.Type_Epub)) {

			}
		}
		if (chapter == null) {
			mCataTv.setVisibility(View.GONE);
		} else {
			mCataTv.setVisibility(View.VISIBLE);
			mCataTv.setText(chapter.getName());
		}
		ZLTextModel model = mReader.BookTextView.getModel();
		if (model != null) {
			int paragraph = fbView.getStartCursor().getParagraphIndex();
			if (isFirstInit) {
				// remember the starting point so the jump can be undone
				mReadChapter = chapter;
				mMark = mReader.addBookmark(10, true, "");
			}
			// Max is the last paragraph index: 10 paragraphs give 9. An empty model would give -1,
			// which is clamped to 1.
			int count = model.getParagraphsNumber() - 1;
			if(count <0)
				count = 1;
			setParcent(paragraph);
			mSeekBar.setMax(count);
			mSeekBar.setProgress(paragraph);
			res = true;
		}
		return res;
	}

	/**
	 * Shows 100 * prg / max with two decimals: paragraph 45 with max 90 gives "50.00%".
	 */
	private void setParcent(int prg) {
		String showParcent = String.format("%1$.2f%%", (100f * prg)
				/ mSeekBar.getMax());
		mPercentTv.setText(showParcent);
		mUndoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		setParcent(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		stoped();
	}

	private void stoped() {
		// Progress is used as a paragraph index, with element and character 0, so the view opens
		// at the start of that paragraph.
		mReader.BookTextView.gotoPosition(mSeekBar.getProgress(), 0, 0);
		mReader.getViewWidget().repaint();
		sendDataLog("2004", "4-10", "");
		// Arms the undo button for this drag.
		mClicked = true;
	}

	/**
	 * Builds one statistics log item from the given codes and passes it to StaticsLogService.
	 */
	private void sendDataLog(String pft, String pfp, String did) {
		StaticsLogService.LogItem data = new StaticsLogService.LogItem();
		data.did = did;
		data.pft = pft;
		data.pfp = pfp;
		StaticsLogService.sendLog(data);
	}
}
