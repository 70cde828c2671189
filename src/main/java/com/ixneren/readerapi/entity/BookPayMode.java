package com.ixneren.readerapi.entity;

import java.util.List;

/**
 * A book's pay mode and its batch-purchase tiers, set directly.
 */
public class BookPayMode {
	/**
	 * Public fields with no checks; piliangPayData stays null until assigned.
	 */
	public int isFree;
	public int mode;
	public int number;
	public int price;
	public ShiDu shiDu;
	public List<PiLiangPayData> piliangPayData;
}
