/*
 * Navigates a local text book chapter by chapter and renders the current chapter into the reader's
 * text model. The chapter list comes from the directory file that ChapterParser wrote, keyed by
 * the hash of the book path. The current position is a single list index that the synchronized
 * navigation methods share. Content for a chapter is fetched from the ChapterReadingPreloader
 * cache. On a miss it is read from the chapter file into that cache, in the background and behind
 * a loading message, and then read back out. setChapterContent detaches the view's model, rebuilds
 * it through BookReader and reattaches it.
 */
package org.geometerplus.fbreader.formats.txt;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.formats.m17k.ChapterReadingPreloader;
import org.geometerplus.fbreader.formats.m17k.RunnableWidthUIMessage;

public class MTxtReader extends BasicChapterReader {
	private BookModel myBookModel;
	private BookReader myReader;
	/**
	 * Index into mChapters of the chapter being read; it is 0 by default and after gotoChapterById
	 * with an unknown id.
	 */
	private int myReadingChapterIdInChapters = 0;
	private List<Chapter> mChapters = new ArrayList<Chapter>();
	private String myBookFullPath;
	
	/**
	 * The book path's hashCode is used as the numeric book id, so the directory is read from
	 * LOCAL_BOOK_PATH/<hash>/dir.ski and every loaded chapter carries that hash as its bookId.
	 */
	MTxtReader(String bookId, BookModel bookModel) {
		myBookFullPath = bookId;
		setMyBookModel(bookModel);
		mChapters.addAll(new ChapterParser(bookId.hashCode()).loadDir());		
	}
	
	public List<Chapter> getChapters() {
		return mChapters;
	}

	@Override
	public synchronized boolean hasNextChapter() {
		// With an empty list the bound is -1, so this is false.
		return myReadingChapterIdInChapters < getChapters().size() - 1;
	}

	@Override
	public synchronized boolean hasPreviousChapter() {
		return ((myReadingChapterIdInChapters > 0) && (getChapters().size() > 0));
	}

	
	@Override
	public synchronized Chapter getNextChapter() {
		return hasNextChapter() ? getChapters().get(myReadingChapterIdInChapters + 1) : null;
	}

	@Override
	public synchronized Chapter getPreviousChapter() {
		return hasPreviousChapter() ? getChapters().get(myReadingChapterIdInChapters - 1) : null;
	}
	
	@Override
	public synchronized Chapter gotoChapterById(String chapterId) {
		// Resetting first means a null or unmatched id falls back to the first chapter; with an
		// empty list getReadingChapter then returns null.
		myReadingChapterIdInChapters = 0;
		if (chapterId != null) {			
			// 定位到当前阅读的章节位置
			int i = 0;
			for(Chapter chapter : getChapters()) {
				if (chapter.getId().equals(chapterId)) {
					myReadingChapterIdInChapters = i;
					break;
				}
				i++;
			}
		}
		return getReadingChapter();
	}


	@Override
	public synchronized Chapter getReadingChapter() {

		List<Chapter> chapters = getChapters();
		if(chapters != null && (myReadingChapterIdInChapters >= 0 && myReadingChapterIdInChapters < chapters.size())) {
			return chapters.get(myReadingChapterIdInChapters);
		}
		return null;
	}


	public BookModel getMyBookModel() {
		return myBookModel;
	}
	public void setMyBookModel(BookModel bookModel) {
		myBookModel = bookModel;
		// A new BookReader is bound to every model, so the writer always targets the current
		// model.
		myReader = new BookReader(bookModel);
	}

	/**
	 * Returns false once delete has cleared myReader. A null content is replaced with
	 * FBView.emptyContents. The title and the body are written under separate kinds, and each push
	 * is matched by a pop.
	 */
	private synchronized boolean setContent(
			String chapterTitle, char[][] strContent) {
		boolean result = false;
		if (myReader != null) {
			if (strContent == null) {
				strContent = FBView.emptyContents;
			}
			myReader.setMainTextModel();
			myReader.pushKind((byte) 34);
			myReader.addTitle(chapterTitle);
			myReader.popKind();

			myReader.pushKind((byte) 0);
			formatAndSetChapterCotentData(strContent);
			myReader.popKind();
			result = true;
		}
		return result;
	}

