/*
 * Same shape as the 17kTN book file, but the book id itself is used as the path and the extension
 * is "txt". On construction it logs the book name under the "ZFile" tag, then stores the id,
 * extension, name and chapter id. File-system queries return fixed values: null stream, parent and
 * physical file, size 0, not a directory, always existing. Callers can store the chapter name, a
 * bookmark position and a stored-position flag on the object.
 */
package org.geometerplus.zlibrary.core.filesystem;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;

public final class ZLTxtFile extends ZLFile {
    public static final String ExtentionName = "txt";
    public static final String DirectoryExtentionName = ".txt";

    private String myBookId;
    private String myBookName;

    /**
     * Defaults to false; only the setter changes it.
     */
    private boolean isUsingStoredPosition = false;
    
    private ZLTextFixedPosition mBookMark;
    

    /**
     * 当前章节名称
     */
    private String mChapterName;
	private String myChapterId;

    public ZLTxtFile(String bookId, String bookName,String chapterId) {
    	// Logs at debug level only; the value is printed as given, including null.
    	Log.d("ZFile","bookName:"+bookName);
    	setBookId(bookId);
        setExtension(ExtentionName);
        setBookName(bookName);
        setChapterId(chapterId);
    }

    @Override
    public String getLongName() {
        // Book id "a/b" gives "a/b.txt", with no BOOK_PATH prefix.
        return getPath() + '.' + ExtentionName;
    }

    @Override
    public String getPath() {
    	// The book id is returned unchanged, so it must already be the path callers expect.
    	return getBookId();
    }

    @Override
    public ZLPhysicalFile getPhysicalFile() {
    	return null;
    }

    @Override
    public boolean isDirectory() {
    	return false;
    }

    @Override
    public boolean exists() {
    	// Always true, even if nothing is stored at the book id.
    	return true;
    }

    @Override
    public ZLFile getParent() {
    	return null;
    }

    @Override
    public long size() {
    	return 0L;
    }

    @Override
    public InputStream getInputStream() throws IOException {
    	return null;
    }

    public void setBookId(String bookId) {
		this.myBookId = bookId;
	}

    public String getBookId() {
        return myBookId;
    }

    public String getBookName() {
		return myBookName;
	}

	public void setBookName(String bookName) {
		this.myBookName = bookName;
	}
	
	
	public void setChapterId(String chapterId) {
		this.myChapterId = chapterId;
	}

    public String getChapterId() {
        return myChapterId;
    }

    public boolean isUsingStoredPosition() {
		return isUsingStoredPosition;
	}
    
	public void setUsingStoredPosition(boolean isUsingStoredPosition) {
		this.isUsingStoredPosition = isUsingStoredPosition;
	}
	
		/**
		 * 设置的书签
		 */
		public ZLTextFixedPosition getBookMark() {
			return mBookMark;
		}

		/**
		 * 跳转的书签
		 */
		public void setBookMark(ZLTextFixedPosition mBookMark) {
			this.mBookMark = mBookMark;
		}
		
		public String getChapterName() {
			return mChapterName;
		}

		public void setChapterName(String mChapterName) {
			this.mChapterName = mChapterName;
		}
}
