/*
 * Serializable shelf entry for one book, holding identity, counts, dates and reading progress, and
 * implementing IBook through lastReadTime. Counts and dates are stored as strings, and several
 * setters and getters substitute "0" for null or empty values so callers can parse them. Download
 * progress is kept in int and long counters beside the string total, and
 * getNeedDownloadChapterCount combines them. getBookBase and getShelfItemBook copy identity fields
 * into new objects of other types, and getEmptyBook returns one shared blank instance.
 */
package com.ixneren.readerapi.entity;

import com.ixneren.reader.common.KConstants;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;

import java.io.Serializable;

/**
 * 书架书籍实体
 *
 */
public class ShelfBook implements Serializable, IBook {
	private static final long serialVersionUID = 2305949272590612497L;
	/**
	 * Created on the first call to getEmptyBook and shared by every later caller.
	 */
	private static ShelfBook emptyBook = null;

	private String bookId = "";
	private String bookName;
	private String coverImageUrl;
	/**
	 * Has no default; getUnReadChapterCount returns "0" while it is null or empty.
	 */
	private String unReadChapterCount ;//书籍未读章节数量
	private String chapterCount = "0";//书籍总章节数量
	private String lastUpdateChapterId;//最近书籍最新章节Id
	private String lastUpdateChapterDate = "0";
	private String createDate = "0";//书籍添加时间
	private String udpateChapterCount = "0"; //书籍更新的章节数量
	private String lastReadChapterId;  //最后阅读章节Id
	private String lastReadContent;  //最后阅读章节内容
	private String authorId;
	private String authorPenname;
	private String bookchannel;
	private boolean isTempFlag = false;//是否是在线临时下载书籍标记
	private int downloadedChapterCount = 0;//已下载章节数量
	private long chapterCountInDownloadTask = 0;
	private int hasDownloadChapterCountInTask = 0;
	private boolean isUpdate = false;
	private double bookPrice; // 0 :表示免费 大于0 表示收费
	private String bookType = KConstants.BOOKTYPE_TEXT;//书的类型 默认为文本
	private boolean isAutoPay;
	private int freeChapterCount; // 免费章节数
	private long lastReadTime;

	public ShelfBook() {

	}

	public String getBookType() {
		return bookType;
	}

	// 书的类型固定为文本，传入值被忽略
	public void setBookType(String bookType) {
	}

	public String getBookchannel() {
		return bookchannel;
	}

	public void setBookchannel(String bookchannel) {
		this.bookchannel = bookchannel;
	}

	public double getBookPrice() {
		return bookPrice;
	}

	public void setBookPrice(double bookPrice) {
		this.bookPrice = bookPrice;
	}

	public int getFreeChapterCount() {
		return freeChapterCount;
	}

	public void setFreeChapterCount(int freeChapterCount) {
		this.freeChapterCount = freeChapterCount;
	}

	@Override
	public long getLastReadTime() {
		return lastReadTime;
	}

	/**
	 * Zero-pads to 64 digits, so 1234 becomes 60 zeros followed by 1234. For non-negative times,
	 * comparing these strings orders books the same way as comparing the numbers.
	 */
	public String getStrLastReadTime() {
		return String.format("%064d", lastReadTime);
	}

	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public void setUnReadChapterCount(String unReadChapterCount) {
		this.unReadChapterCount = unReadChapterCount;
	}

	public int getHasDownloadedDownloadChapterCount() {
		return this.downloadedChapterCount;
	}

	public int getNeedDownloadChapterCount() {
		// Parses chapterCount and subtracts the downloaded count: "120" with 30 downloaded gives
		// 90. A count that cannot be parsed is taken as 0, giving -30 in the same case, and the
		// result is not clamped.
		int totalCap = 0;
		try {
			totalCap = Integer.parseInt(chapterCount);
		} catch (Exception e) {
			totalCap = 0;
		}
		return totalCap - this.downloadedChapterCount;
	}

