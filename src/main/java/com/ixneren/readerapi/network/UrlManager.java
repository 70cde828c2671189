/*
 * Builds the request URLs the reader app sends to its servers, from static state shared by every
 * method. init records the package name, the CNID and CNSUBID values, device identifiers, the
 * version name and the UMENG_CHANNEL meta-data, and picks the server roots from the IS_DEBUG flag.
 * It then fills a key-to-URL map, which getUrl also fills on demand if init has not run. The
 * builder methods read a base URL from the map or from a root field and append query parameters
 * such as CNID, the uid from AccountUtils and the device block from getStatParams. Many results
 * are then passed through the JsAndJava helpers with a Context.
 */
package com.ixneren.readerapi.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.ixneren.reader.common.KConstants;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.ixneren.readerapi.utils.LogUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A static holder: every field is static, so a serialized instance carries no state of its own,
 * and callers never need an instance.
 */
public class UrlManager implements Serializable {

    /**
     * CNID and CNSUBID are not final because init overwrites them with its channel arguments.
     * Every builder reads them at call time, so the values in use depend on whether init has run
     * yet.
     */
    public static String CNID = "3000";
    public static String CNSUBID = "1";

    public static final String JPID = "1";
    public static final String PHID = "2";

    public static final String XIANMIAN_ID = "5";
    public static final String SOUSUO_BOOKS_ID = "6";
    public static final String TUIJIAN_BOOKS_ID = "7";
    public static final String PAIHANG_ID = "4";
    public static final String CHUBAN_ID = "3";
    public static final String NANPIN_ID = "1";
    public static final String NVPIN_ID = "2";

    /**
     * Values for the type parameter of the two add-score URLs: the share-book builder sends the
     * first and the favourite-book builder sends the second.
     */
    public static final String USER_SCORE_TYPE_SHARE = "6";
    public static final String USER_SCORE_TYPE_SHELF = "7";

    /**
     * Keys into mUrlMap. handleBaseUrlJsonString registers every key declared here, plus
     * PAYED_CHAPTER. A key that is not registered makes getUrl return null, and the builders then
     * start their URL with the text null.
     */
    public static final String ADD_USER_SCORE_URL = "add_user_score_url";
    public static final String AMOUNT_PAY = "amountPay";
    public static final String BANNER = "banner";
    public static final String BOOK_COMMENT = "bookComment";
    public static final String BOOK_EXPIRATION_INFO = "bookexpirationinfo";
    public static final String BOOK_HAS_PAYED = "bookHasPayed";
    public static final String BOOK_INFO = "bookInfo";
    public static final String BOOK_PAYTYPE = "bookPayType";
    public static final String BOOK_USER_PERMIT = "user_book_permit";
    public static final String CATEGORY = "category";
    public static final String CATEGORY_BOOKS = "categoryBooks";
    public static final String CHAPTER = "chapter";
    public static final String CISBUY = "cisbuy";
    public static final String FAST_REGISTER = "fastRegister";
    public static final String FEEDBACK = "feedBack";
    public static final String GET_APP_ADS_URL = "app_ads_url";
    public static final String GET_AUTOBUY = "get_autobuy";
    public static final String GET_CHANNEL = "getChannel";
    public static final String GET_NOTIFICATION_URL = "lanch_notification_url";
    public static final String GET_RDO_URL = "getRdoUrl";
    public static final String IMG = "img";
    public static final String ISFREE = "isFree";
    public static final String IS_PAY = "isPay";
    public static final String KEYWORD = "keyWord";
    public static final String LOGIN = "login";
    public static final String MAIN_CATEGORY = "mainCategory";
    public static final String MODIFY_USER = "modfiyUser";
    public static final String PAIHANG = "paiHang";
    public static final String PAYED_BOOKS = "payedBooks";
    public static final String PAY_MODE = "payMode";
    public static final String QIDONG = "qidong";
    public static final String REPLY_COMMENT = "reply_comment";
    public static final String REPORT_CHANNEL = "reportChannel";
    public static final String REPORT_PAY = "reportPay";
    public static final String REPORT_PAYED_CHAPTER = "reportPayedChapter";
    public static final String SEARCH = "search";
    public static final String SEND_COMMENT = "send_comment";
    public static final String SHIDU = "shidu";
    public static final String SMS_ORDER = "smsOrder";
    public static final String STATISTICS = "tongji";
    public static final String SYNC_BOOK_PAY_INFO = "sync_book_pay_info";
    public static final String UPDATE = "update";
    public static final String VERSIONINFO = "versioninfo";
    public static final String VOLUME = "volume";
    public static final String VOLUME_CHARGE = "volume_charge";
    public static final String ZHUANTI = "zhuanTi";
    public static final String ZHUANTI_BOOKS = "zhuanTiBooks";

