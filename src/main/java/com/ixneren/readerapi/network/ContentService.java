/*
 * ContentService connects the reader screens to the book server and to book files on local
 * storage. Most methods build a request URL, fetch it through a new ConnectUtil bound to the
 * stored Context, and pass the response text to a JSONHandle parser. The URL is hard-coded,
 * prefixed with baseUrl, or produced by UrlManager or JsAndJava. Transport and parse failures are
 * mostly rethrown as ErrorMsgException or NetErrorException with a short message, though several
 * methods swallow them and return null, false or a default instead. Other methods handle files
 * under GlobalConstants.BOOK_PATH: cached dir.ski chapter directories, AES-encrypted chapters,
 * XOR-masked whole books, and counts of downloaded chapter files.
 */
package com.ixneren.readerapi.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixneren.reader.ui.MyReadSummaryActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.GsonHelper;
import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.readerapi.beans.Account;
import com.ixneren.readerapi.beans.AppAdMsg;
import com.ixneren.readerapi.beans.AppFeedsInfo;
import com.ixneren.readerapi.beans.BookInfo;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.FragmentModuleBean;
import com.ixneren.readerapi.beans.NotificationMsg;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.encript.AES;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.entity.VersionInfo;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.ixneren.readerapi.utils.FileUtils;
import com.ixneren.readerapi.utils.LogUtil;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ContentService {

    /**
     * Passed to every ConnectUtil, to the online check, to the asset copy and to the
     * UrlManager/JsAndJava builders, so it must be set before any call; it is not null-checked
     * here.
     */
    private Context context;
    /**
     * Prefix for the bookshelf, download and payment endpoints only; most other methods use their
     * own full URLs or UrlManager instead.
     */
    private String baseUrl = "http://client.novelsite.example:8083/rest";

    /**
     * Kept private so every instance goes through the Context constructor, which all network and
     * asset operations here depend on.
     */
    private ContentService() {
    }

    public ContentService(Context context) {
        this.context = context;
    }

    /**
     * 精品推荐
     */
    public List<Bookbase> getTopBooks(final String topTypeId, int offset, int count) throws ErrorMsgException  {
        // Delegates to getRemoteTopBooks and converts its checked exceptions into
        // ErrorMsgException messages. UnknownHostException extends IOException, so it has to be
        // caught first to keep its own message. The result can be null when the device is offline,
        // because the remote method then skips the request.
        List<Bookbase> datas = new ArrayList<Bookbase>();
        try {
            datas = getRemoteTopBooks(topTypeId, offset, count);
        } catch (UnknownHostException e) {
            throw new ErrorMsgException("服务器不可用!");
        } catch (IOException e) {
            throw new ErrorMsgException("IO异常!");
        } catch (JSONException e) {
            throw new ErrorMsgException("JSON数据异常");
        }
        return datas;
    }

    /**
     * Returns null without any request when AndroidUtils.isOnline reports no connection, and
     * otherwise the parsed list. For example, offset 20 and count 10 end the query with
     * "&offset=20&count=10". Exceptions are left to the caller, and getTopBooks is the wrapper
     * that maps them.
     */
    public List<Bookbase> getRemoteTopBooks(final String topTypeId, int offset, int count)
            throws UnknownHostException, IOException, JSONException, ErrorMsgException {

        String url = "http://client.bookhub.example/mobiapi/rest/books/getJinPin?typeId=9&offset=" + offset + "&count=" + count;
        LogUtil.d(this, "getRemoteTopBooks url = " + url);
        List<Bookbase> topBooks = null;
        ConnectUtil loader = null;
        // The online check comes before a ConnectUtil is built, so offline calls cost nothing. A
        // null return, rather than an empty list, is what marks the offline case.
        boolean isOnline = AndroidUtils.isOnline(this.context);
        if (isOnline) {
            loader = new ConnectUtil(this.context);
            String JStr = loader.get(url);
            topBooks = JSONHandle.getJSONBookList(JStr);
        }
        return topBooks;
    }

    /**
     * 添加图书到书架
     */
    public void addRemoteBook(String bookId) throws ErrorMsgException {
        // The value from JSONHandle.getJSONAddBook is discarded. The caller learns of failure only
        // through the ErrorMsgException thrown on an unknown host, an I/O error or a JSON parse
        // error.
        String url = this.baseUrl + "/bookshelf/addBookshelf?bookId=" + bookId;
        LogUtil.d(this, "addRemoteBook url = " + url);
        ConnectUtil loader = null;
        try {
            loader = new ConnectUtil(this.context);
            String JStr = loader.get(url);
            LogUtil.d(this, "addRemoteBook JStr = " + JStr);
            JSONHandle.getJSONAddBook(JStr);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new ErrorMsgException("服务器不可用");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("IO错误");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    /**
     * 分类小说图书
     */
    public List<Bookbase> getClassificationBooks(String typeId, int offset, int count)
            throws Exception {

        // Adds a second layer of mapping around getRemoteClassificationBooks. That method already
        // turns most failures into ErrorMsgException, which passes through here unchanged unless
        // it is one of the caught types.
        List<Bookbase> classificationBooks = null;
        try {
            classificationBooks = getRemoteClassificationBooks(typeId, offset, count);
        } catch (UnknownHostException e) {
            throw new ErrorMsgException("服务器不可用!");
        } catch (IOException e) {
            throw new ErrorMsgException("IO异常!");
        } catch (JSONException e) {
            throw new ErrorMsgException("JSON数据异常");
        }
        return classificationBooks;
    }

    /**
     * Uses a separate media host and the voice-book parser, passing the Context and null as its
     * last argument. Like getRemoteTopBooks, it returns null without a request when the device is
     * offline.
     */
    public List<Bookbase> getRemoteVoiceBooks(String subctid, int offset, int count)
            throws UnknownHostException, IOException, JSONException, ErrorMsgException {

        String url = "http://res.bookhub.example:9013/rest/medias/getmediasbysubctid?subctid=" + subctid + "&offset=" + offset + "&count=" + count;
        LogUtil.d(this, "getRemoteTopBooks url = " + url);
        List<Bookbase> topBooks = null;
        ConnectUtil loader = null;
        boolean isOnline = AndroidUtils.isOnline(this.context);
        if (isOnline) {
            loader = new ConnectUtil(this.context);
            String JStr = loader.get(url);
            topBooks = JSONHandle.getJSONVoiceBookbase(this.context, JStr, null);
        }
        return topBooks;
    }

    /**
     * 分类小说图书
     */

    public List<Bookbase> getRemoteClassificationBooks(String bookbaseTypeId, int offset, int count) throws Exception {
        // Starts from an empty list, but the list is replaced by the parser's result on success.
        // The request URL comes from UrlManager.getCategoryBooksUrl with the type id, offset and
        // count.
        List<Bookbase> classificationBooks = new ArrayList<Bookbase>();
        String url = UrlManager.getCategoryBooksUrl(bookbaseTypeId, offset, count);
        // This first fetch sits outside the try block and is used only for the log line, so its
        // network exceptions reach the caller unmapped. The list is parsed from a second request
        // to the same URL inside the try, so each call makes two round trips.
        String JStr = new ConnectUtil(context).get(url);
        LogUtil.d(this, "getRemoteClassificationBooks JStr = " + JStr);
        try {
            classificationBooks = JSONHandle.getJSONBookList(new ConnectUtil(this.context).get(url));
        } catch (UnknownHostException e) {
            throw new ErrorMsgException("服务器不可用");
        } catch (IOException e) {
            throw new ErrorMsgException("IO错误");
        } catch (JSONException e) {
            throw new ErrorMsgException("数据格式错误");
        }
        return classificationBooks;
    }

    /**
     * 删除图书
     */
    public boolean remoteDelBook(String bookId) throws ErrorMsgException {
        // Returns whatever JSONHandle.getJSONDelBook reports. The initial false survives only if
        // the parser returns it, since network failures throw rather than return.
        boolean isSuccess = false;
        String url = this.baseUrl + "/bookshelf/removeBookshelf?bookId=" + bookId;
        LogUtil.d(this, "remoteDelBook url = " + url);
        ConnectUtil loader = null;
        try {
            loader = new ConnectUtil(this.context);
            String JStr = loader.get(url);
            LogUtil.d(this, "remoteDelBook JStr = " + JStr);
            isSuccess = JSONHandle.getJSONDelBook(JStr);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new ErrorMsgException("服务器不可用");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("IO错误");
        }
        return isSuccess;
    }

    /**
     * 获取热词，离线时返回空
     */
    public List<String> getHotWords() throws Exception {
        // Returns null when the device is offline, so callers must treat null as "no hot words"
        // instead of expecting an empty list.
        List<String> hotWordsResult = null;
        boolean isOnline = AndroidUtils.isOnline(this.context);
        if (isOnline) {
            // 从服务器获取热词
            hotWordsResult = getRemoteHotWords();
        }
        return hotWordsResult;
    }

    /**
     * 服务器获取热词
     */
    public List<String> getRemoteHotWords() throws ErrorMsgException, UnknownHostException, IOException, JSONException  {
        // Makes no online check and maps no exceptions: an unknown host, I/O and parse errors all
        // reach the caller as they are.
        List<String> hotWordsResult = null;
        /** url */
        String url = UrlManager.getKeyWord();
        LogUtil.d(this.context, "getRemoteSearchKeyWords() url = " + url);
        /** 加载器 */
        ConnectUtil loader = new ConnectUtil(this.context);
        String JStr = loader.get(url);
        LogUtil.d(this.context, "getRemoteSearchKeyWords() JStr = " + JStr);
        /** 解析Json字符串，返回结果 */
        hotWordsResult = JSONHandle.getJSONHotWords(this.context, JStr);
        return hotWordsResult;
    }

    /**
     * 服务器获取搜索结果
     */
    public List<Bookbase> getRemoteSearchResultByKeyWord(final String keyWord, int offset, int count) throws ErrorMsgException,
            UnknownHostException, IOException, JSONException {
        // The single-argument URLEncoder.encode uses the platform default charset and turns a
        // space into "+", so "a b" is sent as "a+b". Any failure reaches the caller unmapped.
        List<Bookbase> result = null;
        /** url */
        String url = UrlManager.getSearch(URLEncoder.encode(keyWord), offset, count);
        LogUtil.d(this.context, "getRemoteSearchResultByKeyWord() url = " + url);
        /** 加载器 */
        ConnectUtil loader = new ConnectUtil(this.context);
        String JStr = loader.get(url);
        result = JSONHandle.getJSONBookList(JStr);
        return result;
    }

    /** 添加评论 */
    public int addComments(String bookId, String title, String content) throws UnknownHostException, ErrorMsgException, IOException, JSONException  {
        // A book-level comment is the general form with chapterId "0" and an empty chapterName. An
        // empty name URL-encodes to an empty string, so the query ends with "&chapterName=".
        return addRemoteComments(bookId, title, content, "0", "");
    }

    /**
     * 服务器添加评论
     */
    public int addRemoteComments(String bookId, String title, String content, String chapterId, String chapterName)
            throws UnknownHostException, ErrorMsgException, IOException, JSONException  {
        // Only title, content and chapterName are URL-encoded; bookId and chapterId are appended
        // as given. The int result comes directly from JSONHandle.getJSONRespose, and 0 is
        // returned only if the parser yields 0.
        int jres = 0;

        /** url */
        String params = "?bookId=" + bookId +
                "&title="+ URLEncoder.encode(title) +
                "&content="+URLEncoder.encode(content) +
                "&chapterId="+ chapterId +
                "&chapterName="+URLEncoder.encode(chapterName);
        // Uses the same host and path prefix as baseUrl, but spelled out in full, so changing
        // baseUrl does not move this endpoint.
        String url = "http://client.novelsite.example:8083/rest/comment/addBookcomt" +  params;
        LogUtil.d(this.context, "addRemoteComments() url = " + url);

        /** 加载器 */
        ConnectUtil loader = new ConnectUtil(this.context);

        String JStr = loader.get(url);
        LogUtil.d(this.context, "addRemoteComments() JStr = " + JStr);
        /** 解析Json字符串，返回结果 */
        jres = JSONHandle.getJSONRespose(JStr);

        return jres;
    }

    /**
     * 添加反馈
     */
    public int addFeedback(String content) throws UnknownHostException, ErrorMsgException, IOException, JSONException {
        // Thin pass-through kept alongside the other add* methods; all exceptions from the remote
        // call propagate.
        return addRemoteFeedback(content);
    }

    /**
     * 服务器添加反馈
     */
    public int addRemoteFeedback(String content) throws UnknownHostException, ErrorMsgException, IOException, JSONException {
        // The feedback text travels in the query string after URLEncoder.encode, so its length is
        // bounded by what the server accepts in a GET URL.
        int jres = 0;
        /** url */
        String url = UrlManager.getFeedBack(URLEncoder.encode(content));
        LogUtil.d(this.context, "addRemoteFeedback() url = " + url);

        /** 加载器 */
        ConnectUtil loader = new ConnectUtil(this.context);
        String JStr = loader.get(url);
        LogUtil.d(this.context, "addRemoteFeedback() JStr = " + JStr);
        /** 解析Json字符串，返回结果 */
        jres = JSONHandle.getJSONRespose(JStr);
        return jres;
    }

    /**
     * 得到该图书的章节列表
     */

    public void getLocalTxtBookDirectory(String fullPath, List<Chapter> chapter) {
    }

    /**
     * Tries three sources in order. It uses the cached dir.ski if present. If the file is missing
     * and GlobalApp reports the book as bundled, it first copies dir.ski from the assets folder
     * book_data/<bookId>. Otherwise, or when parsing fails, it fetches through getVolume, which
     * also rewrites the cache. Chapters of every volume are appended to the caller's list in
     * volume order, so the list should be empty on entry.
     */
    public void getBookDirectory(String bookId, List<Chapter> chapter)
            throws NetErrorException, ErrorMsgException {

        String filePath = GlobalConstants.BOOK_PATH + "/" + bookId + "/dir.ski";
        if (!FileUtils.isFileExist(filePath)) {
            // The asset copy runs only when the cached file is absent, so a present but stale
            // dir.ski is never replaced from assets by this method.
            if (GlobalApp.getInstance().isBookInAsset(bookId)) {
                FileUtils.copyAssetsData(this.context, "book_data/" + bookId, GlobalConstants.BOOK_PATH + "/" + bookId, "dir.ski");
            }
        }

        if (FileUtils.isFileExist(filePath)) {
            String JStr = FileUtils.readFiletoString(filePath, "utf-8");

            try {
                // If parsing throws, nothing has been added to the list yet, because addAll runs
                // only after getJSONVolumeList returns. The network fallback below therefore
                // starts from an unchanged list.
                List<Volume> vs = JSONHandle.getJSONVolumeList(bookId, JStr);

                for (Volume v : vs) {
                    chapter.addAll(v.getChapterList());
                }
                // Returning here skips the network fetch whenever the cached directory parses,
                // even if its contents are outdated.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        List<Volume> vs = getVolume(bookId);
        for (Volume v : vs) {
            chapter.addAll(v.getChapterList());
        }
    }

    /**
     * Same cache-then-network order as the list-filling overload, but without the asset copy, and
     * returning the volumes themselves. A NetErrorException from getVolume can still escape,
     * although only ErrorMsgException is declared.
     */
    public List<Volume> getBookDirectory(String bookId)
            throws ErrorMsgException {
        List<Volume> vs = new ArrayList<Volume>();

        if (FileUtils
                .isFileExist(GlobalConstants.BOOK_PATH + "/" + bookId + "/dir.ski")) {
            String JStr = FileUtils
                    .readFiletoString(GlobalConstants.BOOK_PATH + "/" + bookId
                            + "/dir.ski", "utf-8");

            try {
                vs = JSONHandle.getJSONVolumeList(bookId, JStr);
                return vs;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return getVolume(bookId);
    }

    /**
     * Writes the raw directory JSON as <bookId>.in inside the book folder and only logs the
     * outcome. Unlike saveDirectory, it does not write a temporary file first.
     */
    private void saveJSONDirectory(String bookId, String JStr) {
        String bookPath = GlobalConstants.BOOK_PATH + "/" + bookId;
        File dir = FileUtils.writeFromBuffer(bookPath, bookId + ".in", JStr.getBytes());
        if (dir != null && dir.exists()) {
            LogUtil.d(this, "saveJSONDirectory() save dir success");
        } else {
            LogUtil.d(this, "saveJSONDirectory() save dir fail");
        }
    }

    /**
     * 批量购买章节
     */
    public List<String> payChapters(List<String> chapterList)
            throws ErrorMsgException, IOException, JSONException {
        // An empty input returns an empty list at once, with no request.
        List<String> payChapterList = new ArrayList<String>();
        if (chapterList.size() <= 0) {
            return payChapterList;
        }

        String url = this.baseUrl
                + "/download/payChapters?chapterIds=";

        String params = "";

        // Joins the ids with commas and no trailing separator: ["5","8","9"] becomes "5,8,9". The
        // comma is skipped when i + 1 reaches the list size.
        for (int i = 0; i < chapterList.size(); i++) {
            params += chapterList.get(i);
            if (i + 1 < chapterList.size()) {
                params += ",";
            }
        }
        url = url + params;
        LogUtil.d(this, "payChapters() url = " + url);
        ConnectUtil loader = new ConnectUtil(this.context);
        String JStr = loader.get(url);
        LogUtil.d(this, "payChapters() JStr = " + JStr);
        payChapterList = JSONHandle.getJSONPayChapterResult(JStr);
        return payChapterList;
    }

    /**
     * 章节下载
     */
    public byte[] downloadChapterData(String bookId, String volumeId, String chapterId)
            throws UnknownHostException, ErrorMsgException, IOException, JSONException {
        // Only chapterId goes into the URL; bookId and volumeId are accepted but not sent. The
        // response is returned as raw bytes from ConnectUtil.getData, with no parsing.
        String url = this.baseUrl + "/download/downChapter?chapterId=" + chapterId;
        LogUtil.d(this, "getRemoteChpaterByChapterId() url = " + url);
        ConnectUtil loader = new ConnectUtil(this.context);
        byte[] JStr = loader.getData(url);
        LogUtil.d(this, "downloadChapter() JStr = " + JStr);
        return JStr;
    }

    /**
     * Any ErrorMsgException from the download is printed and turned into a null return, so null
     * here means the download failed.
     */
    public byte[] downloadBook(String url) {
        byte[] str = null;
        try {
            str = new ConnectUtil(this.context).getData(url);
        } catch (ErrorMsgException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Calls the same downChapter endpoint as downloadChapterData but returns the body as a String
     * through ConnectUtil.get.
     */
    public String getRemoteChpaterByChapterId(String bookId, String volumeId, String chapterId)
            throws UnknownHostException, ErrorMsgException, IOException, JSONException {
        String url = this.baseUrl + "/download/downChapter?chapterId=" + chapterId;
        LogUtil.d(this, "getRemoteChpaterByChapterId() url = " + url);
        ConnectUtil loader = new ConnectUtil(this.context);
        String JStr = loader.get(url);
        return JStr;
    }

    /**
     * Fetches the chapter text through getContentByChapterId and re-encodes it as UTF-8 bytes, so
     * the bytes match the text exactly. The UnsupportedEncodingException branch only leaves data
     * null.
     */
    public byte[] getRemoteChapterDataByChapterId(String bookId, String chapterId)
            throws ErrorMsgException, NetErrorException {
        String content = getContentByChapterId(bookId, chapterId);

        byte[] data = null;
        try {
            data = content.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * A chapterId of "0" returns false without any request. Otherwise the chapter is written in
     * plain text to Chapter.getSaveFilePlainTextPath. The method returns true only if the file
     * exists after the write.
     */
    public boolean getAndSaveChapterByChapterId(
            String bookId,
            String chapterId) throws ErrorMsgException, IOException, NetErrorException {
        boolean isSuccess = false;
        if (!chapterId.equals("0")) {
            byte[] content = getRemoteChapterDataByChapterId(bookId, chapterId);
            if (content != null) {
                String path = Chapter.getSaveFilePlainTextPath(
                        bookId,
                        chapterId);
                File path2 = FileUtils.writeFromBuffer(path, content);
                if (path2 != null && path2.exists()) {
                    isSuccess = true;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Reads the whole file and AES-decrypts it with the same password string that
     * encryptAndSaveChapter uses. A missing, unreadable or empty file gives null instead of an
     * attempt to decrypt.
     */
    public byte[] decryptAndReadChapter(File file) {
        LogUtil.d(this, "decryptChapter() path = " + file);
        byte[] decryptResult = null;
        byte[] originalData = FileUtils.readData(file);
        if (originalData != null && originalData.length > 0) {
            decryptResult = AES.decrypt(originalData, "AES_PASSWORD_PLACEHOLDER");
        }
        return decryptResult;
    }

    /**
     * Byte-array counterpart of decryptAndReadChapter: null or zero-length input returns null, and
     * anything else goes to AES.decrypt with the same password string.
     */
    public byte[] decryptBook(byte[] arr) {
        byte[] decryptResult = null;
        if (arr != null && arr.length > 0) {
            decryptResult = AES.decrypt(arr, "AES_PASSWORD_PLACEHOLDER");
        }
        return decryptResult;
    }

    /**
     * Reads the file in chunks of up to 1024 bytes until read returns -1, collecting them in a
     * growing ByteArrayOutputStream. A 2500-byte file is read as 1024 + 1024 + 452 bytes. Returns
     * null when the file is missing or an I/O error occurs.
     */
    public byte[] readFileData(File file) {
        try {

            byte[] buffer = new byte[1024];
            byte[] returnData = null;

            int offset = 0;              // 用作保留buffer的读取数据长度

            ByteArrayOutputStream bStream = new ByteArrayOutputStream(1024);

            InputStream in = new FileInputStream(file);
            while (true) {
                int numRead = in.read(buffer, 0, buffer.length);  // 每次最多读取1024字节，如果numRead小于0则读取结束
                if (numRead < 0) {
                    break;
                }
                bStream.write(buffer, 0, numRead);  // 将buffer中的数据输出到字节数组流中
                offset += numRead;
            }

            in.close();
            returnData = bStream.toByteArray();  // 将字节数组流中的数据保存至字节数组中
            return returnData;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores a chapter AES-encrypted at Chapter.getSaveFilePathV2. A null or empty buffer is
     * replaced by an empty byte array, so an encrypted file is still produced for it. Returns true
     * only when the written file exists.
     */
    public boolean encryptAndSaveChapter(final String bookId, final String volumeId, final String chapterId, byte[] buffer) {
        LogUtil.d(this, "encryptChapter()");
        String path = Chapter.getSaveFilePathV2(bookId, volumeId, chapterId);
        LogUtil.d(this, "encryptChapter() path=" + path);
        String password = "AES_PASSWORD_PLACEHOLDER";

        if (buffer == null || buffer.length <= 0) {
            try {
                buffer = "".getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        byte[] encryptResult = AES.encrypt(buffer, password);
        File f = FileUtils.writeFromBuffer(path, encryptResult);

        if (f != null && f.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Masks the whole book and writes it to BOOK_PATH/<bookId>/<bookId>.ski. A null or empty
     * buffer becomes an empty array and yields an empty file. The url parameter is not used in
     * building the path.
     */
    public boolean encryptAndSaveBook(final String bookId, final String url, byte[] buffer) {
        LogUtil.d(this, "encryptChapter()");
        String path = GlobalConstants.BOOK_PATH + "/" + bookId + "/" + bookId + ".ski";

        if (buffer == null || buffer.length <= 0) {
            try {
                buffer = "".getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // 逐字节异或加密
        int count = 0;
        if (buffer != null && buffer.length > 0) {
            // XORs every byte with 107 in place, so the caller's array is changed too. The mask
            // undoes itself: 65 ^ 107 = 42, and 42 ^ 107 = 65, so reading the file back only needs
            // the same XOR.
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] ^= 107;
                count ++;
            }
        }


        File f = FileUtils.writeFromBuffer(path, buffer);

        if (f != null && f.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 解密章节内容
     */
    public byte[] decryptAndReadChapterV1(String path) {
        // Older chapter format: the file holds hex text, which AES.parseHexStr2Byte turns into
        // bytes (for example "0aff" becomes 0x0a, 0xff) before decryption with the shared
        // password. An empty file or an empty conversion result returns null.
        LogUtil.d(this, "decryptChapter() path = " + path);
        byte[] decryptResult = null;

        String encryptResultStr = FileUtils.readFiletoBuffer(path);
        if (encryptResultStr != null && encryptResultStr.length() > 0) {
            byte[] decryptFrom = AES.parseHexStr2Byte(encryptResultStr);
            if (decryptFrom != null && decryptFrom.length > 0) {
                decryptResult = AES.decrypt(decryptFrom, "AES_PASSWORD_PLACEHOLDER");
            }
        }

        return decryptResult;

    }

    /**
     * Fetches a fixed URL and parses it as a book list. The phid, offset and count parameters do
     * not take part in the request. Network and parse failures map to ErrorMsgException.
     */
    public List<Bookbase> getPaiHangBookList(String phid, int offset, int count)
            throws ErrorMsgException {
        List<Bookbase> bookList = null;
        String url = "http://www.novelsite.example/abc";

        try {
            String JStr = new ConnectUtil(this.context).get(url);
            bookList = JSONHandle.getJSONBookList(JStr);
        } catch (UnknownHostException e) {
            throw new ErrorMsgException("服务器不可用");
        } catch (IOException e) {
            throw new ErrorMsgException("IO错误");
        } catch (JSONException e) {
            throw new ErrorMsgException("数据格式错误");
        }
        return bookList;
    }

    /**
     * 远程获取用户书架中的书籍
     *
     * @param receiverList
     */
    private boolean getRemoteBooks(String createDate, int direction, int requestCount, List<ShelfBook> receiverList) throws ErrorMsgException {

        // Pages through the remote shelf using createDate and direction as the cursor and
        // requestCount as the page size. Parsed books are appended to receiverList when it is
        // non-null.
        String url = this.baseUrl
                + "/bookshelf/getBookshelf?createDate=" + createDate + "&direction="
                + direction + "&count=" + requestCount;

        LogUtil.d(this, url);

        List<ShelfBook> books = new ArrayList<ShelfBook>();
        try {
            String JStr = new ConnectUtil(this.context).get(url);
            LogUtil.d(ContentService.class, "getRemoteBooks:" + JStr);
            books = JSONHandle.getJSONBookShelf(JStr);
            // Reports more pages while at least requestCount - 1 books came back. With
            // requestCount 20, 19 books give true and 18 give false.
            boolean isMore = books.size() >= requestCount - 1 ? true : false;
            if (receiverList != null) {
                receiverList.addAll(books);
            }
            return isMore;

        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new ErrorMsgException("无法连接服务器");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    // 刷新书架书籍，只更新有更新的小说列表
    public List<ShelfBook> refreshShelfBooks(List<ShelfBook> oldBooks) throws ErrorMsgException {
        // Asks the server how many new chapters each shelf book has, keyed by its last-update
        // chapter id. Books with equal chapter ids share one map entry, so the later book wins. A
        // null or empty input returns a new empty list or the same list, with no request.
        List<ShelfBook> newList = new ArrayList<ShelfBook>();
        if (oldBooks != null && oldBooks.size() >= 1) {
            HashMap<String, ShelfBook> shelfMap = new HashMap<String, ShelfBook>();
            for (ShelfBook shelfBook : oldBooks) {
                shelfMap.put(shelfBook.getLastUpdateChapterId(), shelfBook);
            }
            StringBuilder url = new StringBuilder("http://client.novelsite.example:8083/rest/bookshelf/getNewChaptersCount");
            StringBuilder spParams = new StringBuilder();
            // Appends the ids of all entries except the last, each followed by a comma and
            // skipping null entries. The last id is added without a comma below, so ids 11, 12, 13
            // are posted as "11,12,13".
            for (int i = 0; i < oldBooks.size() - 1; i++) {
                ShelfBook shelfBook = oldBooks.get(i);
                if (shelfBook != null) {
                    spParams.append(shelfBook.getLastUpdateChapterId());
                    spParams.append(',');
                }
            }

            ShelfBook lastBook = oldBooks.get(oldBooks.size() - 1);
            if (lastBook != null) {
                spParams.append(lastBook.getLastUpdateChapterId());
            }
            List<String[]> data = null;
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("chapterIds", spParams.toString());
                // Sends the joined ids in the chapterIds POST field. Any failure in the request or
                // the parse is swallowed, leaving data null, which yields an empty result with
                // oldBooks untouched.
                String respStr = new ConnectUtil(this.context).post(url.toString(), params, false, false);
                if (respStr != null) {
                    LogUtil.d(getClass(), "post response data: " +respStr);
                    data = JSONHandle.parseSyncShelfResponseMsg(respStr);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {

            }
            int updateChapterCount = 0;
            ShelfBook shelfBook = null;
            if (data != null) {
                // Each pair is [chapterId, count]. A blank count becomes "0", and a count that
                // fails Integer.parseInt is treated as 0. Only a positive count updates the book,
                // but every matched book is added in response order. With pairs ["11","3"] and
                // ["12",""], book 11 gets "3", book 12 keeps its old value, and both are returned.
                for (int i = 0; i < data.size(); i++) {
                    String[] ids = data.get(i);
                    if (shelfMap.containsKey(ids[0])) {
                        shelfBook = shelfMap.get(ids[0]);
                        if(shelfBook != null){
                            if(ids[1] == null || ids[1].equals("")){
                                ids[1] = "0";
                            }
                            updateChapterCount = 0;
                            try {
                                updateChapterCount = Integer.parseInt(ids[1]);
                            } catch (NumberFormatException e) {
                            }
                            if(updateChapterCount > 0){
                                shelfBook.setUdpateChapterCount(ids[1]);
                            }
                            newList.add(shelfBook);
                        }
                    }
                }
                // oldBooks is cleared once a response has been parsed, so books the server did not
                // echo back drop out of both lists. The caller's list is changed as a side effect.
                oldBooks.clear();
            }
            shelfMap.clear();
        } else {
            if (oldBooks == null) {
                newList = new ArrayList<ShelfBook>();
            } else {
                newList = oldBooks;
            }
        }
        return newList;
    }

    /**
     * Sorts the caller's list in place by createDate, newest string first, and returns the first
     * date, or "0" for an empty list. The comparison is on strings, ignoring case, so ordering
     * follows characters rather than numeric value.
     */
    public String getMaxTime(List<ShelfBook> books) {
        Collections.sort(books, new Comparator<ShelfBook>() {

            @Override
            public int compare(ShelfBook lhs, ShelfBook rhs) {
                return rhs.getCreateDate().compareToIgnoreCase(lhs.getCreateDate());
            }
        });
        return books.size() > 0 ? books.get(0).getCreateDate() : "0";
    }

    /**
     * 获取某个固定缓存目录下的书籍下载数
     */
    public static int getDownloadChapterCount(String bookId) {
        // Counts chapter files one level down: for each subdirectory of the book folder, it counts
        // regular files whose lower-cased names end in ".k1" or ".t". With v1 holding a.k1, b.T
        // and c.txt, and v2 holding d.k1, the count is 3. Files directly in the book folder are
        // not counted.
        int k1fileCount = 0;
        File directory = new File(GlobalConstants.BOOK_PATH + "/" + bookId + "/");
        if (directory.exists() && directory.isDirectory()) {
            FileFilter filter = new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            };

            File[] volumeFiles = directory.listFiles(filter);
            if (volumeFiles != null) {
                for (File vf : volumeFiles) {
                    // 获取vf目录下的所有章节文件
                    FileFilter fileFilter = new FileFilter() {

                        @Override
                        public boolean accept(File pathname) {
                            return pathname.isFile() && (pathname.getName().toLowerCase().endsWith(".k1") || pathname.getName().toLowerCase().endsWith(".t"));
                        }
                    };
                    File[] chapterFiles = vf.listFiles(fileFilter);
                    if (chapterFiles != null) {
                        k1fileCount += chapterFiles.length;
                    }
                }
            }
        }
        return k1fileCount;
    }

    /**
     * Holds one BookData per shelf item, in the items' order, each pairing the book id with its
     * last-update chapter id. BookData is an inner class, so instances can only be made through a
     * PostData, as the constructor does.
     */
    static class PostData {
        List<BookData> bookInfos = new LinkedList<BookData>();

        class BookData {
            String bookId;
            String chapterId;
        }

        PostData(List<ShelfItemBook> books) {
            BookData bd = null;
            for (ShelfItemBook book : books) {
                bd = new BookData();
                bd.bookId = book.getBookId();
                bd.chapterId = book.getLastUpdateChapterId();
                bookInfos.add(bd);
            }
        }
    }

    /**
     * 远程创建订单
     */
    public HashMap<String, String> remoteCreateOrder(String money) throws ErrorMsgException {
        // Reads the saved userTokenId from the app's settings and sends it with the money amount
        // as query parameters. The false, false flags are passed to ConnectUtil.get unchanged. The
        // result map comes straight from JSONHandle.getJSONCreateOrder.
        String userTokenId = new SystemSettingSharedPreferencesUtils(this.context).readStr("userTokenId");
        HashMap<String, String> map = null;
        String url = "http://pay.novelsite.example/main/ios/clientDeposit.do?method=createOrder";
        url += "&money=" + money + "&tokenid=" + userTokenId;
        try {
            ConnectUtil loader = new ConnectUtil(this.context);
            String JStr = loader.get(url, false, false);
            map = JSONHandle.getJSONCreateOrder(JStr);

        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new ErrorMsgException("服务器不可用");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("IO错误");
        }
        return map;
    }

    /**
     * 根据书id获取相关推荐书籍,网络请求
     */
    public List<Bookbase> getRecommendBooksWidthBookId(String bookId) throws ErrorMsgException {
        // 构造结果集对象
        List<Bookbase> books = new ArrayList<Bookbase>();
        // The book id and a fixed version tag form the query. The parsed books are added to a
        // fresh list, so the caller gets its own list rather than the parser's.
        String strUrl = "http://apiclient.novelsite.example/client?method=books.get_related&book_id=" + bookId + "&v=c_1.0";
        try {
            ConnectUtil loader = new ConnectUtil(this.context);
            String JStr = loader.get(strUrl, false, false);
            books.addAll(JSONHandle.getRecommendBooks(JStr));
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new ErrorMsgException("无法连接服务器");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("IO错误");
        }
        return books;
    }

    /**
     * 根据指定的书ID和书籍价格获取相应的短信内容
     * @param bookid    需要获取内容的图书ID
     * @param bookprice 图书价格
     */
    public String [] getSmsChargeInfo(String bookid, double bookprice) throws ErrorMsgException{
        String [] chargeInfo = null;

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The deviceId parameter is the IMSI and IMEI joined with no separator. The channel
            // comes from a meta-data entry in the application manifest. The double price is
            // concatenated directly, so 2 is sent as "2.0".
            String url = "http://client.bookhub.example/mobiapi?bookid=" + bookid + "&deviceId=" + AndroidUtils.getImsi(context) + AndroidUtils.getIMEI(context) + "&channel=" + appInfo.metaData.getString("UMENG_CHANNEL") + "&bookprice=" + bookprice;
            ConnectUtil loader = new ConnectUtil(this.context);
            String JStr = loader.get(url);
            Log.v("Get SMS charge info",JStr);
            chargeInfo = JSONHandle.getJSONChargeInfo(JStr);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new ErrorMsgException("服务器不可用");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("IO错误");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new ErrorMsgException("渠道获取失败");
        }

        return chargeInfo;
    }

    /**
     * 保存章节目录
     *
     * @param bookId, content
     */
    private void saveDirectory(String bookId, String content) {
        // Writes the directory JSON to dir.ski.tmp, then renames it onto dir.ski, so the final
        // name is produced by the rename rather than by writing to it directly.
        try {
            String filePath = GlobalConstants.BOOK_PATH + "/" + bookId + "/"
                    + "dir.ski";

            String tmpFilePath = filePath + STR_TMP;
            FileUtils.writeFromBuffer(tmpFilePath, content.getBytes("utf-8"));
            FileUtils.renameFile(tmpFilePath, filePath);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Suffix for the temporary file that saveDirectory writes before renaming it onto dir.ski.
     */
    private static final String STR_TMP = ".tmp";

    /**
     * Parses the response before saveDirectory runs, so a response that fails to parse is not
     * cached. Network failures here become NetErrorException and parse failures become
     * ErrorMsgException, so callers of getBookDirectory can see either type.
     */
    public List<Volume> getVolume(String bookId) throws NetErrorException, ErrorMsgException {
        Log.d("NET", "getVolume " + bookId);
        List<Volume> dataList = new ArrayList<Volume>();
        String url = UrlManager.getVolumeUrl(bookId);
        try {
            ConnectUtil loader = new ConnectUtil(this.context);
            String JStr = loader.get(url);

            dataList = JSONHandle.getJSONVolumeList(bookId, JStr);
            saveDirectory(bookId, JStr);
        } catch (UnknownHostException e) {
            throw new NetErrorException("服务器不可用");
        } catch (IOException e) {
            throw new NetErrorException("IO错误");
        } catch (JSONException e) {
            throw new ErrorMsgException("数据格式错误");
        }
        return dataList;
    }

    /**
     * Same fetch, parse and cache sequence as getVolume, but with the charge-aware URL, and every
     * failure becomes ErrorMsgException. It writes the same dir.ski, replacing whatever getVolume
     * cached.
     */
    public List<Volume> getVolumeWithCharge(String bookId) throws Exception {
        List<Volume> dataList = new ArrayList<Volume>();
        String url = UrlManager.getVolumeWithChargeUrl(bookId);
        try {
            ConnectUtil loader = new ConnectUtil(this.context);
            String JStr = loader.get(url);
            dataList = JSONHandle.getJSONVolumeList(bookId, JStr);
            saveDirectory(bookId, JStr);
        } catch (UnknownHostException e) {
            throw new ErrorMsgException("服务器不可用");
        } catch (IOException e) {
            throw new ErrorMsgException("IO错误");
        } catch (JSONException e) {
            throw new ErrorMsgException("数据格式错误");
        }
        return dataList;
    }

    /**
     * Returns the chapter text extracted by JSONHandle.getChapterContent. The initial empty string
     * is reached only if the parser returns it, since any failure throws.
     */
    public String getContentByChapterId(String bookId, String chapterid) throws ErrorMsgException, NetErrorException {
        String url = UrlManager.getChapterUrl(chapterid, bookId);
        String content = "";
        try {
            ConnectUtil loader = new ConnectUtil(this.context);
            String JStr = loader.get(url);
            content = JSONHandle.getChapterContent(JStr);
        } catch (UnknownHostException e) {
            throw new ErrorMsgException("服务器不可用");
        } catch (IOException e) {
            throw new ErrorMsgException("IO错误");
        } catch (JSONException e) {
            throw new ErrorMsgException("数据格式错误");
        }
        return content;
    }

    /**
     * The chapter id is an int here, and the URL comes from UrlManager.getChapterIsFreeUrl. This
     * overload returns the parser's boolean directly, while the four-argument overload below
     * returns a CheckChapterPayResult.
     */
    public boolean getChapterIsFree(
            String bookId,
            int chapterId) throws Exception {
        String url = UrlManager.getChapterIsFreeUrl(bookId, chapterId);
        try {
            ConnectUtil loader = new ConnectUtil(this.context);
            String JStr = loader.get(url);
            return JSONHandle.getJSONChapterIsFree(JStr);
        } catch (UnknownHostException e) {
            throw new ErrorMsgException("服务器不可用");
        } catch (IOException e) {
            throw new ErrorMsgException("IO错误");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    /**
     * Fetches and parses the version descriptor. An unknown host, I/O and JSON failures each map
     * to their own ErrorMsgException message.
     */
    public VersionInfo getVersionInfo() throws Exception {
        String url = UrlManager.getVersionInfoUrl();
        LogUtil.d("URL", url);
        try {
            ConnectUtil loader = new ConnectUtil(this.context);
            String JStr = loader.get(url);
            return JSONHandle.getJSONVersionInfo(JStr);

        } catch (UnknownHostException e) {
            throw new ErrorMsgException("服务器不可用");
        } catch (IOException e) {
            throw new ErrorMsgException("IO错误");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    /**
     * 获取书架中的图书是否有最新章节,即最新章节的更新
     */
    public List<ShelfItemBook> getBookNewChapterCount(List<ShelfItemBook> books) throws ErrorMsgException {
        // Builds "?ids=" followed by each book id and a comma, then drops the last character. Ids
        // 1, 2 give "?ids=1,2", while an empty list gives "?ids" because the "=" is what gets
        // dropped.
        StringBuilder ids = new StringBuilder();
        ids.append("?");
        ids.append("ids=");
        for (int i = 0; i < books.size(); i++) {
            ids.append(books.get(i).getBookId()).append(",");
        }
        String str = ids.toString();
        String param = str.substring(0,str.length() - 1);//url中拼接书id
        String Urls = UrlManager.getNewChaptersUrl()+param;//拼接后的url
        String json = null;
        try {
            ConnectUtil loader = new ConnectUtil(this.context);
            // An IOException is printed and leaves json null, and the null is still handed to
            // parseBookNewChapters, whose handling decides the result.
            json = loader.get(Urls);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            return JSONHandle.parseBookNewChapters(json);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    /**
     * 获取章节是否免费
     *
     * @param bookid    图书id
     * @param chapterId 章节id
     * @throws ErrorMsgException
     */
    public CheckChapterPayResult getChapterIsFree(String bookid, String chapterId, boolean isBuyIfFree, String isPre) throws ErrorMsgException {
        // JsAndJava.getUrl supplies the base query, to which this appends the book and chapter
        // ids, isautobuy as "1" or "0" from isBuyIfFree, and ispre as given.
        String url = JsAndJava.getUrl(context, UrlManager.getCheckIsBuyUrl()) +
                "&bookid=" + bookid +
                "&chapterid=" + chapterId +
                "&isautobuy=" + (isBuyIfFree ? "1" : "0") +
                "&ispre=" + isPre;
        String s = null;
        try {
            s = new ConnectUtil(this.context).get(url);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误");
        }
        try {
            return JSONHandle.parseGetChapterIsFree(s);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    /**
     * 获取已下载章节的信息
     */
    public List<Chapter> getPayedChapters(String bookid) throws ErrorMsgException {

        // Adds only the book id to the JsAndJava base query. An I/O error and a parse error map to
        // different ErrorMsgException messages.
        String url = JsAndJava.getUrl(context, UrlManager.getDownloadUrl()) +
                "&bookid=" + bookid;
        String s = null;
        try {
            s = new ConnectUtil(this.context).get(url);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误");
        }
        try {
            return JSONHandle.parseGetPayedChapters(s);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    /**
     * 获取通知
     */
    public List<NotificationMsg> getNotifications() throws ErrorMsgException {

        // Uses JsAndJava.getUrlForMoreParams, so the notification request carries the extended
        // common parameter set rather than getUrl's.
        String url = JsAndJava.getUrlForMoreParams(context, UrlManager.getNotificationsUrl());
        String s = null;
        try {
            s = new ConnectUtil(this.context).get(url);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误");
        }
        try {
            return JSONHandle.parseNotifactions(s);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }


    /**
     * 获取图书到期信息
     */
    public List<BookInfoMesg> getBookExpireInfo() throws ErrorMsgException {
        // Same two-step pattern as getNotifications: I/O errors map to a network message and parse
        // errors to a data-format message, the latter without printing the stack trace.
        String url = JsAndJava.getUrlForMoreParams(context, UrlManager.getBookExpirationInfoUrl());
        LogUtil.d("VolumeXXXXX","调用了url: " + url);
        String s = null;
        try {
            s = new ConnectUtil(this.context).get(url);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误");
        }

        try {
            return JSONHandle.parseBookInMesg(s);
        } catch (JSONException e) {
            throw new ErrorMsgException("数据格式错误");
        }
    }

    /**
     * 通过图书id获取图书的付款信息
     */
    public boolean getBookHasPayed(String bookId) throws ErrorMsgException {
        // The URL builder takes the Context as well as the book id. A JSON failure is reported as
        // a server error here rather than a data-format error.
        String url = UrlManager.getBookHasPayed(context, bookId);
        try {
            return JSONHandle.parseBookHasPayed(new ConnectUtil(this.context).get(url));
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("服务器错误");
        }
    }


    /**
     * Filled by JSONHandle.parseGetChapterIsFree: isFree carries the free or paid answer and mUrl
     * a URL string from the response.
     */
    public static class CheckChapterPayResult {
        public boolean isFree;
        public String mUrl;
    }

    /**
     * 增加用户通过收藏图书获取的积分
     */
    public void addUserScoreByFavBook(String bookId) {
        // The response is ignored and every exception is swallowed, so callers get no feedback on
        // whether the score was added.
        String url = UrlManager.getAddUserScoreByFavBookUrl(context, bookId);
        try {
            new ConnectUtil(this.context).get(url);
        } catch (IOException e) {

        } catch (Exception e) {

        }
    }

    /**
     * 增加用户通过分享图书获取的积分
     */
    public void addUserScoreByShareBook(String bookId) {
        // Same no-feedback pattern as addUserScoreByFavBook, using the share-score URL.
        String url = UrlManager.getAddUserScoreByShareBookUrl(context, bookId);
        try {
            new ConnectUtil(this.context).get(url);
        } catch (IOException e) {

        } catch (Exception e) {

        }
    }

    /**
     * 添加书评
     */
    public boolean sendComment(String bookId, String content, int score) throws ErrorMsgException {
        // The score and book id go into the URL, and the comment text goes in the POST body as
        // commentContent. Any exception, including a parse failure, returns false.
        String url = UrlManager.getSendCommentUrl(context, bookId, score);
        LogUtil.d("URL", "send:" + url);
        boolean b = false;
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("commentContent", content);
            String f = new ConnectUtil(this.context).post(url, params, false, false);
            b =  JSONHandle.parseSendComment(f);
        } catch (Exception e) {

        }
        return b;
    }

    /**
     * 回复书评
     */
    public boolean replyComment(String bookId, String content, String commentId) throws ErrorMsgException {
        // The commentId to reply to is part of the URL, and the reply text is posted as
        // commentContent. Any failure returns false.
        String url = UrlManager.getReplyCommentUrl(context, bookId, commentId);
        LogUtil.d("URL", "回复：" + url);
        boolean b = false;
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("commentContent", content);
            String r = new ConnectUtil(this.context).post(url, params, false, false);
            b = JSONHandle.parseReplyComment(r);
        } catch (Exception e) {

        }
        return b;
    }

    /**
     * Built by JSONHandle.parseGetUserPermit from the server's answer, apart from mBookId, which
     * getUserPermit fills in afterwards.
     */
    public static class UserCommentPermit {
        public boolean mUserPermit;
        public String mBookId;
        public boolean mBookPermit;
        public String strUserTip;
        public String strBookTip;
        public int mCommentScore;
    }

    /**
     * 判断用户是否有权限回复
     */
    public UserCommentPermit getUserPermit(String bookId) throws ErrorMsgException {
        // Any exception leaves permit null, so null means the permission could not be read.
        // mBookId is copied in only when a permit object was parsed.
        String url = UrlManager.getReplyPermitUrl(context, bookId);
        LogUtil.d("URL", url);
        UserCommentPermit permit = null;
        try {
            permit = JSONHandle.parseGetUserPermit(new ConnectUtil(this.context).get(url));
            if(permit != null){
                permit.mBookId = bookId;
            }
        } catch (Exception e) {

        }
        return permit;
    }

    /**
     * Joins the ids with commas and no trailing separator ([a, b, c] gives "a,b,c") and posts them
     * as "key". A null or empty input returns an empty list without a request, and any exception
     * also returns an empty list.
     */
    public List<String> syncBooksPayInfo(List<String> bookIds) throws ErrorMsgException {
        String url = UrlManager.getSyncBooksPayInfoUrl(context);
        LogUtil.d("Sync1", url);
        List<String> l = null;
        try {
            Map<String, String> params = new HashMap<String, String>();
            StringBuilder strBookIds = new StringBuilder();
            if (bookIds != null && !bookIds.isEmpty()) {
                for (int i = 0; i < bookIds.size() - 1; i++) {
                    strBookIds.append(bookIds.get(i));
                    strBookIds.append(",");
                }
                strBookIds.append(bookIds.get(bookIds.size() - 1));
                params.put("key", strBookIds.toString());
                LogUtil.d("Sync1", strBookIds.toString());
                String ret = new ConnectUtil(this.context).post(url, params, false, false);
                LogUtil.d("Sync1", "ret:" + ret);
                l = JSONHandle.parseSyncBookPayInfo(ret);
            } else {
                l = new ArrayList<String>();
            }
        } catch (Exception e) {
            l = new ArrayList<String>();
        }
        return l;
    }

    /**
     * 从服务器获取广告信息
     */
    public List<AppAdMsg> getAppAds() throws ErrorMsgException {
        // Uses the extended-parameter URL like getNotifications, and logs both the URL and the raw
        // JSON under the KT tag.
        String url = JsAndJava.getUrlForMoreParams(context, UrlManager.getAppAdsUrl());
        LogUtil.d("KT", "url: " + url);
        String strJson = null;
        try {
            strJson = new ConnectUtil(this.context).get(url);
            LogUtil.d("KT", "json:" + strJson);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误");
        }

        try {
            return JSONHandle.parseAppAds(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }


    /**
     * 从服务器获取阅读总结
     */
    public MyReadSummaryActivity.UserReadSummary getUserReadSummary() throws ErrorMsgException {
        // The summary type is nested in MyReadSummaryActivity. The URL builder receives the
        // Context, and failures map to network or data-format messages as in the other getters.
        String url = UrlManager.getUserYueliUrl(context);
        LogUtil.d("KT", "url: " + url);
        String strJson = null;
        try {
            strJson = new ConnectUtil(this.context).get(url);
            LogUtil.d("KT", "json:" + strJson);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误");
        }

        try {
            return JSONHandle.parseUserReadSummary(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    /**
     * The whole note is serialized with Gson into the note_content POST field. The last post flag
     * is true here, unlike the comment posts. Every exception from the request, runtime ones
     * included, becomes a network ErrorMsgException.
     */
    public String createNewNote(BookReadNote note) throws ErrorMsgException {
        String url = UrlManager.getCreateNewNote(context, note.bookId);
        LogUtil.d("KT", "url: " + url);
        String strJson = null;
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("note_content", new Gson().toJson(note));
            strJson = new ConnectUtil(this.context).post(url, params, false, true);
            LogUtil.d("createNewNote: ", strJson);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误");
        }
        try {
            return JSONHandle.parseCreateNewNote(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    /**
     * Addresses the note by note.note_Id in the URL and resends the full Gson serialization,
     * following the same posting and error mapping as createNewNote.
     */
    public boolean updateNote(BookReadNote note) throws ErrorMsgException {
        String url = UrlManager.getUpdateNote(context, note.note_Id);
        LogUtil.d("KT", "url: " + url);
        String s = null;
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("note_content", new Gson().toJson(note));
            s = new ConnectUtil(this.context).post(url, params, false, true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误");
        }
        try {
            return JSONHandle.parseUpdateNote(s);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    /**
     * Deletion is a plain GET to the URL built from the note id, and the boolean result comes from
     * JSONHandle.parseDeleteNote.
     */
    public boolean deleteNote(String note_id) throws ErrorMsgException {
        String url = UrlManager.getDeleteNote(context, note_id);
        LogUtil.d("KT", "url: " + url);
        String strJson = null;
        try {
            strJson = new ConnectUtil(this.context).get(url);
            LogUtil.d("KT", "json:" + strJson);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误");
        }

        try {
            return JSONHandle.parseDeleteNote(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    /**
     * Returns the parsed notes for one book, with I/O and parse failures mapped to their own
     * ErrorMsgException messages.
     */
    public List<BookReadNote> getNotesByBookId(String bookId) throws ErrorMsgException {
        String url = UrlManager.getUrlForNotesByBookId(context, bookId);
        LogUtil.d("KT", "url: " + url);
        String strJson = null;
        try {
            strJson = new ConnectUtil(this.context).get(url);
            LogUtil.d("KT", "json:" + strJson);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误");
        }

        try {
            return JSONHandle.parseGetBookNotes(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    /**
     * Sends the file at the given path under the attachment_content field, with no other
     * parameters. A JSON parse failure falls through to the final throw, so the method either
     * returns the parser's boolean or throws.
     */
    public boolean uploadAttachment(String attchment_file_path) throws ErrorMsgException {
        String actionUrl = UrlManager.getUploadUserHeadPicUrl(context);
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> files = new HashMap<String, String>();
        files.put("attachment_content", attchment_file_path);
        String json = new ConnectUtil(this.context).postFileList(actionUrl, params, files);
        LogUtil.d("APPSYNC", "upload attachment url:" + actionUrl + " json: " + json);
        try {
            return JSONHandle.parseuploadAttachment(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        throw new ErrorMsgException("服务器异常!");
    }

    /**
     * An IOException is swallowed and returns null, so callers must treat null as "config not
     * available".
     */
    public JSONHandle.SyncConfigData getSyncConfigData() throws ErrorMsgException {
        String actionUrl = UrlManager.getSyncConfigData(context);
        JSONHandle.SyncConfigData syncConfigData = null;
        try {
            String json = new ConnectUtil(this.context).get(actionUrl);
            syncConfigData = JSONHandle.parseUpdateSyncConfigData(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return syncConfigData;
    }

    /**
     * The URL comes from the Context alone. An IOException returns null rather than throwing.
     */
    public Account getUserAccount() throws ErrorMsgException {
        String url = UrlManager.getUserInfoUrl(context);
        Account account = null;
        try {
            String json = new ConnectUtil(this.context).get(url);
            account = JSONHandle.parseAccountInfo(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * Same as getUserAccount, but the token is passed to the URL builder and the response goes to
     * parseAccountInfo1.
     */
    public UserInfo getUserInfo(String token) throws ErrorMsgException {
        String url = UrlManager.getUserInfoUrl1(context, token);
        UserInfo account = null;
        try {
            String json = new ConnectUtil(this.context).get(url);
            account = JSONHandle.parseAccountInfo1(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * describe: 获取侧滑栏的数据
     *
     * @throws ErrorMsgException
     */
    public List<List<SlideFrameModuleItem>> getSlideFrameModuleItems() throws ErrorMsgException {
        // The result is a list of lists, one inner list per group of slide-menu items as
        // parseSlideFrameModuleItems builds them. An IOException returns null.
        String url = UrlManager.getFrameLeftSildeMessageUrl(context);
        List<List<SlideFrameModuleItem>> slideFrameModules = null;
        try {
            String json = new ConnectUtil(this.context).get(url);
            LogUtil.d("APPSYNC", "getSlideFrameModuleItems " + url);
            System.out.println("dev at app log = >  "+json);
            slideFrameModules = JSONHandle.parseSlideFrameModuleItems(json);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return slideFrameModules;
    }

    /**
     * describe: 获取侧滑栏的打包数据
     * @param version
     * @throws ErrorMsgException
     */
    public FragmentModuleBean getSlideFrameModuleZIPBean(int version) throws ErrorMsgException {
        // The version number goes into the URL. An empty or null body skips GsonHelper and returns
        // null, and so does an IOException.
        String url = UrlManager.getFrameLeftZIPUrl(context, version);
        FragmentModuleBean fragmentModuleBean = null;
        try {
            String json = new ConnectUtil(this.context).get(url);
            System.out.println("dev  >>>>>>"+json);

            if (!TextUtils.isEmpty(json))
                fragmentModuleBean = GsonHelper.json2Bean(json, FragmentModuleBean.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fragmentModuleBean;
    }


    /**
     * describe: 获取评论和讨论是否有新消息
     *
     * @throws ErrorMsgException
     */
    public AppFeedsInfo getAppFeedsTipInfo() throws ErrorMsgException {
        // Returns null when the request throws IOException; otherwise it returns the parsed feeds
        // info.
        String url = UrlManager.getAppFeedsUrl(context);
        AppFeedsInfo appFeedsInfo = null;
        try {
            String json = new ConnectUtil(this.context).get(url);

            appFeedsInfo = JSONHandle.parseAppFeedsTipInfo(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return appFeedsInfo;
    }


    /**
     * Logs the raw JSON, then parses it into a BookInfo; null means an IOException occurred.
     */
    public BookInfo getBookInfo(String bookId) throws ErrorMsgException {
        String url = UrlManager.getBookInfoUrl(context, bookId);
        BookInfo bi = null;
        try {
            String json = new ConnectUtil(this.context).get(url);
            LogUtil.d("bookinfo: ", json);
            bi = JSONHandle.parseBookInfo(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bi;
    }

    /**
     * 上报日志到服务器
     *
     * @param logs
     * @throws ErrorMsgException
     */
    public boolean sendLogs(List<StaticsLogService.LogItem> logs) throws ErrorMsgException {
        // The logs are serialized with Gson, then URL-encoded as UTF-8 before posting, so "{" is
        // sent as "%7B" and a space as "+". Success means only that postJsonData returned a
        // non-null response; the body is not parsed.
        boolean r = false;
        LogUtil.d("LOGG", "sendLogs");
        String url = UrlManager.getReportLogsUrl(context);
        LogUtil.d("LOGG", "sendLogs:" + new Gson().toJson(logs));
        LogUtil.d("LOGG", "sendLogs: + url:" + url);
        try {
            r = new ConnectUtil(context).postJsonData(url, URLEncoder.encode(new Gson().toJson(logs), "utf-8"))
                    != null ? true : false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Same encoding and success rule as sendLogs, but for crash logs sent to the error-report URL.
     */
    public boolean sendCrashLogs(List<StaticsLogService.CrashLog> logs) throws ErrorMsgException {
        boolean r = false;
        LogUtil.d("LOGG", "sendErrorLogs");
        String url = UrlManager.getReportErrorUrl(context);
        LogUtil.d("LOGG", "sendErrorLogs:" + new Gson().toJson(logs));
        LogUtil.d("LOGG", "sendErrorLogs: + url:" + url);
        try {
            r = new ConnectUtil(context).postJsonData(url, URLEncoder.encode(new Gson().toJson(logs), "utf-8")) != null ? true : false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return r;
    }


    /**
     * 获取图书是否为自动购买
     * @param bookid
     * @return 1:有效;0:无效;2:异常
     */
    public int getBookIsAutoBuy(String bookid) throws ErrorMsgException{
        // The true flag makes the builder produce the query form of the auto-buy URL. The default
        // 2 is returned whenever anything throws, which matches the documented 2 for an error.
        String url = UrlManager.getAutobuyOptUrl(context,true,bookid,false);
        int result = 2;
        try {
            String js = new ConnectUtil(context).get(url);
            result = JSONHandle.getAutoBuyFlag(js);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 修改图书的自动购买选项
     * @param bookid
     * @param isAutoBuy
     * @throws ErrorMsgException
     */
    public boolean editBookIsAutoBuy(String bookid, boolean isAutoBuy) throws ErrorMsgException{
        // The false flag selects the edit form of the URL, carrying isAutoBuy. Any failure returns
        // false, so false covers both a rejected change and an error.
        String url = UrlManager.getAutobuyOptUrl(context,false,bookid,isAutoBuy);
        boolean result = false;
        try {
            String js = new ConnectUtil(context).get(url);
            System.err.println("autoBuy==>:"+js);
            result = JSONHandle.postAutoBuyFlag(js);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



}
