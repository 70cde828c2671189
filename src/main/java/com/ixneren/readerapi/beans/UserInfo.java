package com.ixneren.readerapi.beans;

/**
 * User returned by the token login.
 */
public class UserInfo {

	/**
	 * Shares uid, nickName, headUrl and level with Account; name and password exist only here.
	 */
	private int uid;
	private String name;
	private String password;
	private String nickName;
	private String headUrl;
	private int level;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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
