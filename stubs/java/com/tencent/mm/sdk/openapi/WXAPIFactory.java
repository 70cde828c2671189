package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Plain stand-in for the WeChat SDK, written from this app's calls: nothing is registered or sent,
 * and every intent handled answers that the share did not happen (errCode -4).
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Ignores the intent, which the SDK parses.
				BaseResp resp = new BaseResp();
				resp.errCode = -4;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
