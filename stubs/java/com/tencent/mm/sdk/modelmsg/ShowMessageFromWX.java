package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Plain stand-in for the WeChat SDK's show-message request, written from this app's calls. */
public class ShowMessageFromWX {
	public static class Req extends BaseReq {
		@Override
		public int getType() {
			return 4;
		}
	}
}
