package com.tencent.mm.sdk.modelbase;

/** Plain stand-in for the WeChat SDK's request, written from this app's calls. */
public abstract class BaseReq {
	public abstract int getType();
}
