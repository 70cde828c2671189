/*
 * Serializable bundle that pairs a ShelfItemBook with a chapter id and name, a SOURCE_TYPE and an
 * optional ZLTextFixedPosition. The book's id and name are not stored here; they are read through
 * the held ShelfItemBook.
 */
package com.ixneren.readerapi.entity;

import com.ixneren.readerapi.beans.ShelfItemBook;

import java.io.Serializable;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;

public class IxnerenBookReadStartData implements Serializable {
    private static final long serialVersionUID = -6806764630182802653L;
    private String ChapterId;
    private ShelfItemBook shelfBook;
    /**
     * Public and also reachable through its setter and getter; both paths use the same field.
     */
    public SOURCE_TYPE sourceType;
    /**
     * Stays null until setStartPosition is called.
     */
    private ZLTextFixedPosition startPosition = null;
    private String mChapterName;

    /**
     * Delegates to shelfBook, so setShelfBook must be called first; otherwise this and getBookName
     * throw NullPointerException.
     */
    public String getBookId(){
        return shelfBook.getBookId();
    }
    
    public String getBookName(){
    	return shelfBook.getName();
    }
    
    public void setChapterId(String ChapterId){
    	this.ChapterId = ChapterId;
    }
    
    public String getChapterId(){
    	return ChapterId;
    }
    
    public void setSourceType(SOURCE_TYPE sourceType){
        this.sourceType = sourceType;
    }
    
    public SOURCE_TYPE getSourceType(){
        return this.sourceType;
    }
    
    public void setShelfBook(ShelfItemBook book){
    	shelfBook = book;
    }
    
    public ShelfItemBook getShelfBook(){
        return shelfBook;
    }

    public ZLTextFixedPosition getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(ZLTextFixedPosition startPosition) {
        this.startPosition = startPosition;
    }

    public String getChapterName() {
        return mChapterName;
    }

    public void setChapterName(String name) {
        this.mChapterName = name;
    }

}