	/**
	 * Each row of the array becomes one paragraph, led by a fixed horizontal space of 8.
	 */
	private void formatAndSetChapterCotentData(char[][] strContent) {
		
		if (strContent != null) {
			for (int i = 0; i < strContent.length; i++) {
				myReader.beginParagraph();
				myReader.addFixedHSpace((short) 8);
				myReader.addData(strContent[i]);
				myReader.endParagraph();
			}
		}
		strContent = null;
		System.gc();
		System.gc();
	}
	
	/**
	 * Serves content from the preloader cache when it is there and only otherwise loads it from
	 * the chapter file.
	 */
	private synchronized char[][] getChapterContent(final Chapter chapter) throws ErrorMsgException {
		if (chapter == null) {
			return null;
		}

		char[][] strContent = ChapterReadingPreloader.Instance().getChapterContentByChapterId(
						chapter.getId());
		if (strContent == null) {
			strContent = loadChapterContent(chapter);
		}
		return strContent;
	}
	
	public String getBookId() {
		return myBookFullPath;
	}
	
	/**
	 * Moves the reading index before loading; false is returned only when no chapter resolves,
	 * which happens with an empty list.
	 */
	public boolean readChapter(String chapterId) throws ErrorMsgException{ 	
		Chapter chapter = gotoChapterById(chapterId);
		if (chapter == null) {
			return false;
		}
		else {
			
			FBReaderApp reader = (FBReaderApp) FBReaderApp.Instance();
			reader.BookTextView.destroyNoNetTipInfo();
			setChapterContent(chapter.getName(), getChapterContent(chapter));
			return true;
		}
	}
	
	@Override
	public char[][] loadChapterContent(Chapter chapter) throws ErrorMsgException {
		if (chapter == null) {
			return null;
		}
		// 若已存在章节文件，转成内存文件
		if (FileUtils.isFileExist(GlobalConstants.LOCAL_BOOK_PATH+"/"+chapter.getBookId()+"/"+chapter.getId())) {
			String strContent = ChapterReader.readContent(chapter);
			ChapterReadingPreloader.Instance().putChapterContentToCache(chapter.getId(), strContent, true);
		}
		char[][] strChapterContents = ChapterReadingPreloader.Instance().getChapterContentByChapterId(chapter.getId());
		System.gc();
		return strChapterContents;
	}
	
	@Override
	public void setChapterContent(String chapterName, char[][] strChapterContent) {
		FBReaderApp fbReaderApp = (FBReaderApp)FBReaderApp.Instance();
		// The view's model is cleared and the text caches dropped before the model is reset and
		// rewritten, so the view never renders a half-built model; the text model is reattached
		// only after setContent.
		fbReaderApp.BookTextView.setModel(null);
		fbReaderApp.clearTextCaches();
		if (fbReaderApp.Model != null) {
			fbReaderApp.Model.reset();
		}
		setContent(chapterName, strChapterContent);
		if (fbReaderApp.Model != null) {
			fbReaderApp.BookTextView.setModel(fbReaderApp.Model.getTextModel());
		}
	}
	
	/**
	 * Unlike gotoChapterById, this leaves the reading position unchanged and returns -1 for a null
	 * or unknown id.
	 */
	public synchronized int getChapterIdxByChapterId(String chapterId){
		int position = -1;
		if (chapterId != null) {			
			int i = 0;
			for(Chapter chapter : getChapters()) {
				if (chapter.getId().equals(chapterId)) {
					position = i;
					break;
				}
				i++;
			}
		}		
		return position;
	}
	
	public synchronized int getReadingChapterIdx() {
		return myReadingChapterIdInChapters;
	}
	
	public int getChapterCount() {
		return getChapters().size();
	}

	public void gotoPreChapter(final ReadActivity.UIInvalidedOnChapterLoaded cb) {
		Chapter chapter = getPreviousChapter();

		gotoChapter(chapter, cb);
	}

