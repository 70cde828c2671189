/*
 * Keeps each book's volume directory in memory by book id and fetches it from ContentService when
 * no live copy exists. Entries are held through soft references, so the garbage collector may
 * clear them; a lookup that finds a cleared one drops the entry and fetches again.
 */
package com.ixneren.reader.ui;

import android.content.Context;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.StringUtil;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DirectoryCacheManager {

	/**
	 * An entry whose referent was cleared stays in the map until the next lookup of that id
	 * removes it.
	 */
	private final HashMap<String, SoftReference<Vector<Volume>>> cacheDirectory = new HashMap<String, SoftReference<Vector<Volume>>>();
	private final Context mContext;

	public DirectoryCacheManager(Context context) {
		mContext = context;
	}

	/**
	 * Returns the cached vector itself, so a caller's changes show in later lookups. A null result
	 * or an ErrorMsgException yields an empty vector that is not cached, so the next call tries
	 * the service again.
	 */
	public Vector<Volume> getLocalDirectoryByBookId(String bookId) {
		if (StringUtil.isNullOrEmpty(bookId)) {
			return new Vector<Volume>();
		}
		SoftReference<Vector<Volume>> sr = cacheDirectory.get(bookId);
		if (sr != null) {
			Vector<Volume> vs = sr.get();
			if (vs != null) {
				return vs;
			} else {
				synchronized (cacheDirectory) {
					cacheDirectory.remove(bookId);
				}
			}
		}
		Vector<Volume> vs = new Vector<Volume>();
		try {
			List<Volume> vlist = new ContentService(GlobalApp.getInstance()).getBookDirectory(bookId);
			if (vlist != null) {
				vs.addAll(vlist);
				addBookDirectoryToCache(bookId, vs);
			}
		} catch (ErrorMsgException e1) {
			e1.printStackTrace();
		}
		return vs;
	}

	/**
	 * Unlike getLocalDirectoryByBookId, a null result from the service is cached as an empty list,
	 * so repeat calls skip the service; only an ErrorMsgException leaves nothing cached.
	 */
	public Vector<Volume> getDirectoryByBookId(String bookId) {
		if (StringUtil.isNullOrEmpty(bookId)) {
			return new Vector<Volume>();
		}
		SoftReference<Vector<Volume>> sr = cacheDirectory.get(bookId);
		if (sr != null) {
			Vector<Volume> vs = sr.get();
			if (vs != null) {
				return vs;
			} else {
				synchronized (cacheDirectory) {
					cacheDirectory.remove(bookId);
				}
			}
		}
		Vector<Volume> vs = new Vector<Volume>();
		List<Volume> vlist = null;
		try {
			vlist = new ContentService(GlobalApp.getInstance()).getBookDirectory(bookId);
		} catch (ErrorMsgException e1) {
			e1.printStackTrace();
			return vs;
		}
		if (vlist != null) {
			vs.addAll(vlist);
		}
		addBookDirectoryToCache(bookId, vs);
		return vs;
	}

	public void addBookDirectoryToCache(String bookId, List<Volume> volumes) {
		Vector<Volume> vs = new Vector<Volume>();
		// The copy makes the cached vector separate from the caller's list.
		vs.addAll(volumes);
		removeBookDirectory(bookId);
		SoftReference<Vector<Volume>> sr = new SoftReference<Vector<Volume>>(vs);
		synchronized (cacheDirectory) {
			cacheDirectory.put(bookId, sr);
		}
	}

	public void removeBookDirectory(String bookId) {
		synchronized (cacheDirectory) {
			cacheDirectory.remove(bookId);
		}
	}

	public Context getmContext() {
		return mContext;
	}

}
