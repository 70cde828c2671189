/*
 * Serializable bundle of a ShelfBook, a chapter id and a SOURCE_TYPE. The book's id and name are
 * not stored here; they are read through the held ShelfBook.
 */
package com.ixneren.readerapi.entity;

import java.io.Serializable;

/**
 * Shares its serialVersionUID with IxnerenBookReadStartData but holds a ShelfBook instead of a
 * ShelfItemBook.
 */
public class ReadIntent implements Serializable {
    private static final long serialVersionUID = -6806764630182802653L;
    private String ChapterId;
    private ShelfBook shelfBook;
    public SOURCE_TYPE sourceType;
    
    /**
     * Requires setShelfBook first; with no shelf book, this and getBookName throw
     * NullPointerException.
     */
    public String getBookId(){
        return shelfBook.getBookId();
    }
    
    public String getBookName(){
    	return shelfBook.getBookName();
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
    
    public void setShelfBook(ShelfBook book){
    	this.shelfBook = book;
    }
    
    public ShelfBook getShelfBook(){
        return this.shelfBook;
    }
}
