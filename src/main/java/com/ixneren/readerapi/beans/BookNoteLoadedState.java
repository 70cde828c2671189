/*
 * One ORMLite row per book, keyed by a non-null book id, holding a single loaded flag.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 记录图书笔记是否已经下载
 *
 */
@DatabaseTable(tableName = "t_book_note_load_state")
public class BookNoteLoadedState {
	@DatabaseField(canBeNull = false, id = true)
	public String bookId;
	@DatabaseField
	public boolean isLoaded;
}
