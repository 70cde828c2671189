package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiTransferTest extends ShelfDriver {
	/** While the Wi-Fi screen shows, a book uploaded to its server joins the shelf; deleting it there takes it off. */
	@Test
	public void uploadedBookJoinsShelfAndDeletedOneLeaves() throws Exception {
		MainActivity shelf = open();
		tap(shelf, "添加图书");
		tap(dialog(), "WiFi传书");
		WifiTranslateBookActivity wifi = show(WifiTranslateBookActivity.class);
		// The screen shows its address once its server listens on port 8668.
		waitFor(() -> find(wifi, "http://0.0.0.0:8668") != null);
		HttpURLConnection up = connect("/upload");
		up.setDoOutput(true);
		up.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		OutputStream out = up.getOutputStream();
		// One multipart part named file. The book takes the file name without .txt, so it shows as
		// c.
		out.write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"c.txt\"\r\nContent-Type: text/plain\r\n\r\n"
				+ "第一章 江边\n茶馆里坐满了人。\n\r\n--b0--\r\n").getBytes("UTF-8"));
		assertEquals(200, up.getResponseCode());
		waitFor(() -> find(shelf, "c") != null && "<<c>>上传成功，已添加到书架".equals(toast()));
		// Deleting by the uploaded file name also takes the book off the shelf.
		assertEquals(200, connect("/delete?name=c.txt").getResponseCode());
		waitFor(() -> find(shelf, "c") == null);
	}

	private static HttpURLConnection connect(String path) throws Exception {
		return (HttpURLConnection) new URL("http://127.0.0.1:8668" + path).openConnection(Proxy.NO_PROXY);
	}
}
