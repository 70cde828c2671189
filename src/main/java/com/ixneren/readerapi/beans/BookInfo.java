/*
 * Holds the descriptive fields of a book: id, name, cover, short and full brief, and chapter
 * count. Nothing is validated; each setter stores its argument as given, including null, and an
 * unset chapter count reads as zero.
 */
package com.ixneren.readerapi.beans;

public class BookInfo {
	private String mBookId;
	private String mShortBrief;
	private String mCover;
	private String mBookName;
	private String mBrief;
	private int mChapterCount;
	
	public int getChapterCount() {
		return mChapterCount;
	}
	public void setChapterCount(int mChapterCount) {
		this.mChapterCount = mChapterCount;
	}
	public String getBookId() {
		return mBookId;
	}
	public void setBookId(String mBookId) {
		this.mBookId = mBookId;
	}
	public String getShortBrief() {
		return mShortBrief;
	}
	/**
	 * Writes the full brief that getBrief returns; the short brief has its own setter further
	 * down.
	 */
	public void setBrief(String mBrief) {
		this.mBrief = mBrief;
	}
	public String getCover() {
		return mCover;
	}
	public void setCover(String mCover) {
		this.mCover = mCover;
	}
	public String getBookName() {
		return mBookName;
	}
	public void setBookName(String mBookName) {
		this.mBookName = mBookName;
	}
	public String getBrief() {
		return mBrief;
	}
	public void setShortBrief(String mShortBrief) {
		this.mShortBrief = mShortBrief;
	}
	
}
