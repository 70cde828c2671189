package com.ixneren.readerapi.beans;

/**
 * The signed-in user's profile; stored as Gson JSON, so the field names are the stored format.
 */
public class Account {

	/**
	 * Renaming a field changes the stored JSON key, so a saved account loses that value when read
	 * back.
	 */
	private int uid;
	private String nickName;
	private String headUrl;
	private int level;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