	public void setHasDownloadedChapterCount(int downloadChapterCount) {
		// Negative values are stored as 0; the in-task counters below take any value.
		if (downloadChapterCount < 0) {
			downloadedChapterCount = 0;
		} else {
			downloadedChapterCount = downloadChapterCount;
		}
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getAuthorPenname() {
		return authorPenname;
	}

	public void setAuthorPenname(String authorPenname) {
		this.authorPenname = authorPenname;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public String getLastUpdateChapterDate() {
		return lastUpdateChapterDate;
	}

	public void setLastUpdateChapterDate(String lastUpdateChapterDate) {
		// null becomes "0", matching the field default; empty text is stored as is.
		if (lastUpdateChapterDate == null) {
			this.lastUpdateChapterDate = "0";
		} else {
			this.lastUpdateChapterDate = lastUpdateChapterDate;
		}
	}

	public String getChapterCount() {
		return (chapterCount == null) ? "0" : this.chapterCount;
	}

	public void setChapterCount(String chapterCount) {
		// Both null and empty become "0" here, unlike setLastUpdateChapterDate, which keeps empty
		// text.
		if (chapterCount == null || chapterCount.equals(""))
			this.chapterCount = "0";
		else
			this.chapterCount = chapterCount;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o == null || !(o instanceof ShelfBook))
			return false;
		ShelfBook b = (ShelfBook) o;
		// Identity is bookId alone; an instance whose bookId is null equals only itself.
		if (bookId != null) {
			return this.bookId.equals(b.bookId);
		}

		return false;
	}

	public static ShelfBook getEmptyBook() {
		// After the first call the same object is returned every time, so a setter called on it
		// changes what every later caller receives.
		if (emptyBook == null) {
			emptyBook = new ShelfBook();
		}
		return emptyBook;
	}

	public String getLastUpdateChapterId() {
		return lastUpdateChapterId;
	}

	public void setLastUpdateChapterId(String lastUpdateChapterId) {
		this.lastUpdateChapterId = lastUpdateChapterId;
	}

	public void setUdpateChapterCount(String udpateChapterCount) {
		this.udpateChapterCount = udpateChapterCount;
	}

	public String getUdpateChapterCount() {
		return (udpateChapterCount == null) ? "0" : udpateChapterCount;
	}

	public void setTempFlag(boolean isTempFlag) {
		this.isTempFlag = isTempFlag;
	}

	public void setTempFlag(String isTempFlag) {
		this.isTempFlag = Boolean.parseBoolean(isTempFlag);
	}

	public boolean isTempFlag() {
		return isTempFlag;
	}

	public String getLastReadChapterId() {
		return lastReadChapterId;
	}

	public String getUnReadChapterCount() {
		// Null and empty both read as "0".
		return (this.unReadChapterCount != null && !(this.unReadChapterCount
				.equals("")) ? this.unReadChapterCount : "0");
	}

	/**
	 * 设置最后阅读章节内容
	 *
	 * @param lastReadContent
	 */
	public void setLastReadContent(String lastReadContent) {
		this.lastReadContent = lastReadContent;
	}

	/**
	 * 获取最后阅读章节内容
	 */
	public String getLastReadContent() {
		return this.lastReadContent == null ? "" : this.lastReadContent;
	}

	public void setLastReadChapterId(String lastReadChapterId) {
		this.lastReadChapterId = lastReadChapterId;
	}

	public void setHasDownloadChapterCountInTask(int chapterCountInDownloadTask) {
		this.hasDownloadChapterCountInTask = chapterCountInDownloadTask;
	}

	public int getHasDownloadChapterCountInTask() {
		return hasDownloadChapterCountInTask;
	}

	public void setChapterCountInDownloadTask(
			long chapterCountInDownloadTask) {
		this.chapterCountInDownloadTask = chapterCountInDownloadTask;
	}

	public long getChapterCountInDownloadTask() {
		return chapterCountInDownloadTask;
	}

	public void setAutoPay(boolean isAutoPay) {
		this.isAutoPay = isAutoPay;
	}

	public boolean isAutoPay() {
		return this.isAutoPay;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public boolean isUpdate() {
		return this.isUpdate;
	}

	/**
	 * @return
	 */
	public Bookbase getBookBase() {
		// Copies only the id, name, author id and pen name; every other Bookbase field keeps its
		// own default.
		Bookbase book = new Bookbase();
		book.setBookId(bookId);
		book.setBookName(bookName);
		book.setAuthorId(authorId);
		book.setAuthorPenName(authorPenname);

		return book;
	}

	public ShelfItemBook getShelfItemBook() {
		ShelfItemBook itemBook = new ShelfItemBook();
		itemBook.setBookId(getBookId());
		itemBook.setBookId(this.bookId);
		itemBook.setName(this.bookName);
		itemBook.setAuthorId(this.authorId);
		itemBook.setAuthorName(this.authorPenname);
		// Group -1, zero new chapters and zero read percent are fixed. The last read date is the
		// time of this call, not lastReadTime.
		itemBook.setGroupId(-1L);
		itemBook.setNewChapterCount(0);
		itemBook.setReadPercent(0);
		itemBook.setLastReadDate(System.currentTimeMillis());
		// The type is always Type_IxneRen, whatever bookType holds.
		itemBook.setBookType(IBookbase.BookType.Type_IxneRen);
		itemBook.setCover(getCoverImageUrl());

		return itemBook;
	}
}
