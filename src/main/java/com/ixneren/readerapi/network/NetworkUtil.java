package com.ixneren.readerapi.network;

import android.content.Context;

import com.ixneren.reader.ui.NetStateManager;
import com.ixneren.readerapi.utils.LogUtil;

public class NetworkUtil {

	/** Logs the current connection type. */
	public static void checkNetType(Context context) {
		// The state is queried even when LogUtil.DEBUG is off and nothing is written.
		LogUtil.d(NetworkUtil.class, "net type: " + NetStateManager.getNetWorkState(context));
	}
}
