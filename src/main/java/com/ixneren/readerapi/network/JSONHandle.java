/*
 * Converts JSON reply text from the reading server into the app's beans, entities and status
 * results, and has one encoder that writes a chapter list back to JSON. Most parsers follow one
 * path: build a JSONObject, then check a status field whose name depends on the endpoint
 * (error_code, code, status or err_code). On failure they throw ErrorMsgException or return null,
 * false or an empty list; on success they map fields through the null-tolerant get helpers at the
 * top. getDownloadChapter and getJSONDownloadChapters use the same short chapter keys that
 * getJSONChapters reads, so the three must change together. The login parser is the one method
 * that writes shared state, into the AccountUtils instance.
 */
package com.ixneren.readerapi.network;

import android.content.Context;
import android.text.TextUtils;

import com.ixneren.reader.ui.MyReadSummaryActivity;
import com.ixneren.reader.ui.util.GsonHelper;
import com.ixneren.readerapi.beans.Account;
import com.ixneren.readerapi.beans.AppAdMsg;
import com.ixneren.readerapi.beans.AppFeedsInfo;
import com.ixneren.readerapi.beans.BookInfo;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.NotificationMsg;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SimpleBook;
import com.ixneren.readerapi.beans.SlideFrameModuleBean;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.BookPayMode;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.PaiHang;
import com.ixneren.readerapi.entity.PayMode;
import com.ixneren.readerapi.entity.PiLiangPayData;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.entity.ShiDu;
import com.ixneren.readerapi.entity.Url;
import com.ixneren.readerapi.entity.VersionInfo;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.utils.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHandle {
    /**
     * The five readers below treat a missing key and an explicit JSON null alike through isNull,
     * and return a fixed default instead of throwing. A value that is present but has the wrong
     * type still makes the strict getter throw JSONException.
     */
    private static boolean getBoolean(JSONObject o, String name) throws JSONException {
        return o.isNull(name) ? false : o.getBoolean(name);
    }

    /**
     * Unlike the long and double readers, an absent or null int field yields 2, not 0. Callers
     * such as the login, note and read-summary parsers therefore see 2 for a missing number.
     */
    private static int getInt(JSONObject o, String name) throws JSONException {
        return o.isNull(name) ? 2 : o.getInt(name);
    }

    private static long getLong(JSONObject o, String name) throws JSONException {
        return o.isNull(name) ? 0 : o.getLong(name);
    }

    private static double getDouble(JSONObject o, String name) throws JSONException {
        return  o.isNull(name) ? 0.0d : o.getDouble(name);
    }

    /**
     * Returning "" rather than null lets callers compare status codes with equals directly. A
     * missing error_code therefore reads as "" and fails the "0" check, so it is handled as an
     * error.
     */
    private static String getString(JSONObject o, String name) throws JSONException {
        return o.isNull(name) ? "" : o.getString(name);
    }

	// 登录
	public static boolean parseLoginResponseMsg(String JStr) throws JSONException, ErrorMsgException {
		// Parses the login reply; any code other than "0" throws ErrorMsgException carrying
		// error_message and leaves the account untouched.
		JSONObject j = new JSONObject(JStr);

        String errorCode = getString(j, "code");
		// Only the response code goes to the debug log.
		LogUtil.d(JSONHandle.class, "parseLoginResponseMsg: code = " + errorCode);
		if (!errorCode.equals("0")) {
            String errorMsg = getString(j, "error_message");
            LogUtil.d(JSONHandle.class, "getJSONBookbase() error = " + errorMsg);
			throw new ErrorMsgException(errorMsg);
		}

		// userInfo is read strictly, so a successful code without that object throws JSONException
		// before any account field is written.
		JSONObject data = j.getJSONObject("userInfo");
        // Fields are copied into the shared AccountUtils instance one by one. A JSONException
        // midway leaves the earlier setters applied, and the logged-in flag is set only after all
        // of them succeed. A missing amount or id is stored as 2.
        AccountUtils.Instance().setUserName(getString(data, "name"));
        AccountUtils.Instance().setUserPwd(getString(data, "password"));
        AccountUtils.Instance().setEmail(getString(data, "email"));
        AccountUtils.Instance().setAmount(getInt(data, "amount"));
        AccountUtils.Instance().setUid(getInt(data, "id"));
        AccountUtils.Instance().setTelNumber(getString(data, "tel"));
        AccountUtils.Instance().setLogin(true);

		return true;
	}
	
	// 注册
	public static String[] parseRegisterResponseMsg(String JStr) throws JSONException, ErrorMsgException {		
		// There is no status check here: the code and message go back as a two-element array, each
		// "" when absent, and the caller decides what they mean.
		JSONObject j = new JSONObject(JStr);
        String errorCode = getString(j, "code");
        String errorMsg = getString(j, "error_message");
		return new String[]{errorCode , errorMsg};
	}
	
	// 快速注册
	public static String[] parseFastRegisterResponseMsg(String JStr) throws JSONException, ErrorMsgException {
		JSONObject j = new JSONObject(JStr);
		String[] info = null;

        String errorCode = getString(j, "code");
		// Returns null for any code other than "0". On success the three entries are name,
		// password and id in that order, read with strict getters, so a missing one throws
		// JSONException.
		if (errorCode.equals("0")) {
			info = new String[3];
			
			JSONObject userInfo = j.getJSONObject("userInfo");
			info[0] = userInfo.getString("name");
			info[1] = userInfo.getString("password");
			info[2] = userInfo.getString("id");
		} 
		
		return info;
	}
	
	// 余额支付
	public static boolean parseAmountPayResponseMsg(String JStr) throws JSONException, ErrorMsgException {
		JSONObject j = new JSONObject(JStr);

        // The result is true or an exception; false cannot be returned.
        String errorCode = getString(j, "code");
		if (!errorCode.equals("0")) {
			String errorMsg = getString(j, "error_message");
			throw new ErrorMsgException(errorMsg);
		} 
		return true;
	}


	// 获取主编选书目录
	public static List<Bookbase> getJSONVoiceBookbase(Context context, String JStr, String typeId) throws JSONException, ErrorMsgException {
		List<Bookbase> books = new ArrayList<Bookbase>();
		LogUtil.d(JSONHandle.class, "Bookbase JStr = " + JStr);
		JSONObject j = new JSONObject(JStr);

		// This endpoint family reports its status in error_code and the text in error_msg, while
		// the login family uses code and error_message.
		String errorCode = getString(j, "error_code");
		if (!errorCode.equals("0")) {
			String errorMsg = getString(j, "error_msg");
			throw new ErrorMsgException(errorMsg);
		}

		JSONArray array = j.getJSONArray("bookList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);

				Bookbase topBook = new Bookbase();
				// mediaCategory is read strictly, so one entry without it aborts the whole list
				// with JSONException.
				topBook.setBookId(getString(o, "BIdNo"));;
				topBook.setBookName(getString(o, "BNameCode"));
				topBook.setAuthorPenName(getString(o, "iksAuthorNameCode"));
				topBook.setCoverImageUrl(getString(o, "BImageCode"));
				JSONObject mediaCategory = o.getJSONObject("mediaCategory");
                topBook.setCategoryName(getString(mediaCategory, "name"));

				books.add(topBook);
			}
		}

		return books;
	}


	
	// 获取书架列表(Class)
	public static List<ShelfBook> getJSONBookShelf(String JStr) throws JSONException, ErrorMsgException {
		List<ShelfBook> shelfBooks = new ArrayList<ShelfBook>();
		JSONObject j = new JSONObject(JStr);

        String errorCode = getString(j, "error_code");
        LogUtil.d(JSONHandle.class, "getJSONBookShelf [error_code] = " + errorCode);
		if (!errorCode.equals("0")) {
            String errorMsg = getString(j, "error_msg");
            LogUtil.d(JSONHandle.class, " errorMsg = " + errorMsg);
			throw new ErrorMsgException(errorMsg);
		}

		JSONArray array = j.getJSONArray("dataList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);

				ShelfBook shelfBook = new ShelfBook();
				// Books from the server are marked non-temporary. The unread count starts at the
				// full chapter count with no last-read chapter, so chapterCount "12" gives an
				// unread count of "12" and an update count of "0".
				shelfBook.setTempFlag(false);
				shelfBook.setBookId(getString(o, "bookId"));
				shelfBook.setBookName(getString(o, "bookName"));
				shelfBook.setAuthorId(getString(o, "authorId"));
				shelfBook.setAuthorPenname(getString(o, "authorPenname"));
				shelfBook.setCoverImageUrl(getString(o, "coverImageUrl"));
				shelfBook.setLastUpdateChapterId(getString(o, "lastUpdateChapterId"));
				shelfBook.setLastUpdateChapterDate(getString(o, "lastUpdateChapterDate"));
				shelfBook.setChapterCount(getString(o, "chapterCount"));
				shelfBook.setCreateDate(getString(o, "createDate"));
				shelfBook.setUnReadChapterCount(getString(o, "chapterCount"));
				shelfBook.setLastReadChapterId("");
				shelfBook.setUdpateChapterCount("0");
				shelfBooks.add(shelfBook);
			}
		}

		return shelfBooks;
	}

	
	//获取搜索关键字
	public static List<String> getJSONHotWords(Context context, String JStr) throws JSONException, ErrorMsgException {
		List<String> hotWords = new ArrayList<String>();
		JSONObject j = new JSONObject(JStr);

        String errorCode = getString(j, "error_code");
        LogUtil.d(JSONHandle.class, "getJSONHotWords [error_code] = " + errorCode);
		if (!errorCode.equals("0")) {
			String errorMsg = getString(j, "error_msg");
			throw new ErrorMsgException(errorMsg);
		}

		// Each entry must carry a name string; words keep the server's order.
		JSONArray array = j.getJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				String str = o.getString("name");
				hotWords.add(str);
			}
		}
		
		return hotWords;
	}
	

	
	// 加入书架
	public static String getJSONAddBook(String JStr) throws JSONException, ErrorMsgException {
		String errorMsg = null;
		JSONObject j = new JSONObject(JStr);

        // Returns a message for the user. Code "1" gives the failure text and "0" the success
        // text. Any other code, including a missing one, gives null.
        String errorCode = getString(j, "error_code");
		if (errorCode.equals("1")) {
			errorMsg = "加入书架失败!";
		}else if(errorCode.equals("0")){
			errorMsg = "加入书架成功!";
		}
		return errorMsg;
	}

	// 删除书架
	public static boolean getJSONDelBook(String JStr) throws ErrorMsgException {
		try {
			JSONObject j = new JSONObject(JStr);
			// Only code "1" counts as failure; any other value, including a missing code, returns
			// true. Malformed JSON is turned into ErrorMsgException, so callers handle a single
			// exception type.
			String errorCode = getString(j, "error_code");
			if (errorCode.equals("1")) {
				String error_msg = getString(j, "error_msg");
				throw new ErrorMsgException(error_msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ErrorMsgException("数据格式错误");
		}
		return true;
	}
	
	/**
	 * Shared mapper for book arrays, used by getJSONBookList and by each ranking in
	 * getPaiHangObject. Each entry must hold a nested book object, which is the fallback source
	 * for name, cover and author pen name.
	 */
	private static List<Bookbase> getJSONBookbase(JSONArray array) throws JSONException{
		List<Bookbase> bookList = new ArrayList<Bookbase>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				Bookbase bookbase = new Bookbase();
				JSONObject o = array.getJSONObject(i);
				JSONObject jso = o.getJSONObject("book");
				String bookName = getString(o, "newBookName");
				String imgUrl = getString(o, "newImgUrl");
				//名称和封面路径为空时取book标签的属性
				if (bookName == null || bookName.length() == 0) {
					bookName = getString(jso, "book_name");
				}
				if (imgUrl == null || imgUrl.length() == 0) {
					imgUrl = getString(jso, "img_url");
				}

				// The introduction stays null, not "", when shortIntroduction is absent, so
				// consumers must allow a null description.
				String introduction = null;
				if(!o.isNull("shortIntroduction")){
					introduction = getString(o, "shortIntroduction");
				}
				if(!jso.isNull("author_penname")){
					bookbase.setAuthorPenName(getString(jso, "author_penname"));
				}
				if(!o.isNull("newPrice")){
					// newPrice arrives as text and is parsed here, so "12.5" becomes 12.5.
					// Non-numeric text throws NumberFormatException, which is not a JSONException.
					// Without the key the price setter is not called.
					bookbase.setPrice(Double.parseDouble(getString(o, "newPrice")));
				}

				bookbase.setBookName(bookName);
				bookbase.setCoverImageUrl(imgUrl);
				bookbase.setBookDesp(introduction);
				bookbase.setBookId(getString(o, "bookId"));

				if(!o.isNull("bookCategory")){
					// jso is reused for the category object; the book object is no longer needed
					// by this point.
					jso = o.getJSONObject("bookCategory");
					bookbase.setTypeId(getString(jso, "id"));
					bookbase.setCategoryName(getString(jso, "name"));
				}
				bookList.add(bookbase);
			}
		}
		return bookList;
	}
	
	// 获取书单
	public static List<Bookbase> getJSONBookList(String JStr) throws JSONException, ErrorMsgException {

		LogUtil.d(JSONHandle.class, "Bookbase JStr = "+JStr);
		JSONObject j = new JSONObject(JStr);

		String errorCode = getString(j, "error_code");
		if (!errorCode.equals("0")) {
			String errorMsg = getString(j, "error_msg");
			throw new ErrorMsgException(errorMsg);
		}
		
		JSONArray array = j.getJSONArray("books");
		// getJSONArray throws JSONException when books is absent, so a success code with no list
		// is reported as a parse failure and not as an empty result.
		return getJSONBookbase(array);
	}
	
	//获取排行榜列表
	public static List<PaiHang> getJSONPaiHangList(String JStr) throws JSONException, ErrorMsgException {
		LogUtil.d(JSONHandle.class, "Bookbase JStr = "+JStr);
		List<PaiHang> paihangList = new ArrayList<PaiHang>();
		JSONObject j = new JSONObject(JStr);
		 
		String errorCode = getString(j, "error_code");
		if (!errorCode.equals("0")) {
			String errorMsg = getString(j, "error_msg");
			throw new ErrorMsgException(errorMsg);
		}
		
		JSONArray array = j.getJSONArray("list");
		if (array != null) {
			paihangList = getPaiHangObject(array);
		}
		
		return paihangList;
	}

	/**
	 * Each ranking entry must carry its own books array and a phName. Books are mapped by
	 * getJSONBookbase, so one malformed book fails the whole ranking list.
	 */
	private static List<PaiHang> getPaiHangObject(JSONArray array) throws JSONException{
		List<PaiHang> list = new ArrayList<PaiHang>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				PaiHang paiHang = new PaiHang();
				JSONArray bookArray = o.getJSONArray("books");
				if (bookArray != null) {
					List<Bookbase> bookList = new ArrayList<Bookbase>();
					bookList = getJSONBookbase(bookArray);
					paiHang.setBooks(bookList);
				}
				String phName = getString(o, "phName");
				paiHang.setPhName(phName);
				list.add(paiHang);
			}
		}
		return list;
	}
	
	public static int getJSONRespose(String JStr) throws JSONException, ErrorMsgException {
		JSONObject j = new JSONObject(JStr);
		int code = 0;
        // Returns 0 for success and the numeric code otherwise, so "3" gives 3. A missing or
        // non-numeric code makes Integer.valueOf throw NumberFormatException.
        String errorCode = getString(j, "error_code");
		if(errorCode.equals("0")){
			return 0;
		}else{
			code = Integer.valueOf(errorCode);
		}
		return code;
	}
	


	// 获得图书目录信息
	public static List<Volume>getJSONDirectory(String JStr) throws JSONException, ErrorMsgException{
		List<Volume> volumeList = new ArrayList<Volume>();
		JSONObject jobject = new JSONObject(JStr);

        String errorCode = getString(jobject, "error_code");
		// A non-zero code is not raised as an error here; the method returns an empty list, so
		// callers cannot tell a failure from a book with no volumes.
		if (errorCode.equals("0")) {
				JSONArray volumeArray = jobject.getJSONArray("volumeList");
				if (volumeArray != null) {
					for (int i = 0; i < volumeArray.length(); i++) {

						Volume volume = new Volume();
						JSONObject v = volumeArray.getJSONObject(i);
						volume.setId(getString(v, "id"));
						volume.setName(getString(v, "name"));
						//chapterList
						List<Chapter> chapterList = new ArrayList<Chapter>();
						JSONArray chapterArray = v.getJSONArray("chapterList");
						if (chapterArray != null) {
							for (int m = 0; m < chapterArray.length(); m++) {
								Chapter chapter = new Chapter();
								JSONObject c = chapterArray.getJSONObject(m);
								chapter.setId(getString(c, "id"));
								chapter.setName(getString(c, "name"));
								chapter.setChapterPrice(getString(c, "chapterPrice"));
								chapter.setWordCount(getString(c, "wordCount"));
								chapter.setIsFree(getString(c, "isFree"));
								// Each chapter copies the id of its enclosing volume, which was
								// set just above, so the volume id must be assigned before the
								// chapter loop runs.
								chapter.setVolumeId(volume.getId());
								chapter.setIsVIP(getString(c, "isVip"));
								chapter.setChapterSubStatu(getString(c, "isSub"));
								chapterList.add(chapter);
							}
						}
						volume.setChapterList(chapterList);
						volumeList.add(volume);
					}
				}
		}
		return volumeList;
	}
	
	/**
	 * 标记选择性购买的章节
	 */
	public static List<String> getJSONPayChapterResult(String JStr) throws JSONException, ErrorMsgException {

		List<String> resultList = new ArrayList<String>();
		JSONObject j = new JSONObject(JStr);

		String errorCode = getString(j, "error_code");
		if (!errorCode.equals("0")) {
			String errorMsg = getString(j, "error_msg");
			throw new ErrorMsgException(errorMsg);
		}
		// payChapterIds is a comma-separated list, so "3,7,9" yields ["3","7","9"]. An absent key
		// reads as "" and gives an empty list. split drops trailing empty pieces, so "3,7," also
		// yields two ids.
		String payChapterIds = getString(j, "payChapterIds");
		if(payChapterIds!=null&&!payChapterIds.equals("")){
			String[] subString = payChapterIds.split(",");
			for(String str:subString){
				resultList.add(str);
			}
		}
		return resultList;
	}
	
	public static boolean parseJSONBindMobile(String JStr) throws JSONException, ErrorMsgException {
		JSONObject jobj = new JSONObject(JStr);
		LogUtil.d(JSONHandle.class, "BindMobile: " + JStr);
		
        String errorCode = getString(jobj, "error_code");
		LogUtil.d(JSONHandle.class, "getJSONBookIntroduction [error_code] = " + errorCode);
		if (!errorCode.equals("0")) {
			// The error text is read strictly, so a failure reply without error_message throws
			// JSONException instead of ErrorMsgException.
			throw new ErrorMsgException(jobj.getString("error_message"));
		}
		
		return true;
	}
	
	//解析订单信息
	public static String[] parseJSONGetOrderInfo(String JStr) throws JSONException, ErrorMsgException {
		JSONObject jobj = new JSONObject(JStr);
		LogUtil.d(JSONHandle.class, "parseJSONGetOrderNo: " + JStr);
		
		// There is no status check; the code field itself carries the order data split on commas,
		// so "a,b" gives two entries. A missing code throws JSONException.
		String orders = jobj.getString("code");
		String[] orderInfos = orders.split(",");
		
		return orderInfos;
	}
	
	//	解析更新书籍列表
	public static ArrayList<String[]> parseUpdateBooksResponseMsg(String JStr) throws JSONException, ErrorMsgException{
		JSONObject j = new JSONObject(JStr);
		ArrayList<String[]> needUpdateBooks = new ArrayList<String[]>();
		
		String errorCode = getString(j, "error_code");
		if(!errorCode.equals("0")){
			throw new ErrorMsgException(j.getString("error_message"));
		}
		
		// Each entry yields a pair: bookId first, then lastModifyTime. Both keys are required.
		JSONArray booksArray = j.getJSONArray("books");
		for(int i=0;i<booksArray.length();i++){
			String[] bookInfo = new String[2];
			JSONObject jobj = booksArray.getJSONObject(i);
			bookInfo[0] = jobj.getString("bookId");
			bookInfo[1] = jobj.getString("lastModifyTime");
			needUpdateBooks.add(bookInfo);
		}
		
		return needUpdateBooks;
	}
	
	// 解析同步书架列表
	public static ArrayList<String[]> parseSyncShelfResponseMsg(String JStr) throws JSONException, ErrorMsgException {
		JSONObject j = new JSONObject(JStr);
		ArrayList<String[]> needUpdateBooks = new ArrayList<String[]>();

        String errorCode = getString(j, "error_code");
		if (!errorCode.equals("0")) {
			throw new ErrorMsgException(j.getString("error_message"));
		}

		// Each entry is read as an object with one key: the key fills the first slot and its value
		// the second, so {"42":"x"} yields ["42","x"]. Only the first name that names() returns is
		// used. An empty object makes names() return null, and the next line then throws
		// NullPointerException.
		JSONArray booksArray = j.getJSONArray("data");
			for (int i = 0; i < booksArray.length(); i++) {
				String[] bookInfo = new String[2];
				JSONObject jobj = booksArray.getJSONObject(i);
				JSONArray nameArr = jobj.names();
				bookInfo[0] = nameArr.getString(0);
				bookInfo[1] = jobj.getString(bookInfo[0]);
				needUpdateBooks.add(bookInfo);
			}

		return needUpdateBooks;
	}

	public static HashMap<String,String> getJSONCreateOrder(String JStr) throws ErrorMsgException{
		try {
			JSONObject j = new JSONObject(JStr);
            // Order creation reports success as status "0". The map holds exactly two keys, each
            // "" when absent.
            String errorCode = getString(j, "status");
			if(!errorCode.equals("0")){
				throw new ErrorMsgException(getString(j, "error_message"));
			}
			HashMap<String,String> map = new HashMap<String, String>(2);
			map.put("out_trade_no", getString(j, "out_trade_no"));
			map.put("user_id", getString(j, "user_id"));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ErrorMsgException("数据格式错误");
		}
	}
	
	public static List<Bookbase> getRecommendBooks(String JStr) throws ErrorMsgException {
		try {
			JSONObject j = new JSONObject(JStr);
            String errorCode = getString(j, "status");
			if (!errorCode.equals("0")) {
				throw new ErrorMsgException(getString(j, "error_message"));
			}

			JSONObject jdata = j.getJSONObject("result");
			if (jdata == null) {
				throw new ErrorMsgException("数据格式错误");
			}
			List<Bookbase> books = new ArrayList<Bookbase>();
			// Here the book list sits under result.list and uses snake_case keys, unlike the other
			// book parsers.
			JSONArray objarr = jdata.getJSONArray("list");
			if (objarr != null) {
				for (int i = 0; i < objarr.length(); i++) {
					JSONObject jobj = objarr.getJSONObject(i);
					if (jobj != null) {
						Bookbase book = new Bookbase();
						
						book.setCoverImageUrl(getString(jobj, "cover_image_url"));
						book.setBookName(getString(jobj, "book_name"));
						book.setClickCount(getString(jobj, "click_count"));
						book.setAuthorId(getString(jobj, "author_id"));
						book.setAuthorPenName(getString(jobj, "author_penname"));
						book.setBookId(getString(jobj, "id"));
						book.setCategoryName(getString(jobj, "category_name"));
						
						books.add(book);
					}
				}
			}
			return books;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ErrorMsgException("数据格式错误");
		}
	}
	
	/**
	 * Returns false for any code other than "0", and also for unparsable text, because the
	 * JSONException is caught and only printed.
	 */
	public static boolean IsHasPay(String jstr) {
		boolean isPay = false;
		try {
			JSONObject j = new JSONObject(jstr);
			String errorCode = getString(j, "error_code");
			if (errorCode.equals("0")) {
				isPay = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isPay;
	}

	public static String[] getJSONChargeInfo(String JStr) throws ErrorMsgException {
		try {
			JSONObject j = new JSONObject(JStr);
            String errorCode = getString(j, "status");
			String[] info = new String[2];
			// On failure the message comes from result.err_mes. A failure reply without result
			// throws JSONException, which the catch below turns into the generic format error.
			if (!errorCode.equals("0")) {
				JSONObject result =  j.getJSONObject("result");
				throw new ErrorMsgException(getString(result, "err_mes"));
			}
			JSONObject result =  j.getJSONObject("result");
			// On success, slot 0 holds the SMS address and slot 1 the SMS body.
			info[0] = getString(result, "smsaddress");
			info[1] = getString(result, "smsbody");
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ErrorMsgException("数据格式错误");
		}
	}
	
	//获取已购列表
	public static String[] getJSONPayedList(Context context, String JStr) throws JSONException, ErrorMsgException {
		String[] payedList = null;
		JSONObject j = new JSONObject(JStr);

		String errorCode = getString(j, "error_code");
		if (!errorCode.equals("0")) {
			String errorMsg = getString(j, "error_msg");
			throw new ErrorMsgException(errorMsg);
		}
		
		JSONArray list = j.getJSONArray("list");
		if (list != null) {
			// The array is sized to the list, and each element's productId is required; an empty
			// list gives a zero-length array.
			payedList = new String[list.length()];
			for (int i = 0; i < list.length(); i++) {
				payedList[i] = list.getJSONObject(i).getString("productId");
			}
		}
		
		return payedList;
	}
	
	//获取支付方式列表
	public static List<PayMode> getJSONPayModeList(String JStr) throws JSONException, ErrorMsgException {
		List<PayMode> payList = new ArrayList<PayMode>();
		JSONObject j = new JSONObject(JStr);

		String errorCode = getString(j, "error_code");
		if (!errorCode.equals("0")) {
			String errorMsg = getString(j, "error_msg");
			throw new ErrorMsgException(errorMsg);
		}

		// Mode parsing is handed to getPayModeList, which reads the list key from the same root
		// object.
		payList = getPayModeList(j);
		return payList;
	}
	//获取接口列表
		public static List<Url> getJSONUrlList(Context context, String JStr) throws JSONException, ErrorMsgException {
			List<Url> rdoList = new ArrayList<Url>();

			JSONObject j = new JSONObject(JStr);
			String errorCode = getString(j, "error_code");
			if (!errorCode.equals("0")) {
				String errorMsg = getString(j, "error_msg");
				throw new ErrorMsgException(errorMsg);
			}

			JSONArray list = j.getJSONArray("list");
			if (list != null) {
				for (int i = 0; i < list.length(); i++) {
					Url urlItem = new Url();
					JSONObject obj = list.getJSONObject(i);
					// Each Url field is assigned only when it is present and non-null, so absent
					// keys keep whatever default Url declares.
					if(!obj.isNull("urlName")){
						urlItem.urlName = obj.getString("urlName");
					}
					if(!obj.isNull("urlValue")){
						urlItem.urlValue = obj.getString("urlValue");
					}
					if(!obj.isNull("type")){
						urlItem.type = obj.getInt("type");
					}
					if(!obj.isNull("note")){
						urlItem.note = obj.getString("note");
					}
					rdoList.add(urlItem);
				}
			}
			return rdoList;
		}
	
	// 获得图书目录信息
	public static List<Volume>getJSONVolumeList(String bookId, String JStr) throws JSONException, ErrorMsgException{

		LogUtil.d(JSONHandle.class, "Bookbase JStr = "+JStr);
		List<Volume> volumeList = new ArrayList<Volume>();
		JSONObject j = new JSONObject(JStr);

		String errorCode = getString(j, "error_code");
		if (!errorCode.equals("0")) {
			String errorMsg = getString(j, "error_msg");
			throw new ErrorMsgException(errorMsg);
		}

		JSONArray array = j.getJSONArray("list");
		if (array != null) {
			// bookId is passed down so that each parsed chapter records the book it belongs to.
			volumeList = getVolumeObject(bookId, array);
		}
		
		return volumeList;
	}

	private static List<Volume> getVolumeObject(String bookId, JSONArray array) throws JSONException{
		List<Volume> list = new ArrayList<Volume>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Volume volume = new Volume();
				// Volumes built here get only a name and chapters; no volume id is set, unlike
				// getJSONDirectory.
				JSONArray chapterArray = o.getJSONArray("chapters");
				if (chapterArray != null) {
					List<Chapter> chapterList = new ArrayList<Chapter>();
					chapterList = getJSONChapters(bookId,chapterArray);
					volume.setChapterList(chapterList);
				}
                String name = getString(o, "name");
				volume.setName(name);
				list.add(volume);
			}
		}
		return list;
	}
	
	private static List<Chapter> getJSONChapters(String bookId,JSONArray array) throws JSONException{
		List<Chapter> chapterList = new ArrayList<Chapter>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Chapter chapter = new Chapter();
                // Chapter entries use short keys, i for the id and n for the name.
                // getDownloadChapter writes the same layout and getJSONDownloadChapters reads it.
                String id = getString(o, "i");
				chapter.setId(id);
				chapter.setBookId(bookId);
                String name = getString(o, "n");
				chapter.setName(name);
                String isbuy = getString(o, "isbuy");
				chapter.setIsbuy(isbuy);
                String isnew = getString(o, "isNew");
				chapter.setIsnews(isnew);
                String create_date = getString(o, "create_date");
				chapter.setCreate_date(create_date);
                String price = getString(o, "charge");
				// An empty or absent charge becomes "0", so the stored price is not empty:
				// {"charge":""} gives "0" and {"charge":"5"} gives "5".
				if (price != null && price.length() > 0) {
					chapter.setChapterPrice(price);
				}else{
					chapter.setChapterPrice("0");
				}
				chapterList.add(chapter);
			}
		}
		return chapterList;
	}
	
	private  static List<PiLiangPayData> getPiLiangPayDataList(JSONObject j) throws JSONException {
		List<PiLiangPayData> payList = new ArrayList<PiLiangPayData>();
		// piLiangPayData is read from the object passed in, which is the nested mode object. Null
		// slots in the array are skipped entirely and are not added as empty records.
		JSONArray list = j.getJSONArray("piLiangPayData");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				PiLiangPayData piLiangPayData = new PiLiangPayData();
				if (!list.isNull(i)) {
					JSONObject obj = list.getJSONObject(i);
					if (!obj.isNull("count")) {
						piLiangPayData.count = obj.getInt("count");
					}
					if (!obj.isNull("free")) {
						piLiangPayData.free = obj.getInt("free");
					}
					if (!obj.isNull("note")) {
						piLiangPayData.note = obj.getString("note");
					}
					if (!obj.isNull("price")) {
						piLiangPayData.price = obj.getInt("price");
					}
					if (!obj.isNull("start")) {
						piLiangPayData.start = obj.getInt("start");
					}
					payList.add(piLiangPayData);
				}
			}
		}
		return payList;
	}
	private  static  List<PayMode> getPayModeList(JSONObject j) throws  JSONException{
		List<PayMode> payList = new ArrayList<PayMode>();
		JSONArray list = j.getJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				PayMode payMode = new PayMode();
				// Null slots are skipped. Objects that are present are added even when every field
				// is missing, and those fields keep PayMode's defaults.
				if (!list.isNull(i)) {
					JSONObject obj = list.getJSONObject(i);
					if (!obj.isNull("name")) {
						payMode.name = obj.getString("name");
					}
					if (!obj.isNull("code")) {
						payMode.code = obj.getString("code");
					}
					if (!obj.isNull("isExist")) {
						payMode.isExist = obj.getInt("isExist");
					}
					if (!obj.isNull("isMain")) {
						payMode.isMain = obj.getInt("isMain");
					}
					payList.add(payMode);
				}
			}
		}
		return payList;
	}
	//获取书籍最新支付模式
	public static BookPayMode getJSONBookPayMode(String JStr) throws JSONException, ErrorMsgException {

		LogUtil.d(JSONHandle.class, "getJSONBookPayMode JStr = "+JStr);
		// The result is created up front, so fields absent from mode keep BookPayMode's defaults.
		BookPayMode bookPayMode = new BookPayMode();
		JSONObject j = new JSONObject(JStr);

		String errorCode = getString(j, "error_code");
		if (!errorCode.equals("0")) {
			String errorMsg = getString(j, "error_msg");
			throw new ErrorMsgException(errorMsg);
		}

		JSONObject obj = j.getJSONObject("mode");
		if(obj!=null) {
			if(!obj.isNull("isFree")){
				bookPayMode.isFree = obj.getInt("isFree");
			}
			if(!obj.isNull("mode")){
				bookPayMode.mode = obj.getInt("mode");
			}
			if(!obj.isNull("number")){
				bookPayMode.number = obj.getInt("number");
			}
			if(!obj.isNull("price")){
				bookPayMode.price = obj.getInt("price");
			}
			// shiDu stays unset unless mode carries a non-null shiDu object. The inner shiDu flag
			// is stored as hasShiDu.
			if(!obj.isNull("shiDu")){
				JSONObject o = obj.getJSONObject("shiDu");
				if (o != null) {
					bookPayMode.shiDu = new ShiDu();
					if(!o.isNull("num")){
						bookPayMode.shiDu.num = o.getInt("num");;
					}
					if(!o.isNull("shiDu")){
						bookPayMode.shiDu.hasShiDu = o.getInt("shiDu");
					}
				}
			}
			if(!obj.isNull("piLiangPayData")){
				// The batch list is parsed from obj and not from the root, because it is nested
				// under mode.
				bookPayMode.piliangPayData = getPiLiangPayDataList(obj);
			}
		}
		return bookPayMode;
	}

	// 获取章节内容
	public static String getChapterContent(String JStr) throws JSONException, ErrorMsgException {
		LogUtil.d(JSONHandle.class, "Content JStr = "+JStr);
		JSONObject j = new JSONObject(JStr);

        String errorCode = getString(j, "error_code");
		if (!errorCode.equals("0")) {
            String errorMsg = getString(j, "error_msg");
			throw new ErrorMsgException(errorMsg);
		}

		// content is read strictly, so a success reply without it throws JSONException.
		return j.getString("content");
	}

	// 获取章节内容 是否需要购买
	public static boolean getJSONChapterIsFree(String JStr) throws JSONException, ErrorMsgException {
		LogUtil.d(JSONHandle.class, "getJSONIsFree JStr = "+JStr);
		boolean result = false;

		JSONObject j = new JSONObject(JStr);

		// isfree is parsed as an integer and any positive value gives true, so "1" gives true and
		// "0" gives false. A missing key gives false; non-numeric text throws
		// NumberFormatException.
		if(!j.isNull("isfree")){
			String isFree = j.getString("isfree");
			if(Integer.valueOf(isFree)>0){
				result = true;
			}
		}

		return result;
	}

	//-----获取已支付章节列表
	public static List<Chapter> getJSONPayedChapter(String JStr) throws JSONException, ErrorMsgException {
		List<Chapter> list = new ArrayList<Chapter>();
		LogUtil.d(JSONHandle.class, "getJSONPayedChapters JStr = "+JStr);
		JSONObject j = new JSONObject(JStr);

		String errorCode = getString(j, "error_code");
		// Only the chapterId is filled in. A non-zero code yields an empty list instead of an
		// exception.
		if (errorCode.equals("0")) {
			JSONArray array = j.getJSONArray("list");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					Chapter chapter = new Chapter();
                    String id = getString(o, "chapterId");
					chapter.setId(id);
					list.add(chapter);
				}
			}
		}
		return list;
	}
	
	//-------获取试读信息
	public static ShiDu getJSONShiDu(String JStr) throws JSONException, ErrorMsgException {
		LogUtil.d(JSONHandle.class, "getJSONShiDu JStr = "+JStr);
		ShiDu shiDu = new ShiDu();
		JSONObject j = new JSONObject(JStr);

		String errorCode = getString(j, "error_code");
		if (!errorCode.equals("0")) {
			String errorMsg = getString(j, "error_msg");
			throw new ErrorMsgException(errorMsg);
		}
		
		// data is required; num and shiDu keep their defaults when absent.
		JSONObject obj = j.getJSONObject("data");
		if(obj!=null) {
			if(!obj.isNull("num")){
				shiDu.num = obj.getInt("num");
			}
			if(!obj.isNull("shiDu")){
				shiDu.hasShiDu = obj.getInt("shiDu");
			}
		}
		return shiDu;
	}
	// 取得版本信息
	public static VersionInfo getJSONVersionInfo(String JStr) throws JSONException,ErrorMsgException {

		LogUtil.d(JSONHandle.class, "getJSONVersionInfo JStr = "+JStr);
		VersionInfo item = new VersionInfo();
		JSONObject j = new JSONObject(JStr);

		String errorCode = getString(j, "error_code");
		if (errorCode.equals("0")) {
			// Only the first entry of list is read, and an empty list makes getJSONObject(0) throw
			// JSONException. A missing version or type reads as 2 through getInt.
			JSONArray obj = j.getJSONArray("list");
			JSONObject oob = obj.getJSONObject(0);
			if(obj!=null) {
				item.versionCode = getInt(oob,"version");
				item.type = getInt(oob, "type");
			}
		}
		return item;
	}

	public static boolean getJSONReportPayedChapters(String JStr) throws JSONException,ErrorMsgException {

		LogUtil.d(JSONHandle.class, "getJSONVersionInfo JStr = "+JStr);
		boolean result = false;
		VersionInfo item = new VersionInfo();
		JSONObject j = new JSONObject(JStr);
		// Success is simply error_code "0"; any other code returns false without an exception.
		String errorCode = getString(j, "error_code");
		if (errorCode.equals("0")) {
			result = true;
		}
		return result;
	}

	public static boolean getJSONCheckHuoDongValided(String JStr) throws JSONException,ErrorMsgException {

		LogUtil.d(JSONHandle.class, "getJSONVersionInfo JStr = "+JStr);
		boolean result = false;
		JSONObject j = new JSONObject(JStr);
		// Validity comes from hdValid, where "0" means valid; a missing key reads as "" and gives
		// false.
		String errorCode = getString(j, "hdValid");
		if (errorCode.equals("0")) {
			result = true;
		}
		return result;
	}

	public static boolean getJSONSubmitHongDataResult(String JStr) throws JSONException,ErrorMsgException {

		LogUtil.d(JSONHandle.class, "getJSONVersionInfo JStr = "+JStr);
		boolean result = false;
		JSONObject j = new JSONObject(JStr);
		// Every code other than "0" raises the same fixed message, whatever text the server sent.
		String errorCode = getString(j, "code");
		if (errorCode.equals("0")) {
			result = true;
		}else{
			throw new ErrorMsgException("您已提交过资料，无需重复提交！");
		}
		return result;
	}

	//-------解析更新列表(new 接口)
	public static List<ShelfItemBook> parseBookNewChapters(String JStr) throws ErrorMsgException, JSONException{
		List<ShelfItemBook> books = new ArrayList<ShelfItemBook>();
		JSONObject j = new JSONObject(JStr);

		String errorCode = getString(j, "error_code");
		if(!errorCode.equals("0")){
			throw new ErrorMsgException(getString(j, "msg"));
		}
		JSONArray jarr = j.getJSONArray("data");

		for(int i = 0; i < jarr.length(); i++) {
			JSONObject jobj = jarr.getJSONObject(i);
			ShelfItemBook book = new ShelfItemBook();
			// maxCpid is read as an int and stored as its decimal string, so 1024 becomes "1024".
			// cpnum gives the count of new chapters. All three keys are required.
			book.setBookId(jobj.getString("bookId"));
			book.setLastUpdateChapterId("" + jobj.getInt("maxCpid"));
			book.setNewChapterCount(jobj.getInt("cpnum"));
			books.add(book);
		}
		return  books;
	}

	//-------------------通知判断章节是否免费
	public static ContentService.CheckChapterPayResult parseGetChapterIsFree(String strJson) throws ErrorMsgException, JSONException{
		ContentService.CheckChapterPayResult result = new ContentService.CheckChapterPayResult();
		JSONObject j = new JSONObject(strJson);
		String errorCode = getString(j, "error_code");
		if(!errorCode.equals("0")){
			throw new ErrorMsgException(getString(j, "msg"));
		}
		// The presence of url decides the result: with it the chapter is not free and the link is
		// kept; without it the chapter counts as free.
		if(j.has("url")){
			result.isFree = false;
			result.mUrl = j.getString("url");
		}else{
			result.isFree = true;
		}
		return result;
	}

	//------------------获取已经支付的章节列表
	public static List<Chapter> parseGetPayedChapters(String strJson) throws ErrorMsgException, JSONException{
		List<Chapter> retChapters = new ArrayList<Chapter>();
		JSONObject j = new JSONObject(strJson);
		String errorCode = getString(j, "error_code");
		if(!errorCode.equals("0")){
			throw new ErrorMsgException(getString(j, "msg"));
		}
		JSONArray jarr = j.getJSONArray("list");

		for(int i = 0; i < jarr.length(); i++) {
			Chapter chapter = new Chapter();
			JSONObject c = jarr.getJSONObject(i);
			// Paid chapters use the same short i and n keys as the catalogue, plus word_count;
			// missing keys read as "".
			chapter.setId(getString(c, "i"));
			chapter.setName(getString(c, "n"));
			chapter.setWordCount(getString(c, "word_count"));
			retChapters.add(chapter);
		}
		return retChapters;
	}

	//-------------------解析通知信息
	public static List<NotificationMsg> parseNotifactions(String strJson) throws ErrorMsgException, JSONException{
		List<NotificationMsg> ret = new ArrayList<NotificationMsg>();
		JSONObject j = new JSONObject(strJson);
		String errorCode = getString(j, "error_code");
		if(!errorCode.equals("0")){
			throw new ErrorMsgException(j.getString("error_msg"));
		}
		JSONArray jarr = j.getJSONArray("data");
		if(jarr != null){
			for(int i = 0; i < jarr.length(); i++){
				JSONObject jobj = jarr.getJSONObject(i);
				NotificationMsg msg = new NotificationMsg();
				// Every notice field is read strictly, so one incomplete notice aborts the whole
				// list with JSONException.
				msg.setAdImgUrl(jobj.getString("ad_img_url"));
				msg.setAd_url(jobj.getString("ad_url"));
				msg.setId(jobj.getString("id"));
				msg.setClicked(false);
				msg.setStartTime(jobj.getString("start_time"));
				msg.setEndTime(jobj.getString("end_time"));
				msg.setTimeStamp(jobj.getString("update_date"));
				msg.setStayTime(jobj.getInt("staytime"));
				msg.setAdAction(jobj.getInt("adaction"));
				msg.setTitle(jobj.getString("title"));
				// ad_type 0 marks a launch notice; any other value, such as 1 or 2, becomes a
				// bookshelf notice.
				int type = jobj.getInt("ad_type");
				msg.setType(type == 0?NotificationMsg.Type.lanch_type:NotificationMsg.Type.bookshelf_type);

				ret.add(msg);
			}
		}
		return ret;
	}

	//-------------------解析app推广广告
	public static List<AppAdMsg> parseAppAds(String strJson) throws ErrorMsgException, JSONException{
		List<AppAdMsg> ret = new ArrayList<AppAdMsg>();
		JSONObject j = new JSONObject(strJson);
		String errorCode = getString(j, "error_code");
		if(!errorCode.equals("0")){
			throw new ErrorMsgException(j.getString("error_msg"));
		}

		JSONArray jarr = j.getJSONArray("list");
		if(jarr != null){
			for(int i = 0; i < jarr.length(); i++){
				JSONObject jobj = jarr.getJSONObject(i);
				AppAdMsg msg = new AppAdMsg();
				// Ad fields are read with getString, so missing keys become "" instead of failing
				// the list.
				msg.ad_id = getString(jobj, "indexno");
				msg.endTime = getString(jobj, "end_time");
				msg.goto_url = getString(jobj, "gotoUrl");
				msg.img_url = getString(jobj, "app_img_url");
				msg.isClicked = false;
				msg.startTime = getString(jobj, "start_time");
				msg.statics_url = getString(jobj, "stsDj");
				msg.title = getString(jobj, "appname");

				ret.add(msg);
			}
		}
		return ret;
	}

	public static List<BookInfoMesg>parseBookInMesg(String json) throws ErrorMsgException,JSONException {
		List<BookInfoMesg> ret = new ArrayList<BookInfoMesg>();
		JSONObject j = new JSONObject(json);
		if(!getString(j, "error_code").equals("0")){
			throw new ErrorMsgException(j.getString("error_msg"));
		}
		JSONArray jarr = j.getJSONArray("list");
		if(jarr != null){
			for(int i = 0; i < jarr.length(); i++) {
				JSONObject object = jarr.getJSONObject(i);
				BookInfoMesg msg = new  BookInfoMesg();
				msg.bookId = getString(object,"bookId");
				msg.book_name = getString(object,"book_name");
				msg.copyRightTime = getString(object,"copyRightTime");
				msg.newBookName = getString(object,"newBookName");
				msg.timeStamp = "yes";//用来区分是从网络类型解析的
				msg.isClicked = false;

				ret.add(msg);
			}
		}
		return ret;
	}
	// 获取书籍是否已支付
	public static boolean parseBookHasPayed(String strJson) throws ErrorMsgException, JSONException{
		JSONObject j = new JSONObject(strJson);
		boolean result = false;

		String errorCode = getString(j, "error_code");
		// Any code except "0" reads as not paid; this method does not throw ErrorMsgException.
		if (errorCode.equals("0")) {
			result = true;
		}
		return result;
	}

	// 发表评论
	public static boolean parseSendComment(String strJson) throws ErrorMsgException, JSONException{
		JSONObject j = new JSONObject(strJson);
		boolean result = false;

		String errorCode = getString(j, "error_code");
		if (errorCode.equals("0")) {
			result = true;
		}

		return result;
	}

	// 回复评论
	public static boolean parseReplyComment(String strJson) throws ErrorMsgException, JSONException{
		JSONObject j = new JSONObject(strJson);
		boolean result = false;

		String errorCode = getString(j, "error_code");
		if (errorCode.equals("0")) {
			result = true;
		}
		return result;
	}

	public static ContentService.UserCommentPermit parseGetUserPermit(String strJson) throws ErrorMsgException, JSONException{
		JSONObject j = new JSONObject(strJson);

		// This endpoint uses err_code, and both an absent code and "0" count as success. Any other
		// value returns null instead of throwing.
		String errorCode = getString(j, "err_code");
		if (errorCode.equals("") || errorCode.equals("0")) {
		} else {
			return null;
		}

		String isUserPermit = j.getString("userperm");
		String isBookPermit = j.getString("bookperm");
		String bookTip = j.getString("usermsg");
		String userTip = j.getString("bookpmsg");

		ContentService.UserCommentPermit permit = new ContentService.UserCommentPermit();
		// A permission flag is true for every value except the literal "0", so "1" and "2" both
		// grant it.
		permit.mBookPermit = null == isBookPermit || !isBookPermit.equals("0") ? true : false;
		permit.mUserPermit = null == isUserPermit || !isUserPermit.equals("0") ? true : false;
		// score is required and must be numeric.
		permit.mCommentScore = j.getInt("score");
		permit.strBookTip = bookTip;
		permit.strUserTip = userTip;

		return permit;
	}

	public static List<String> parseSyncBookPayInfo(String strJson) throws ErrorMsgException, JSONException{
		JSONObject j = new JSONObject(strJson);
		List<String> list = null;

		String errorCode = getString(j, "err_code");
		if (errorCode.equals("") || errorCode.equals("0")) {
		} else {
			return null;
		}
		list = new ArrayList<String>();

		// list is fetched with get and then cast, so a value that is not an array fails with
		// ClassCastException, and a missing key throws JSONException.
		JSONArray jarr = (JSONArray)j.get("list");
		if(jarr != null){
			for(int i = 0; i < jarr.length(); i++){
				JSONObject jobj = jarr.getJSONObject(i);
				String bookid = jobj.getString("bookId");
				String flag = jobj.getString("flag");
				// Only entries whose flag is "1" are kept, compared case-insensitively; their
				// bookIds keep the server's order.
				if(null != flag && flag.equalsIgnoreCase("1")){
					list.add(bookid);
				}				
			}
		}
		
		return list;
	}
	
	public static MyReadSummaryActivity.UserReadSummary parseUserReadSummary(String strJson) throws ErrorMsgException, JSONException{
		JSONObject j = new JSONObject(strJson);
		
		String errorCode = getString(j, "code");
		if (!errorCode.equals("0")) {
			throw new ErrorMsgException(j.getString("error_msg"));
		}

		MyReadSummaryActivity.UserReadSummary data = new MyReadSummaryActivity.UserReadSummary();
		// The four counters sit at the root, while the day, hour and book counts sit under data.
		// Missing counters read as 2 through getInt.
		data.commentCount = getInt(j, "comment_count");
		data.rateCount = getInt(j, "rate_count");
		data.shareBookCount = getInt(j, "share_book_count");
		data.shareNoteCount = getInt(j, "share_note_count");
		//read time
		JSONArray jarr =  j.getJSONArray("read_time_data");
		for(int i = 0; i < jarr.length(); i++){
			JSONObject oo = jarr.getJSONObject(i);
			MyReadSummaryActivity.ReadTime r = new MyReadSummaryActivity.ReadTime();
			r.hour = oo.getInt("read_time_hour");
			// avg_time is narrowed from double to float.
			r.val = (float)oo.getDouble("avg_time");
			data.readTimeData.add(r);
		}
		JSONObject jobj = j.getJSONObject("data");
		data.read_day = getInt(jobj, "read_day");
		data.read_hour = getInt(jobj, "read_hour");
		data.readed_books = getInt(jobj, "readed_books");
		data.readed_over_books = getInt(jobj, "readed_over_books");
		data.total_top_in_percent = getString(jobj, "total_top_in_percent");
		
		JSONArray jarr1 =  jobj.getJSONArray("read_type_data");
		for(int i = 0; i < jarr1.length(); i++){
			JSONObject oo = jarr1.getJSONObject(i);
			MyReadSummaryActivity.SummaryCategoryData d = new MyReadSummaryActivity.SummaryCategoryData();
			d.name = oo.getString("type_name");
			// Percent strings lose their % sign before parsing, so "12.5%" becomes 12.5f. Text
			// that is still not a number throws NumberFormatException.
			d.val = Float.parseFloat(oo.getString("percent").replace("%", ""));
			data.topCateogryData.add(d);
		}
		
		return data;
	}
	
	//------------笔记相关
	public static String parseCreateNewNote(String strJson) throws ErrorMsgException, JSONException{
		JSONObject j = new JSONObject(strJson);

		String errorCode = getString(j, "error_code");
		if(!errorCode.equals("0")){
			throw new ErrorMsgException(j.getString("error_msg"));		
		}

		// The numeric note id is returned as text, so 17 becomes "17"; a null note_id reads as 2
		// and yields "2".
		return "" + getInt(j, "note_id");
	}
	/**
	 * Updating and deleting a note share this reply shape: the result is true, or
	 * ErrorMsgException carrying error_msg.
	 */
	public static boolean parseUpdateNote(String strJson) throws ErrorMsgException, JSONException{
		JSONObject j = new JSONObject(strJson);

		String errorCode = getString(j, "error_code");
		if(!errorCode.equals("0")){
			throw new ErrorMsgException(j.getString("error_msg"));		
		}

		return true;
	}
	public static boolean parseDeleteNote(String strJson) throws ErrorMsgException, JSONException{
		JSONObject j = new JSONObject(strJson);

		String errorCode = getString(j, "error_code");
		if(!errorCode.equals("0")){
			throw new ErrorMsgException(j.getString("error_msg"));		
		}

		return true;
	}


	public static List<BookReadNote> parseGetBookNotes(String strJson) throws ErrorMsgException, JSONException{
		// One Gson instance is reused for every note in the loop.
		Gson gson = new Gson();
		JSONObject j = new JSONObject(strJson);

		String errorCode = getString(j, "error_code");
		if(!errorCode.equals("0")){
			throw new ErrorMsgException(j.getString("error_msg"));		
		}

		List<BookReadNote> list = new ArrayList<BookReadNote>();
		JSONArray jarr = j.getJSONArray("data");
		for(int i = 0; i < jarr.length(); i++){
			JSONObject jobj = jarr.getJSONObject(i);
			String jsonNote = getString(jobj, "content");
			// The id is converted to text as in parseCreateNewNote; a null note_id yields "2".
			String note_id = "" + getInt(jobj, "note_id");
			
			// Each note body is itself JSON text parsed by Gson. An empty content string makes
			// Gson return null, and that entry is skipped.
			BookReadNote note = gson.fromJson(jsonNote, BookReadNote.class);
			if (note == null) {
				continue;
			}
			// The id from the outer entry replaces whatever id the parsed body held.
			note.note_Id = note_id;		

			list.add(note);
		}
		return list;
	}

	public static boolean parseuploadAttachment(String strJson) throws ErrorMsgException, JSONException{
		boolean ret = false;
		// An empty or null reply returns false without parsing; a non-empty reply either returns
		// true or throws.
		if(!TextUtils.isEmpty(strJson)){
			JSONObject j = new JSONObject(strJson);

			String errorCode = getString(j, "error_code");
			if(!errorCode.equals("0")){
				throw new ErrorMsgException(j.getString("error_msg"));		
			}			
			ret = true;
		}
		
		return ret;
	}
	
	//获取简单书籍信息
	public static List<SimpleBook> parseSimpleBooks(String strJson) throws ErrorMsgException{
		// Entries must carry book_id, book_name and author. Any JSON problem, including a missing
		// key, is rethrown as the generic ErrorMsgException.
		List<SimpleBook> books = new LinkedList<SimpleBook>();
		try{
			JSONObject j = new JSONObject(strJson);
			JSONArray jarr = j.getJSONArray("book_data");

			for(int i = 0; i < jarr.length(); i++){
				JSONObject jobj = jarr.getJSONObject(i);
				String bookId = jobj.getString("book_id");
				String bookName = jobj.getString("book_name");
				String authorName = jobj.getString("author");
				SimpleBook simpleBook = new SimpleBook();
				simpleBook.book_id = bookId;
				simpleBook.book_name = bookName;
				simpleBook.author_name = authorName;
				books.add(simpleBook);
			}

			return books;
		}catch(JSONException e){
			e.printStackTrace();
			throw new ErrorMsgException("数据格式错误");
		}
	}

	/**
	 * Encodes chapters as {"data":[...]} using the short keys that getJSONDownloadChapters reads
	 * back. A null or empty list gives {"data":[]}. JSONObject.put with a null value removes the
	 * key, so a chapter without a name is written without n and reads back as "".
	 */
	public static String getDownloadChapter(List<Chapter> chapters) {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonChapter;
		try {
			if(chapters != null && !chapters.isEmpty()){
				for(Chapter chapter : chapters){
					jsonChapter = new JSONObject();
					jsonChapter.put("i",chapter.getId());
					jsonChapter.put("n",chapter.getName());
					jsonChapter.put("create_date",chapter.getCreate_date());
					jsonChapter.put("charge",chapter.getChapterPrice());
					jsonChapter.put("isbuy",chapter.getIsbuy());
					jsonChapter.put("isNew",chapter.getIsnews());
					jsonArray.put(jsonChapter);
				}
			}
			json.put("data",jsonArray);

		}catch (JSONException e){
			// If encoding fails before data is attached, the returned text is {}.
			e.printStackTrace();
		}
		return json.toString();
	}

	// 解析下载章节列表
	public static List<Chapter>getJSONDownloadChapters(String json) throws ErrorMsgException{
		List<Chapter> chapterList = new ArrayList<Chapter>();
		try{
			JSONObject j = new JSONObject(json);
			JSONArray array = j.getJSONArray("data");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					Chapter chapter = new Chapter();
					// optString returns "" for missing keys, unlike the strict reads elsewhere; a
					// missing charge still becomes "0" below.
					String id = o.optString("i");
					chapter.setId(id);
					String name = o.optString("n");
					chapter.setName(name);
					String isbuy = o.optString("isbuy");
					chapter.setIsbuy(isbuy);
					String isnew = o.optString("isNew");
					chapter.setIsnews(isnew);
					String create_date = o.optString("create_date");
					chapter.setCreate_date(create_date);
					String price = o.optString("charge");
					if (price != null && price.length() > 0) {
						chapter.setChapterPrice(price);
					}else{
						chapter.setChapterPrice("0");
					}
					chapterList.add(chapter);
				}
			}
			return chapterList;
		}catch(JSONException e) {
			e.printStackTrace();
			throw new ErrorMsgException("数据格式错误");
		}
	}

	//-------------------更新一些默认配置
	public static SyncConfigData parseUpdateSyncConfigData(String json) throws ErrorMsgException {
		try{
			JSONObject jobj = new JSONObject(json);
			SyncConfigData configData = null;
			// A non-zero code returns null instead of throwing, so callers must handle a missing
			// config.
			if(getString(jobj, "error_code").equals("0")){
				configData = new SyncConfigData();
				// Each interval falls back to 24 * 60 = 1440 when its key is absent or not a
				// number.
				configData.expireDataSyncInterval = jobj.optLong("expired_data_sync_interval", 24 * 60);
				configData.shelfSyncInterval = jobj.optLong("shelf_sync_interval", 24 * 60);
			}

			return configData;
		}catch(JSONException e){
			e.printStackTrace();
			throw new ErrorMsgException("数据格式错误");
		}

	}

    //登录账户信息
    public static Account parseAccountInfo(String json) throws ErrorMsgException{
        try{
            JSONObject jobj = new JSONObject(json);
            Account account = null;
            if(getString(jobj, "error_code").equals("0")){
                // optJSONObject returns null when data is missing or is not an object, so the
                // method returns null in that case, as it does for a non-zero code.
                JSONObject jdata = jobj.optJSONObject("data");
                if(jdata != null){
                    account = new Account();
                    account.setUid(jdata.optInt("id"));
                    account.setNickName(jdata.optString("nick_name"));
                    account.setHeadUrl(jdata.optString("head_bg"));
                    // level arrives as a string; an empty or non-numeric value reads as 0.
                    account.setLevel(jdata.optInt("level"));
                }
            }
            return account;
        }catch(JSONException e){
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

	public static UserInfo parseAccountInfo1(String json) throws ErrorMsgException{
		try{
			JSONObject jobj = new JSONObject(json);
			UserInfo user = null;
			// This variant reads the code and userInfo layout of the login reply instead of
			// error_code and data, and uses camelCase keys. It fills a new UserInfo and does not
			// touch AccountUtils.
			if(getString(jobj, "code").equals("0")){
				JSONObject userData = jobj.optJSONObject("userInfo");
				if(userData != null){
					user = new UserInfo();
					user.setUid(userData.optInt("id"));
					user.setName(userData.optString("name"));
					user.setPassword(userData.optString("password"));
					user.setNickName(userData.optString("nickName"));
					user.setHeadUrl(userData.optString("headBg"));
					user.setLevel(userData.optInt("level"));
				}
			}
			return user;
		}catch(JSONException e){
			e.printStackTrace();
			throw new ErrorMsgException("数据格式错误");
		}
	}

    //头部信息
    public static List<List<SlideFrameModuleItem>> parseSlideFrameModuleItems(String json){
        LogUtil.d("tester at sign >", "parseSlideFrameModuleItems jsonStr = "+json);
        SlideFrameModuleBean slideFrameModuleBean = GsonHelper.json2Bean(json, SlideFrameModuleBean.class);
        // Parsing is handed to GsonHelper. A null bean or a code other than "0" gives null;
        // otherwise the nested lists are returned as the bean holds them.
        if(slideFrameModuleBean!=null&&slideFrameModuleBean.getError_code().equals("0")){
            return slideFrameModuleBean.getData();
        }
        return null;
    }

    //免费红包，充值信息，活动信箱相关
    public static AppFeedsInfo parseAppFeedsTipInfo(String json) throws ErrorMsgException {
        try{
            JSONObject jobj = new JSONObject(json);

            if(getString(jobj, "error_code").equals("0")) {
                AppFeedsInfo data = new AppFeedsInfo();
                // The free-channel times and the message-center URL are read strictly, so a
                // success reply without any of them ends in the generic format error.
                data.setFreeChannelEndTime(jobj.getString("xmEndtime"));
                data.setFreeChannelStartTime(jobj.getString("xmStarttime"));
                data.setMsgCenterUrl(jobj.getString("msgRedUrl"));
                // Red-dot flags are true for any non-zero value; a missing key reads as 0 and
                // gives false. A missing xmId reads as 2.
                data.setFreeChannelRedDotFlag(getLong(jobj, "xmRed") != 0);
                data.setMsgCenterRedDotFlag(getLong(jobj, "msgRed") != 0);
                data.setXmId(getInt(jobj, "xmId"));

                // Notices are appended to the list taken from data. The data array is optional,
                // and a missing or empty one adds nothing.
                List<AppFeedsInfo.ShelfNotice> noticeData = data.getShelfNoticesData();
                JSONArray jarr = jobj.optJSONArray("data");
                int len;
                if(jarr != null && (len = jarr.length()) > 0){
                    for(int i = 0; i < len; i++){
                        JSONObject obj = jarr.getJSONObject(i);
                        AppFeedsInfo.ShelfNotice notice = new AppFeedsInfo.ShelfNotice();
                        notice.setId(obj.optInt("id"));
                        notice.setName(obj.optString("adname"));
                        notice.setAction(obj.optString("url"));
                        noticeData.add(notice);
                    }
                }
                return data;
            }else{
                // A non-zero code is reported with the same generic message as malformed JSON.
                throw new ErrorMsgException("数据格式错误");
            }
        }catch(JSONException e){
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    public static BookInfo parseBookInfo(String json) throws ErrorMsgException{
        try{
            JSONObject jobj = new JSONObject(json);
            BookInfo data = null;
            if(getString(jobj, "error_code").equals("0")){
                // data is required once the code is "0"; if it is absent, the catch below reports
                // the generic format error.
                JSONObject jdata = jobj.getJSONObject("data");
                data = new BookInfo();
                data.setBookId(jdata.optString("bookId"));
                data.setBookName(jdata.optString("bookName"));
                data.setBrief(jdata.optString("brief"));
                data.setShortBrief(jdata.optString("shortbrief"));
                data.setChapterCount(jdata.optInt("chapterCount"));
                data.setCover(jdata.optString("cover"));
            }
            return data;
        }catch(JSONException e){
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }
	//获得书籍自动购买标志
	public static int getAutoBuyFlag(String js) throws  ErrorMsgException{
		try{
			JSONObject json = new JSONObject(js);
			// 2 is the result both for a non-zero code and for a reply without autobuy, so callers
			// cannot tell those cases apart.
			int result = 2;
			if(getString(json,"error_code").equals("0")) {
				result = json.optInt("autobuy",2);
			}
			return result;
		}catch (JSONException e){
			e.printStackTrace();
			throw new ErrorMsgException("数据格式错误");
		}
	}

	//提交书籍自动购买标志的结果
	public static boolean postAutoBuyFlag(String js) throws  ErrorMsgException{
		try{
			JSONObject json = new JSONObject(js);
			boolean result = false;
			if(getString(json,"error_code").equals("0")) {
				result = true;
			}
			return result;
		}catch (JSONException e){
			e.printStackTrace();
			throw new ErrorMsgException("数据格式错误");
		}
	}


    /**
     * Holder for the two sync intervals built by parseUpdateSyncConfigData, which fills each with
     * 1440 when its key is absent.
     */
    public static class SyncConfigData{
        public long expireDataSyncInterval;
        public long shelfSyncInterval;
    }
}
