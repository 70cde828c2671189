/*
 * Serves a book one chapter at a time. load() fetches the directory and syncs reading notes.
 * getChapters() rebuilds a flat chapter list from the cached volumes on every call, and a single
 * index marks the current chapter. Reading a chapter first checks whether it is free. Free
 * chapters come from the preloader cache, or are downloaded, saved and cached, and are then
 * written into the book model as a title plus one paragraph per text row. Other chapters go
 * through a background task that asks the service and then reads the chapter, shows a no-network
 * tip, shows a toast, or opens a pay dialog.
 */
package org.geometerplus.fbreader.formats.m17k;

import android.os.AsyncTask;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.ReadActivity.UIInvalidedOnChapterLoaded;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.widget.DialogUtil;
import com.ixneren.readerapi.beans.BookNoteLoadedState;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.NetErrorException;
import com.ixneren.readerapi.utils.AndroidUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.formats.IChapterReadBook;
import org.geometerplus.fbreader.library.M17kPlainTxtBook;
import org.geometerplus.zlibrary.core.application.ZLApplication;

public class MTxtNovelReader extends BasicChapterReader {

    private BookModel myBookModel;
    private BookReader myReader;
    /**
     * Zero-based position of the current chapter in the flat list from getChapters(). Navigation,
     * neighbour, percent and reading-chapter queries all read it, and gotoChapterById is the only
     * method here that moves it.
     */
    private int myReadingChapterIdInChapters = 0;
    private String myBookId;
    private ContentService mContentService = null;

    /**
     * Package-private. The model is set through setMyBookModel so that the BookReader that
     * setContent writes into is built at the same time.
     */
    MTxtNovelReader(String bookId, BookModel model) {
        myBookId = bookId;
        this.setMyBookModel(model);
        mContentService = new ContentService(GlobalApp.getInstance());
    }

