/*
 * Parcelable progress snapshot of one book's download, handed back to callers of the remote
 * interface. It carries the total and the progress, a state code (0 waiting, 1 downloading, 2
 * paused) read by the three checks, and the bookId.
 */
package com.ixneren.content.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 任务状态
 *
 */
public class DownloadState implements Parcelable {
    public int max;//最大下载数
	public int process;//下载进度
	/**
	 * max
	 */
	public int getMax() {
		return max;
	}
	/**
	 * 下载进度
	 */
	public int getProcess() {
		return process;
	}
    /**
     * 当前下载状态
     */
	public int downloadState;
    /**
     * 当前下载BookId
     */
	public String bookId;
	public static final Parcelable.Creator<DownloadState> CREATOR=new Creator<DownloadState>() {
		@Override
		public DownloadState createFromParcel(Parcel source) {
			return new DownloadState(source);
		}
		@Override
		public DownloadState[] newArray(int size) {
			return new DownloadState[size];
		}
	};

	public DownloadState() {

	}
	@Override
	public int describeContents() {
		return 0;
	}
   //序列化到 Parcel
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// readFromParcel reads the same four values in this same order, so changing one side means
		// changing the other.
		parcel.writeInt(max);
		parcel.writeInt(process);
		parcel.writeInt(downloadState);
		parcel.writeString(bookId);
	}
	/**
	 * 读取
	 * @param source
	 */
	public DownloadState(Parcel source) {
		readFromParcel(source);
	}
	//读取对象
	public void readFromParcel(Parcel source) {
		max = source.readInt();
		process = source.readInt();
		downloadState = source.readInt();
		bookId = source.readString();
	}
    /**
     * 等待状态
     */
	public boolean isWaiting() {
		return downloadState == 0;
	}
	/**
	 * 暂停状态
	 */
	public boolean isPausing() {
		return downloadState == 2;
	}
	/**
	 * 下载状态
	 */
	public boolean isDownloading() {
		return downloadState == 1;
	}
}
