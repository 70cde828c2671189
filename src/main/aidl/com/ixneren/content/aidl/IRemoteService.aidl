package com.ixneren.content.aidl;

import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.content.aidl.DownloadState;

interface IRemoteService {
	int startDownload(in DownloadTask downloadTask);
	DownloadState getDownloadState(String bookId);
	int startDownload1(String bookId, String bookName);
	int stopWork();
	int checkChapterDownloadState(String bookId, String chapterId);
	int startDownload2(String bookId, String bookName, int chapterCount);
	int deleteBook(String bookId);
	int pauseDownload(String bookId);
	int resumeDownload(String bookId);
	int checkDownloadState(String bookId);
}
