/*
 * Public fields describing one payment mode; the class has no behavior.
 */
package com.ixneren.readerapi.entity;

public class PayMode {
	public String channelId;
	public String code;
	public Long id;
	public int isExist;
	public int isMain;
	public String name;
}
