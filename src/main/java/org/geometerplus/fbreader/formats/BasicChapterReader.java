/*
 * Abstract contract for reading a book chapter by chapter. An implementation tracks the chapter
 * being read, moves to the previous or next chapter or jumps to one by id, and loads or stores
 * chapter text as two-level char arrays keyed by chapter id.
 */
package org.geometerplus.fbreader.formats;

import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ErrorMsgException;

public abstract class BasicChapterReader {
	public abstract boolean hasPreviousChapter();

	public abstract boolean hasNextChapter();

	public abstract char[][] loadChapterContent(Chapter chapter)
			throws ErrorMsgException;

	public abstract void setChapterContent(String chapterId, char[][] content);

	public abstract Chapter getPreviousChapter();

	public abstract Chapter getNextChapter();

	public abstract Chapter gotoChapterById(String chapterId);

	public abstract Chapter getReadingChapter();

}
