/*
 * A bookshelf tile for an action rather than a book, carrying only a title; the static factories
 * build the add-book and new-group tiles, and every other IShelfItem value is null or zero.
 */
package com.ixneren.readerapi.beans;

public class AddShelftem implements IShelfItem {
	private String mTitle;
	public AddShelftem(String title){
		this.mTitle = title;
	}
	public static AddShelftem getAddNewBookItem(){
		return new AddShelftem("添加图书");
	}
	public static AddShelftem getAddNewGroupItem(){
		return new AddShelftem("新建分组");
	}
	
	public void setTitle(String title){
		mTitle = title;
	}
	@Override
	public String getName() {
		return mTitle;
	}

	@Override
	public String getDesc() {
		return null;
	}

	@Override
	public String getCover() {
		return null;
	}

	@Override
	public int getCoverResourceId() {
		return 0;
	}

	@Override
	public long getDate() {
		// One below the Long.MAX_VALUE that AppAdMsg returns, so by getDate this tile ranks just
		// under an ad and above any real timestamp.
		return Long.MAX_VALUE-1;
	}

	@Override
	public String getPinYinHeadChar() {
		return null;
	}

}
