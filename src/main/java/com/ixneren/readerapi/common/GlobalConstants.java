/*
 * Holds app-wide settings as static fields: storage folders derived from the external storage
 * root, paging sizes and timeouts, return and error codes, JSON field names, server endpoints
 * built by appending paths to a few base addresses, and local file and database names. Every final
 * field is fixed when the class is first loaded, so derived values such as the folder paths and
 * most endpoints are computed once from their bases. A few fields are not final and act as shared
 * mutable state for any code that reads or assigns them.
 */
package com.ixneren.readerapi.common;

import android.os.Environment;

public class GlobalConstants {
	/**
	 * Environment.getExternalStorageDirectory() returns a File, and string concatenation uses its
	 * path text, so this becomes an absolute folder path; it is read only once, at class
	 * initialization, and every path below that starts from CACHE_PATH inherits it.
	 */
	public static final String CACHE_PATH = Environment.getExternalStorageDirectory() + "/IxnerenReader";

	public static final String BOOK_PATH = CACHE_PATH + "/book";
	public static final String ZIP_PATH = CACHE_PATH + "/zip";
	/**
	 * Both zip folders nest under ZIP_PATH, two levels below the cache root.
	 */
	public static final String ZIP_TEMP_PATH = ZIP_PATH + "/temp";
	public static final String ZIP_LOCAL_PATH = ZIP_PATH + "/local";
	/**
	 * Unlike the other folders this one sits directly under the storage root, not under
	 * CACHE_PATH, and its dot-prefixed name follows the Unix convention for a hidden entry.
	 */
	public static final String DOWNLOAD_INFO_PATH = Environment.getExternalStorageDirectory() + "/.ixneren";
	public static final String LOCAL_BOOK_PATH = CACHE_PATH + "/local_book";
	public static final String IMPLANT_PATH = CACHE_PATH + "/implant";

	/**
	 * Neither this nor DEFAULT_TOKENID is final, so any code can reassign them at runtime and
	 * later readers see the new value.
	 */
	public static String singlebookId = "61574";
	public static String DEFAULT_TOKENID = "aGQxZWo2MkA6MTMxNDc2MjYxOToz";
	public static final String API_KEY = "0";
	public static final String SECRETKEY = "YOUR_SECRET_KEY";
	public static final boolean DEBUG = false;
	public static final String DEFAULT_CHAPTER_ID = "0";
	public static final String isAllowWifi = "isAllowWifi";
	public static final String REQUEST_TOKENID_KEY = "tokenId";
	public static final int GET_COUNT = 20;
	public static final int SEARCH_REQUEST_COUNT = 40;
	/**
	 * 10 * 1000 evaluates to 10000, which is ten seconds when taken as milliseconds; the read
	 * timeout uses the same figure.
	 */
	public static final int CONNECTION_TIMEOUT = 10 * 1000;
	public static final int READ_TIMEOUT = 10 * 1000;
	
	public static final int MAX_DISPLAY_CHAPTER_NAME = 10;
	
	public static final String APP_FEEDS_INFO_DATA = "app_feeds_info_data";
	
	public static final String SLIDE_FRAME_MODULE_ITEM_DATA = "slide_frame_module_item_data";
	
	/**
	 * Numeric success and failure codes; ERROR_CODE_SUCCESS and ERROR_CODE_ERROR below carry the
	 * same two values, 0 and 1, as strings, so they compare with text rather than ints.
	 */
	public static final int RET_SUCCESS = 0;
	public static final int RET_FAIL = 1;

	public static final String ERROR_CODE_SUCCESS = "0";
	public static final String ERROR_CODE_ERROR = "1";
	
	public static final String ENCRYPT_PASSWORD = "YOUR_ENCRYPT_PASSWORD";
	
	public static final String JSON_RESPONSE_MSG_ERROR_CODE = "error_code";
	public static final String JSON_RESPONSE_MSG_ERROR__MSG = "error_message";
	
	/**
	 * Registration types as consecutive ints from 0 to 2, one per kind of identifier.
	 */
	public static final int    REG_TYPE_USERNAME = 0;
	public static final int    REG_TYPE_EMAIL = 1;
	public static final int    REG_TYPE_MOBILENO = 2;
	public final static String readSettingIsAutoPay = "isAutoPay";
	