	public void gotoNextChapter(final ReadActivity.UIInvalidedOnChapterLoaded cb) {
		Chapter chapter = getNextChapter();

		gotoChapter(chapter, cb);

	}
	public void gotoChapter(Chapter chapter){
		gotoChapter(chapter, null);
	}
	/**
	 * A null chapter, for example from gotoNextChapter at the last chapter, returns without doing
	 * anything.
	 */
	public void gotoChapter(Chapter chapter, final ReadActivity.UIInvalidedOnChapterLoaded cb) {
		if (chapter == null) {
			return;
		}
		
		FBReaderApp reader = (FBReaderApp) FBReaderApp.Instance();
		BookModel model = reader.Model;

		reader.BookTextView.destroyNoNetTipInfo();

		final MTxtReader txtReader = this;

		doReadChapter(reader, txtReader,chapter, cb);
	}
	
	public void delete() {		
		// Afterwards setContent writes nothing and returns false.
		myReader = null;
	}
	
	/**
	 * With 10 chapters and percent 50 the index is 10*50/100 = 5, then 4 after subtracting one;
	 * small percents clamp to index 0.
	 */
	public Chapter getChapterByPercent(int percent) {
		List<Chapter> chapters = getChapters();  		
		int id = chapters.size()*percent/100;
		
		id = id-1 < 0 ? 0 : id-1; 
		return chapters.get(id);
	}
	
	/**
	 * Counts the current chapter as read: index 2 of 10 gives 3*100/10 = 30. An empty book reports
	 * 100.
	 */
	public int getReadPercent(){
		int total = getChapters().size();
		if (total <= 0)
			return 100;
		int cid = myReadingChapterIdInChapters + 1;
		return cid * 100 / total;
	}
	
	/**
	 * Index 0 of 3 chapters gives 100/3 ≈ 33.3; books with one chapter or none report 0.
	 */
	public float getReadPercentF(){
		int total = getChapters().size();
		if (total <= 1)
			return 0;
		int cid = myReadingChapterIdInChapters + 1;
		return cid * 100f/ total;
	}

	/**
	 * On a cache hit the chapter is rendered at once. Cursors move to the paragraph start, the
	 * view goes to the start position, and the callback is posted to the UI thread. On a miss,
	 * unless the activity is finishing, the first runnable loads the content under the
	 * "loadingBook" message and the second reads the cache again. If the content is still absent,
	 * nothing is rendered and cb is not called.
	 */
	private void doReadChapter(final FBReaderApp reader, final MTxtReader txtReader, final Chapter chapter,
							   final ReadActivity.UIInvalidedOnChapterLoaded cb) {
		char[][] strContent = ChapterReadingPreloader.Instance().getChapterContentByChapterId(chapter.getId());
		if (strContent != null) {
			txtReader.gotoChapterById(chapter.getId());
			txtReader.setChapterContent(chapter.getName(), strContent);
			strContent = null;
			reader.getViewWidget().reset();
			reader.BookTextView.getStartCursor().moveToParagraphStart();
			reader.BookTextView.getEndCursor().moveToParagraphStart();
			reader.BookTextView.gotoPosition(reader.BookTextView.getStartCursor());
			reader.getViewWidget().repaint();
			if (cb != null) {
				reader.getAppContext().runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								cb.repaint();
							}
						});
			}
		}
		else if (!reader.getAppContext().isFinishing()) {
			UIUtil.runWithMessage(reader.getAppContext(), "loadingBook",
					new RunnableWidthUIMessage(reader.getAppContext()) {

						@Override
						public void run() {
							try{
								txtReader.loadChapterContent(chapter);
							} catch (ErrorMsgException e) {				
								e.printStackTrace();
								// Load errors of this type are shown to the user as a toast; any
								// other throwable is only printed.
								showToastMessageOnUiThread(e.getLocalizedMessage());
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}, new Runnable() {
						@Override
						public void run() {
							char[][] strContent = ChapterReadingPreloader
									.Instance()
									.getChapterContentByChapterId(chapter.getId());
							if (strContent != null) {
								txtReader.gotoChapterById(chapter
										.getId());
								txtReader.setChapterContent(
										chapter.getName(),
										strContent);
								strContent = null;
								reader.BookTextView.getStartCursor()
										.moveToParagraphStart();
								reader.BookTextView.getEndCursor()
										.moveToParagraphStart();
								reader.BookTextView
										.gotoPosition(reader.BookTextView
												.getStartCursor());
								reader.getViewWidget()
										.repaint();
								if(cb != null) {
									reader.getAppContext().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											cb.repaint();
										}
									});
								}
							}

						}
					}, false);

		}
	}
}
