/*
 * Public-field book summary: id, name and author name.
 */
package com.ixneren.readerapi.beans;

public class SimpleBook {
	public String book_id;
	public String book_name;
	public String author_name;

}