	/**
	 * Most endpoints below are this base or BASE_URL_NEW plus a path, joined at class load;
	 * changing a base changes every endpoint built from it, while endpoints written as full
	 * addresses stay as they are.
	 */
	public static final String BASE_READER_URL = "http://client.bookhost.example/SkyMobi";
	public static final String IS_HAS_PAY = BASE_READER_URL + "/rest/report/isPay";
	public static final String SKYMOBI_CHARGE = BASE_READER_URL + "/rest/charge/chargePay";
	/**
	 * BASE_URL_DATA and BASE_URL_NEW hold the same string; within this class only BASE_URL_NEW is
	 * used as a prefix for other endpoints.
	 */
	public static final String BASE_URL_DATA = "http://api.novelsite.example:8083/rest";
	public static final String BASE_URL_IMG = "http://img.novelsite.example/images/bookcover";
	public static final String BASE_URL_NEW = "http://api.novelsite.example:8083/rest";
	public static final String URL_GETCLASSIFY_LIST = BASE_READER_URL
			+ "/rest/books/getCategoryList";
	public static final String URL_GETCLASSIFY_SUBLIST = BASE_READER_URL
			+ "/rest/books/getCategoryListById";
	/**
	 * These two share one endpoint and differ only in the typeId query value, 1 here and 9 for the
	 * top list.
	 */
	public static final String URL_GETJINPIN_LIST = BASE_READER_URL + "/rest/books/getJinPin?typeId=1";
	public static final String URL_GETTOP_LIST = BASE_READER_URL + "/rest/books/getJinPin?typeId=9";
	public static final String URL_SEARCH_HOTWORDS = BASE_URL_NEW + "/search/getHotKeywords";
	public static final String URL_BOOK_INTROD = BASE_READER_URL + "/rest/books/getBookInfo";
	public static final String URL_BOOK_SIMPLE_INTROD = BASE_URL_NEW + "/bookintroduction/getBookIntro";
	public static final String URL_SEARCH_RESULT = BASE_READER_URL + "/rest/books/getBookInfoByKeyword";
	public static final String URL_SEARCH_GET = BASE_URL_NEW + "/search/getBookListByKey";
	public static final String URL_SEARCH_DEL = BASE_URL_NEW + "/search/getDelBookListByKey";

	public static final String URL_TOPTYPE = BASE_URL_NEW + "/tops/getToptypes";
	public static final String URL_TOPTLIST = BASE_URL_NEW + "/tops/getToplist";
	public static final String URL_SIMPLE_TOPTLIST = BASE_URL_NEW + "/tops/getSimpleToplist";
	
	public static final String URL_COMCHANNELS = BASE_URL_NEW + "/jingpin/getJingPinChannel";
	public static final String URL_COMCHANNELLIST = BASE_URL_NEW + "/jingpin/getJingPinList";
	
	public static final String URL_SIMPLE_COMCHANNELLIST = BASE_URL_NEW + "/jingpin/getSimpleJingPinList";
	
	public static final String URL_COMCHANNELTYPES = BASE_URL_NEW + "/jingpin/getJingPinTypes";
	
	public static final String URL_PAYED_BOOK_LIST = BASE_READER_URL
			+ "/rest/report/payedbookslist";
	
	public static final String GET_URL_FROM_SERVER = "http://client.bookhost.example:7073/zwscapi/rest/books/geturl";
	/**
	 * Adds a fixed cnid query parameter to GET_URL_FROM_SERVER, so callers that append more
	 * parameters must start them with an ampersand.
	 */
	public static final String URL_GET_URL = GET_URL_FROM_SERVER + "?cnid=1001";
	public static final String URL_FEEDBACK = BASE_READER_URL + "/rest/books/addFeedback";
	
	public static final String URL_COMMENT_ADD = BASE_URL_NEW + "/comment/addBookcomt";
	public static final String URL_COMMENT_GET = BASE_URL_NEW + "/comment/getBookcomtListBybid";
	public static final String URL_GETCOMMON_LIST = BASE_URL_NEW + "/comment/getBookcomtListBybidV2";
	
	public static final String URL_CLASSIFTYPE = BASE_URL_NEW + "/bookchannel/getBookchannels";
	public static final String URL_CLASSIF = BASE_URL_NEW + "/bookchannel/getBookListBybcid";
	
	public static final String BOOKURL = "http://www.bookhost.example/shared/book_0912/";
	
	public static final String URL_COMMENT_FEEDBACK = BASE_URL_NEW + "/feedback/addFeedback";

