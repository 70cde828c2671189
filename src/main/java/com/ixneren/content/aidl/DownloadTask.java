/*
 * Parcelable request describing what to download for one book: either every free chapter, or an
 * explicit list with a total. Both convenience constructors feed the full constructor with id -1,
 * and the counting methods report a nominal 100 for all-free requests. Only the book fields, the
 * all-free flag and the chapter list cross a parcel; on reading, the total is reset to the list
 * size.
 */
package com.ixneren.content.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixneren.readerapi.entity.Chapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载队列 及任务信息
 */
public class DownloadTask implements Parcelable{
	/**
	 * Set to -1 by the short constructors; otherwise taken from a stored task.
	 */
	public int id;
	public String bookName;//书名
	public String bookId;//书籍ID
    //需要下载的总章数
	public int totalNeedChapterCount;
    /**
     * 下载章节数
     */
	public int forceDownloadChapterCount = 0;
	public ArrayList<Chapter> needDownloadChapters = new ArrayList<Chapter>();
	public long createTime;//创建时间
    public volatile boolean isDownloadAllFreeChapters = false;//是否缓存所有章节
    public boolean mConsumed = false;
	/**
	 *
	 * @param id 队列任务ID
	 * @param bookId  书籍ID
	 * @param bookName 
	 * @param needDownloadChapters  需要下载的章节
	 * @param totalNeedDownloadCount
	 * @param isDownloadAllFreeChapters 
	 */
	public DownloadTask(int id,String bookId, String bookName, List<Chapter> needDownloadChapters, int totalNeedDownloadCount, boolean isDownloadAllFreeChapters) {
		this.bookName = bookName;
		this.bookId = bookId;
		this.needDownloadChapters.addAll(needDownloadChapters);
		this.totalNeedChapterCount = totalNeedDownloadCount;
        this.isDownloadAllFreeChapters = isDownloadAllFreeChapters;
		this.id=id;
	}
    /***
     * 从 Parcel 读取任务
     * @param source
     */
	public DownloadTask(Parcel source) {
		needDownloadChapters = new ArrayList<Chapter>();
		readFromParcel(source);
	}

	/***
	 * 构造函数
	 * @param bookId
	 * @param bookName
	 */
    public DownloadTask(String bookId, String bookName) {
		// All-free request: an empty list and a total of 100.
		this(-1,bookId,bookName, new ArrayList<Chapter>(), 100,true);
	}

	/**
	 *
	 * @param bookId
	 * @param bookName
	 * @param expectationDownloadChapters
	 */
	public DownloadTask(String bookId,String bookName, List<Chapter> expectationDownloadChapters) {
		// List request whose total equals the list size, so nothing counts as already downloaded.
		this(-1,bookId, bookName, expectationDownloadChapters, expectationDownloadChapters.size(),false);
	}


	@Override
	public boolean equals(Object object) {
		boolean sameSame = false;
		if (object == this) {
			sameSame = true;
		} else if (object != null && (object instanceof DownloadTask)) {
			DownloadTask session = (DownloadTask) object;
			// Two tasks match only when both bookId and id agree; this side's bookId must be
			// non-null.
			sameSame = bookId.equals(session.getBookId())&&id==session.id;
		}
		return sameSame;
	}
    /**
     * 需要下载的章节数
     */
	public int getNeedDownloadChapterCount() {
		return isDownloadAllFreeChapters ? 100 : needDownloadChapters.size();
	}
    /**
     * 已下载的章节数
     */

	public int getDownloadedChapterCount() {
		// Total minus chapters still needed: a total of 12 with 5 left gives 7. All-free tasks
		// give 0 directly.
		return isDownloadAllFreeChapters ? 0 : (getTotalNeedChapterCount() - getNeedDownloadChapterCount());
	}

	public int getTotalNeedChapterCount() {
		return isDownloadAllFreeChapters ? 100 : totalNeedChapterCount;
	}

	public String getBookId() {
		return bookId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookId);
		dest.writeString(bookName);
		// The boolean travels as one byte, 1 for true. readFromParcel reads the fields in this
		// same order.
		dest.writeByte((byte) (isDownloadAllFreeChapters?1:0));
		dest.writeTypedList(needDownloadChapters);
	}
	public void readFromParcel(Parcel source) {
		bookId=source.readString();
		bookName=source.readString();
		isDownloadAllFreeChapters=source.readByte()==1?true:false;
		source.readTypedList(needDownloadChapters, Chapter.CREATOR);
	    // The total is rebuilt from the received list, so a task read from a parcel reports no
	    // chapters already downloaded.
	    totalNeedChapterCount=needDownloadChapters.size();
	}
	
	public static final Parcelable.Creator<DownloadTask> CREATOR=new Creator<DownloadTask>() {
		
		@Override
		public DownloadTask createFromParcel(Parcel source) {
			return new DownloadTask(source);
		}
		
		@Override
		public DownloadTask[] newArray(int size) {
			return new DownloadTask[size];
		}
	};

}
