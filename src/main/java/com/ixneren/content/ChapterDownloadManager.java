/*
 * Android Service that runs chapter downloads on a background worker and lets other components
 * control it through a bound IRemoteService interface. onCreate builds and starts a ServiceThread.
 * Each binder method turns its arguments into a DownloadTask or a query and forwards it to that
 * thread. onDestroy stops the thread and clears the field. Because the field is null before
 * onCreate and after onDestroy, every binder call checks it first and falls back to a neutral
 * result instead of failing.
 */
package com.ixneren.content;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.content.aidl.IRemoteService;
import com.ixneren.readerapi.utils.LogUtil;

/**
 * 章节下载服务，通过 IRemoteService 接口对外提供下载控制
 */
public class ChapterDownloadManager extends Service {
	/**
	 * Worker that owns the task queue. It is set in onCreate, nulled in onDestroy, and read by
	 * every binder call.
	 */
	private ServiceThread mServiceThread;
	/**
	 * 接口对象
	 * Binder 继承Ibinder
	 */
	private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {
		/**
		 * 开始下载
		 */
		public int startDownload(DownloadTask downloadTask)
		throws RemoteException {
  
			if (mServiceThread != null) {
				mServiceThread.addDownloadTask(downloadTask);
			}
			// The result is 0 whether or not a worker was present to take the task.
			return 0;
		}
		/**
		 * 获取下载状态
		 * 
		 * @param bookId
		 */
		@Override
		public DownloadState getDownloadState(String bookId) throws RemoteException {
			return getDownloadTaskByBookId(bookId);
		}
		/***
		 * 开始下载（下载全部免费章节）
		 */
		@Override
		public int startDownload1(String bookId, String bookName)
				throws RemoteException {
			// The two-argument constructor already marks the task as all-free with a nominal total
			// of 100; the flag is set again here explicitly.
			DownloadTask task = new DownloadTask(bookId,bookName);
			task.isDownloadAllFreeChapters = true;
			if (mServiceThread != null) {
				LogUtil.e("DownloadService", "开始下载：" + bookName);
				mServiceThread.addDownloadTask(task);
			}

			return 0;
		}
		/**
		 * 停止下载
		 */
		@Override
		public int stopWork() throws RemoteException {
			if (mServiceThread != null) {
				LogUtil.d("DownloadService", "stopWork0..");
				mServiceThread.stopWork();
			}
			return 0;
		}
		/**
		 * 检查章节下载状态，已下载返回0，否则返回-1
		 */
		@Override
		public int checkChapterDownloadState(String bookId ,String chapterId) throws RemoteException {
			// Defaults to -1, so a missing worker reads the same as a chapter that is not yet
			// downloaded.
			int result = -1;
			if (mServiceThread != null) {
				LogUtil.d("DownloadService", "stopWork..");
				if (mServiceThread.checkChapterDownloadState(bookId , chapterId)) {
					result = 0;
				}
			}
			return result;
		}
		/***
		 * 开始下载指定数量的章节
		 * @param bookId
		 * @param bookName
		 * @param chapterCount
		 */
		@Override
		public int startDownload2(String bookId, String bookName, int chapterCount)
				throws RemoteException {
			DownloadTask task = new DownloadTask(bookId,bookName);
			// Reuses the all-free constructor, so the flag has to be cleared on the next line; the
			// nominal total of 100 from that constructor stays.
			task.forceDownloadChapterCount = chapterCount;
			task.isDownloadAllFreeChapters = false;
			if (mServiceThread != null) {
				mServiceThread.addDownloadTask(task);
			}
			return 0;
		}
		/***
		 * 删除下载
		 * @param bookId
		 */
		@Override
		public int deleteBook(String bookId) throws RemoteException {
			if (mServiceThread != null) {
				mServiceThread.deleteTasksByBookId(bookId);
			}
			return 0;
		}
		/***
		 * 暂停下载
		 * 
		 * @param bookId
		 */
		@Override
		public int pauseDownload(String bookId) throws RemoteException {
			// Returns 1 when there is no worker or no bookId, and 0 once the pause request has
			// been passed on.
			if (mServiceThread != null && bookId != null) {
				mServiceThread.pauseDownload(bookId);
				return 0;
			}
			return 1;
		}
		/**
		 * 恢复下载
		 * 
		 * @param bookId
		 */
		@Override
		public int resumeDownload(String bookId) throws RemoteException {
			if (mServiceThread != null && bookId != null) {
				mServiceThread.resumeDownload(bookId);
				return 0;
			}
			return 1;
		}
		/**
		 * 检查下载
		 */
		@Override
		public int checkDownloadState(String bookId) throws RemoteException {
			// Result codes: 0 for no task or any other state, 1 for downloading or waiting, 2 for
			// paused. Only the first task found for the book decides.
			int result = 0;
			if (mServiceThread != null && bookId != null) {
				DownloadState task = mServiceThread.getFirstTaskByBookId(bookId);
				if (task != null) {
					if (task.isDownloading() || task.isWaiting()) {
						result = 1;//正在下载或等待中
					} else if (task.isPausing()) {//暂停中
						result = 2;
					}
				}
			}
			return result;
		}
	};
	/**
	 * 返回下载服务的 Binder
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	/**
	 * 通过bookID 获取下载状态
	 * @param bookId
	 */
	private DownloadState getDownloadTaskByBookId(String bookId) {
		if (mServiceThread != null) {
			return mServiceThread.getFirstTaskByBookId(bookId);
		}
		// Null when the service is not created yet or already destroyed; callers of
		// getDownloadState receive it unchanged.
		return null;
	}

 /**
  * 获取当前进程名
  * 
  * @param context
  */
	static String getCurProcessName(Context context) {
		// Finds the name by matching this process id against the running process list, and returns
		// null if no entry matches.
		int pid = android.os.Process.myPid();
		
		//ActivityManager 能够获取后台服务和当前活动状态的 Activityinfo 信息
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		
		//RunningAppProcessInfo  存储正在运行进程的信息的类
		//getRunningAppProcesses  返回一组正在运行的应用程序进程
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			//pid 标识进程
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	/**
	 * 创建 打开线程开始工作
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d("DownloadService", "onCreate run on Process name:"
				+ getCurProcessName(getApplicationContext()));
		// The worker must be created and started here, before any binder call can queue work on
		// it.
		mServiceThread = new ServiceThread(getApplicationContext());
		mServiceThread.startWork();
		
	}
  /**
   * 销毁
   */
	@Override
	public void onDestroy() {

		LogUtil.d("DownloadService", "onDestroy run on Process name:"
				+ getCurProcessName(getApplicationContext()));
		if (mServiceThread != null) {
			mServiceThread.stopWork();
		}
		// Clearing the field makes later binder calls take their no-worker branches.
		mServiceThread = null;
	}

}
