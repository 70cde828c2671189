package com.zentero.framework;

import android.content.Context;

import com.ixneren.readerapi.network.ConnectUtil;
import com.ixneren.readerapi.utils.AndroidUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart upload of log files.
 */
public class HttpSend {

	public boolean isNetworkAvailable(Context context) {
		return AndroidUtils.isOnline(context);
	}

	/** True when the server took the upload; params may be null. */
	public boolean post(String url, HashMap<String, String> params, FormFile[] files) throws Exception {
		// The body is built in memory, with ConnectUtil's boundary.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				ConnectUtil.writePart(out, e.getKey(), null, e.getValue().getBytes("utf-8"));
			}
		}
		// A file without data returns false before anything is sent.
		for (FormFile f : files) {
			byte[] data = f.getData();
			if (data == null) {
				return false;
			}
			ConnectUtil.writePart(out, f.getParameterName(), f.getFileSendName(), data);
		}
		ConnectUtil.writePart(out, null, null, null);
		// send does no online check; the reply body is ignored, and a status of 400 or more throws
		// IOException.
		ConnectUtil.send(url, ConnectUtil.MULTIPART, out.toByteArray());
		return true;
	}

	public boolean post(String url, HashMap<String, String> params, FormFile file) throws Exception {
		return post(url, params, new FormFile[] { file });
	}
}
