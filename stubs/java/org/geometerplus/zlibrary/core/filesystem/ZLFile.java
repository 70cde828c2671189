// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.core.filesystem;

import com.ixneren.readerapi.beans.ShelfItemBook;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class ZLFile {
	private String myExtension = "";
	private ShelfItemBook myShelfBook;

	/**
	 * Always a physical file; FBReader also yields archive entries.
	 */
	public static ZLFile createFileByPath(String path) {
		return new ZLPhysicalFile(new File(path));
	}

	protected void setExtension(String extension) {
		myExtension = extension;
	}

	public String getExtension() {
		return myExtension;
	}

	public ShelfItemBook getShelfBook() {
		return myShelfBook;
	}

	public void setShelfBook(ShelfItemBook book) {
		myShelfBook = book;
	}

	public abstract String getLongName();

	public abstract String getPath();

	public abstract ZLPhysicalFile getPhysicalFile();

	public abstract long size();

	public abstract InputStream getInputStream() throws IOException;

	public abstract boolean isDirectory();

	public abstract boolean exists();

	public abstract ZLFile getParent();
}
