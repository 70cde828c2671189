// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.android.fbreader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixneren.reader.ui.util.GlobalApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * Books (by path), their stored reading positions and their bookmarks.
 */
public final class SQLiteBooksDatabase {
	private static SQLiteBooksDatabase ourInstance;

	public static synchronized SQLiteBooksDatabase Instance() {
		if (ourInstance == null || ourInstance.myContext != GlobalApp.getInstance()) {
			ourInstance = new SQLiteBooksDatabase(GlobalApp.getInstance());
		}
		return ourInstance;
	}

	private final Context myContext;
	private final SQLiteDatabase myDatabase;

	private SQLiteBooksDatabase(Context context) {
		myContext = context;
		myDatabase = context.openOrCreateDatabase("books.db", Context.MODE_PRIVATE, null);
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Books(book_id INTEGER PRIMARY KEY, path TEXT UNIQUE NOT NULL)");
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS BookState(book_id INTEGER PRIMARY KEY, paragraph INTEGER, word INTEGER, char INTEGER, tag TEXT)");
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Bookmarks(bookmark_id INTEGER PRIMARY KEY, book_id INTEGER, book_title TEXT, "
				+ "bookmark_text TEXT, creation_time INTEGER, paragraph INTEGER, word INTEGER, char INTEGER, tag TEXT, visible INTEGER)");
	}

	/**
	 * The id stored for the path; a path seen for the first time is added.
	 */
	public synchronized long getBookId(String path) {
		final Cursor cursor = myDatabase.rawQuery("SELECT book_id FROM Books WHERE path = ?", new String[] { path });
		try {
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		final ContentValues values = new ContentValues();
		values.put("path", path);
		return myDatabase.insert("Books", null, values);
	}

	public void storePosition(long bookId, ZLTextPosition position) {
		final ContentValues values = positionValues(position);
		values.put("book_id", bookId);
		myDatabase.insertWithOnConflict("BookState", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public ZLTextPosition loadStoredPosition(long bookId) {
		final Cursor cursor = myDatabase.rawQuery("SELECT paragraph, word, char, tag FROM BookState WHERE book_id = ?",
				new String[] { String.valueOf(bookId) });
		try {
			if (!cursor.moveToNext()) {
				return null;
			}
			final ZLTextPosition position = new ZLTextFixedPosition(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
			position.setTag(cursor.getString(3));
			return position;
		} finally {
			cursor.close();
		}
	}

	public List<Bookmark> loadBookmarks(long bookId, boolean visible) {
		final List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		final Cursor cursor = myDatabase.rawQuery("SELECT bookmark_id, paragraph, word, char, tag, bookmark_text, book_title, creation_time "
				+ "FROM Bookmarks WHERE book_id = ? AND visible = ?", new String[] { String.valueOf(bookId), visible ? "1" : "0" });
		try {
			while (cursor.moveToNext()) {
				bookmarks.add(new Bookmark(cursor.getLong(0), bookId, cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
						cursor.getString(4), cursor.getString(5), cursor.getString(6), new Date(cursor.getLong(7)), visible));
			}
		} finally {
			cursor.close();
		}
		return bookmarks;
	}

	/**
	 * Adds the bookmark (id -1) or replaces the stored one; returns its id.
	 */
	public long saveBookmark(long id, long bookId, ZLTextPosition position, String text, String bookTitle, Date time, boolean visible) {
		final ContentValues values = positionValues(position);
		if (id >= 0) {
			values.put("bookmark_id", id);
		}
		values.put("book_id", bookId);
		values.put("bookmark_text", text);
		values.put("book_title", bookTitle);
		values.put("creation_time", time.getTime());
		values.put("visible", visible ? 1 : 0);
		return myDatabase.insertWithOnConflict("Bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteBookmark(long id) {
		myDatabase.delete("Bookmarks", "bookmark_id = ?", new String[] { String.valueOf(id) });
	}

	private static ContentValues positionValues(ZLTextPosition position) {
		final ContentValues values = new ContentValues();
		values.put("paragraph", position.getParagraphIndex());
		values.put("word", position.getElementIndex());
		values.put("char", position.getCharIndex());
		values.put("tag", position.getTag());
		return values;
	}
}
