package com.ixneren.readerapi.entity;

import java.io.Serializable;

/**
 * Serializable record of a version code and URL for a channel and type.
 */
public class VersionInfo implements Serializable {
	public static final long serialVersionUID = -4776489601911002857L;
	public int id;
	public int versionCode;
	public String url;
	public String channelId;
	public int type;
}
