/*
 * Runs a background loop that keeps app configuration fresh: the feeds tip info and a zip bundle
 * of slide-frame module data. It then broadcasts the result through MessageCenter. start() creates
 * a HandlerThread whose Handler alternates between two messages. MSG_SYNC_DATA fetches the feeds
 * info, then downloads the zip, extracts it into the temp directory, checks it against
 * inventoryFile.txt and moves it to the local directory. MSG_SYNC_SEND_DATA broadcasts, records
 * the sync time and schedules the next MSG_SYNC_DATA. The static entry points share one singleton
 * and its handler, so start() must run before doSync().
 */
package com.ixneren.reader.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixneren.reader.ui.widget.ShelfDataUtil;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.AppFeedsInfo;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.FragmentModuleBean;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.InventoryFileBean;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.JSONHandle;
import com.ixneren.readerapi.utils.FileUtils;
import com.ixneren.readerapi.utils.LogUtil;
import com.j256.ormlite.dao.Dao;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class AppConfigDataSyncService {

    /**
     * Lazily created by Instance() and cleared by close(), so a later start() builds a fresh
     * service.
     */
    private static AppConfigDataSyncService instance = null;
    /**
     * Owns the looper that every sync step runs on, so network and file work stay off the caller's
     * thread.
     */
    private HandlerThread mWorkThread;
    /**
     * Created only in startWork; doSync dereferences it, so calling doSync before start() has no
     * handler to post to.
     */
    private Handler mWorkHandler;

    /**
     * Message codes for the two handler steps; MSG_SYNC_SEND_DATA is public while MSG_SYNC_DATA is
     * private.
     */
    private static final int MSG_SYNC_DATA = 0x0100;
    public static final int MSG_SYNC_SEND_DATA = 0x0200;

    private AppConfigDataSyncService() {
        instance = this;
    }


    /**
     * Quits any live previous thread first so a repeated start() does not leave two loops posting
     * to each other, then queues an immediate MSG_SYNC_DATA.
     */
    private void startWork() {
        if (mWorkThread != null && mWorkThread.isAlive()) {
            mWorkThread.quit();
        }
        mWorkThread = null;
        mWorkThread = new HandlerThread("sync_app_config_data_work", 1);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Preferences are reread on every message because both steps read and write sync
                // timestamps and the zip version there.
                SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(GlobalApp.getInstance());
                if (msg.what == MSG_SYNC_DATA) {
                    LogUtil.d("APPSYNC", "AppConfigData Sync MSG_SYNC_DATA into Handler MSG_SYNC_DATA !");
                    long lastSync = sp.getLastSyncAppConfigDataDate();
                    // Throttle measured from the last broadcast time, which MSG_SYNC_SEND_DATA
                    // writes: 15 seconds in debug builds, else 1,800,000 ms.
                    long minIntervalInMiniSecond = LogUtil.DEBUG ? 15*1000L : 30* 60L * 1000L;//默认是30分钟
                    // Example: a broadcast at time t, then a check at t+5 min gives 300,000 <
                    // 1,800,000, so the else branch re-queues every 5 minutes until about t+30
                    // min, when the fetch runs.
                    if (System.currentTimeMillis() - lastSync >= minIntervalInMiniSecond) {
                        try {
                            AppFeedsInfo appFeedsInfo = new ContentService(GlobalApp.getInstance()).getAppFeedsTipInfo();
                            // The fresh info is cached as JSON whenever it arrives, even when the
                            // in-memory copy below is kept.
                            if (appFeedsInfo != null) {
                                String appFeedsInfoStr = GsonHelper.bean2Json(appFeedsInfo);
                                LocalCacheUtil.save("app_feeds_info_data", appFeedsInfoStr);
                            }
                            // If nothing is held in memory, the fresh info is taken as is.
                            // Otherwise it replaces the held one only when the XmId matches, and
                            // then it keeps the local red-dot flag. With a different XmId the held
                            // copy stays.
                            AppFeedsInfo cachedAppFeedsInfo = GlobalApp.getInstance().getAppFeedsInfo();
                            if (cachedAppFeedsInfo == null) {
                                if (appFeedsInfo != null) {
                                    GlobalApp.getInstance().setAppFeedsInfo(appFeedsInfo);
                                }

                            } else {
                                if (appFeedsInfo != null) {
                                    //当前频道id和本地频道id相同，更新小红点赋值
                                    if (cachedAppFeedsInfo.getXmId() == appFeedsInfo.getXmId()) {
                                        appFeedsInfo.setFreeChannelRedDotFlag(cachedAppFeedsInfo.isFreeChannelRedDotFlag());
                                        GlobalApp.getInstance().setAppFeedsInfo(appFeedsInfo);
                                    }
                                }
                            }
                        } catch (ErrorMsgException e) {
                            e.printStackTrace();
                        }

                        LogUtil.d("APPSYNC", "AppConfigData Sync MSG_SYNC_DATA fix Data!");

                            // Defaults to true and is cleared by any failed step below, so only a
                            // full download, extraction and inventory check promotes the bundle.
                            int leftFragmentZipVersionCode = 0;
                            FragmentModuleBean mZIPBean;
                            boolean extractorAllFileFlag = true;
                            try {
                                leftFragmentZipVersionCode = sp.getLeftFragmentZipVersionCode();
                                // The server is asked with the version last installed; the bundle
                                // is fetched only when error_code is 0 and update is 1.
                                mZIPBean = new ContentService(GlobalApp.getInstance()).getSlideFrameModuleZIPBean(leftFragmentZipVersionCode);
                                LogUtil.d("APPSYNC", "AppConfigData versioncode " + leftFragmentZipVersionCode);
                                if(mZIPBean != null && mZIPBean.getError_code() == 0 && mZIPBean.getUpdate() == 1){
                                    //如果error_code == 0，表明服务器有zip下载地址；开始下载zip解压zip到读取zipJsonFile
                                    String zipUrl = mZIPBean.getZipUrl();
                                    LogUtil.d("devtag at sign >","zipUrl   ==== " + zipUrl);
                                    // An empty URL skips the whole block, including the
                                    // MSG_SYNC_SEND_DATA post at its end, so this path queues no
                                    // further message.
                                    if(!TextUtils.isEmpty(zipUrl)){
                                        //下载路径
                                        String downZipPath = GlobalConstants.ZIP_TEMP_PATH;
                                        if (!FileUtils.isFileExist(downZipPath)) {
                                            FileUtils.creatDirs(downZipPath);
                                        }
                                        // Returns the byte count, 0 on any failure or when a
                                        // same-length file already exists. Every value of 0 takes
                                        // the else branch that deletes the temp directory.
                                        long downZipSize = downloadZip(zipUrl);
                                        File needDltFiles = new File(downZipPath);
                                        LogUtil.d("devtag at sign >","extractor file " + (downZipSize > 0));
                                        if (downZipSize > 0) {
                                            // The zip is looked up by getZipName(), while
                                            // downloadZip names the file after the URL's last path
                                            // segment, so both names have to match.
                                            String zipFilePath = downZipPath + File.separator + mZIPBean.getZipName();
                                            //解压zip包到downZipPath文件夹
                                            long extractorSize = extractorZip(zipFilePath, downZipPath + File.separator);
                                            if(extractorSize > 0){
                                                //解压完成，检查inventoryFile.txt内文件解压完成；
                                                String inventPath = downZipPath + File.separator + "inventoryFile.txt";
                                                File inventFile = new File(inventPath);
                                                // With no inventory the temp directory is deleted
                                                // here; the other failure branches leave it for the
                                                // delete in the final else below.
                                                if (inventFile.exists()) {
                                                    String content = FileUtils.readFile(inventFile);
                                                    if (!TextUtils.isEmpty(content)) {
                                                        InventoryFileBean mInventoryFileBean = GsonHelper.json2Bean(content, InventoryFileBean.class);
                                                        if(mInventoryFileBean != null){
                                                            int error_code = mInventoryFileBean.getError_code();
                                                            int fileCount = mInventoryFileBean.getFileCount();
                                                            String[] fileNameList = mInventoryFileBean.getData();
                                                            // The inventory must report error_code 0 and a
                                                            // non-empty name list whose length equals fileCount.
                                                            // Example: fileCount 3 with three names passes, then
                                                            // each of the three files must exist under the temp
                                                            // directory.
                                                            if(error_code == 0 && fileNameList != null && fileNameList.length > 0 && fileCount == fileNameList.length){
                                                                //判断fileNameList里面所有文件都已经存在
                                                                for(int i = 0 ; i < fileNameList.length ; i++){
                                                                    String localFilePath = downZipPath + File.separator + fileNameList[i];
                                                                    if(!new File(localFilePath).exists()){
                                                                        extractorAllFileFlag = false;
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                extractorAllFileFlag = false;
                                                            }
                                                        } else {
                                                            extractorAllFileFlag = false;
                                                        }
                                                    } else {
                                                        extractorAllFileFlag = false;
                                                    }
                                                } else {
                                                    FileUtils.deleteFileDirectory(needDltFiles);
                                                    extractorAllFileFlag =  false;
                                                }

                                            } else {
                                                extractorAllFileFlag = false;
                                            }
                                        } else {
                                            FileUtils.deleteFileDirectory(needDltFiles);
                                            extractorAllFileFlag =  false;
                                        }
                                        // Promotion replaces the local directory wholesale: the
                                        // old one is deleted and the temp directory is renamed
                                        // onto it.
                                        if(extractorAllFileFlag){
                                            File destFile = new File(GlobalConstants.ZIP_LOCAL_PATH + File.separator);
                                            File tempFile = new File(GlobalConstants.ZIP_TEMP_PATH + File.separator);
                                            if(destFile.exists()){
                                                //删除原有本地文件
                                                FileUtils.deleteFileDirectory(destFile);
                                            }
                                            // The rename result is only logged; the steps below
                                            // and the version update run whether or not it
                                            // succeeded.
                                            boolean flag = tempFile.renameTo(destFile);
                                            LogUtil.d("devtag at sign >","file rename " + flag);

                                            // zipJsonFile.txt is read from the local directory
                                            // after the rename, parsed into the in-memory slide
                                            // frame data and cached as raw JSON.
                                            String rightFragmentData = FileUtils.readFile(new File(GlobalConstants.ZIP_LOCAL_PATH + "/zipJsonFile.txt"));

                                            if(!TextUtils.isEmpty(rightFragmentData)){
                                                List<List<SlideFrameModuleItem>> mSlideFrameData = JSONHandle.parseSlideFrameModuleItems(rightFragmentData);
                                                LocalCacheUtil.save("slide_frame_module_item_data", rightFragmentData);
                                                GlobalApp.getInstance().setSlideFrameData(mSlideFrameData);
                                            }
                                            //更新本地优阅界面zipVersionCode
                                            sp.setLeftFragmentZipVersionCode(mZIPBean.getZipVersion());
                                        } else {
                                            FileUtils.deleteFileDirectory(needDltFiles);
                                        }
                                        // Whether promotion succeeded or not, the broadcast step
                                        // follows so listeners always get the current in-memory
                                        // data.
                                        Message mesg = Message.obtain();
                                        mesg.what = MSG_SYNC_SEND_DATA;
                                        mWorkHandler.sendMessage(mesg);
                                    }
                                } else {
                                    Message mesg = Message.obtain();
                                    mesg.what = MSG_SYNC_SEND_DATA;
                                    mWorkHandler.sendMessage(mesg);
                                }

                            } catch (ErrorMsgException e) {
                                e.printStackTrace();
                                Message mesg = Message.obtain();
                                mesg.what = MSG_SYNC_SEND_DATA;
                                mWorkHandler.sendMessage(mesg);
                            }

                    } else {
                        // Not yet due: check again after 15 seconds in debug builds, or 300,000 ms
                        // otherwise.
                        Message mesg1 = Message.obtain();
                        mesg1.what = MSG_SYNC_DATA;
                        mWorkHandler.sendMessageDelayed(mesg1, LogUtil.DEBUG ? 15 * 1000L : 5 * 60L * 1000L);
                    }

                } else if (msg.what == MSG_SYNC_SEND_DATA) {
                    LogUtil.d("devtag at sign >","MSG_SYNC_SEND_DATA  发送消息");

                    // The broadcast carries a two-element array: the held AppFeedsInfo, then the
                    // slide frame data. Either may be null if never loaded.
                    Message mesg = Message.obtain(null, MessageCenter.MSG_APP_CONFIG_DATA_LOADED);
                    mesg.obj = new Object[]{GlobalApp.getInstance().getAppFeedsInfo(), GlobalApp.getInstance().getSlideFrameData()};
                    MessageCenter.broadcast(mesg);

                    // The sync time is stamped here, not at fetch time, so the 30-minute throttle
                    // counts from the broadcast.
                    sp.setLastSyncAppConfigDataDate(System.currentTimeMillis());
                    Message mesg1 = Message.obtain();
                    mesg1.what = MSG_SYNC_DATA;
                    //5 * 60L * 1000L 默认5分钟
                    mWorkHandler.sendMessageDelayed(mesg1, LogUtil.DEBUG ? 15 * 1000L : 5 * 60L * 1000L);
                }
            }
        };
        LogUtil.d("APPSYNC", "AppConfigData Sync MSG_SYNC_DATA 0000!"+LogUtil.DEBUG);
        Message mesg2 = Message.obtain();
        mesg2.what = MSG_SYNC_DATA;
        mWorkHandler.sendMessage(mesg2);
    }

    /**
     * Quits the looper but leaves mWorkHandler set, so messages posted after this point are not
     * processed.
     */
    private void stopWork() {
        if (mWorkThread != null) {
            mWorkThread.quit();

        }
        mWorkThread = null;

    }

    /**
     * Turns a server error into an empty list, so callers get null only if the service itself
     * returns null.
     */
    private List<BookInfoMesg> syncBookExpiredInfo(){
        List<BookInfoMesg> result = null;
        try {
            result = new ContentService(GlobalApp.getInstance()).getBookExpireInfo();
        } catch (ErrorMsgException e) {
            result = new ArrayList<>();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * auto selects the preference interval in minutes, for example 30 giving 1,800,000 ms. A
     * manual refresh uses a fixed 1 hour.
     */
    private void syncWork(boolean auto) {
        SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(GlobalApp.getInstance());
        long lastSync = sp.getLastSyncDate();
        long minInterval = auto ?  sp.getShelfMinSyncIntervalInMinute() * 60L * 1000L : 60 *  60L * 1000L;//手动刷新的情况下最小间隔为1小时

        if (System.currentTimeMillis() - lastSync >= minInterval) {
            // The timestamp is written before any work, so a failed run still counts toward the
            // throttle.
            sp.setLastSyncDate(System.currentTimeMillis());
            Dao<ShelfItemBook, String> bookDao = GlobalApp.getInstance().getDataHelper().getShelfBookDao();
            List<ShelfItemBook> shelfBooks = new ArrayList<ShelfItemBook>();
            try {
                // Only books of type Type_IxneRen are checked; a query failure leaves the list
                // empty and the steps below still run.
                shelfBooks.addAll(bookDao.queryForEq("mType", IBookbase.BookType.Type_IxneRen));
            } catch (Exception e) {
                e.printStackTrace();
            }
            {
                List<ShelfItemBook> updates = new ArrayList<ShelfItemBook>();
                //检测是否有更新
                List<ShelfItemBook> newChapter = new ArrayList<ShelfItemBook>();
                try {
                    newChapter.addAll(new ContentService(GlobalApp.getInstance()).getBookNewChapterCount(shelfBooks));
                } catch (ErrorMsgException e) {
                    e.printStackTrace();
                }
                // Server results are matched to local rows through equals() via contains and
                // indexOf. The count and last chapter id are copied onto the local row so the DAO
                // write below keeps them.
                for (ShelfItemBook b : newChapter) {
                    if (shelfBooks.contains(b)) {
                        ShelfItemBook tb = shelfBooks.get(shelfBooks.indexOf(b));
                        tb.setNewChapterCount(b.getNewChapterCount());
                        tb.setLastUpdateChapterId(b.getLastUpdateChapterId());
                    }
                    // Any server result with new chapters is collected, even if no local row
                    // matched it.
                    if (b.getNewChapterCount() > 0) {
                        updates.add(b);
                    }
                }

                try {
                    for (ShelfItemBook book : shelfBooks) {
                        // Every queried row is written back; failures are swallowed so the rest of
                        // the sync still broadcasts.
                        bookDao.createOrUpdate(book);
                    }
                } catch (Exception e) {
                }

                for (ShelfItemBook book : updates) {
                    // Deleting the cached dir.ski for each updated book makes its chapter list
                    // load again.
                    FileUtils.deleteFile(GlobalConstants.BOOK_PATH + "/" + book.getBookId() + "/dir.ski");
                }
            }
            // The shelf data is reloaded from storage after the writes so the sync parameter
            // reflects the new counts.
            ShelfDataUtil.Instance().putSyncShelfDataParam(ShelfDataUtil.Instance().loadShelfData());

            Message mesg = Message.obtain();
            // Listeners tell automatic from manual refreshes by the message code.
            mesg.what = auto ? MessageCenter.MSG_RV3_UI_SHELF_SYNC_SUCCESS : MessageCenter.MSG_RV3_UI_SHELF_SYNC_MANUAL_SUCCESS;
            MessageCenter.broadcast(mesg);

        }
    }

    /**
     * Drops any pending or delayed MSG_SYNC_DATA and runs one now; the throttle in the handler
     * still applies, so a recent broadcast makes it just re-queue.
     */
    public static void doSync() {
        Instance().mWorkHandler.removeMessages(MSG_SYNC_DATA);
        Message mesg = Message.obtain();
        mesg.what = MSG_SYNC_DATA;
        // The handler reads only msg.what, so this obj value does not change the outcome.
        mesg.obj = false;
        Instance().mWorkHandler.sendMessage(mesg);
    }

    /**
     * Creates the singleton on first use without starting work; startWork is what creates the
     * thread and handler.
     */
    private static AppConfigDataSyncService Instance() {
        if (instance == null) {
            instance = new AppConfigDataSyncService();
        }
        return instance;
    }

    public static void close() {
        Instance().stopWork();
        instance = null;
    }

    public static void start() {
        Instance().startWork();
    }

    /**
     * Copies in 8 KB chunks and returns the bytes written. It closes both streams in every case,
     * so callers must not reuse them. An IOException midway returns the partial count.
     */
    private int copy(InputStream input, OutputStream output) {
        byte[] buffer = new byte[8 * 1024];
        BufferedInputStream in = new BufferedInputStream(input, 8 * 1024);
        BufferedOutputStream out = new BufferedOutputStream(output, 8 * 1024);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, 8 * 1024)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Writes into the temp directory under the URL's last path segment. A malformed URL returns 0
     * before any connection is made.
     */
    private long downloadZip(String zipUrl) {
        String downPath = GlobalConstants.ZIP_TEMP_PATH + File.separator;
        URL mUrl = null;
        File mFile = null;
        try {
            mUrl = new URL(zipUrl);
            String fileName = new File(mUrl.getFile()).getName();
            mFile = new File(downPath, fileName);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return 0;
        }
        int count = 0;
        try {
            URLConnection conn = mUrl.openConnection();
            // getContentLength() is -1 when the server sends no length; then the completeness
            // check below is skipped.
            int length = conn.getContentLength();
            // A file already present with the expected length is not downloaded again, and the
            // method returns the initial count of 0.
            if (mFile.exists() && length == mFile.length()) {
                Log.d("devtag at sign >","file " + mFile.getName() + " already exits!!");
                return count;
            }
            FileOutputStream mOutputStream = new FileOutputStream(mFile);
            count = this.copy(conn.getInputStream(), mOutputStream);
            // Example: length 1,000 with 800 bytes copied resets the result to 0, which the caller
            // treats as a failed download.
            if (count != length && length != -1) {
                Log.e("devtag at sign >","Download incomplete bytesCopied=" + count
                        + ", length" + length);
                count = 0;
            }
            // copy has already closed this stream; this second close is the normal path after
            // copy.
            mOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return count;

    }

    /**
     * Returns the total bytes written over all file entries. It returns 0 when the archive has no
     * files or cannot be opened, and a partial total if an entry fails midway.
     */
    private long extractorZip(String zipName, String path) {
        long total = 0;
        Enumeration<?> enu = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipName);
            String basePath = new File(path).getCanonicalPath();
            // A trailing separator in the prefix keeps a sibling directory whose name only starts
            // with the base name from passing the containment check.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            for(enu = zipFile.entries(); enu.hasMoreElements();){
                ZipEntry zipEntry = (ZipEntry)enu.nextElement();
                // Directory entries are skipped; the directories a file needs are created from its
                // parent path below.
                if(!zipEntry.isDirectory()){
                    String myZipPath  = path;
                    File file = new File(myZipPath, zipEntry.getName());
                    // Entries whose canonical path falls outside the target directory, for example
                    // through ../ segments, are skipped rather than written.
                    if (!file.getCanonicalPath().startsWith(basePrefix)) {
                        Log.e("devtag at sign >", "skip entry " + zipEntry.getName());
                        continue;
                    }
                    if (!file.getParentFile().exists()) {
                        Log.e("devtag at sign >", "make=" + file.getParentFile().getAbsolutePath());
                        file.getParentFile().mkdirs();
                    }
                    // copy closes both streams, so out.close() here repeats a close that has
                    // already happened.
                    OutputStream out = new FileOutputStream(file);
                    InputStream in = zipFile.getInputStream(zipEntry);
                    total += this.copy(in, out);
                    out.close();
                }
            }
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return total;
    }

}
