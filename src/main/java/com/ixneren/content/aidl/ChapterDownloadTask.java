/*
 * Database row for a queued download task, with its chapter list kept beside it in a JSON file
 * rather than in the table. Static helpers convert between this row and the parcelable
 * DownloadTask in both directions. save, load and delete read, write and remove the file named
 * from bookId and id, so those two fields must be set and must not change between the calls.
 */
package com.ixneren.content.aidl;

import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.JSONHandle;
import com.ixneren.readerapi.utils.FileUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

/**
 * 持久化保存的下载任务
 */
@DatabaseTable(tableName = "t_download_task")
public class ChapterDownloadTask {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String bookId;
	@DatabaseField
	private String bookName;
    @DatabaseField
	// 需要下载的总章数
	public int totalNeedChapterCount;
	//本次任务章节数
    @DatabaseField
	public int forceDownloadChapterCount;
    // 是否缓存所有章节
    @DatabaseField
	public boolean isDownloadAllFreeChapters;
	/**
	 * Not a database column; it is persisted only through save and restored through load.
	 */
	private final List<Chapter> downloadChapters = new LinkedList<Chapter>();
	@DatabaseField
	private long createTime;

	/**
	 *
	 * @param data 任务
	 */
	public static DownloadTask createDownloadTask(ChapterDownloadTask data) {
		DownloadTask task = null;
		if (data != null) {
			task = data.createTask();
		}
		return task;
	}
	/**
	 * 由 DownloadTask 生成持久化任务
	 * @param task
	 */
	public static ChapterDownloadTask loadFromDownloadTask(DownloadTask task) {
		ChapterDownloadTask data = null;
		if (task != null) {
			data = new ChapterDownloadTask();
			data.load(task);
		}
		return data;
	}
/***
 * 从 DownloadTask 复制数据
 * @param task
 */
	private void load(DownloadTask task) {
		id = task.id;
		createTime = task.createTime;
		bookId = task.bookId;
		bookName = task.bookName;
		downloadChapters.clear();
		// Clears first rather than appending, so loading from a task twice does not duplicate
		// chapters.
		downloadChapters.addAll(task.needDownloadChapters);
		isDownloadAllFreeChapters = task.isDownloadAllFreeChapters;
		forceDownloadChapterCount = task.forceDownloadChapterCount;
		totalNeedChapterCount = task.getTotalNeedChapterCount();
		// For all-free tasks the stored total is fixed at 100, the same value DownloadTask reports
		// for them.
		if (isDownloadAllFreeChapters) {
			totalNeedChapterCount = 100;
		}
	}
/***
 * 数据转换
 */
	private DownloadTask createTask() {
		DownloadTask task = null;
		// All-free tasks are rebuilt with the two-argument constructor (empty list, total 100) and
		// then given back their id. Other tasks carry the stored chapters and total.
		if (isDownloadAllFreeChapters) {//是否缓存所有章节
			task = new DownloadTask(bookId, bookName);
			task.id = id;
		} else {
			task = new DownloadTask(id, bookId, bookName, downloadChapters, totalNeedChapterCount, false);
		}
		return task;
	}

	/**
	 * 加载读取文件
	 */
	public boolean load() {

		String content;
		try {
			content = FileUtils.readFiletoString(GlobalConstants.DOWNLOAD_INFO_PATH + "/" + bookId + "_"
					+ id, "utf-8");
			// Appends to whatever the list already holds. A read error is printed and the method
			// carries on.
			downloadChapters.addAll(JSONHandle.getJSONDownloadChapters(content));
		} catch (ErrorMsgException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 文件写入
	 */
	public boolean save() {
		File file = null;
		try {
			// Serializes the chapter list to JSON and writes it as UTF-8. Success is judged by
			// whether the returned file exists.
			file = FileUtils.writeFromBuffer(GlobalConstants.DOWNLOAD_INFO_PATH, bookId + "_" + id,
					JSONHandle.getDownloadChapter(downloadChapters).getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return file != null && file.exists();
	}

	/**
	 * 删除文件
	 */
	public boolean delete() {
		File file = new File(GlobalConstants.DOWNLOAD_INFO_PATH, bookId + "_" + id);
		if (file.isFile() && file.exists()) {
			file.delete();
		}
		return true;
	}
    /**
     * 任务ID
     */
	public int getId() {
		return id;
	}

	public List<Chapter> getDownloadChapters() {
		return downloadChapters;
	}

	public String getBookId() {
		return bookId;
	}

}
