/*
 * A chapter counts as free here only when its content for the given book has already been
 * downloaded.
 */
package org.geometerplus.fbreader.formats.m17k;

import android.content.Context;

import com.ixneren.readerapi.entity.Chapter;

public class ChapterPayUtil {
	public static boolean isFree(Context ctx, String bookId, Chapter chapter) {
		if (Chapter.hasDownload(bookId, chapter.getId())) {
			return true;
		} else {
			return false;
		}
	}
}
