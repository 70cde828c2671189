/*
 * Runs two repeating background jobs on one dedicated HandlerThread: a shelf sync that fetches
 * new-chapter counts for stored books of one type and writes them back, and a fetch of book expiry
 * records into the local database. start builds the thread and handler, then queues the first
 * automatic shelf sync (when isAutoUpdate is set) and the first expiry fetch. From then on, each
 * job queues its own next run on the same handler. doSync queues a manual shelf sync on that
 * handler, so start must have run first or mWorkHandler is still null. Results reach the UI only
 * through MessageCenter broadcasts, and close quits the thread and drops the singleton.
 */
package com.ixneren.reader.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixneren.reader.ui.widget.ShelfDataUtil;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.utils.FileUtils;
import com.ixneren.readerapi.utils.LogUtil;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BookInfoSyncService {
    /**
     * Singleton, set both by the constructor and by Instance; close clears it so the next call
     * builds a new object.
     */
    private static BookInfoSyncService instance;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    /**
     * For MSG_SYNC_BOOKS, msg.obj carries a Boolean that is true for automatic runs and false for
     * manual ones.
     */
    private static final int MSG_SYNC_BOOKS = 256;
    private static final int MSG_SYNC_BOOKS_EXPIRED_INFO = 257;

    /**
     * Read only in startWork, to decide whether the automatic shelf sync chain starts; nothing in
     * this class changes it.
     */
    private boolean isAutoUpdate = true;

    private BookInfoSyncService() {
        instance = this;
    }

    private void startWork() {
        // Quitting a live earlier thread before replacing it keeps two loopers from running the
        // same repeating jobs when start is called twice.
        if (mWorkThread != null && mWorkThread.isAlive()) {
            mWorkThread.quit();
        }
        mWorkThread = null;
        mWorkThread = new HandlerThread("sync_book_work", 1);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_SYNC_BOOKS){
                    // The cast unboxes the Boolean placed in obj, so a message with this code and
                    // any other obj type would throw here.
                    boolean isAuto = (boolean)msg.obj;
                    syncWork(isAuto);
                    // Only automatic runs schedule the next one, every 5 minutes (5 * 60 * 1000 =
                    // 300000 ms); doSync reschedules any automatic run it removes.
                    if (isAuto) {
                        Message msg1 = Message.obtain();
                        msg1.what = MSG_SYNC_BOOKS;
                        msg1.obj = true;
                        mWorkHandler.sendMessageDelayed(msg1, 5 * 60 * 1000);
                    }
                }else if(msg.what == MSG_SYNC_BOOKS_EXPIRED_INFO){
                    LogUtil.d("devuser at sign > ","MSG_SYNC_BOOKS_EXPIRED_INFO ");
                    SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(GlobalApp.getInstance());
                    long lastSyncDate = sp.getBookExpiredInfoLastSyncDate();
                    long maxInterval;
                    // Debug builds gate on 15 seconds (1000*15 = 15000 ms); otherwise the minute
                    // setting is multiplied by 60000, so 30 minutes gives 1800000 ms.
                    if(LogUtil.DEBUG)   maxInterval = 1000*15;
                    else    maxInterval = sp.getBookExpiredInfoMinSyncIntervalInMinute() * 60L * 1000L;
                    if(System.currentTimeMillis() - lastSyncDate >= maxInterval) {
                        // The timestamp is stored before the fetch, so a failed fetch still counts
                        // as a sync and the next attempt waits a full interval.
                        sp.setBookExpireInfoLastSyncDate(System.currentTimeMillis());
                        List<BookInfoMesg> data = syncBookExpiredInfo();
                        // Inserts run while locked on the application object; createIfNotExists
                        // leaves records whose id is already stored untouched, so repeated fetches
                        // add no duplicates.
                        synchronized (GlobalApp.getInstance()) {
                            try {
                                for(BookInfoMesg bi : data) {
                                    GlobalApp.getInstance().getDataHelper().getBookExpireDao().createIfNotExists(bi);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        ShelfDataUtil.Instance().loadBookExpiredInfo();
                        Message msg1 = Message.obtain(null, MessageCenter.MSG_BOOK_EXPIRED_INFO_SYNC_OK);
                        MessageCenter.broadcast(msg1);
                    }
                    // Queued again every 15 minutes (15 * 60 * 1000 = 900000 ms) whether or not
                    // the gate let a fetch run, so the gate sets the real frequency.
                    Message msg1 = Message.obtain();
                        msg1.what = MSG_SYNC_BOOKS_EXPIRED_INFO;
                    mWorkHandler.sendMessageDelayed(msg1, 15 * 60 * 1000);
                }
            }
        };
        if (isAutoUpdate) {
            Message msg = Message.obtain();
            msg.what = MSG_SYNC_BOOKS;
            msg.obj = true;
            mWorkHandler.sendMessage(msg);
        }
        // The expiry job starts at once, whatever isAutoUpdate is.
        mWorkHandler.sendEmptyMessage(MSG_SYNC_BOOKS_EXPIRED_INFO);
    }

    private void stopWork() {
        if (mWorkThread != null) {
            // Quitting discards the queued messages, which ends both self-rescheduling chains;
            // mWorkHandler still refers to the quit looper afterwards.
            mWorkThread.quit();
        }
        mWorkThread = null;
    }

    /**
     * A network failure yields an empty list, so the caller's insert loop does nothing.
     */
    private List<BookInfoMesg> syncBookExpiredInfo() {
        List<BookInfoMesg> data;
        try {
            data = new ContentService(GlobalApp.getInstance()).getBookExpireInfo();
        } catch (ErrorMsgException e) {
            e.printStackTrace();
            data = new ArrayList<BookInfoMesg>();
        }
        return data;
    }

    private void syncWork(boolean isAuto) {
        SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(GlobalApp.getInstance());
        long lastSyncDate = sp.getLastSyncDate();
        long maxInterval;
        // Automatic runs use the configured minimum interval, while manual runs use a fixed
        // 15-second guard (15000 ms), so rapid repeats broadcast the no-update message without a
        // network call.
        if(isAuto) maxInterval = sp.getShelfMinSyncIntervalInMinute() * 60L * 1000L;
        else    maxInterval = 1000*15;
        if(System.currentTimeMillis() - lastSyncDate < maxInterval){
            Message msg1 = Message.obtain();
            msg1.what = isAuto?MessageCenter.MSG_RV3_UI_SHELF_SYNC_NO_UPDATE:MessageCenter.MSG_RV3_UI_SHELF_MANUAL_SYNC_NO_UPDATE;
            MessageCenter.broadcast(msg1);
            return;
        }
        // Recorded before any work, so a failed network call still blocks the next sync for the
        // whole interval.
        sp.setLastSyncDate(System.currentTimeMillis());
        Dao<ShelfItemBook, String>shelfDao = GlobalApp.getInstance().getDataHelper().getShelfBookDao();
        List<ShelfItemBook> books = new ArrayList<ShelfItemBook>();
        try {
            // A failed query leaves books empty, and the service is then called with an empty
            // list.
            books.addAll(shelfDao.queryForEq("mType", IBookbase.BookType.Type_IxneRen));
        }catch (Exception e){
            e.printStackTrace();
        }
        List<ShelfItemBook> needUpdateDirectoryBook = new ArrayList<ShelfItemBook>();
        List<ShelfItemBook> newBooks = new ArrayList<ShelfItemBook>();
        try {
            ContentService contentService = new ContentService(GlobalApp.getInstance());
            newBooks.addAll(contentService.getBookNewChapterCount(books));
        } catch (ErrorMsgException e) {
            e.printStackTrace();
        }
        for(ShelfItemBook newBook : newBooks){
            // Matching relies on ShelfItemBook equality; returned books that are not in the shelf
            // list still count toward the directory deletion below.
            if(books.contains(newBook)){
                ShelfItemBook book = books.get(books.indexOf(newBook));
                book.setNewChapterCount(newBook.getNewChapterCount());
                book.setLastUpdateChapterId(newBook.getLastUpdateChapterId());
            }
            // Any positive new-chapter count marks the book for deletion of its cached dir.ski
            // file below.
            if(newBook.getNewChapterCount() > 0){
                needUpdateDirectoryBook.add(newBook);
            }
        }

        // Write errors are swallowed: a failure stops the remaining updates, but the sync still
        // broadcasts success.
        try {
            for (ShelfItemBook book : books) {
                shelfDao.createOrUpdate(book);
            }
        }catch (Exception e){
        }

        for(ShelfItemBook book : needUpdateDirectoryBook){
            FileUtils.deleteFile(GlobalConstants.BOOK_PATH + "/" + book.getBookId() + "/dir.ski");
        }

        // Shelf data is reloaded from the database after the writes, so listeners see the new
        // counts by the time the success message arrives.
        ShelfDataUtil.Instance().putSyncShelfDataParam(ShelfDataUtil.Instance().loadShelfData());
        Message msg1 = Message.obtain();
        msg1.what = isAuto?MessageCenter.MSG_RV3_UI_SHELF_SYNC_SUCCESS:MessageCenter.MSG_RV3_UI_SHELF_SYNC_MANUAL_SUCCESS;
        MessageCenter.broadcast(msg1);
    }

    public static void doSync(){
        // Removes any pending automatic sync so the manual request runs next; a removed automatic
        // run is scheduled again after the usual 5 minutes.
        boolean hadAuto = Instance().mWorkHandler.hasMessages(MSG_SYNC_BOOKS, Boolean.TRUE);
        Instance().mWorkHandler.removeMessages(MSG_SYNC_BOOKS);
        Message msg = Message.obtain();
        msg.what = MSG_SYNC_BOOKS;
        msg.obj = false;
        Instance().mWorkHandler.sendMessage(msg);
        if (hadAuto) {
            Message autoMsg = Message.obtain();
            autoMsg.what = MSG_SYNC_BOOKS;
            autoMsg.obj = Boolean.TRUE;
            Instance().mWorkHandler.sendMessageDelayed(autoMsg, 5 * 60 * 1000);
        }
    }

    /**
     * Creates the singleton lazily without starting any work; only start creates the thread and
     * handler.
     */
    private static BookInfoSyncService Instance() {
        if (instance == null) {
            instance = new BookInfoSyncService();
        }
        return instance;
    }

    /**
     * Stops the thread before clearing the singleton, so a later start builds a new instance with
     * a new thread.
     */
    public static void close() {
        Instance().stopWork();
        instance = null;
    }

    public static void start() {
        Instance().startWork();
    }
}
