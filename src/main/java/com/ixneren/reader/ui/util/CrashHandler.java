package com.ixneren.reader.ui.util;

import android.content.Context;
import android.util.Log;

import com.ixneren.reader.util.DateFormatUtil;

/**
 * Sends the stack trace of an uncaught exception as a crash log, then hands the exception to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A repeated init is skipped so the handler never records itself as the previous one,
		// which would make a crash call itself forever.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while logging is swallowed, so the previous handler still receives the
		// exception.
		try {
			StaticsLogService.CrashLog log = new StaticsLogService.CrashLog();
			log.logContent = Log.getStackTraceString(ex);
			log.timeDate = DateFormatUtil.getNowDateString();
			StaticsLogService.sendCrashLog(log);
			// gives the log worker time to store the log before the process ends
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no previous handler, the exception stops here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
