package com.ixneren.readerapi.entity;

/**
 * One batch-purchase tier, set directly.
 */
public class PiLiangPayData {
	/**
	 * Plain public fields; nothing here checks their ranges or consistency.
	 */
	public int start;
	public int count;
	public int free;
	public int price;
	public String note;
}
