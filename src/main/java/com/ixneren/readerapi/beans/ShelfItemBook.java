package com.ixneren.readerapi.beans;

import com.ixneren.reader.util.HanZi2PinYinUtil;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.singlebook.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "t_shelf_books")
public class ShelfItemBook implements IBookbase, Serializable {
	private static final long serialVersionUID = -2987034679391174265L;
	public static final int AUTO_BUY_NEXT_YES = 0;
	public static final int AUTO_BUY_NEXT_NO = 1;
	public static final int AUTO_BUY_NEXT_DISABLE = 2;

	@DatabaseField
	protected long mGroupId = ShelfGroup.DEDAULT_GROUP_ID;
	@DatabaseField
	protected BookType mType = BookType.Type_IxneRen;
	@DatabaseField
	private String mBookName;
	/**
	 * Hundredths of a percent: 10000 means finished, so 1234 shows as 12.34%.
	 */
	@DatabaseField
	private int mReadPercent = 0;
	@DatabaseField
	private String mAuthorId;
	@DatabaseField
	private String mAuthorName;
	@DatabaseField
	private String mCoverUrl;
	@DatabaseField
	private int mNewChapterCnt;
	/**
	 * Set to the construction time; a row loaded from the database replaces it with the stored
	 * value.
	 */
	@DatabaseField
	private long mLastReadTime = System.currentTimeMillis();
	/**
	 * Primary key; the "" default lets equals run on a book whose id was never set.
	 */
	@DatabaseField(id=true)
	private String mBookId = "";
	@DatabaseField
	private String mLastUpdateChapterId;
	@DatabaseField
	private boolean mBaoyueFlag;
	/**
	 * Uses the AUTO_BUY_NEXT_* codes; an unset int is 0, which equals AUTO_BUY_NEXT_YES.
	 */
	@DatabaseField
	private int autoBuyNextFlag;
	/**
	 * Not a DatabaseField, so it is rebuilt from the name after each load.
	 */
	private String mNameHeadChar = null;

	public ShelfItemBook(){
		
	}

	public ShelfItemBook(BookType type) {
		mType = type;
	}
	
	public void setAutoBuyNextFlag(int autoBuyNextFlag){
		this.autoBuyNextFlag = autoBuyNextFlag;
	}
	
	public int getAutoBuyNextFlag(){
		return autoBuyNextFlag;
	}
	
	public void setBaoyueFlag(boolean isBaoyue) {
		mBaoyueFlag = isBaoyue;
	}

	public boolean isBaoYueBook() {
		return mBaoyueFlag ;
	}

	public void setCover(String url) {
		this.mCoverUrl = url;
	}

	public void setBookType(BookType t) {
		mType = t;
	}

	public void setGroupId(long id) {
		mGroupId = id;
	}

	public long getGroupId() {
		return mGroupId;
	}

	@Override
	public String getName() {
		return mBookName;
	}

	public void setName(final String bookName) {
		mBookName = bookName;
	}

	public int getReadPercent() {
		return mReadPercent;
	}

	public void setReadPercent(int readPercent) {
		mReadPercent = readPercent;
	}

	@Override
	public String getCover() {
		String cover = null;
		if (mCoverUrl != null && (mCoverUrl.startsWith("http://") || mCoverUrl.startsWith("assets://"))) {
			cover = mCoverUrl;
		} else {
			cover = UrlManager.getBookCoverImg(mCoverUrl,getBookId());
		}
		return cover;
	}

	public String getFullCover() {
		return mCoverUrl;
	}

	@Override
	public int getCoverResourceId() {
		int res = 0;
		// Epub and txt books get a bundled placeholder cover; any other type returns 0.
		if (BookType.Type_Epub.equals(mType)) {
			res = R.drawable.rv3_default_cover_epub;
		} else if (BookType.Type_Txt.equals(mType)) {
			res = R.drawable.rv3_default_cover_txt;
		}
		return res;
	}

	public void setAuthorId(String authorId) {
		mAuthorId = authorId;
	}

	public String getAuthorId() {
		return mAuthorId;
	}

	public void setAuthorName(String authorName) {
		mAuthorName = authorName;
	}

	public String getAuthorName() {
		// A null or empty author name reads as "未知".
		return mAuthorName != null && mAuthorName.length() >= 1 ? mAuthorName
				: "未知";
	}

	@Override
	public BookType getBookType() {
		return mType;
	}

	public String getBookId() {
		return mBookId;
	}

	public void setBookId(String bookId) {
		mBookId = bookId;
	}

	@Override
	public String getDesc() {
		int readPercent = getReadPercent();
		String desc = null;
		// Values of 10000 or more read as finished, and 0 or less as unread; otherwise 5 becomes
		// "已读:0.05%" and 1234 becomes "已读:12.34%".
		if (readPercent >= 10000) {
			desc = "已读完";
		} else if (readPercent <= 0.00f) {
			desc = "未读";
		} else {
			desc = "已读:" + String.format("%.02f", ((float) readPercent / 100)) + "%";
		}
		return desc;
	}

	public int getNewChapterCount() {
		return mNewChapterCnt;
	}

	public void setNewChapterCount(int newChapterCnt) {
		this.mNewChapterCnt = newChapterCnt;
	}

	public void setLastReadDate(long date) {
		this.mLastReadTime = date;
	}

	@Override
	public long getDate() {
		return mLastReadTime;
	}

	@Override
	public boolean equals(Object o) {
		boolean isSame = false;
		if (o == this) {
			isSame = true;
		} else if (o != null && o instanceof ShelfItemBook) {
			ShelfItemBook book = (ShelfItemBook) o;
			if (getBookType() == book.getBookType()) {
				isSame = mBookId.equalsIgnoreCase(((ShelfItemBook) o).getBookId());
			}
		}
		return isSame;
	}
	
	@Override
	public String getPinYinHeadChar() {
		if(mNameHeadChar == null){
			mNameHeadChar = HanZi2PinYinUtil
					.getPinYinHeadChar(mBookName);
		}
		return mNameHeadChar;
	}
	
	public String getLastUpdateChapterId() {
		// A book with no recorded chapter reports "0".
		return mLastUpdateChapterId == null ? "0" : mLastUpdateChapterId;
	}
	
	public void setLastUpdateChapterId(String lastUpdateChapterId) {
		mLastUpdateChapterId = lastUpdateChapterId;
	}
	
	@Override
	public String toString() {
		return "ShelfItemBook [mGroupId=" + mGroupId + ", mType=" + mType
				+ ", mBookName=" + mBookName + ", mReadPercent="
				+ mReadPercent + ", mAuthorId=" + mAuthorId
				+ ", mAuthorName=" + mAuthorName + ", mCoverUrl=" + mCoverUrl
				+ ", mNewChapterCnt=" + mNewChapterCnt + ", mLastReadTime="
				+ mLastReadTime + ", mBookId=" + mBookId
				+ ", mLastUpdateChapterId=" + mLastUpdateChapterId
				+ ", mBaoyueFlag=" + mBaoyueFlag
				+ ", mNameHeadChar=" + mNameHeadChar + "]";
	}

	public SimpleBook getSimpleBook() {
		// Only the id and name are copied; author_name stays null.
		SimpleBook book = new SimpleBook();
		book.book_id = getBookId();
		book.book_name = getName();
		return book;
	}
}
