package com.ixneren.readerapi.beans;

/**
 * inventoryFile.txt of a downloaded zip: the files it must contain.
 */
public class InventoryFileBean {

	/**
	 * Getters only; nothing here checks that fileCount matches the length of data.
	 */
	private int error_code;
	private int fileCount;
	private String[] data;

	public int getError_code() {
		return error_code;
	}

	public int getFileCount() {
		return fileCount;
	}

	public String[] getData() {
		return data;
	}
}
