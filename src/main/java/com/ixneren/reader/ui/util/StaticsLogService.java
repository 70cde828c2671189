/*
 * Collects user-behaviour log items and crash logs, keeps them in memory batches persisted with
 * LocalCacheUtil, and uploads them through ContentService on a single HandlerThread. start()
 * reloads both saved batches and, if either holds anything, sends them at once. After that, an
 * upload runs once 10 log items are queued or any crash log is waiting. Otherwise a MSG_SNED_DATA
 * timer retries every 5 minutes, or every 15 seconds when LogUtil.DEBUG is set. close() posts
 * MSG_QUIT so saving and shutdown run on the worker thread itself.
 */
package com.ixneren.reader.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.ixneren.readerapi.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StaticsLogService {
    private static StaticsLogService instance;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private static final int MSG_NEW_DATA = 256;
    private static final int MSG_SNED_DATA = 257;
    private static final int MSG_NEW_CRASH_DATA = 258;
    private static final int MSG_QUIT = 259;
    /**
     * Items handed to sendLog that the worker has not yet moved into mData; they are removed as
     * each MSG_NEW_DATA is handled, and stopWorkForcely saves whatever remains.
     */
    private List<LogItem> mLogs = new ArrayList<LogItem>();
    private DumpPackData mData = new DumpPackData();
    private DumpCrashData crashData = new DumpCrashData();

    /**
     * Wrapper for the pending log batch; LocalCacheUtil.load is called with this class to restore
     * it.
     */
    private static class DumpPackData {
        List<LogItem> data = new ArrayList<LogItem>();
    }

    private static class DumpCrashData {
        List<CrashLog> data = new ArrayList<CrashLog>();
    }

    private StaticsLogService() {
        instance = this;
    }

    private void startWork() {
        // Unlike ShelfBookPayInfoSync, a second start() while the thread is alive does nothing, so
        // the loaded batches are not replaced.
        if (mWorkThread != null && mWorkThread.isAlive()) {
            return;
        }

        Object obj = LocalCacheUtil.load(DumpPackData.class);
        if (obj != null) {
            mData = (DumpPackData) obj;
        }

        obj = LocalCacheUtil.load(DumpCrashData.class);
        if (obj != null) {
            crashData = (DumpCrashData) obj;
        }
        mWorkThread = new HandlerThread("app_statics_log_serivce", 1);
        mWorkThread.start();

        mWorkHandler = new Handler(mWorkThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_NEW_DATA) {
                    LogUtil.d("LOGG", "MSG_NEW_DATA ");
                    LogItem log = null;
                    if (msg.obj != null
                            && msg.obj instanceof LogItem) {
                        // The item joins the batch before the send check below, so the tenth item
                        // triggers an upload on this same message.
                        mData.data.add((LogItem) msg.obj);
                        log = (LogItem) msg.obj;
                        mLogs.remove(msg.obj);
                    } else {

                        LocalCacheUtil.save(mData);
                    }
                    LogUtil.d("LOGG",
                            "MSG_NEW_DATA pft:" + log != null ? "pft:" + log.pft
                                    + " pfp:" + log.pfp : " size:"
                                    + mData.data.size());
                    // 10 is the batch threshold; any waiting crash log forces a send regardless of
                    // how few items are queued.
                    if (mData.data.size() >= 10 || !crashData.data.isEmpty()) {
                        doSendLog();
                    }

                    // Rescheduling only while something is left means an empty queue lets the
                    // timer lapse until new data arrives.
                    if (!mData.data.isEmpty() || !crashData.data.isEmpty()) {
                        Message m = Message.obtain();
                        m.what = MSG_SNED_DATA;
                        mWorkHandler.sendMessageDelayed(m,
                                LogUtil.DEBUG ? 15 * 1000 : 5 * 60 * 1000);
                    }
                }

                if (msg.what == MSG_NEW_CRASH_DATA) {
                    LogUtil.d("LOGG", "MSG_NEW_CRASH_DATA ");
                    // sendNewCrashLog posts this message without an obj, so this branch is skipped
                    // there and the entry it already added is not added twice.
                    if (msg.obj != null && msg.obj instanceof CrashLog) {
                        crashData.data.add((CrashLog) msg.obj);
                        LocalCacheUtil.save(crashData);
                    }

                    if (mData.data.size() >= 10 || !crashData.data.isEmpty()) {
                        doSendLog();
                    }

                    if (!mData.data.isEmpty() || !crashData.data.isEmpty()) {
                        Message m = Message.obtain();
                        m.what = MSG_SNED_DATA;
                        mWorkHandler.sendMessageDelayed(m,
                                LogUtil.DEBUG ? 15 * 1000 : 5 * 60 * 1000);
                    }
                } else if (msg.what == MSG_SNED_DATA) {
                    // Clearing other pending timers first leaves at most one scheduled send,
                    // however many messages asked for one.
                    removeMessages(MSG_SNED_DATA);
                    // arg1 == 1 is set only by the startup message and forces a send even below
                    // the threshold; for example 3 saved items with no crash logs are sent at
                    // start but would otherwise wait for 10.
                    if (msg.arg1 == 1 || mData.data.size() >= 10 || !crashData.data.isEmpty()) {
                        doSendLog();
                    }

                    if (!mData.data.isEmpty() || !crashData.data.isEmpty()) {
                        Message m = Message.obtain();
                        m.what = MSG_SNED_DATA;
                        mWorkHandler.sendMessageDelayed(m,
                                LogUtil.DEBUG ? 15 * 1000 : 5 * 60 * 1000);
                    }
                } else if (msg.what == MSG_QUIT) {
                    // Pending data, with logs still waiting for this thread, is written before the
                    // thread quits so it survives until the next start().
                    stopWorkForcely();
                    // Crash logs are saved here too, then the thread quits and both instance and
                    // handler are cleared, so the next start() builds a new service that reloads
                    // from the cache.
                    if (crashData != null)
                        LocalCacheUtil.save(crashData);

                    if (mWorkThread != null) {
                        mWorkThread.quit();
                    }
                    instance = null;
                    mWorkHandler = null;
                }

            }
        };
        if (mData.data.size() > 0 || !crashData.data.isEmpty()) {
            Message m = Message.obtain();
            m.what = MSG_SNED_DATA;
            m.arg1 = 1;
            mWorkHandler.sendMessage(m);
        }

    }

    private void doSendLog() {
        LogUtil.d("LOGG", "doSendLog");
        // Crash logs go first and are cleared only when the server reports success; on an
        // exception they are saved unchanged and retried on the next send.
        if (crashData != null && !crashData.data.isEmpty()) {
            try {
                boolean isOk = new ContentService(GlobalApp.getInstance())
                        .sendCrashLogs(crashData.data);
                if (isOk) {
                    crashData.data.clear();
                    LocalCacheUtil.save(crashData);
                }
            } catch (ErrorMsgException e) {
                e.printStackTrace();
                LocalCacheUtil.save(crashData);
            }
        }

        try {
            // The item batch is sent on every call, even when empty, and cleared and saved only on
            // success.
            boolean isOk = new ContentService(GlobalApp.getInstance())
                    .sendLogs(mData.data);
            if (isOk) {
                LogUtil.d("LOGG", "send success before clear:" + mData.data.size());
                mData.data.clear();
                LogUtil.d("LOGG", "send success after clear:" + mData.data.size());
                LocalCacheUtil.save(mData);
            }
        } catch (ErrorMsgException e) {
            e.printStackTrace();
            LocalCacheUtil.save(mData);
        }
    }

    private void sendNewCrashLog(CrashLog data) {
        if (data != null) {
            // With no worker running, the saved list is reloaded first, so the save below adds to
            // the stored crash logs instead of overwriting them with this one entry.
            if (mWorkHandler == null) {
                Object obj = LocalCacheUtil.load(DumpCrashData.class);
                if (obj != null) {
                    crashData = (DumpCrashData) obj;
                }
            }
            crashData.data.add(data);
            // The crash log is written to the cache on the calling thread before any message is
            // posted, so it is stored even if no worker is running.
            LocalCacheUtil.save(crashData);
            if (mWorkHandler != null) {
                Message m = Message.obtain();
                m.what = MSG_NEW_CRASH_DATA;
                mWorkHandler.sendMessage(m);
            }
        }
    }

    public static void sendCrashLog(CrashLog data) {
        LogUtil.d("LOGG", "sendCrashLogs");
        Instance().sendNewCrashLog(data);
    }

    public static void sendLog(LogItem data) {
        StaticsLogService.Instance().sendNewLog(data);
    }

    public static void stopForcely() {
        StaticsLogService.Instance().stopWorkForcely();
    }

    /**
     * Moves items still waiting in mLogs into the batch and saves it. MSG_QUIT is queued for now
     * while new items are delayed 300 ms, so items still in that delay when the thread quits are
     * kept only through this path.
     */
    private void stopWorkForcely() {
        if (mData != null && mData.data != null && mLogs != null) {
            mData.data.addAll(mLogs);
            LocalCacheUtil.save(mData);
        }
    }

    private void stopWork() {
        if (mWorkHandler != null) {
            // Posting the quit instead of stopping directly lets saving and looper shutdown happen
            // on the worker after messages already due.
            mWorkHandler.sendEmptyMessage(MSG_QUIT);
        }
    }

    private void sendNewLog(LogItem data) {
        LogUtil.d(
                "LOGG",
                "sendLogs : " + (data != null ? "data != null" : "data==null")
                        + (mWorkHandler != null ? " mWorkHandler!=null"
                        : "mWorkHandler == null")
        );
        // Without a running worker no message is posted, and the item stays only in mLogs until
        // stopForcely saves it.
        if (data != null && mWorkHandler != null) {
            LogUtil.d("LOGG", "sendLogs send new message!");
            Message m = Message.obtain();
            m.what = MSG_NEW_DATA;
            m.obj = data;
            mWorkHandler.sendMessageDelayed(m, 300);
        }
        mLogs.add(data);
    }

    private static StaticsLogService Instance() {
        if (instance == null)
            instance = new StaticsLogService();

        return instance;
    }

    public static void close() {
        Instance().stopWork();
    }

    public static void start() {
        Instance().startWork();
    }

    /* 以下为用户行为统计的请求参数对象 */
    public static class LogItem implements Serializable {
        /**
         * The constructor fills version, uid, cnid and imsi when the item is created, and
         * uploaddate takes the creation time.
         */
        private static final long serialVersionUID = 6288338961135633036L;

        public LogItem() {
            version = UrlManager.getVersionName();

            uid = Integer.toString(AccountUtils.Instance().getUid());
            cnid = UrlManager.CNID;
            imsi = AndroidUtils.getImsi(GlobalApp.getInstance());
        }

        public String pft;//页面来源，profrom，页面来源
        public String pfp;//页面去向
        public String ptt = "";//时长
        public String did; // 通道ID
        public String pip = "";
        public String version = "";// 版本号
        public long uploaddate = System.currentTimeMillis();
        public String uid = "";
        public String cnid = "";
        public String imsi = "";
    }

    public static class CrashLog implements Serializable {
        public String version = "";// 版本号
        public String logContent;
        public long uploaddate = System.currentTimeMillis();
        public String timeDate;

        public CrashLog() {
            // The version is taken when the crash log is built; uploaddate is also the creation
            // time.
            version = UrlManager.getVersionName();
        }
    }
}
