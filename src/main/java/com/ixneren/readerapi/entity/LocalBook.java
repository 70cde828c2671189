/*
 * Record for a book opened from a local path, and equals compares bookpath alone. setAddDate keeps
 * the raw millisecond value and a formatted text copy together. Name and last read content are
 * returned as empty text rather than null.
 */
package com.ixneren.readerapi.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 本地书籍实体类
 */
public class LocalBook implements IBook{
    private String bookname;
    private String bookpath;
    private long lDate;
    private String strAddDate;
    private boolean isFile = false;
    private String lastReadContent;
    private String bookId;
    private long lastReadTime;

    public LocalBook() {
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
    
    public String getStrAddDate(){
    	return strAddDate;
    }
    public void setStrAddDate(String strAddDate){
    	this.strAddDate = strAddDate;
    }
    /**
     * Stores the raw milliseconds, then formats them in the default time zone as year/month/day
     * hour:minute. Calling setStrAddDate afterwards changes only the text copy.
     */
    public void setAddDate(long longDate){
    	this.lDate = longDate;
    	long strDate = longDate;
    	try{
	    	Date date=new Date();
	    	date.setTime(strDate);
	    	SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	    	this.strAddDate = sd.format(strDate);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    public String getBookname() {
        return bookname==null?"":bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }


    public String getBookpath() {
        return bookpath;
    }

    public void setBookpath(String bookpath) {
        this.bookpath = bookpath;
    }
    public void setFile(boolean isFile) {
        this.isFile = isFile;
    }
    public boolean isFile(){
        return this.isFile;
    }

    public void setLastReadContent(String lastReadContent) {
        this.lastReadContent = lastReadContent;
    }

    public String getLastReadContent() {
        return lastReadContent == null?"" :lastReadContent;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o == null || !(o instanceof LocalBook))
            return false;
        LocalBook c = (LocalBook)o;
        return this.bookpath.equals(c.bookpath);
    }

    @Override
    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getStrLastReadTime() {
        // Uses the same 64-digit zero padding as ShelfBook, so strings from the two book kinds
        // sort together.
        return String.format("%064d", lastReadTime);
    }
}
