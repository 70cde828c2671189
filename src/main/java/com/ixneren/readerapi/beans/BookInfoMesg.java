/*
 * A book promotion record persisted with ORMLite and keyed by bookId, holding display text, an
 * image, a time window stored as strings, a Type, and counters for an ad action and stay time.
 * Dates are parsed on demand and fall back to the current time. Visibility is the inverse of the
 * clicked flag, and equals and hashCode follow bookId when it is set.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "t_bookinfotion")
public class BookInfoMesg {
	
	@DatabaseField
	public String startTime;
	@DatabaseField
	public String endTime;
	@DatabaseField
	public String book_name;
	@DatabaseField
	public String img_url;
	@DatabaseField
	public String author_penname;
	/**
	 * Primary key of the table and the basis for equals and hashCode.
	 */
	@DatabaseField(id=true)
	public String bookId = "";
	@DatabaseField
	public String copyRightTime;
	@DatabaseField
	public String newBookName;
	@DatabaseField
	public String title;
	/**
	 * Static, so every instance and getFormat share one formatter; the pattern has a two-digit
	 * year and no time of day.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
	@DatabaseField
	public String id;
	@DatabaseField
	public int adaction;
	@DatabaseField
	public int staytime;
	@DatabaseField
	public boolean isClicked;
	@DatabaseField
	public String timeStamp;
	@DatabaseField
	public Type type;
	
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public enum Type {
		 /**app 启动入口**/
		 lanch_type(0), bookshelf_type(1);
		 
		private final int t;
		private Type(int type){
			t = type;
		}
	 }
	/**
	 * Turns false once setClicked(true) has been called.
	 */
	public boolean isVisiable(){
		return !isClicked();
	}
	
	public void setClicked(boolean isClicked){
		this.isClicked = isClicked;
	}
	public boolean isClicked(){
		return isClicked;
		
	}
	/**
	 * Needed by ORMLite, which instantiates rows before setting their fields.
	 */
	public BookInfoMesg(){
		
	}
	public Date getStartDate(){
    	Date date = null;
    	try {
			// An unparsable start time falls back to now, so the window starts at the current
			// moment.
			date = format.parse(startTime);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
    	return date;
	}
	
	public Date getEndDate(){
		Date date = null;
		try {
			// Same fallback for the end: unparsable text makes the window end at the current
			// moment.
			date = format.parse(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}
	
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getBook_name() {
		return book_name;
	}
	public void setBook_name(String book_name) {
		this.book_name = book_name;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getAuthor_penname() {
		return author_penname;
	}
	public void setAuthor_penname(String author_penname) {
		this.author_penname = author_penname;
	}

	public Type getType() {
		return type;
	}
	public void setType(Type type) {
		this.type = type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		else if (o == null || !(o instanceof BookInfoMesg)) return super.equals(o);
		else if (bookId == null) {
		 return super.equals(o);
		}
		// A null bookId on the other object makes this false rather than throwing.
		return bookId.equals(((BookInfoMesg)o).bookId);
	}

	@Override
	public int hashCode() {
		// Same rule as equals: the bookId hash when it is set, the identity hash otherwise.
		return bookId == null ? super.hashCode() : bookId.hashCode();
	}
	
	/**
	 * setStayTime/getStayTime and setStaytime/getStaytime use the same field, as do both adaction
	 * pairs, so either spelling gives the same value.
	 */
	public void setStayTime(int v){
		this.staytime = v;
	}
	
	public void setAdAction(int v){
		this.adaction = v;
	}
	
	public int getAdAction(){
		return this.adaction;
	}
	
	public int getStayTime(){
		return this.staytime;
	}
	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public String getCopyRightTime() {
		return copyRightTime;
	}
	public void setCopyRightTime(String copyRightTime) {
		this.copyRightTime = copyRightTime;
	}
	public String getNewBookName() {
		return newBookName;
	}
	public void setNewBookName(String newBookName) {
		this.newBookName = newBookName;
	}
	public int getAdaction() {
		return adaction;
	}
	public void setAdaction(int adaction) {
		this.adaction = adaction;
	}
	public int getStaytime() {
		return staytime;
	}
	public void setStaytime(int staytime) {
		this.staytime = staytime;
	}
	
	public String getStartTime(){
		return this.startTime;
	}
	
	public String getEndTime(){
		return this.endTime;
	}
	public static SimpleDateFormat getFormat() {
		return format;
	}
	
	@Override
	public String toString() {
		return "BookInfoMesg [id=" + id + ", isClicked=" + isClicked + ", startTime=" + startTime + ", endTime="
				+ endTime + ", book_name=" + book_name + ", img_url=" + img_url + ", author_penname=" + author_penname
				+ ", bookId=" + bookId + ", copyRightTime=" + copyRightTime + ", newBookName=" + newBookName 
				+ ", title=" + title + ", adaction=" + adaction + ", staytime=" + staytime
				+ ", timeStamp=" + timeStamp + ", type=" + type + "]";
	}
	
	
}
