package com.ixneren.readerapi.network;

import android.content.Context;

import com.ixneren.readerapi.utils.AndroidUtils;
import com.ixneren.readerapi.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP client of the content API; returns response bodies, read as UTF-8.
 * Throws NetErrorException when the device has no network.
 */
public class ConnectUtil {

	/**
	 * Applies separately to connecting and to each read, so a slow reply can take longer in total.
	 */
	private static final int TIMEOUT = 20 * 1000;
	/**
	 * Must not occur inside any part's data; MULTIPART carries the same value in the header.
	 */
	private static final String BOUNDARY = "----ConnectUtilBoundary7e1c";
	public static final String MULTIPART = "multipart/form-data; boundary=" + BOUNDARY;

	private Context mContext;

	public ConnectUtil(Context context) {
		mContext = context;
	}

	/**
	 * Offline gives NetErrorException; a status of 400 or more gives IOException.
	 */
	public String get(String url) throws IOException, ErrorMsgException {
		return new String(request(url, null, null), "utf-8");
	}

	/** The two flags come from the callers; their meaning is unknown and they change nothing here. */
	public String get(String url, boolean flag1, boolean flag2) throws IOException, ErrorMsgException {
		return get(url);
	}

	/**
	 * Only an IOException becomes the network-error message; NetErrorException passes through
	 * unchanged.
	 */
	public byte[] getData(String url) throws ErrorMsgException {
		try {
			return request(url, null, null);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorMsgException("网络错误");
		}
	}

	/** Form POST; the flags are as in {@link #get(String, boolean, boolean)}. */
	public String post(String url, Map<String, String> params, boolean flag1, boolean flag2) throws IOException, ErrorMsgException {
		// Pairs follow the map's iteration order; an empty map still POSTs an empty body.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "utf-8")).append('=').append(URLEncoder.encode(e.getValue(), "utf-8"));
		}
		return new String(request(url, "application/x-www-form-urlencoded; charset=utf-8", sb.toString().getBytes("utf-8")), "utf-8");
	}

	/** Multipart POST of the form fields and of the files, given as field name to local path. */
	public String postFileList(String url, Map<String, String> params, Map<String, String> files) throws ErrorMsgException {
		try {
			// The whole body, files included, is built in memory before the request starts.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Map.Entry<String, String> e : params.entrySet()) {
				writePart(out, e.getKey(), null, e.getValue().getBytes("utf-8"));
			}
			for (Map.Entry<String, String> e : files.entrySet()) {
				File f = new File(e.getValue());
				byte[] data = FileUtils.readData(f);
				// A file that cannot be read stops the upload before any request is made.
				if (data == null) {
					throw new ErrorMsgException("文件读取失败");
				}
				writePart(out, e.getKey(), f.getName(), data);
			}
			writePart(out, null, null, null);
			return new String(request(url, MULTIPART, out.toByteArray()), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorMsgException("网络错误");
		}
	}

	/** POSTs the text as the raw body; returns the reply, or null when the exchange failed. */
	public String postJsonData(String url, String data) throws ErrorMsgException {
		try {
			// No Content-Type is set; offline still throws, and only an IOException gives null.
			return new String(request(url, null, data.getBytes("utf-8")), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private byte[] request(String url, String contentType, byte[] body) throws IOException, NetErrorException {
		if (!AndroidUtils.isOnline(mContext)) {
			throw new NetErrorException("网络不可用");
		}
		return send(url, contentType, body);
	}

	/** Writes one multipart/form-data part (a file part when fileName is set); a null field closes the body. */
	public static void writePart(OutputStream out, String field, String fileName, byte[] data) throws IOException {
		// Each part starts right after the previous part's CRLF, so every later delimiter follows
		// a line break.
		StringBuilder sb = new StringBuilder("--").append(BOUNDARY);
		if (field == null) {
			out.write(sb.append("--\r\n").toString().getBytes("utf-8"));
			return;
		}
		sb.append("\r\nContent-Disposition: form-data; name=\"").append(field).append('"');
		if (fileName != null) {
			sb.append("; filename=\"").append(fileName).append("\"\r\nContent-Type: application/octet-stream");
		}
		out.write(sb.append("\r\n\r\n").toString().getBytes("utf-8"));
		out.write(data);
		out.write("\r\n".getBytes("utf-8"));
	}

	/** GET when body is null, else POST of the body; a status of 400 or more throws IOException. */
	public static byte[] send(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				// Sends a Content-Length and streams without buffering; must be set before
				// getOutputStream.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
