/*
 * Keeps the shelf's pay flags in step with the server on a background HandlerThread. start()
 * creates the thread and posts a message that reposts itself every 2 seconds. Each run calls
 * syncWork, which checks the last-sync time kept in SystemSettingSharedPreferencesUtils and skips
 * the run if not enough time has passed. Otherwise it asks ContentService which shelf book ids
 * carry the flag, writes the flags through the ORMLite shelf DAO, reloads the shelf data and
 * broadcasts through MessageCenter. close() quits the looper and clears the singleton, so a later
 * start() builds a fresh object and thread.
 */
package com.ixneren.reader.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.ixneren.reader.ui.widget.ShelfDataUtil;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

public class ShelfBookPayInfoSync {
    private static ShelfBookPayInfoSync instance;
    private static final int MSG_SYNC_BOOKSHELF_PAY_MSG = 0x102;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    private ShelfBookPayInfoSync() {
        instance = this;
        Log.d("Sync", "new ShelfBookPayInfoSync");
    }

    private void startWork() {
        // A live thread is quit before a new one is made, so calling start() twice replaces the
        // loop rather than running two; quit() discards messages still queued on the old looper.
        if (mWorkThread != null && mWorkThread.isAlive()) {
            mWorkThread.quit();
        }

        mWorkThread = null;

        mWorkThread = new HandlerThread("sync_book_payinfo_work", 1);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SYNC_BOOKSHELF_PAY_MSG) {
                    // Every message this class posts carries a Boolean, so the cast holds for all
                    // messages sent here.
                    boolean isAuto = (Boolean) msg.obj;
                    syncWork(isAuto);
                    // Reposting after each run keeps the loop alive every 2 seconds; the network
                    // call itself is rate-limited inside syncWork, not by this delay.
                    if (isAuto) {
                        Message m = Message.obtain();
                        m.what = MSG_SYNC_BOOKSHELF_PAY_MSG;
                        m.obj = Boolean.valueOf(true);
                        mWorkHandler.sendMessageDelayed(m, 2 * 1000);
                    }
                }
            }
        };

        Message m = Message.obtain();
        m.what = MSG_SYNC_BOOKSHELF_PAY_MSG;
        m.obj = Boolean.valueOf(true);
        mWorkHandler.sendMessageDelayed(m, 2 * 1000);
    }

    private void stopWork() {
        if (mWorkThread != null)
            mWorkThread.quit();

        mWorkThread = null;
    }


    private void syncWork(boolean isAuto) {
        SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(GlobalApp.getInstance());

        long lastSyncDate = sp.getLastSyncPayInfoDate();
        // A manual request is refused within 30 seconds of the last sync and a no-update message
        // is broadcast instead. An automatic run waits the stored interval in minutes: the default
        // 60 gives 60 * 1000 * 60 = 3,600,000 ms, so most 2-second ticks return here at once.
        if(!isAuto){
            if(System.currentTimeMillis() - lastSyncDate < 30 * 1000){
                Message msg1 = Message.obtain();
                msg1.what = MessageCenter.MSG_RV3_UI_SHELF_SYNC_NO_UPDATE;
                MessageCenter.broadcast(msg1);
                return;
            }
        }else {
            long maxInterval = sp.getShelfMinSyncIntervalInMinute() * 1000 * 60;
            if(System.currentTimeMillis() - lastSyncDate < maxInterval) return;
        }

        Log.d("Sync1", "syncWork 0000...");
        // The time is stored before the request, so a failed request still postpones the next
        // automatic attempt by a full interval.
        sp.setLastSyncPayInfoDate(System.currentTimeMillis());

        Dao<ShelfItemBook, String> shelfDao = GlobalApp.getInstance().getDataHelper().getShelfBookDao();
        List<ShelfItemBook> books = new ArrayList<ShelfItemBook>();
        try {
            books.addAll(shelfDao.queryForEq("mType", IBookbase.BookType.Type_IxneRen));
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> bookIds = new ArrayList<String>();
        List<String> baoyueBookIds = null;
        // Every flag is cleared first, so a book whose id is not in the server's answer ends up
        // false.
        for (ShelfItemBook book : books) {
            bookIds.add(book.getBookId());
            book.setBaoyueFlag(false);
        }
        boolean isOk = true;
        try {
            baoyueBookIds = new ContentService(GlobalApp.getInstance()).syncBooksPayInfo(bookIds);
        } catch (ErrorMsgException e) {
            isOk = false;
            e.printStackTrace();
        }
        if (isOk) {
            // A single probe object carrying only the id is reused for each lookup; whether
            // indexOf finds a match depends on ShelfItemBook.equals.
            ShelfItemBook book = new ShelfItemBook();
            for (String id : baoyueBookIds) {
                book.setBookId(id);
                int index = books.indexOf(book);
                if (index >= 0) {
                    books.get(index).setBaoyueFlag(true);
                }
            }
            try {
                for (ShelfItemBook b : books) {
                    shelfDao.createOrUpdate(b);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This runs whether or not the request succeeded, so listeners get the success message and
        // a fresh shelf load even when no flags were written.
        ShelfDataUtil.Instance().putSyncShelfDataParam(ShelfDataUtil.Instance().loadShelfData());
        Message msg1 = Message.obtain();
        msg1.what = MessageCenter.MSG_RV3_UI_SHELF_SYNC_PAYINFO_SUCCESS;
        MessageCenter.broadcast(msg1);
    }


    /**
     * Lazy creation is synchronized so concurrent callers share one object; the constructor also
     * assigns instance.
     */
    private synchronized static ShelfBookPayInfoSync Instance() {
        if (instance == null)
            instance = new ShelfBookPayInfoSync();

        return instance;
    }

    /**
     * Quitting the thread drops any pending tick, and clearing instance makes the next start()
     * build a new object.
     */
    public static void close() {
        Instance().stopWork();
        instance = null;
    }

    public static void start() {
        Instance().startWork();
    }

}
