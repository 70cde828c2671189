package fi.iki.elonen;

import com.ixneren.reader.ui.util.GsonHelper;
import com.ixneren.readerapi.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for nanohttpd-webserver's SimpleWebServer (the app's fork), written from this app's
 * calls, on the nanohttpd core. rootDirs[1] is the upload folder. URLs:
 * GET /files: uploaded books as JSON [{"name","size"}];
 * POST /upload[?name=]: multipart field "file", a .txt or .epub book, saved under name (else its
 * file name);
 * GET or POST /delete?name=: deletes that upload;
 * any other GET: a file from the root folders, "/" being index.html.
 */
public class SimpleWebServer extends NanoHTTPD {

	public interface OnWifiWebServerListener {
		void onNewFileUploaded(File file);

		void onFileDeleted(File file);
	}

	private final List<File> mRootDirs;
	private final OnWifiWebServerListener mListener;

	public SimpleWebServer(String host, int port, List<File> rootDirs, boolean quiet, OnWifiWebServerListener listener) {
		super(host, port);
		mRootDirs = rootDirs;
		mListener = listener;
	}

	@Override
	public Response serve(IHTTPSession session) {
		Map<String, String> files = new HashMap<String, String>();
		try {
			if (Method.POST.equals(session.getMethod())) {
				session.parseBody(files);
			}
		} catch (Exception e) {
			return text(Response.Status.BAD_REQUEST, "bad request");
		}
		String uri = session.getUri();
		Map<String, String> parms = session.getParms();
		File uploadDir = mRootDirs.get(1);
		String name = parms.get("name");
		if (uri.equals("/files")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			File[] uploaded = uploadDir.listFiles();
			if (uploaded != null) {
				for (File f : uploaded) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("name", f.getName());
					item.put("size", f.length());
					list.add(item);
				}
			}
			return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", GsonHelper.bean2Json(list));
		}
		if (uri.equals("/upload")) {
			String tmp = files.get("file");
			if (name == null) {
				name = parms.get("file");
			}
			String lower = name == null ? "" : name.toLowerCase();
			if (tmp == null || !(lower.endsWith(".txt") || lower.endsWith(".epub"))) {
				return text(Response.Status.BAD_REQUEST, "not a .txt or .epub book");
			}
			File saved = null;
			try {
				InputStream in = new FileInputStream(tmp);
				saved = FileUtils.writeFromInput(uploadDir.getPath(), new File(name).getName(), in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (saved == null) {
				return text(Response.Status.INTERNAL_ERROR, "not saved");
			}
			mListener.onNewFileUploaded(saved);
			return text(Response.Status.OK, "ok");
		}
		if (uri.equals("/delete")) {
			File f = new File(uploadDir, new File(String.valueOf(name)).getName());
			if (!f.isFile() || !f.delete()) {
				return text(Response.Status.NOT_FOUND, "not found");
			}
			mListener.onFileDeleted(f);
			return text(Response.Status.OK, "ok");
		}
		if (uri.contains("..")) {
			return text(Response.Status.FORBIDDEN, "forbidden");
		}
		if (uri.equals("/")) {
			uri = "/index.html";
		}
		for (File root : mRootDirs) {
			File f = new File(root, uri);
			if (f.isFile()) {
				try {
					return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(uri), new FileInputStream(f), f.length());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return text(Response.Status.NOT_FOUND, "not found");
	}

	private static Response text(Response.Status status, String msg) {
		return newFixedLengthResponse(status, MIME_PLAINTEXT, msg);
	}
}
