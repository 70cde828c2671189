/*
 * Carries a feed response as plain state: a red-dot flag and URL for the message center, a
 * free-channel time window kept as two strings with its own red-dot flag, an int id, and a list of
 * shelf notices. Each value has a getter and setter except the notice list, which is final and
 * handed out directly, so callers fill and clear it in place. ShelfNotice is a serializable holder
 * of a name, an action string and an int id.
 */
package com.ixneren.readerapi.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppFeedsInfo implements Serializable{

	private static final long serialVersionUID = 1161671022551247323L;
	
	private boolean mMsgCenterRedDotFlag;
	private String mMsgCenterUrl;
	private String mFreeChannelStartTime;
	private String mFreeChannelEndTime;
	private boolean mFreeChannelRedDotFlag;
	
	public boolean isMsgCenterRedDotFlag() {
		return mMsgCenterRedDotFlag;
	}
	public void setMsgCenterRedDotFlag(boolean msgCenterRedDotFlag) {
		this.mMsgCenterRedDotFlag = msgCenterRedDotFlag;
	}
	public String getMsgCenterUrl() {
		return mMsgCenterUrl;
	}
	public void setMsgCenterUrl(String msgCenterUrl) {
		this.mMsgCenterUrl = msgCenterUrl;
	}
	public String getFreeChannelStartTime() {
		return mFreeChannelStartTime;
	}
	public void setFreeChannelStartTime(String freeChannelStartTime) {
		this.mFreeChannelStartTime = freeChannelStartTime;
	}
	public String getFreeChannelEndTime() {
		return mFreeChannelEndTime;
	}
	public void setFreeChannelEndTime(String freeChannelEndTime) {
		this.mFreeChannelEndTime = freeChannelEndTime;
	}
	public boolean isFreeChannelRedDotFlag() {
		return mFreeChannelRedDotFlag;
	}
	public void setFreeChannelRedDotFlag(boolean freeChannelRedDotFlag) {
		this.mFreeChannelRedDotFlag = freeChannelRedDotFlag;
	}
	
	/**
	 * Serializable with its own serialVersionUID, so notices serialize along with the list that
	 * holds them.
	 */
	public static class ShelfNotice implements Serializable {
		private static final long serialVersionUID = 2586519076390948594L;
		
		public ShelfNotice(){}
		
		private String name;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getAction() {
			return action;
		}
		public void setAction(String action) {
			this.action = action;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		private String action;
		private int id;
	}
	
	/**
	 * Created once per instance and never replaced; getShelfNoticesData returns this same list,
	 * not a copy.
	 */
	private final List<ShelfNotice> mShelfNoticesData = new ArrayList<>();

	public List<ShelfNotice> getShelfNoticesData() {
		return mShelfNoticesData;
	}
	private int mXmId;

	public int getXmId() {
		return mXmId;
	}
	public void setXmId(int xmId) {
		this.mXmId = xmId;
	}
	
	
}