    /**
     * Defaults used until init runs. Builders called earlier send these placeholder values.
     */
    private static String mPackageName = "noPackageName";
    /**
     * Filled by handleBaseUrlJsonString. Each entry copies a root field's value at build time, so
     * later changes to a root do not reach the map until it is rebuilt.
     */
    private static Map<String, String> mUrlMap = new HashMap<String, String>();
    /**
     * Set by init, or by getUrl once the map is non-empty, so the lazy fill in getUrl runs at most
     * until one of them succeeds.
     */
    private static boolean isInit = false;
    private static String mImei = "0";
    private static String mImsi = "0";
    private static String mVersionName = "0";
    private static String mUmeng = "0";
    /**
     * Release roots. init replaces the user, store and zwyh roots when IS_DEBUG is true, and
     * mApiRootUrl keeps the same value in both branches.
     */
    private static String mApiRootUrl = "http://client.readerhost.example/zwscapiv2/rest";
    private static String mUserRootUrl = "http://userbk.readerhost.example";
    private static String mZwscRootUrl = "http://zwsc.readerhost.example";
    private static String mZwyhRootUrl = "http://zwyh.readerhost.example";
    /**
     * Copied from the IS_DEBUG manifest meta-data by init. It also switches LogUtil.DEBUG.
     */
    private static boolean mIsDebug = false;


    /**
     * Returns "0" until init has read the package version name.
     */
    public static String getVersionName() {
        return mVersionName;
    }

    /**
     * Must run before the builders so the map and CNID reflect this app. It assigns CNID before
     * the map is built because the UPDATE entry bakes CNID into its URL. Calling it again rebuilds
     * the map over the same keys, and HashMap.put replaces each earlier entry.
     */
    public static void init(Context context, String channelId, String subChannelId, String pckName) {
        mPackageName = pckName;
        CNID = channelId;
        CNSUBID = subChannelId;
        // A null from AndroidUtils becomes the text null through string concatenation, so the
        // field is never null.
        mImei = "" + AndroidUtils.getIMEI(context);
        mImsi = "" + AndroidUtils.getImsi(context);
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            // GET_META_DATA is needed so appInfo.metaData holds the manifest entries read below.
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            PackageManager manager = context.getPackageManager();

            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

            mVersionName = "" + info.versionName;


            // Bundle.getString returns null for a missing key, which the concatenation turns into
            // the text null. getBoolean below returns false for a missing key, so a build without
            // IS_DEBUG uses the release roots.
            mUmeng = "" + appInfo.metaData.getString("UMENG_CHANNEL");

            mIsDebug = appInfo.metaData.getBoolean("IS_DEBUG");
            LogUtil.DEBUG = mIsDebug;
            // debug builds talk to the test servers
            if (mIsDebug) {
                // The API root is reassigned to its release value, so only the other three roots
                // differ in debug builds.
                mApiRootUrl = "http://client.readerhost.example/zwscapiv2/rest";
                mUserRootUrl = "http://userbktest.readerhost.example";
                mZwscRootUrl = "http://test.readerhost.example";
                mZwyhRootUrl = "http://zwyhtest.readerhost.example";

            }
        } catch (PackageManager.NameNotFoundException e1) {
            // On a failed package lookup the version, UMENG channel and debug flag keep their
            // defaults. The map is still built and isInit is still set.
            e1.printStackTrace();
        }


