package com.tencent.mm.sdk.modelbase;

/** Plain stand-in for the WeChat SDK's response, written from this app's calls. */
public class BaseResp {
	public int errCode;
}
