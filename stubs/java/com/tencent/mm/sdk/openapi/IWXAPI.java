package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** Plain stand-in for the WeChat SDK's API, written from this app's calls. */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
