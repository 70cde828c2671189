package com.ixneren.readerapi.entity;

import java.io.Serializable;

/**
 * Serializable record of one named URL value, with channel, note and type fields.
 */
public class Url implements Serializable {
	public static final long serialVersionUID = -6163303981869000434L;
	public Long id;
	public String urlName;
	public String urlValue;
	public String channelId;
	public String note;
	public int type;
}
