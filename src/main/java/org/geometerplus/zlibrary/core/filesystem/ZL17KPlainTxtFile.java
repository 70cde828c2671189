/*
 * Represents a book as a ZLFile identified by its book id rather than by a readable file. The path
 * is built from GlobalConstants.BOOK_PATH and the book id, and the long name adds the "17kTN"
 * extension. The file-system queries return fixed values, with no stream, size, parent or physical
 * file. The object also carries reading state set by callers: chapter id and name, a bookmark
 * position, and a flag for using the stored position.
 */
package org.geometerplus.zlibrary.core.filesystem;

import com.ixneren.readerapi.common.GlobalConstants;

import java.io.IOException;
import java.io.InputStream;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;

public final class ZL17KPlainTxtFile extends ZLFile {
    public static final String ExtentionName = "17kTN";

    public static final String DirectoryExtentionName = ".in";

    private String myBookId;
    private String myBookName;

    /**
     * Starts false and changes only through setUsingStoredPosition.
     */
    private boolean isUsingStoredPosition = false;
    
    private ZLTextFixedPosition mBookMark;
    

    /**
     * 当前章节名称
     */
    private String mChapterName;
	private String myChapterId;

    /**
     * Chapter name and bookmark stay null until their setters are called.
     */
    public ZL17KPlainTxtFile(String bookId, String bookName,String chapterId) {
    	setBookId(bookId);
        setExtension(ExtentionName);
        setBookName(bookName);
        setChapterId(chapterId);
    }

    @Override
    public String getLongName() {
        // For example, book id "42" gives BOOK_PATH + "/42.17kTN".
        return getPath() + '.' + ExtentionName;
    }

    @Override
    public String getPath() {
    	// Depends only on myBookId, so a later setBookId changes both the path and the long name.
    	return GlobalConstants.BOOK_PATH + "/" + myBookId;
    }

    @Override
    public ZLPhysicalFile getPhysicalFile() {
    	return null;
    }

    @Override
    public long size() {
    	// Reports 0 whatever the book id; content is not read through this object.
    	return 0L;
    }

    @Override
    public InputStream getInputStream() throws IOException {
    	return null;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean exists() {
        // Reports true whether or not anything exists at getPath().
        return true;
    }

    @Override
    public ZLFile getParent() {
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
