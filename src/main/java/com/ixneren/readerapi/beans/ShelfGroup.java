/*
 * Maps a bookshelf group to table t_shelf_group and holds its books in an in-memory list that is
 * not stored. Adding books stamps each one with the group's id, so membership is recorded on the
 * book rows. Id -1 marks the default group built by getDefaultGroup. Equality uses the id alone,
 * and Clone returns a copy with its own list that still points to the same book objects.
 */
package com.ixneren.readerapi.beans;

import com.ixneren.reader.util.HanZi2PinYinUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "t_shelf_group")
public class ShelfGroup implements IShelfItem, Serializable {
	public static final long DEDAULT_GROUP_ID = -1;
	private static final long serialVersionUID = 9115013096657870509L;
	/**
	 * The database fills this in on insert; before that it is 0, so books added to a new, unsaved
	 * group are stamped with group id 0.
	 */
	@DatabaseField(generatedId = true)
	private long mId = 0;
	@DatabaseField(canBeNull = false)
	private String mName;
	@DatabaseField
	private long mCreateDate = 0;
	/**
	 * Not a DatabaseField, so it is empty after a group is loaded and must be refilled from the
	 * book rows.
	 */
	private List<ShelfItemBook> mData = new ArrayList<ShelfItemBook>();
	/**
	 * Filled on the first call to getPinYinHeadChar and kept from then on.
	 */
	private String mNameHeadChar = null;
	
	public ShelfGroup (){
	}
	
	public List<ShelfItemBook> getData() {
		return mData;
	}
	
	public void clearAllBooks(){
		mData.clear();
	}
	
	/**
	 * contains and indexOf go through ShelfItemBook.equals (same type, id compared without case),
	 * so the first equal entry is removed even if it is a different object.
	 */
	public boolean removeBook(ShelfItemBook book){
		boolean ret = false;
		if (mData.contains(book)){
			mData.remove(mData.indexOf(book));
			ret = true;
		}
		return ret;
	}
	
	public void removeBooks(List<ShelfItemBook> books){
		mData.removeAll(books);
	}
	
	/**
	 * removeAll first drops entries equal to the incoming ones, so re-adding does not duplicate:
	 * with A,B held, adding [B,C] leaves A, then the new B and C.
	 */
	public void addData(List<ShelfItemBook> data) {
		mData.removeAll(data);
		for (ShelfItemBook book : data) {
			book.setGroupId(mId);
		}
		
		mData.addAll(data);
	}
	
	/**
	 * Unlike the list version, this appends without removing an existing equal book.
	 */
	public void addData(ShelfItemBook data) {
		data.setGroupId(mId);
		mData.add(data);
	}

	@Override
	public String getName() {
		return mName;
	}
	
	public void setName(String name){
		this.mName = name;
	}

	public long getId() {
		return mId;
	}
	
	public void setId(long id) {
		this.mId = id;
	}

	@Override
	public String getDesc() {
		// For example, 3 books gives "共3本".
		return "共" + mData.size() + "本";
	}

	@Override
	public String getCover() {
		// A key built from the id, e.g. the default group gives "group_-1".
		return "group_" + getId();
	}

	@Override
	public int getCoverResourceId() {
		return 0;
	}
	
	/**
	 * Sums getNewChapterCount over the loaded books, so it is 0 until mData is filled.
	 */
	public int getUpdateNum() {
		int count = 0;
		for (ShelfItemBook b : mData)
			count += b.getNewChapterCount();
		return count;
	}

	@Override
	public long getDate() {
		return mCreateDate;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean isEqual = true;
		if (o == this) {
			
		} else if (!(o instanceof ShelfGroup)) {
			isEqual = false;
		} else {
			// The name and date are ignored; two group objects with the same id are equal.
			isEqual = ((ShelfGroup)o).mId == mId;
		}
		return isEqual;
	}
	
	public void setDate(long date) {
		mCreateDate = date;
	}
	
	@Override
	protected ShelfGroup clone() throws CloneNotSupportedException {
		ShelfGroup clone = new ShelfGroup();
		clone.setId(getId());
		clone.setDate(getDate());
		clone.setName(getName());
		clone.addData(getData());
		return clone;
	}
	
	public ShelfGroup Clone() {
		ShelfGroup result = null;
		try {
			result = this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// Swaps in a fresh list holding the same book objects, so adding or removing books on the
		// copy leaves this group's list alone.
		result.mData = new ArrayList<ShelfItemBook>();
		result.mData.addAll(getData());
		return result;
	}
	
	/**
	 * Builds a new object on each call with id -1; it gets no generated id.
	 */
	public static final ShelfGroup getDefaultGroup() {
		ShelfGroup defaultGroup = new ShelfGroup();
		defaultGroup.setId(DEDAULT_GROUP_ID);
		defaultGroup.setName("默认分组");
		return defaultGroup;
	}
	
	public boolean isDefaultGroup() {
		return mId == DEDAULT_GROUP_ID;
	}
	
	public boolean isEmptyGroup() {
		return getData().isEmpty();
	}

	@Override
	public String getPinYinHeadChar() {
		if(mNameHeadChar == null){
			mNameHeadChar = HanZi2PinYinUtil
					.getPinYinHeadChar(mName);
		}
		return mNameHeadChar;
	}
}
