/*
 * Values a bookshelf entry supplies: name, description, cover string or resource id, date and
 * pinyin initials.
 */
package com.ixneren.readerapi.beans;

public interface IShelfItem {
	public String getName();
	public String getDesc();
	public String getCover();
	public int getCoverResourceId();
	public long getDate();
    public String getPinYinHeadChar();
}
