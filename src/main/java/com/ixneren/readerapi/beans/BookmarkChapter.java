/*
 * Records bookmarked chapters: each row pairs a non-null book id with a chapter id that is the
 * primary key, so a chapter id can appear only once across all books; getId returns that chapter
 * id.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_book_mark_chapter")
public class BookmarkChapter {
	@DatabaseField(canBeNull = false, columnName = "book_id")
	private String mBookId;
	@DatabaseField(columnName = "chapter_id", id = true)
	private String chapterId;

	public BookmarkChapter() {
	}

	public String getId() {
		return chapterId;
	}

	public BookmarkChapter(String bookId, String cpData) {
		super();
		mBookId = bookId;
		chapterId = cpData;
	}
}
