/*
 * Gathers shared string keys, mode numbers, analytics event names, timer ids and refresh
 * intervals, along with Chinese text strings grouped under the ACTIVITY_NAME and MENU_ITEM
 * prefixes. Many entries are final, but several are plain public statics: keys, flags, colour
 * values and the charging mode. Any code can reassign those at runtime, and every reader then sees
 * the new value. Two helpers send download and charge events through MobclickAgent, with the book
 * id as the event value.
 */
package com.ixneren.reader.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class KConstants {
    /**
     * Keys prefixed INTENT_ are plain strings. Code that stores a value under one of them must
     * read it back with the same constant, because a differently spelled literal will not find the
     * value.
     */
    public static final String INTENT_BOOKID_KEY = "bookId";
    public static final String INTENT_CHAPTERID_KEY = "chapterId";
    public static final String INTENT_LOCALFILE_FILENAME = "fileName";
    public static final String INTENT_BOOKNAME_KEY = "bookName";
    public static final String INTENT_AUTHORID_KEY = "authorId";

    public static final String INTENT_AUTHORNAME_KEY = "authorName";
    public static final String INTENT_HIGHERNAME_KEY = "higherName";
    public static final String INTENT_SRC_TYPE = "srcType";
    
    /**
     * Status codes are the strings "1" and "2", so they must be compared with equals rather than
     * == against values read elsewhere.
     */
    public static final String BOOK_STATUE_WENBEN = "2"; //非连载
    public static final String BOOK_STATUE_LIANZAI = "1";

    public static final String INTENT_SEARCH_KEYWORD_KEY = "key_word";
    
    /**
     * Reading modes are the consecutive ints 0 to 3. Keep this numbering stable: a stored or
     * switched-on value would otherwise map to a different mode.
     */
    public final static int MODEL_DAY = 0;
    public final static int MODEL_NIGHT = 1;
    public final static int MODEL_CLASSIC = 2;
    public final static int MODEL_COSTOM = 3;
    public static final String FONT_KEY = "font";
    public static final String MODEL_KEY = "model";
    public static final String FORWARD_KEY = "forward";
    public static final String DOWNLOAD_KEY = "download";
    public static final String ADDBOOKSHELF_KEY = "addbookshelf";

    //标题_正文_书架_书籍介绍_排行榜
	public final static String ACTIVITY_NAME_READ = "正文";
	public final static String ACTIVITY_NAME_BOOKSHELF = "书架";
	public final static String ACTIVITY_NAME_JINPIN = "精品";
    public final static String ACTIVITY_NAME_INTRODUCTION = "书籍介绍";
	public final static String ACTIVITY_NAME_TOP = "排行榜";
	public final static String ACTIVITY_NAME_CLASSIFY = "分类";
	public final static String ACTIVITY_NAME_SEARCHRESULT = "搜索结果";
	public final static String ACTIVITY_NAME_SEARCH = "搜索";
	public final static String ACTIVITY_NAME_AUTHERBOOKLIST = "作品集";
    public final static String ACTIVITY_NAME_CHAPTERCONTENT = "目录";
    
    
    /**
     * Unlike the final keys above, these are mutable statics, so reassigning one changes the key
     * for every later use.
     */
    public static String CHAPTER_SELECTED = "selectedChapter";
    public static String CHAPTERNAME = "chapterName";
    
   	public static final String ClassifyStr = "Classify";
   	public static final String PreciseStr = "Precise";
   	public static final String RankingStr = "Ranking";
   	public static final String VoiceStr = "Voice";
   	public static final String INTENT_READ = "ChapterIntent";
   	
   	public static String VOLOUME_NEW = "newVolume";
   	public static String VOLOUME_UPDATE = "updateVolume";
   	
    /**
     * CHARGING_MODE copies NORMAL_MODE's value (1) when the class initialises. Changing
     * NORMAL_MODE afterwards does not change CHARGING_MODE.
     */
    public static int FREE_MODE = 0;	//免费
    public static int NORMAL_MODE = 1;	//收费
    public static int DEBUG_MODE = 2;	//调试
    public static int CHARGING_MODE = NORMAL_MODE;
    public static String FILE_LENGTH = "fileLength";
    
    public static String BUY_BOOK_RECORD = "BUY_BOOK_RECORD";
    
    public static boolean ONLY_PROBATION = false;
    
    public static String Send_Pad_Start = "Send_Pad_Start";
    public static String Send_Mobil_Start = "Send_Mobil_Start";
    public static String Download_Book = "Download_Book";
    public static String Charge_Book = "Charge_Book";
    
    /**
     * Both helpers record a MobclickAgent event. The event id is the matching constant above and
     * the value is the given book id, and the call needs a Context.
     */
    public static void UmengRecordDownload(Context c,String bookId) {
    	MobclickAgent.onEvent(c,
    		KConstants.Download_Book,bookId );
    }
    public static void UmengRecordCharge(Context c,String bookId) {
    	MobclickAgent.onEvent(c,
    		KConstants.Charge_Book,bookId );
    }
    
    
    public static String ADMOB_APPID = "YOUR_ADMOB_APPID";
    public static boolean SHOW_ADMOB_READPAGE = false;
    public static boolean SHOW_ADMOB_INFOPAGE = false;
    
    public static String CHANGE_CUSTOM_BG_COLOR = "CHANGE_CUSTOM_BG_COLOR";
    public static String CHANGE_CUSTOM_TEXT_COLOR = "CHANGE_CUSTOM_TEXT_COLOR";
    /**
     * These two colours have no initialiser, so they hold 0 until some code assigns them.
     */
    public static int CustomBackColor;
    public static int CustomTextColor;
    public static String COSTOM_COLOR = "COSTOM_COLOR";
    
    public static String BOOKTYPE_TEXT = "textbook";
    public static String BOOKTYPE_VOICE = "voicebook";
    public static String BOOKTYPE_EPUB = "epubbook";
    
    public static boolean DEBUG_CHARGE_BY_ALIPAY = false;
    
    public static String PAYOK = "PayOk";
    public static String CLICKPAY = "ClickPay";
    public static String DOWNLOADOK = "DownLoadOk";
    
    public static String skyAppId = "TODO_SKYAPPID";
    
    public static String merchantPasswd = "YOUR_MERCHANT_PASSWORD";
    public static String merchantId = "YOUR_MERCHANT_ID";
    public static String preBookId = "121840";
    public static String preBookName = "捉鬼专家";
    public static String preAuthorName = "示例作者";
    
    public static final String MENU_ITEM_SETTING_NAME = "设置";
    public static final String MENU_ITEM_HELP_NAME = "关于";
    public static final String MENU_ITEM_ACCOUNT_NAME = "账号";
    public static final String MENU_ITEM_SUGGEST_NAME = "反馈意见";
    public static final String MENU_ITEM_QUIT_NAME = "退出";
    public static final String MENU_ITEM_UPDATE_NAME = "检查更新";
    public static final String MENU_ITEM_RRESH_NAME = "刷新";
    public static final String MENU_ITEM_LOADMORE = "更多";
    
    /**
     * The two timer ids have different values, so a handler switching on them can tell them apart.
     */
    public static final int TIMER_REFRESHBOOKSHELF = 202;
    public static final int TIMER_SHOW_DIALOG = 203;
    public static final boolean isIntroductionFirst = false;
    public static final String READ_SETTING_PREFERENCES_KEY = "read_setting";
    public static final String READ_SETTING_MODEL_KEY = "read_setting_model";
    public static String READ_SETTING_BRIGHTNESS_KEY = "read_setting_brightness";
    public static String READ_SETTING_FONT_KEY = "read_setting_fontsize";
    public static final String SETTING_KEY = "setting";
    public static final int DEFAULT_READ_TEXTCOLOR = -13223126;
    public static final int DEFAULT_READ_BGCOLOR = -2767196;
    /**
     * These static final booleans are compile-time constants, so their values are inlined into
     * every class that reads them. Changing one means recompiling all of its users.
     */
    public static final boolean isSinglePayed = true;
    public static final boolean isSingleBook = false;
    public static String READ_SETTING_ORIENTATION3 = "portrait1";
    public static String READ_SETTING_ORIENTATION_KEY = "read_setting_orientation1";
    public static String READ_SETTING_VOLUME_KEY = "read_setting_volume";
    /**
     * Unlike the final flags above, these are plain statics that can be toggled at runtime.
     */
    public static boolean isVolume = true;
    private static boolean isOrdered = false;
    public static boolean isAutoOrientation = true;
    /**
     * Intervals are in milliseconds. 60*60*1000 = 3,600,000 is one hour, twice that (7,200,000) is
     * two hours, and 5*60*1000 = 300,000 is five minutes.
     */
    public static final long FRESH_BOOKSHELF_60 = 60*60*1000;
    public static final long FRESH_BOOKSHELF_120 = 2*FRESH_BOOKSHELF_60;
    public static final long FRESH_BOOKSHELF_5 = 5*60*1000;
    /**
     * This is the same 300,000 ms as FRESH_BOOKSHELF_5 but typed int; the product fits well within
     * int range.
     */
    public static final int UPDATE_DELAY_TIME = 5*60*1000;//更新延时刷新
    public static boolean isSendSuccess = false;
    //设置从什么页面进入
    public static final String FROM_ACCOUNT = "account";
    public static final String FROM_BOOKSHELF = "bookshelf";
    public static final String FROM_BOOKSTORE = "bookstore";
    public static final String FROM_QIDONG = "qidong";
    public static final String FROM_TUICHU = "tuichu";
    public static String FRESH_RESTART_STATE = "";
}
