/*
 * Loads one stored chapter from LOCAL_BOOK_PATH/bookId/chapterId, decodes it as UTF-8 and returns
 * it reformatted into paragraphs. It returns an empty string when either id is null, when the file
 * is absent or empty, or when decoding fails.
 */
package org.geometerplus.fbreader.formats.txt;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.content.ContentUtils;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ContentService;

import java.io.File;

public final class ChapterReader {
	/**
	 * 根据章节信息返回内容
	 */
	public static String readContent(String bookId, String chapterId) {
		String strNewChapter = "";

		if (bookId == null || chapterId == null) {
			return strNewChapter;
		}
		String filePath = GlobalConstants.LOCAL_BOOK_PATH + "/" + bookId + "/"+chapterId;
		File file = new File(filePath);

		if (file.isFile() && file.exists()) {
			ContentService cs = new ContentService(GlobalApp.getInstance());
			byte[] buf = cs.readFileData(file);
			if (buf != null && buf.length > 0) {
				String textCode = "utf-8";
				try {
					String strContent = new String(buf, textCode);
					strNewChapter = ContentUtils.formatParagraph(strContent);
				} catch (Exception e) {
					file.delete();
				}
			}
		}

		return strNewChapter;
	}
	
	public static String readContent(Chapter chapter) {
		// Delegates using the chapter's own book id and chapter id.
		return readContent(chapter.getBookId(), chapter.getId());
	}
}
