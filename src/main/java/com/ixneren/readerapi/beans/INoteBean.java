/*
 * Identity shared by note types: the book id, book name and chapter id.
 */
package com.ixneren.readerapi.beans;

public interface INoteBean{
	public abstract String getBookId();
	public abstract String getBookName();
	public abstract String getChapterId();
}
