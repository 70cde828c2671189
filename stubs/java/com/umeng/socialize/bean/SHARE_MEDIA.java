package com.umeng.socialize.bean;

/** Plain stand-in for UMeng share's platform list, written from this app's calls. */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QZONE, SINA, TENCENT, SMS, QQ
}
