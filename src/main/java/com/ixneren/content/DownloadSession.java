/*
 * Groups the download tasks of one book and keeps a single progress record for them. addTask
 * accepts only tasks that ask for something, queues them and grows the shared max and process.
 * updateStateData later rewrites process from a remaining count. A byte state (0 waiting, 1
 * downloading, 2 paused, 3 deleted, -1 before any change) is kept apart from the progress record,
 * and equality by bookId lets sessions be found per book.
 */
package com.ixneren.content;

import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

public class DownloadSession {
	public String getBookId() {
		return bookId;
	}
	/**
	 * Created lazily by getDownloadStateData; every progress update writes into this one object.
	 */
	private DownloadState mStateData;
	/**
	 * 下载队列表
	 */
	List<DownloadTask> mTasks = new LinkedList<DownloadTask>();
	/**
	 * 下载表
	 */
	List<Chapter>mDownloadChapters=new LinkedList<Chapter>();
	String bookId;
	String bookName;
	//需要下载的总章数
	int totalNeedChapterCount = 0;
	/**
	 * Set once any accepted task is added; nothing in this class clears it.
	 */
	boolean hasNeedDownloadChapters = false;

	public DownloadSession(String bookId, String bookName) {
		this.bookId = bookId;
		this.bookName = bookName;
	}
	/**
	 * 将任务添加到任务列表及任务队列中
	 * @param task
	 */
	public void addTask(DownloadTask task) {
		if (task == null)
			return;
		// A task is accepted only if it has a forced count, the all-free flag, or a non-empty
		// chapter list; any other task is returned from without a trace.
		if (task.forceDownloadChapterCount > 0 || task.isDownloadAllFreeChapters
				|| (task.needDownloadChapters != null && task.needDownloadChapters.size() > 0)) {
			hasNeedDownloadChapters = true;
		}else
			return ;
		mTasks.add(task);
		DownloadState data = getDownloadStateData();//获取下载状态
		if (data.bookId == null) {
			data.bookId = task.bookId;//使用任务的书籍ID
		}
		if (task.totalNeedChapterCount > 0) {//需要下载总章节>0
			totalNeedChapterCount += task.totalNeedChapterCount;//章节总数+需要下载的章节数
		}
		// Falls back to 100 when no task has reported a total, for example when the first task's
		// total is 0.
		if (totalNeedChapterCount <= 0) {//不大于0则默认100章
			totalNeedChapterCount = 100;
		}
		data.max = totalNeedChapterCount;
		int tempProcess = data.process;
		int downloadedChapters = 0;
		if (task.needDownloadChapters != null && task.needDownloadChapters.size() > 0) {
			// Chapters already done equal the task total minus those still listed: a total of 10
			// with 4 listed gives 6, which is added to the current process.
			downloadedChapters = task.totalNeedChapterCount - task.needDownloadChapters.size();
		}
		data.process = tempProcess + downloadedChapters;
		LogUtil.d("DownloadService", "addTask后 max:" + data.getMax() + " process:" + data.process);

	}
	/**
	 * Volatile, so a write from one thread is visible to reads on another.
	 */
	private volatile byte downloadState = -1;
	/**
	 * 等待状态
	 */
	public boolean isWaiting() {//0等待 1下载中 2暂停 3删除
		return downloadState == 0;
	}
	/**
	 * 暂停中
	 */
	public boolean isPausing() {
		return downloadState == 2;
	}
	/**
	 * 下载中
	 */
	public boolean isDownloading() {
		return downloadState == 1;
	}

	public void startDownload() {
		downloadState = 1;
	}

	public boolean pause() {
		downloadState = 2;
		return true;
	}

	public boolean resume() {
		downloadState = 0;
		return true;
	}

	public boolean delete() {
		downloadState = 3;
		return true;
	}

	public boolean isDelete() {
		return downloadState == 3;
	}
    /**
     * 获取下载状态
     */
	public DownloadState getDownloadStateData() {
		if (mStateData == null) {
			mStateData = new DownloadState();
			mStateData.bookId = getBookId();
			mStateData.max = totalNeedChapterCount > 0 ? totalNeedChapterCount : 100;
			mStateData.process = 0;
		}
		// Clamps an existing record as well: a max of 0 or less becomes 100, and a negative
		// process becomes 0.
		if (mStateData.max <= 0) {
			mStateData.max = 100;
		}
		if (mStateData.process <= 0) {
			mStateData.process = 0;
		}
		return mStateData;
	}
    /**
     * 更新状态
     * @param max
     * @param process
     */
	public void updateStateData(int max, int process) {
		totalNeedChapterCount = max;
		//获取当前状态
		DownloadState data = getDownloadStateData();
		//update
		data.max = max;
		// The argument is the number still to download: a max of 20 with 5 remaining gives a
		// process of 15.
		data.process = max - process;
	}
    /**
     * 更新状态
     * @param process
     */
	public void updateStateData(int process) {
		DownloadState data = getDownloadStateData();
		// Uses the stored max, so a max of 100 with 30 remaining gives a process of 70.
		data.process = data.max - process;
		LogUtil.d("DownloadService", "max:" + data.getMax() + " process:" + data.process);
	}

	public byte getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(byte value) {
		this.downloadState = value;
	}

	@Override
	public boolean equals(Object object) {
		boolean sameSame = false;
		if (object == this) {
			sameSame = true;
		} else if (object instanceof DownloadSession) {
			DownloadSession session = (DownloadSession) object;
			// Sessions compare by bookId only. A session with a null bookId equals nothing but
			// itself, which matches hashCode falling back to identity.
			if (session != null && session.bookId != null && bookId != null) {
				sameSame = session.bookId.equals(bookId);
			}
		}
		return sameSame;
	}

	@Override
	public int hashCode() {
		if (bookId != null)
			return bookId.hashCode();
		return super.hashCode();
	}
}