    public void load() throws NetErrorException, ErrorMsgException {
        // mLoaded stays false while the directory and notes are fetched. Exceptions from the
        // directory call propagate out of load(), which leaves it false.
        this.myBookModel.mLoaded = false;
        // The list passed here is not kept by this method; getChapters later reads volumes from
        // the directory cache manager instead.
        mContentService.getBookDirectory(this.myBookId, new ArrayList<>());


        FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
        try {
            // Notes are downloaded only when no loaded-state record exists for this book id and
            // the device is online. Every returned note is upserted, then a state row with
            // isLoaded set to true is written, so later loads skip the network fetch.
            boolean needLoadBookNotes = false;
            if (!GlobalApp.getInstance().getDataHelper().getBookReadNoteStateDao().idExists(myBookId)) {
                if (AndroidUtils.isOnline(GlobalApp.getInstance())) {
                    needLoadBookNotes = true;
                }
            }
            if (needLoadBookNotes) {
                ContentService contentService = new ContentService(GlobalApp.getInstance());
                List<BookReadNote> notes = contentService.getNotesByBookId(myBookId);
                if (notes != null) {
                    for (BookReadNote note : notes) {
                        GlobalApp.getInstance().getDataHelper().getBookReadNoteDao().createOrUpdate(note);
                    }
                }
                BookNoteLoadedState state = new BookNoteLoadedState();
                state.bookId = myBookId;
                state.isLoaded = true;
                GlobalApp.getInstance().getDataHelper().getBookReadNoteStateDao().createOrUpdate(state);
            }
        } catch (ErrorMsgException e) {
            // Note-sync failures are only logged, so loading still goes on to read locally stored
            // notes below.
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the sync succeeded. It then pushes notes and underline blocks into
        // the text view so selections are drawn; the view can still be null at this point.
        myBookModel.loadBooknotes();
        if (fbreader.BookTextView != null)
            fbreader.BookTextView.loadZLSelectionData(myBookModel.getAllNotes(), myBookModel.getAllLocalUnderLineBlocks());
        this.myBookModel.mLoaded = true;

    }

    public String getBookId() {
        return myBookId;
    }

    private List<Volume> getVolumes() {
        List<Volume> l = GlobalApp.getInstance().getDirectoryCacheManager().getDirectoryByBookId(myBookId);
        return l;
    }

    /**
     * Flattens the volumes in directory order and stamps each chapter with the book id and its
     * volume id. The list is rebuilt on every call, so an index means the same chapter only while
     * the cached directory is unchanged.
     */
    public List<Chapter> getChapters() {
        List<Chapter> chapters = new ArrayList<Chapter>();
        List<Volume> vs = getVolumes();
        for (Volume v : vs) {
            for (Chapter c : v.getChapterList()) {
                c.setBookId(myBookId);
                c.setVolumeId(v.getId());
                chapters.add(c);
            }
        }
        return chapters;
    }

    /**
     * 是否可以继续向后读
     *
     * @return
     */
    @Override
    public synchronized boolean hasNextChapter() {
        // With 5 chapters, index 3 gives 3 < 4, which is true; index 4 gives false, so the last
        // chapter has no next one.
        return myReadingChapterIdInChapters < (getChapters().size() - 1);
    }

    /**
     * 是否可以向前读
     *
     * @return
     */
    @Override
    public synchronized boolean hasPreviousChapter() {
        // Index 0 always yields false, so the first chapter has no previous one.
        return myReadingChapterIdInChapters > 0 && getChapters().size() > 0;
    }

    /**
     * 取之后的一章，如果后面有，否则null
     *
     * @return
     */
    @Override
    public synchronized Chapter getNextChapter() {
        return hasNextChapter() ? getChapters().get(myReadingChapterIdInChapters + 1) : null;
    }

    /**
     * 取之前的一章，如果前面有，否则null
     *
     * @return
     */
    @Override
    public synchronized Chapter getPreviousChapter() {
        return hasPreviousChapter() ? getChapters().get(myReadingChapterIdInChapters - 1) : null;
    }


    /**
     * 根据id跳转到章节
     *
     * @param chapterId
     */
    @Override
    public synchronized Chapter gotoChapterById(String chapterId) {
        // A null or unknown id does not keep the old position; it resets the index to the first
        // chapter.
        myReadingChapterIdInChapters = 0;
        if (chapterId != null) {
            int idx = 0;
            for (Chapter c : getChapters()) {
                if (c.getId().equals(chapterId)) {
                    myReadingChapterIdInChapters = idx;
                    break;
                }
                idx++;
            }
        }
        return getReadingChapter();
    }

    @Override
    public synchronized Chapter getReadingChapter() {
        List<Chapter> chapters = getChapters();
        // Returns null when the index falls outside the freshly built list, for example when the
        // directory is empty.
        return chapters != null && myReadingChapterIdInChapters >= 0 && myReadingChapterIdInChapters < chapters.size() ?
                chapters.get(myReadingChapterIdInChapters) : null;
    }

    public BookModel getMyBookModel() {
        return myBookModel;
    }

    public void setMyBookModel(BookModel myBookModel) {
        this.myBookModel = myBookModel;
        // Rebuilding the BookReader keeps it bound to the current model. After delete() clears it,
        // setContent writes nothing and returns false.
        myReader = new BookReader(myBookModel);
    }

    private synchronized boolean setContent(String chapterTitle, char[][] strContent) {
        if (myReader == null) {
            return false;
        }

        if (strContent == null) {
            // Null content is replaced by the view's empty contents so the chapter still gets its
            // title.
            strContent = FBView.emptyContents;
        }

        // The title is pushed as kind 34 and the body as kind 0. Each pushKind is paired with a
        // popKind so the kind stack is balanced for the next chapter written.
        myReader.setMainTextModel();
        // 章节标题
        myReader.pushKind((byte) 34);
        myReader.addTitle(chapterTitle);
        myReader.popKind();
        // 正文
        myReader.pushKind((byte) 0);

        this.formatAndSetChapterCotentData(strContent);

        myReader.popKind();
        return true;
    }

    /**
     * Each row of the array becomes one paragraph, starting with a fixed horizontal space of 8
     * before the row's characters.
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
     * Prefers the preloader cache and falls back to loadChapterContent, which may download the
     * chapter.
     */
    private synchronized char[][] getChapterContent(Chapter chapter) throws ErrorMsgException {
        char[][] strContent = null;

        if (chapter == null) return null;

        strContent = ChapterReadingPreloader.Instance().getChapterContentByChapterId(chapter.getId());
        if (strContent == null)
            strContent = loadChapterContent(chapter);
        return strContent;
    }

    /**
     * The index is moved to chapterId first, so the neighbour preloading below works from the new
     * position. A free chapter is rendered on the calling thread, and a NetErrorException shows
     * the no-network tip instead. A non-free chapter is handed to DoReadAyncTask on the UI thread,
     * whose callback repaints the view widget. Returns true whenever the chapter resolved, even if
     * its content is still pending.
     */
    public boolean readChapter(String chapterId) throws ErrorMsgException {
        boolean ret = false;
        final Chapter chapter = gotoChapterById(chapterId);
        if (chapter != null) {
            final FBReaderApp reader = (FBReaderApp) FBReaderApp.Instance();
            reader.BookTextView.destroyNoNetTipInfo();
            if (ChapterPayUtil.isFree(reader.getAppContext(), this.getBookId(), chapter)) {
                try {
                    setChapterContent(chapter.getName(), getChapterContent(chapter));
                } catch (NetErrorException e) {
                    FBView fBView = (FBView) ZLApplication.Instance().getCurrentView();
                    fBView.initNoNetTip(getBookId(), chapter);
                    e.printStackTrace();
                }
            } else {
                // If the activity is gone, the method returns false before any neighbour
                // preloading.
                if (reader.getAppContext() == null || reader.getAppContext().isFinishing()) {
                    return ret;
                }
                reader.getAppContext().runOnUiThread(new Runnable() {

                    public void run() {
                        new DoReadAyncTask(getBookId(), chapter, new UIInvalidedOnChapterLoaded() {
                            @Override
                            public void repaint() {
                                reader.getViewWidget().repaint();
                            }
                        }).execute("");
                    }
                });
            }
            // Both neighbours are queued in the preloader so a later page turn can find their
            // content in the cache.
            if (hasNextChapter()) {
                ChapterReadingPreloader.Instance().loadChapter(getBookId(), getNextChapter().getId());
            }
            if (hasPreviousChapter()) {
                ChapterReadingPreloader.Instance().loadChapter(getBookId(), getPreviousChapter().getId());
            }
            ret = true;
        }
        return ret;
    }

    @Override
    public char[][] loadChapterContent(Chapter chapter) throws ErrorMsgException {
        char[][] strChapterContents = null;

        if (chapter == null) {
            strChapterContents = null;
        } else {
            if (!Chapter.hasDownload(getBookId(), chapter.getId())) {
                try {
                    ContentService  contentService= new ContentService(FBReaderApp.Instance().getAppContext());
                    contentService.getAndSaveChapterByChapterId(chapter.getBookId(), chapter.getId());

                } catch (UnknownHostException e) {
                    throw new ErrorMsgException("下载章节内容出错");
                } catch (IOException e) {
                    throw new ErrorMsgException("下载章节内容出错");
                }
            }

            // Checked again after the download attempt, so only a saved chapter is read and
            // cached. Otherwise the lookup below returns whatever the cache already holds,
            // possibly null.
            if (Chapter.hasDownload(getBookId(), chapter.getId())) {

                String strContent = ChapterReader.readContent(chapter);

                ChapterReadingPreloader.Instance().putChapterContentToCache(chapter.getId(), strContent);
            }

            strChapterContents = ChapterReadingPreloader.Instance().getChapterContentByChapterId(chapter.getId());
            System.gc();
        }

        return strChapterContents;
    }

    @Override
    public void setChapterContent(String chapterName, char[][] strChapterContent) {
        FBReaderApp fbReaderApp = (FBReaderApp) FBReaderApp.Instance();

        // The view is detached and text caches are cleared before the model is reset and refilled,
        // then reattached. This keeps the view off the model while it is being rebuilt.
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
     * Same search as gotoChapterById, but the reading index is left untouched. Returns -1 when the
     * id is null or not in the list.
     */
    public synchronized int getChapterIdxByChapterId(String chapterId) {
        int ret = -1;

        if (chapterId != null) {
            int idx = 0;
            for (Chapter c : getChapters()) {
                if (c.getId().equals(chapterId)) {
                    ret = idx;
                    break;
                }
                idx++;
            }
        }

        return ret;
    }

    public synchronized int getReadingChapterIdx() {
        return myReadingChapterIdInChapters;
    }

    public int getChapterCount() {
        return getChapters().size();
    }

    /**
     * At the first chapter getPreviousChapter returns null, and gotoChapter then does nothing;
     * gotoNextChapter behaves the same way at the last chapter.
     */
    public void gotoPreChapter(UIInvalidedOnChapterLoaded cb) {
        gotoChapter(getPreviousChapter(), cb);
    }

    public void gotoNextChapter(UIInvalidedOnChapterLoaded cb) {
        gotoChapter(getNextChapter(), cb);
    }

    public void gotoChapter(Chapter chapter) {
        gotoChapter(chapter, null);
    }

    /**
     * 章节跳转
     *
     * @param chapter
     * @param cb
     */
    public void gotoChapter(final Chapter chapter, final UIInvalidedOnChapterLoaded cb) {
        final ReadActivity activity = (ReadActivity) FBReaderApp.Instance().getAppContext();
        if (activity != null && !activity.isFinishing() && chapter != null) {
            final FBReaderApp reader = (FBReaderApp) FBReaderApp.Instance();
            BookModel model = reader.Model;
            final MTxtNovelReader txtReader = ((M17kPlainTxtBook) model.Book).getReader();

            reader.BookTextView.destroyNoNetTipInfo();

            if (ChapterPayUtil.isFree(reader.getAppContext(), txtReader.getBookId(), chapter)) {
                doReadChapter(reader, txtReader, chapter, cb);
            } else {
                reader.getAppContext().runOnUiThread(new Runnable() {
                    public void run() {
                        new DoReadAyncTask(getBookId(), chapter, cb).execute("");
                    }
                });
            }
        }
    }

    /**
     * A cached chapter is laid out at once. Otherwise the download runs under a loading message,
     * and the second runnable checks the cache again afterwards, redrawing nothing if the content
     * is still missing. In both branches the callback, if any, is posted to the UI thread after
     * the repaint.
     */
    private void doReadChapter(final FBReaderApp reader, final MTxtNovelReader txtReader,
                               final Chapter chapter, final UIInvalidedOnChapterLoaded cb) {

        char[][] strContent = ChapterReadingPreloader.Instance().getChapterContentByChapterId(chapter.getId());
        if (strContent != null) {
            // The index is moved before the content is set so that navigation and percent match
            // the chapter on screen.
            txtReader.gotoChapterById(chapter.getId());
            txtReader.setChapterContent(chapter.getName(), strContent);
            strContent = null;
            // The widget is reset and both cursors moved to the paragraph start so the new chapter
            // is shown from its top.
            reader.getViewWidget().reset();
            reader.BookTextView.getStartCursor().moveToParagraphStart();
            reader.BookTextView.getEndCursor().moveToParagraphStart();
            reader.BookTextView.gotoPosition(reader.BookTextView.getStartCursor());
            reader.getViewWidget().repaint();
            if (cb != null) {
                reader.getAppContext().runOnUiThread(new Runnable() {
                    public void run() {
                        cb.repaint();
                    }
                });
            }
        } else if (reader.getAppContext() != null && !reader.getAppContext().isFinishing()) {
            UIUtil.runWithMessage(reader.getAppContext(), "loadingBook", new RunnableWidthUIMessage(reader.getAppContext()) {
                public void run() {
                    try {
                        txtReader.loadChapterContent(chapter);
                    } catch (NetErrorException e) {
                        // On a network failure the position still moves to this chapter so the
                        // no-network tip refers to it.
                        BookModel model1 = reader.Model;
                        if (model1.Book != null) {
                            BasicChapterReader txtReader = (BasicChapterReader) ((IChapterReadBook) model1.Book).getReader();
                            txtReader.gotoChapterById(chapter.getId());
                        }
                        FBView fBView = (FBView) ZLApplication.Instance().getCurrentView();
                        fBView.initNoNetTip(chapter.getBookId(), chapter);
                        e.printStackTrace();
                    } catch (ErrorMsgException e) {
                        // Service errors reach the user as a toast, through the activity given to
                        // RunnableWidthUIMessage.
                        e.printStackTrace();
                        showToastMessageOnUiThread(e.getLocalizedMessage());
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            }, new Runnable() {
                public void run() {
                    char[][] strContent = ChapterReadingPreloader.Instance().getChapterContentByChapterId(chapter.getId());
                    if (strContent != null) {
                        txtReader.gotoChapterById(chapter.getId());
                        txtReader.setChapterContent(chapter.getName(), strContent);
                        strContent = null;
                        reader.BookTextView.getStartCursor().moveToParagraphStart();
                        reader.BookTextView.getEndCursor().moveToParagraphStart();
                        reader.BookTextView.gotoPosition(reader.BookTextView.getStartCursor());
                        reader.getViewWidget().repaint();
                        if (cb != null) {
                            reader.getAppContext().runOnUiThread(new Runnable() {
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

    public void delete() {
        myReader = null;
    }

    /**
     * Maps a percent to a chapter, roughly the inverse of getReadPercent. With 10 chapters and 35
     * percent, 35*10/100 = 3, and subtracting one gives index 2. Results below 1 clamp to index 0.
     */
    public Chapter getChapterByPercent(int percent) {
        List<Chapter> chapters = getChapters();
        int idx = percent * chapters.size() / 100;
        idx = idx - 1 >= 0 ? idx - 1 : 0;
        Chapter chapter = chapters.get(idx);
        return chapter;
    }

    /**
     * 得到读取的百分比
     *
     * @return
     */
    public int getReadPercent() {
        // Counts the current chapter as read: index 0 of 4 gives 1*100/4 = 25, and the last index
        // gives 100. With no chapters the result is 100.
        int ret = 100;
        int sz = getChapters().size();
        if (sz > 0) {
            ret = (myReadingChapterIdInChapters + 1) * 100 / sz;
        }
        return ret;
    }

    /**
     * 得到读取的百分比（浮点数），不超过一章时为0
     *
     * @return
     */
    public float getReadPercentF() {
        // With one chapter or none the result is 0. Index 1 of 3 gives 200/3, about 66.67.
        float ret = 100;
        int sz = getChapters().size();
        if (sz > 1) {
            ret = ((myReadingChapterIdInChapters + 1) * 100f) / sz;
        } else {
            ret = 0;
        }
        return ret;
    }

    /**
     * onPreExecute shows a non-cancelable loading dialog. Off the UI thread, a downloaded chapter
     * counts as readable without asking; otherwise the service's free check decides. onPostExecute
     * dismisses the dialog and, if the activity is alive, either reads the chapter or chooses
     * between the no-network tip, an error toast and the pay dialog.
     */
    private class DoReadAyncTask extends AsyncTask<String, String, Boolean> {
        private DialogUtil.LoadingDialog pd = null;
        private String mBookId;
        private Chapter mChapter;
        private String errMsg = null;
        private ReadActivity.UIInvalidedOnChapterLoaded mCb;
        private ContentService.CheckChapterPayResult mResult = null;
        /**
         * Set when the free check hit a network error. It selects the no-network tip over the
         * toast and the pay dialog.
         */
        boolean mNetError;

        DoReadAyncTask(String bookId, Chapter chapter, UIInvalidedOnChapterLoaded cb) {
            mBookId = bookId;
            mChapter = chapter;
            mCb = cb;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isFree = Chapter.hasDownload(mBookId, mChapter.getId());
            if (!isFree) {//未下载判断是否免费章节
                ContentService cs = new ContentService(GlobalApp.getInstance());
                try {
                    mResult = cs.getChapterIsFree(mBookId, mChapter.getId(), true, "0");
                    isFree = (mResult != null && mResult.isFree);
                } catch (NetErrorException e) {
                    mNetError = true;
                    isFree = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    errMsg = e.getLocalizedMessage();
                    isFree = false;
                }
            }
            return isFree;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                pd.dismiss();
            } catch (Exception e) {
            }

            ReadActivity activity = (ReadActivity) FBReaderApp.Instance().getAppContext();
            if (activity != null && !activity.isFinishing()) {
                if (result) {
                    MTxtNovelReader.this.doReadChapter((FBReaderApp) FBReaderApp.Instance(),
                            MTxtNovelReader.this, mChapter, mCb);
                } else {
                    if (mNetError) {
                        FBView fBView = (FBView) ZLApplication.Instance().getCurrentView();
                        FBReaderApp reader = (FBReaderApp) FBReaderApp.Instance();
                        BookModel model1 = reader.Model;
                        if (model1.Book != null) {
                            BasicChapterReader txtReader = (BasicChapterReader) ((IChapterReadBook) model1.Book).getReader();
                            if (txtReader != null) {
                                txtReader.gotoChapterById(mChapter.getId());
                            }
                        }
                        fBView.initNoNetTip(mBookId, mChapter);
                    } else {
                        // A non-null mResult here means the check answered "not free", so the pay
                        // dialog opens with its URL. A null mResult means the check threw or
                        // returned nothing, and only a non-empty error message is shown.
                        if (mResult == null) {
                            if (errMsg != null && !errMsg.equals("")) {
                                ToastUtil.showToast(activity, errMsg);
                            }
                        } else {
                            activity.showPayDialog(mResult.mUrl, mChapter.getName());
                        }
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
            pd = DialogUtil.getLoadingDialog(fbReader.getAppContext());
            pd.setCancelable(false);
            pd.show();
        }
    }
}
