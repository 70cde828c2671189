package com.ixneren.readerapi.network;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the expected byte length of each whole-book package.
 */
public class DownloadBookTaskManager {

	private static DownloadBookTaskManager instance;
	private SharedPreferences mSp;

	private DownloadBookTaskManager(Context context) {
		// Keeps only the application context, so the cached instance never holds an activity
		// alive.
		mSp = context.getApplicationContext().getSharedPreferences("download_book_length", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two first calls cannot create two instances.
	 */
	public static synchronized DownloadBookTaskManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadBookTaskManager(context);
		}
		return instance;
	}

	/** -1 when the length is not known. */
	public long loadFileLength(String bookId) {
		return mSp.getLong(bookId, -1);
	}
}