        // Runs after the root fields and CNID are final for this init call, so every map entry
        // uses the chosen roots.
        handleBaseUrlJsonString();
        isInit = true;
    }

    /**
     * Reads the field directly, so it reflects the debug choice even if the map was built earlier.
     */
    public static String getZwscHostUrl() {
        return mZwscRootUrl;
    }

    /** Whether url is on the app's own servers: a host in the domain of the store's root. */
    public static boolean isOwnUrl(String url) {
        // A null url, or one Uri cannot find a host in (such as a relative path), yields a null
        // host and therefore false.
        String host = url == null ? null : Uri.parse(url).getHost();
        String root = Uri.parse(mZwscRootUrl).getHost();
        // Keeps the root host from its first dot, then tests the dotted candidate host against it.
        // Example: root x.site.tld gives .site.tld; host m.site.tld becomes .m.site.tld and
        // matches; host site.tld becomes .site.tld and matches; host othersite.tld becomes
        // .othersite.tld and does not match, because of the leading dot.
        return host != null && ("." + host).endsWith(root.substring(root.indexOf('.')));
    }

    public static String getZwyhHostUrl() {
        return mZwyhRootUrl;
    }


    /**
     * Returns a query fragment that starts with "&", for appending after a URL that already has
     * "?". Only the model is URL-encoded. Example: SDK 30 and model "Pixel 5" give
     * "&oscode=30&model=Pixel+5", because URLEncoder turns a space into "+".
     */
    public static String getStatParams() {
        // The uid is read on each call, so the fragment follows account changes while the device
        // fields stay fixed after init.
        String sUid = "" + AccountUtils.Instance().getUid();
        String sCnsubid = "" + CNSUBID;

        String sImei = mImei;
        String sImsi = mImsi;
        String sVersionName = mVersionName;
        String sPackageName = mPackageName;

        String sUmeng = mUmeng;
        String sOsCode = "" + Build.VERSION.SDK_INT;
        String sModel = "" + Build.MODEL;
        String res = "";
        try {
            res = "&cnsubid=" + sCnsubid + "&umeng=" + sUmeng
                    + "&version=" + sVersionName + "&imei=" + sImei
                    + "&imsi=" + sImsi + "&uid=" + sUid + "&packname="
                    + sPackageName + "&oscode=" + sOsCode + "&model="
                    + URLEncoder.encode(sModel, "UTF-8") + "&other=a";
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so in practice the catch is not
            // reached. If it were, the method would return an empty string.
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Each entry joins a root with a path at the moment this runs. API-style entries use
     * mApiRootUrl, the bookv3 and review entries use mZwscRootUrl, and the user, channel and
     * payment entries use mUserRootUrl.
     */
    private static void handleBaseUrlJsonString() {

        addUrl(CATEGORY, mApiRootUrl + "/books/getcategory");
        addUrl(CATEGORY_BOOKS, mApiRootUrl + "/books/getbooksbyctid");
        addUrl(BOOK_INFO, mApiRootUrl + "/books/getbookinfo");
        addUrl(FEEDBACK, mApiRootUrl + "/books/addfeedback");
        addUrl(KEYWORD, mApiRootUrl + "/books/getkeyword");
        addUrl(SEARCH, mApiRootUrl + "/books/getsearch");
        addUrl(REPORT_PAY, mApiRootUrl + "/report/reportresult");
        addUrl(IS_PAY, mApiRootUrl + "/report/ispay");
        addUrl(PAYED_BOOKS, mApiRootUrl + "/report/payedbookslist");
        // The image base uses a fixed host that the debug switch does not change. getImg adds "/"
        // and the file name.
        addUrl(IMG, "http://cdn.readerhost.example/211/images");
        addUrl(PAY_MODE, mApiRootUrl + "/books/getpaymode");
        addUrl(GET_RDO_URL, mApiRootUrl + "/report/getrdourl");
        addUrl(PAIHANG, mApiRootUrl + "/books/getpaihangbooks");
        addUrl(MAIN_CATEGORY, mApiRootUrl + "/books/getmaincategory");
        addUrl(BANNER, mApiRootUrl + "/books/getbanner");
        addUrl(ZHUANTI, mApiRootUrl + "/books/getzhuanti");
        addUrl(ZHUANTI_BOOKS, mApiRootUrl + "/books/getbooksbyztid");
        // This entry already carries a query string, and getBookCommentUrl appends further
        // parameters with "&".
        addUrl(BOOK_COMMENT, mZwscRootUrl + "/bookReview!bookReview.xhtml?type=1");
        addUrl(VOLUME, mZwscRootUrl + "/bookv3/getvolume");
        addUrl(VOLUME_CHARGE, mApiRootUrl + "/books/getvolumecharge");
        addUrl(BOOK_PAYTYPE, mApiRootUrl + "/books/getbookpaytypev2");
        addUrl(CHAPTER, mApiRootUrl + "/books/getchapter");
        addUrl(ISFREE, mApiRootUrl + "/books/isfree");
        // PAYED_CHAPTER is a compile-time constant, so using it here works even though it is
        // declared further down the class.
        addUrl(PAYED_CHAPTER, mApiRootUrl + "/report/getpayedbookchaptersv2");
        addUrl(SHIDU, mApiRootUrl + "/books/getshidu");
        addUrl(VERSIONINFO, mZwscRootUrl + "/bookv3/verbookid");
        addUrl(REPORT_PAYED_CHAPTER, mApiRootUrl + "/report/reportpayedchapters");
        addUrl(STATISTICS, mApiRootUrl + "/books/addstscountinfo");
        addUrl(QIDONG, mZwscRootUrl + "/bookv3/addstsqidong");
        addUrl(CISBUY, mZwscRootUrl + "/bookv3/buy/cisbuy");
        addUrl(BOOK_HAS_PAYED, mZwscRootUrl + "/bookv3/buy/autoaddsj");
        addUrl(LOGIN, mUserRootUrl + "/rest/user/login");
        addUrl(FAST_REGISTER, mUserRootUrl + "/rest/user/register");
        addUrl(MODIFY_USER, mUserRootUrl + "/rest/user/save");
        addUrl(GET_CHANNEL, mUserRootUrl + "/rest/channel/getChannel");
        addUrl(REPORT_CHANNEL, mUserRootUrl + "/rest/channel/channelBuy");
        addUrl(AMOUNT_PAY, mUserRootUrl + "/rest/user/charge");
        addUrl(SMS_ORDER, mUserRootUrl + "/rest/cc/item");
        addUrl(GET_NOTIFICATION_URL, mZwscRootUrl + "/bookv3/clientad");
        addUrl(GET_APP_ADS_URL, mZwscRootUrl + "/bookv3/clientapp");
        addUrl(ADD_USER_SCORE_URL, mUserRootUrl + "/rest/user/score");
        // CNID is concatenated now, so this entry keeps whichever CNID was set when the map was
        // built. getUpdateUrl builds a different path on each call instead.
        addUrl(UPDATE, "http://res.readerhost.example/211/apk/" + CNID + ".apk");
        addUrl(SEND_COMMENT, mZwscRootUrl + "/bookReview!review.xhtml");
        // Sending and replying share one endpoint; the two builders differ only in the parameters
        // they append.
        addUrl(REPLY_COMMENT, mZwscRootUrl + "/bookReview!review.xhtml");
        addUrl(BOOK_USER_PERMIT, mZwscRootUrl + "/bookReview!bookReviewPerm.xhtml");
        addUrl(GET_AUTOBUY, mZwscRootUrl + "/bookv3/autobuyByClient");
        addUrl(SYNC_BOOK_PAY_INFO, mZwscRootUrl + "/book!byXmFlag.xhtml");
        addUrl(BOOK_EXPIRATION_INFO, mZwscRootUrl + "/bookv3/getbookbydate");
    }

    /**
     * put replaces any entry already under the key, which is what lets a rebuild overwrite earlier
     * URLs.
     */
    private static void addUrl(String key, String value) {
        mUrlMap.put(key, value);
    }

    /**
     * Lets builders work before init by filling the map from the default roots and the current
     * CNID. A later init rebuilds it with the chosen roots.
     */
    public static String getUrl(String key) {
        if (!isInit) {
            handleBaseUrlJsonString();
            // handleBaseUrlJsonString always adds entries, so this check passes and the lazy fill
            // runs only once.
            if (mUrlMap.size() > 0) {
                isInit = true;
            }
        }
        // Returns null for an unregistered key.
        return mUrlMap.get(key);
    }

    /**
     * Reads CNID and KConstants.preBookId on each call, giving a path with both segments, unlike
     * the UPDATE map entry.
     */
    public static String getUpdateUrl() {
        return "http://res.readerhost.example/211/apk/" + CNID + "/" + KConstants.preBookId + ".apk";
    }

    /**
     * The cnid-only builders below all follow this pattern: map base, then "?cnid=" and the
     * current CNID.
     */
    public static String getCategoryUrl() {
        return getUrl(CATEGORY) + "?cnid=" + CNID;
    }

    /**
     * offset and count are written as plain integers for paging; the ctid text is appended as
     * given.
     */
    public static String getCategoryBooksUrl(String ctid, int offset, int count) {
        return getUrl(CATEGORY_BOOKS) + "?cnid=" + CNID + "&ctid=" + ctid
                + "&offset=" + offset + "&count=" + count;
    }

    public static String getBookInfo(String bookId) {
        return getUrl(BOOK_INFO) + "?cnid=" + CNID + "&bookid=" + bookId;
    }

    public static String getFeedBack(String content) {
        return getUrl(FEEDBACK) + "?cnid=" + CNID + "&content=" + content;
    }

    public static String getKeyWord() {
        return getUrl(KEYWORD) + "?cnid=" + CNID;
    }

    public static String getSearch(String keyword, int offset, int count) {
        return getUrl(SEARCH) + "?cnid=" + CNID + "&keyword=" + keyword + "&offset=" + offset + "&count=" + count;
    }

    /**
     * The three statistics builders share one endpoint and uid lookup and differ only in the fixed
     * type value.
     */
    public static String getStatictisClickUrl(String bookId) {
        return getUrl(STATISTICS) + "?cnid=" + CNID + "&uid=" + AccountUtils.Instance().getUid()
                + "&bookid=" + bookId + "&type=dj";
    }

    public static String getStatictisShareUrl(String bookId) {
        return getUrl(STATISTICS) + "?cnid=" + CNID + "&uid=" + AccountUtils.Instance().getUid()
                + "&bookid=" + bookId + "&type=fx";
    }

    public static String getStatictisFavoriteUrl(String bookId) {
        return getUrl(STATISTICS) + "?cnid=" + CNID + "&uid=" + AccountUtils.Instance().getUid()
                + "&bookid=" + bookId + "&type=sc";
    }

    /**
     * Appends getStatParams after the from value, so the request also carries the device and
     * version fields.
     */
    public static String getStatictisQidongUrl(String from) {
        return getUrl(QIDONG) + "?cnid=" + CNID + "&from=" + from + UrlManager.getStatParams();
    }

    /**
     * Uses the same endpoint as the builder above and adds the qdtime and tctime values the caller
     * passes.
     */
    public static String getStatictisTuiChuUrl(String from, String qdtime, String tctime) {
        return getUrl(QIDONG) + "?cnid=" + CNID + "&from=" + from + "&qdtime=" + qdtime + "&tctime=" + tctime + UrlManager.getStatParams();
    }

    public static String getPayedBooks() {
        return getUrl(PAYED_BOOKS) + "?cnid=" + CNID + "&uid="
                + AccountUtils.Instance().getUid();
    }

    /**
     * Only a "/" is inserted; the caller supplies the file name including any extension.
     */
    public static String getImg(String coverImgId) {
        return getUrl(IMG) + "/" + coverImgId;
    }

    public static String getCmWapPay(int amount) {
        return getUrl(GET_CHANNEL) + "?uid=" + AccountUtils.Instance().getUid() + "&amount=" + amount
                + "&channelId=" + CNID;
    }

    public static String getCmWapReport(String urlId, int amount, String bookIds, String imsi, String imei) {
        return getUrl(REPORT_CHANNEL) + "?channelId=" + CNID + "&uid="
                + AccountUtils.Instance().getUid() + "&channelIds=" + urlId + "&amounts="
                + amount + "&bookIds=" + bookIds + "&imsi=" + imsi + "&imei=" + imei;
    }

    /**
     * Falls back to a name built from the book id when no cover is given. Example: coverUrl null
     * and bookId "123" give the image base + "/123.jpg".
     */
    public static String getBookCoverImg(String coverUrl, String bookId) {
        return coverUrl == null || coverUrl.length() == 0 ? getImg(bookId
                + ".jpg") : getImg(coverUrl);
    }

    /**
     * Builds the login query with the current CNID and package name, then passes the whole URL to
     * JsAndJava.getUrlForMoreParams.
     */
    public static String getLogin(String username, String pwd) {

        return JsAndJava.getUrlForMoreParams(GlobalApp.getInstance(), getUrl(LOGIN) + "?channelId=" + CNID + "&userName=" +
                username + "&userPwd=" + pwd + "&pckName=" + mPackageName);
    }

    /**
     * Same wrapping as login, with the caller's imsi and imei rather than the values init cached.
     */
    public static String getFastRegister(String imsi, String imei) {

        return JsAndJava.getUrlForMoreParams(GlobalApp.getInstance(), getUrl(FAST_REGISTER) + "?channelId=" + CNID
                + "&imsi=" + imsi + "&imei=" + imei + "&pckName=" + mPackageName);
    }

    /**
     * Unlike login and register, this result is not passed through a JsAndJava helper. The uid
     * comes from AccountUtils at call time.
     */
    public static String getModifyUserUrl(String username, String pwd,
                                          String email, String mobileno, String imsi, String imei) {
        return UrlManager.getUrl(MODIFY_USER) + "?channelId=" + CNID + "&userName="
                + username + "&userPwd=" + pwd + "&email=" + email + "&tel="
                + mobileno + "&uid=" + AccountUtils.Instance().getUid() + "&imsi="
                + imsi + "&imei=" + imei + "&pckName=" + mPackageName;
    }

    public static String getRdoUrl(int amount) {
        return getUrl(GET_RDO_URL) + "?cnid=" + CNID + "&amount=" + amount;
    }

    public static String getPaiHangsUrl(String parentId) {
        return getUrl(PAIHANG) + "?cnid=" + CNID + "&parentid=" + parentId;
    }

    public static String getBannerUrl() {
        return getUrl(BANNER) + "?cnid=" + CNID;
    }

    public static String getMainCategoryUrl() {
        return getUrl(MAIN_CATEGORY) + "?cnid=" + CNID;
    }

    public static String getZhuanTiUrl() {
        return getUrl(ZHUANTI) + "?cnid=" + CNID;
    }

    public static String getZhuanTiBooksUrl(String zhantiId, int offset, int count) {
        return getUrl(ZHUANTI_BOOKS) + "?cnid=" + CNID + "&ztid=" + zhantiId
                + "&offset=" + offset + "&count=" + count;
    }

    public static String getVolumeUrl(String bookId) {
        return getUrl(VOLUME) + "?cnid=" + CNID + "&bookid=" + bookId + getStatParams();
    }

    public static String getVolumeWithChargeUrl(String bookId) {
        return getUrl(VOLUME_CHARGE) + "?cnid=" + CNID + "&bookid=" + bookId + getStatParams();
    }


    public static String getChapterUrl(String chapterId, String bookId) {
        return getUrl(CHAPTER) + "?cnid=" + CNID + "&chapterid=" + chapterId
                + "&bookid=" + bookId + getStatParams();
    }

    /**
     * The price argument is sent as the amount parameter, next to the type and the current uid.
     */
    public static String getAmountPayUrl(String bookId, int type, int price) {
        return getUrl(AMOUNT_PAY) + "?channelId=" + CNID + "&bookid=" + bookId
                + "&uid=" + AccountUtils.Instance().getUid() + "&type=" + type
                + "&amount=" + price +"&pckName=" + mPackageName;
    }


    /**
     * Key for the paid-chapter endpoint, read by getBookPayedChapterUrl.
     */
    public static final String PAYED_CHAPTER = "payedChapter";

    /**
     * chapterId is an int here, while the other chapter builders take it as a String.
     */
    public static String getChapterIsFreeUrl(String bookId, int chapterId) {
        return getUrl(ISFREE) + "?cnid=" + CNID + "&bookid=" + bookId + "&uid="
                + AccountUtils.Instance().getUid() + "&chapterid=" + chapterId;
    }

    public static String getBookPayedChapterUrl(String bookId) {
        return getUrl(PAYED_CHAPTER) + "?cnid=" + CNID + "&bookid=" + bookId
                + "&uid=" + AccountUtils.Instance().getUid();
    }

    /**
     * These path builders read mZwscRootUrl directly rather than the map, so they always use the
     * current root.
     */
    public static String getNewChaptersUrl() {
        return mZwscRootUrl + "/bookv3/updatechapter";
    }

    public static String getCheckIsBuyUrl() {
        return getUrl(CISBUY);
    }

    public static String getDownloadUrl() {
        return mZwscRootUrl + "/bookv3/download";
    }

    public static String getBookDetailUrl() {
        return mZwscRootUrl + "/bookv3/bookdetail";
    }

    public static String getNotificationsUrl() {
        return getUrl(GET_NOTIFICATION_URL);
    }

    public static String getBookExpirationInfoUrl() {
        return getUrl(BOOK_EXPIRATION_INFO);
    }

    public static String getAppAdsUrl() {
        return getUrl(GET_APP_ADS_URL);
    }

    /**
     * type, phId and share are fixed values; only the book id varies.
     */
    public static String getRecommendBooksUrl(String bookid) {
        return mZwscRootUrl + "/book!list.xhtml?bookId=" + bookid + "&type=10&phId=147&share=1";
    }

    /**
     * Appends its parameters with "&" directly after the JsAndJava.getUrl result. The favourite
     * variant below differs only in using USER_SCORE_TYPE_SHELF.
     */
    public static String getAddUserScoreByShareBookUrl(Context ctx, String bookid) {
        String url = JsAndJava.getUrl(ctx,
                UrlManager.getUrl(ADD_USER_SCORE_URL)) + "&channelId=" + CNID + "&type="
                + USER_SCORE_TYPE_SHARE + "&bookid=" + bookid;
        LogUtil.d(UrlManager.class, url);
        return url;
    }

    public static String getAddUserScoreByFavBookUrl(Context ctx, String bookid) {
        String url = JsAndJava.getUrl(ctx,
                UrlManager.getUrl(ADD_USER_SCORE_URL)) + "&channelId=" + CNID + "&type="
                + USER_SCORE_TYPE_SHELF + "&bookid=" + bookid;
        LogUtil.d(UrlManager.class, url);
        return url;
    }

    /**
     * The map base is wrapped by JsAndJava.getUrl first, then the book id is appended with "&".
     * The comment, reply, permit and sync builders below follow the same order.
     */
    public static String getBookHasPayed(Context ctx, String bookid) {
        return JsAndJava.getUrl(ctx,
                UrlManager.getUrl(BOOK_HAS_PAYED)) + "&bookid=" + bookid;
    }

    public static String getSendCommentUrl(Context ctx, String bookid, int score) {
        return JsAndJava.getUrl(ctx, UrlManager.getUrl(SEND_COMMENT)) + "&bookId=" + bookid + "&score=" + score;
    }

    public static String getReplyCommentUrl(Context ctx, String bookID, String reviewId) {
        return JsAndJava.getUrl(ctx, UrlManager.getUrl(REPLY_COMMENT)) + "&bookId=" + bookID + "&reviewId=" + reviewId;
    }

    public static String getBookCommentUrl(Context ctx, String bookID) {
        return JsAndJava.getUrl(ctx, UrlManager.getUrl(BOOK_COMMENT)) + "&bookId=" + bookID;
    }


    public static String getReplyPermitUrl(Context ctx, String bookID) {
        return JsAndJava.getUrl(ctx, UrlManager.getUrl(BOOK_USER_PERMIT)) + "&bookId=" + bookID;
    }

    public static String getSyncBooksPayInfoUrl(Context ctx) {
        return JsAndJava.getUrl(ctx, UrlManager.getUrl(SYNC_BOOK_PAY_INFO));
    }

    /**
     * The report and reading-data builders from here down to the reading-time one use fixed hosts
     * rather than the root fields, so the debug switch does not change them.
     */
    public static String getReportUserCustomlizeInfoUrl(Context ctx) {
        return JsAndJava.getUrl(ctx, "http://zwyh.readerhost.example/user!upInfo.xhtml");
    }

    public static String getReportUserShareBookUrl(Context ctx, String bookid) {
        return JsAndJava.getUrlForMoreParams(ctx, "http://zwsc.readerhost.example/report/yuelidata?type=2&bookId=" + bookid);
    }

    public static String getReportUserReadOverOneBookUrl(Context ctx, String bookid) {
        return JsAndJava.getUrlForMoreParams(ctx, "http://zwsc.readerhost.example/report/yuelidata?type=1&bookId=" + bookid);
    }

    public static String getUserYueliUrl(Context ctx) {
        return JsAndJava.getUrlForMoreParams(ctx, "http://zwsc.readerhost.example/report/yuelicount");
    }

    /**
     * The note builders join mZwscRootUrl with a path and one id, then wrap the result with
     * JsAndJava.getUrlForMoreParams.
     */
    public static String getCreateNewNote(Context ctx,String bookId) {
        String url = mZwscRootUrl + "/notes!createNote.xhtml?bookId="+bookId;
        return JsAndJava.getUrlForMoreParams(ctx, url);
    }

    public static String getUpdateNote(Context ctx, String noteId) {
        String url = mZwscRootUrl + "/notes!updateNote.xhtml?noteid="+noteId;
        return JsAndJava.getUrlForMoreParams(ctx, url);
    }

    public static String getDeleteNote(Context ctx, String noteId) {
        String url = mZwscRootUrl + "/notes!deleteNote.xhtml?noteid="+noteId;
        return JsAndJava.getUrlForMoreParams(ctx, url);
    }

    public static String getUrlForNotesByBookId(Context ctx, String bookId) {
        String url =  mZwscRootUrl + "/notes!getNoteById.xhtml?bookId="+bookId;
        return JsAndJava.getUrlForMoreParams(ctx, url);
    }

    public static String getReportUserShareNoteUrl(Context ctx, String bookid) {
        String url = mZwscRootUrl + "/report/yuelidata?type=3&bookId="+bookid;
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    public static String getUploadUserHeadPicUrl(Context ctx) {
        String url = mZwscRootUrl + "/author/web/updateuserimg";
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    public static String getDashangUrl(Context ctx,String bookid) {
        String url = mZwscRootUrl + "/bookv3/dyf/ds?bookid="+bookid;
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    public static String getBookPayUrl(Context ctx,String bookid) {
        String url = mZwscRootUrl + "/bookv3/buy/yhbuy?bookid="+bookid;
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    /**
     * The start and end times are passed as strings the caller has already formatted; they are
     * appended in that order before the book id.
     */
    public static String getReadReportReadTimeUrl(Context ctx, String bookId, String startTimes, String endTimes) {
        String url = " http://zwsc.readerhost.example/report/yuelihour?start_time="+startTimes+"&end_time="+endTimes+"&bookId="+bookId;
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    public static String getPushTokenUrl(Context ctx,String cid) {
        String url = mZwscRootUrl + "/pushServer/uploadClientId?cid="+cid;
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    public static String getSyncConfigData(Context ctx) {
        String url = mZwscRootUrl + "/bookv3/shelfSync";
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    public static String getUserInfoUrl(Context ctx) {
        String url = mZwscRootUrl + "/bookv3/userinfo";
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    /**
     * Builds the token lookup on the user root and returns it without a JsAndJava helper; the ctx
     * argument is not read.
     */
    public static String getUserInfoUrl1(Context ctx,String token) {
        String url = mUserRootUrl + "/rest/user/getUserByToken?token="+token;
        return url;
    }


    public static String getFrameLeftSildeMessageUrl(Context ctx) {
        String url = mZwscRootUrl + "/bookv3/sideset";
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    /**
     * The side-package version is sent as the zversion parameter before the URL is wrapped.
     */
    public static String getFrameLeftZIPUrl(Context ctx,int version) {
        String url = mZwscRootUrl + "/bookv3/checkSidePackage?zversion="+version;
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    public static String getAppFeedsUrl(Context ctx) {
        String url = mZwscRootUrl + "/bookv3/advert?adtype=1";
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    public static String getShareBookTargetUrl(Context ctx,String bookId) {
        String url = mZwscRootUrl + "/bookshare/chapterdetail?bookId="+bookId;
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    public static String getSearchUrl(Context ctx) {
        String url = mZwscRootUrl + "/book!toSearch.xhtml";
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    public static String getBookInfoUrl(Context ctx,String bookId) {
        String url = mZwscRootUrl + "/bookv3/bookInfo?bookid="+bookId;
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    /**
     * The log and error report URLs use a fixed host and are then wrapped like the others.
     */
    public static String getReportLogsUrl(Context ctx) {
        String url = "http://zlog.readerhost.example/logs.html";
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    public static String getReportErrorUrl(Context ctx) {
        String url = "http://zlog.readerhost.example/err.html";
        url = JsAndJava.getUrlForMoreParams(ctx, url);
        return url;
    }

    /**
     * opt is 0 for a read and 1 for a write. Only a write adds autobuy. Example: isGet false and
     * checked true give opt=1&autobuy=0; isGet true gives opt=0 with no autobuy parameter.
     */
    public static String getAutobuyOptUrl(Context ctx,boolean isGet,String bookid,boolean checked) {
        int opt = isGet ? 0 : 1;
        String url = JsAndJava.getUrl(ctx, UrlManager.getUrl(GET_AUTOBUY)) + "&bookid=" + bookid + "&opt=" + opt;
        // checked maps to 0 and unchecked to 1.
        int autobuy = checked ? 0 : 1;
        if (!isGet) {
            url += "&autobuy=" +autobuy;
        }
        return url;
    }

    /**
     * Reads KConstants.preBookId at call time as the bookid parameter.
     */
    public static String getVersionInfoUrl() {
        return getUrl(VERSIONINFO) + "?cnid=" + CNID + "&bookid=" + KConstants.preBookId;
    }

    /**
     * The order endpoint is a fixed host, not one of the roots. The uid is read from AccountUtils
     * and the package name from init.
     */
    public static String getCreateOrderUrl(String rec_amount, String ipaddress, String imei, String imsi) {
        String URL_CREATEORDER = "http://user.readerhost.example/rest/pay360/order";
        String url = URL_CREATEORDER + "?uid=" + AccountUtils.Instance().getUid() +
                 "&rec_amount=" + rec_amount + "&ip=" + ipaddress + "&imsi=" + imsi + "&imei=" + imei +"&pckName=" + mPackageName;
        return url;
    }
}
