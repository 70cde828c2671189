package com.ixneren.readerapi.entity;

import java.io.Serializable;

/**
 * Summary of a book in the online store.
 */
public class Bookbase implements Serializable {
	/**
	 * Fixed at 1, so adding or removing fields still reads older serialized data; absent fields
	 * come back null or 0.
	 */
	private static final long serialVersionUID = 1L;
	private String bookId;
	private String bookName;
	private String authorId;
	private String authorPenName;
	private String coverImageUrl;
	private String categoryName;
	/**
	 * The click count is kept as text, while price is a number.
	 */
	private String clickCount;
	private String bookDesp;
	private String typeId;
	private double price;

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public void setAuthorPenName(String authorPenName) {
		this.authorPenName = authorPenName;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setClickCount(String clickCount) {
		this.clickCount = clickCount;
	}

	public void setBookDesp(String bookDesp) {
		this.bookDesp = bookDesp;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
