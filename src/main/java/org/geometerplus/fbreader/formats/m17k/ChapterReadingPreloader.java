/*
 * Keeps a small cache of chapter text for one book, stored as one char array per line and filled
 * on a single background handler thread. A caller either sends a broadcast through
 * doPreloadBookReadingResource, which reaches ReadingReceiver, or calls loadReadResource directly;
 * both queue message 101. That message picks a window of up to three chapters around the current
 * one and queues message 100 for each chapter not yet cached. Message 100 downloads a free chapter
 * if it is missing and caches its text, which the reader later fetches with
 * getChapterContentByChapterId. The singleton is rebuilt whenever a different book id is loaded.
 */
package org.geometerplus.fbreader.formats.m17k;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ContentService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.library.ReadBook;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class ChapterReadingPreloader {
	private static ChapterReadingPreloader instance = null;
	/**
	 * Entries are keyed by chapter id only. LruCache counts each entry as size one by default, so
	 * at most five chapters stay cached and the least recently used one is dropped first.
	 */
	private LruCache<String, char[][]> chapterContentCache = new LruCache<String, char[][]>(5);
	private HandlerThread mWorkThread;
	private Handler mWorkingHandler;
	/**
	 * Matches any run of whitespace; formatParagraph uses it to strip all spaces, tabs and other
	 * whitespace from a line.
	 */
	final static Pattern pattern1 = Pattern.compile("\\s+");

	private ChapterReadingPreloader() {
		mWorkThread = new HandlerThread("resource_load_thread", 1);
		mWorkThread.start();
		mWorkingHandler = new Handler(mWorkThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message 100 fetches one chapter from a {bookId, chapterId} pair. A chapter not
				// on disk is downloaded only when the pay check reports it free, and a failing
				// check counts as not free. Whatever ends up on disk is read and cached. Any
				// Throwable is only logged, so the worker thread keeps running.
				if (msg.what == 100) {
					String data[] = (String[]) msg.obj;
					try {
						if (!Chapter.hasDownload(data[0], data[1])) {
							boolean isFree = false;
							ContentService cs = new ContentService(GlobalApp.getInstance());
							try {
								ContentService.CheckChapterPayResult mResult = cs.getChapterIsFree(data[0], data[1], true,
										"1");
							if (mResult != null && mResult.isFree) {
								isFree = true;
							} else {
								isFree = false;
							}
							} catch (Exception e) {
							e.printStackTrace();
							}
							if (isFree) cs.getAndSaveChapterByChapterId(data[0], data[1]);
						}
						if (Chapter.hasDownload(data[0], data[1])) {
							String strContent = ChapterReader.readContent(data[0], data[1]);
							Instance().putChapterContentToCache(data[1], strContent);
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
				} else if (msg.what == 101) {
					String data[] = (String[]) msg.obj;
					String bookId = data[0];
					String chapterId = data[1];
					List<Volume> vs = GlobalApp.getInstance().getDirectoryCacheManager().getDirectoryByBookId(bookId);
					if (vs != null && !vs.isEmpty()) {
						List<Chapter> clist = new ArrayList<Chapter>();
						for (Volume v : vs) {
							List<Chapter> cl = v.getChapterList();
							clist.addAll(cl);
						}
						// With no chapter id given, the chapter tag of the book's stored reading
						// position is used instead, found through a file object built for this
						// book id.
						if (chapterId == null || chapterId.equals("")) {
							ZL17KPlainTxtFile m17KFile = new ZL17KPlainTxtFile(bookId, "xxxxx", chapterId);
							m17KFile.setChapterName("");
							ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
							book.setBookId(bookId);
							book.setName("xxxx");
							m17KFile.setShelfBook(book);
							m17KFile.setUsingStoredPosition(true);
							ReadBook readBook = ReadBook.getByFile(m17KFile);
							if (readBook != null) {
								ZLTextPosition pos = readBook.getStoredPosition();
								if (pos != null) {
									chapterId = pos.getTag();
								} 
							}
						}
						int idx = 0;
						// If there is still no id, idx stays 0. Otherwise a probe Chapter holding
						// only the book and chapter ids lets indexOf find the entry through
						// Chapter.equals, and an unknown id yields -1.
						if (chapterId == null || chapterId.equals("")) {
							if (!clist.isEmpty()) {
								chapterId = clist.get(0).getId();
							}
						} else {
							Chapter chapter = new Chapter();
							chapter.setBookId(bookId);
							chapter.setId(chapterId);
							idx = clist.indexOf(chapter);
						}
						if (!clist.isEmpty()) {
							// start one chapter before the current one and preload up to three
							if (--idx < 0 || idx >= clist.size())
								idx = 0;
							// Example: a current chapter at index 5 loads chapters 4, 5 and 6. A
							// chapter at index 0, or an unknown one (-1), falls below 0 and
							// resets, loading 0, 1 and 2. A two-chapter list loads only 0 and 1.
							chapterId = clist.get(idx).getId();
							loadChapter(bookId, chapterId);
							if (++idx < clist.size()) {
								chapterId = clist.get(idx).getId();
								loadChapter(bookId, chapterId);
							}
							if (++idx < clist.size()) {
								chapterId = clist.get(idx).getId();
								loadChapter(bookId, chapterId);
							}
						}
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Lazily creates the singleton, which starts the worker thread; the method is synchronized, so
	 * concurrent first calls share one instance.
	 */
	public static synchronized ChapterReadingPreloader Instance() {
		if (instance == null) {
			instance = new ChapterReadingPreloader();

		}
		return instance;
	}

	/**
	 * Empties the cache and stops the worker thread before dropping the singleton, so the next
	 * Instance() call starts fresh with a new thread.
	 */
	public static synchronized void deleteInstance() {
		if (instance != null) {
			instance.close();
		}
		System.gc();
		instance = null;
	}

	private void close() {
		chapterContentCache.evictAll();
		if (null != mWorkThread) {
			// quit discards messages still queued, so pending loads for the old book never run.
			mWorkThread.quit();
		}
		mWorkThread = null;
	}

	public void putChapterContentToCache(String chapterId, String strContent) {
		putChapterContentToCache(chapterId, strContent, true);
	}

	/**
	 * Example: "  Hello  world " becomes "Helloworld".
	 */
	private static String formatParagraph(String strcontent) {
		strcontent = pattern1.matcher(strcontent).replaceAll("");
		return strcontent;
	}

	/**
	 * Splits the content on newlines into one char array per line, optionally stripping whitespace
	 * from each. Null or empty content still stores FBView.emptyContents under the id, so
	 * loadChapter sees an entry and does not queue that chapter again. A null chapter id stores
	 * nothing.
	 */
	public void putChapterContentToCache(String chapterId, String strContent, boolean formatParagraph) {
		if (chapterId != null) {
			if (strContent != null && !strContent.equals("")) {
				String[] strChapterContents = strContent.split("\n");
				char[][] cacheContents = new char[strChapterContents.length][];
				for (int i = 0; i < strChapterContents.length; i++) {
					if (formatParagraph) {
						strChapterContents[i] = formatParagraph(strChapterContents[i]);
					}
					cacheContents[i] = strChapterContents[i].toCharArray();
					// Releases each line string once it is copied, so it can be collected before
					// the loop ends.
					strChapterContents[i] = null;
				}
				chapterContentCache.put(chapterId, cacheContents);
			} else {
				chapterContentCache.put(chapterId, FBView.emptyContents);
			}
		}
	}

	public char[][] getChapterContentByChapterId(String chapterId) {
		// Returns null for a null id and for a chapter that is not cached yet or has been evicted.
		return chapterId != null ? chapterContentCache.get(chapterId) : (char[][]) null;
	}

	/**
	 * Book whose chapters the current singleton holds; set by loadReadResource.
	 */
	private String mWorkingBookId;

	/**
	 * Switching to a different book id, compared ignoring case, first discards the whole singleton
	 * along with its cache. A null bookId is ignored. A null or empty chapter id lets the worker
	 * fall back to the stored reading position.
	 */
	public synchronized static void loadReadResource(String bookId, String defaultReadChapterId) {
		if (bookId != null) {
			if (instance != null && instance.mWorkingBookId != null) {
				if (!instance.mWorkingBookId.equalsIgnoreCase(bookId)) {
					ChapterReadingPreloader.deleteInstance();
				}
			}
			ChapterReadingPreloader.Instance().mWorkingBookId = bookId;
			Message msg = Message.obtain();
			msg.what = 101;
			msg.obj = new String[] { bookId, defaultReadChapterId };
			ChapterReadingPreloader.Instance().mWorkingHandler.sendMessage(msg);
		}
	}

	/**
	 * Queues a message-100 fetch only when both ids are set and the chapter is not already cached.
	 * It does not check whether the same fetch is already queued.
	 */
	public void loadChapter(String bookId, String chapterId) {
		if (chapterId != null) {
			if (bookId != null) {
				char[][] c = chapterContentCache.get(chapterId);
				if (c == null) {
					Message msg = Message.obtain();
					msg.what = 100;
					msg.obj = new String[] { bookId, chapterId };
					mWorkingHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Receives the broadcast sent by doPreloadBookReadingResource; a missing chapter_id extra
	 * arrives here as null.
	 */
	public final static class ReadingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null
					&& "com.ixneren.reading.broadcast".equalsIgnoreCase(intent.getAction())) {
				String bookId = intent.getStringExtra("book_id");
				String chapterId = intent.getStringExtra("chapter_id");
				ChapterReadingPreloader.loadReadResource(bookId, chapterId);
			}
		}

	}

	public static final void doPreloadBookReadingResource(Context ctx, String bookId) {
		doPreloadBookReadingResource(ctx, bookId, null);
	}

	/**
	 * Sends the preload request as a broadcast and does not call loadReadResource directly. The
	 * chapter_id extra is added only when an id is given.
	 */
	public static final void doPreloadBookReadingResource(Context ctx, String bookId, String chapterId) {
		Intent intent = new Intent();
		intent.setAction("com.ixneren.reading.broadcast");
		intent.putExtra("book_id", bookId);
		if (chapterId != null) {
			intent.putExtra("chapter_id", chapterId);
		}
		ctx.sendBroadcast(intent);

	}
}
