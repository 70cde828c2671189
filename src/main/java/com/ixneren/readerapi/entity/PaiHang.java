/*
 * Serializable holder of a name, one extra string and a list of Bookbase entries.
 */
package com.ixneren.readerapi.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaiHang implements Serializable {
	private static final long serialVersionUID = -6491575925993716743L;
	private String phName;
	private String other;
	private List<Bookbase> books = new ArrayList<Bookbase>();

	public String getPhName() {

		return phName;
	}

	public void setPhName(String phName) {
		this.phName = phName;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public List<Bookbase> getBooks() {
		return books;
	}

	/**
	 * Replaces the list reference, so a null argument makes getBooks return null.
	 */
	public void setBooks(List<Bookbase> books) {
		this.books = books;
	}

}
