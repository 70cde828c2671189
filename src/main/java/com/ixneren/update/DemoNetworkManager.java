package com.ixneren.update;

import android.content.Context;

import com.ixneren.readerapi.network.ConnectUtil;
import com.ixneren.readerapi.utils.FileUtils;

import java.util.Map;

public class DemoNetworkManager {

	private Context mContext;

	public DemoNetworkManager(Context context) {
		mContext = context;
	}

	/** Saves the body of url as fileName; true when the file was written. */
	public boolean urlDownloadToFile(Context context, String url, String fileName) throws Exception {
		// Uses the given context, not mContext; a failed download throws rather than returning
		// false.
		return FileUtils.writeFromBuffer(fileName, new ConnectUtil(context).getData(url)) != null;
	}

	/** Form POST of the parameters; returns the reply. */
	public String sendAndWaitResponse(Map<String, String> params, String url) throws Exception {
		// Offline throws NetErrorException; the two flags have no effect.
		return new ConnectUtil(mContext).post(url, params, false, false);
	}
}
