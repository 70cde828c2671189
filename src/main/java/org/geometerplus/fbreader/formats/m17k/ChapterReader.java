/*
 * Loads one chapter's text as a string. When the downloaded plain-text file exists, it is decoded
 * as UTF-8 and passed through ContentUtils.formatParagraph; otherwise the text comes from a
 * bundled asset at the chapter's built-in path. A null id, an empty file or a decoding failure
 * gives an empty string.
 */
package org.geometerplus.fbreader.formats.m17k;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.content.ContentUtils;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.utils.FileUtils;

import java.io.File;

public final class ChapterReader {

	public static String readContent(String bookId, String chapterId) {
		String strContent = "";
		File fileChapter = null;
		if (bookId != null && chapterId != null) {
			String strPath = Chapter.getSaveFilePlainTextPath(bookId, chapterId);
			fileChapter = new File(strPath);
			if (fileChapter.isFile() && fileChapter.exists()) {
				ContentService cService = new ContentService(GlobalApp.getInstance());
				byte buf[] = cService.readFileData(fileChapter);
				if (buf != null && buf.length > 0) {
					String textCode = "utf-8";
					try {

						strContent = new String(buf, textCode);
						strContent = ContentUtils.formatParagraph(strContent);
					} catch (Exception e) {
						// The saved file is deleted on failure, so this broken copy is not decoded
						// again on the next read.
						strContent = "";
						fileChapter.delete();
					}
				}
			} else {
				strContent = FileUtils.readAssetsData(GlobalApp.getInstance(),
						Chapter.getBuiltInPath(bookId, chapterId));
			}
		}
		return strContent;
	}

	public static String readContent(Chapter chapter) {
		return readContent(chapter.getBookId(), chapter.getId());
	}
}