    /**
     * The login, bind and user-info endpoints are full addresses on one host rather than paths on
     * a base.
     */
    public static final String QQ_URL_LOGIN 		= "http://passport.novelsite.example/api17k/QQlogin.action";
    public static final String Sina_URL_LOGIN 		= "http://passport.novelsite.example/api17k/WeiBologin.action";
    public static final String QQ_URL_Bind 			= "http://passport.novelsite.example/api17k/QQbind.action";
    public static final String Sina_URL_Bind 		= "http://passport.novelsite.example/api17k/WeiBobind.action";
    public static final String URL_GETINFO 			= "http://passport.novelsite.example/api17k/getUserInfo.action";
    public static final String URL_BIND_MOBILE 		= "http://passport.novelsite.example/api17k/bindMobile.action";

	public static final String URL_GET_ORDERINFO = "http://user.bookhost.example/rest/cc/item";
	public static final String URL_CARD_CHARGE = "http://wap.bookhost.example/yeepay!saveYeepayOrder.xhtml";
	public static final String URL_GET_SUPPORT_CARD = "http://wap.bookhost.example/yeepay!yeepayCardList.xhtml";
	
	public static final String URL_AMOUNT_CHARGE          = "http://user.bookhost.example/rest/user/charge";
	public static final String URL_NOTIFY_ALIPAY_CHARGE = "http://user.bookhost.example/rest/user/alipaylog";

	public static final String URL_AUTHOR_BOOKS = BASE_READER_URL + "/rest/books/getBooksByAuthorName";
	
	public static final String URL_AUTHOR = "http://apiclient.novelsite.example/";

	public static final String VOICE_TEST_LISTEN = "http://res.bookhost.example/imgs/mp4file/";
	public static final String VOICE_GET_TYPE_URL = "http://res.bookhost.example:9013/rest/medias/getmediasubcategorylist";
	
	public static final String VOICE_LIST_URL = "http://res.bookhost.example:9013/rest/medias/getmediasbysubctid";
	
	public static final String VOICE_INFO = "http://res.bookhost.example:9013/rest/medias/getmediainfobybidno";
		
		public static final String VOICE_DOWNLOAD = "http://www.voicepartner.example";
	    
	    public static final String PUBLICKEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCr8U2Fp/ejDY4KPsSsEr2APDY5LuqrZ9kceY1QAgs2Wpb3/6NgasPZ1KTnv+vr04W1MQO2bhMN0ifnMragUazso22NLsTQB4MPTnY6jTwIQKk582gYrmHotF7Y/qQYv71BHdieHqo2FHJwY+8u+TgjNrOA7KU3IJeEectqKjudxwIDAQAB";
	    public static final String NOTIFY_URL = BASE_READER_URL + "/zfb_charge.jsp";
	    public static final String NOTIFY_RECORD_PAY = BASE_READER_URL + "/rest/report/reportResult";

	  	/**
	  	 * Mutable and shared across the whole process; it starts at 0 each time the class loads.
	  	 */
	  	public static int totalPay = 0;
	    
	    public static final String URL_DOWNLOAD_DIR = BASE_URL_NEW + "/download/getBookVolumeSimpleListBybid";
	   
	    public static final String URL_DOWN_CHAPTER = BASE_URL_NEW + "/download/downChapter";
	    
	    public static final String URL_PAY_CHAPTERS = BASE_URL_NEW + "/download/payChapters";
	    
	    public static final String URL_BOOKSHELF_GET = BASE_URL_NEW + "/bookshelf/getBookshelf";
	    
	    public static final String URL_BOOKSHELF_ADD = BASE_URL_NEW + "/bookshelf/addBookshelf";
	    
	    /**
	     * Ends in a question mark, so callers append the query parameters directly with no
	     * separator; the neighbouring endpoints end without one.
	     */
	    public static final String URL_UPDATE_BOOKS = BASE_URL_NEW + "/bookshelf/getBookLastModifyTime?";

	    public static final String URL_REFRESH_BOOKS = BASE_URL_NEW + "/bookshelf/getNewChaptersCount";
	    
	/**
	 * File name and suffixes for book-related files; DIR_NAME uses the same extension as
	 * BOOK_FILE_SUFFIX.
	 */
	public static final String DIR_NAME = "dir.ski";
	public static final String BOOK_FILE_SUFFIX = ".ski";
	public static final String EPUB_FILE_SUFFIX = ".epub";
	public static final String VOICEBOOK_FILE_SUFFIX = ".dsy";
	public static final String DB_NAME = "SKDB.db";
	public static final String ASSERT_DB_NAME = "database.mp3";
	/**
	 * An absolute folder ending with a slash, so appending DB_NAME gives a full file path with no
	 * extra separator.
	 */
	public static final String DB_PATH = "/data/data/com.skymobi.reader/databases/";
	public static final String ASSET_BOOK_PATH = "book_data";
}
