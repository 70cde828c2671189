/*
 * Static helpers for the reader's local storage: joining paths, creating, writing, reading,
 * deleting and renaming files and directories, copying bundled assets to disk, and checking
 * whether a book package was fully downloaded and parsed. Deletes go through deleteFileSafely,
 * which renames an entry before deleting it. Most methods catch IO errors, print the stack trace
 * and return null, false, an empty string or a possibly partly written File; creatFile and
 * readFiletoString throw instead. The book checks expect the layout BOOK_PATH/bookId/ holding
 * bookId.ski and dir.ski. A reversible XOR-to-decimal text encoding and a version-string parser
 * are also kept here.
 */
package com.ixneren.readerapi.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.network.ConnectUtil;
import com.ixneren.readerapi.network.DownloadBookTaskManager;
import com.ixneren.readerapi.network.ErrorMsgException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * Static copy buffer. The asset copy methods allocate their own local buffer for each copy.
	 */
	static byte[] copyBuffer = new byte[1024];

	public static String getFilePath(String path, String file) {
		String filePath = null;
		// Joins with a plain "/" and does no normalising, so "a/" and "b" give "a//b".
		filePath = path + "/" + file;
		return filePath;
	}

	public static File creatFile(String path, String file) throws IOException {
		File img = creatFile(getFilePath(path, file));
		return img;
	}

	public static File creatFile(String filePath) throws IOException {
		File file = new File(filePath);
		// createNewFile leaves an existing file untouched and its boolean result is ignored, so
		// the File is returned whether or not it was newly created.
		file.createNewFile();
		return file;
	}

	public static File creatDirs(String dir) {
		Log.d(TAG, "creatDirs() dirName = " + dir);
		File file = new File(dir);
		// The mkdirs result is ignored; callers learn of a missing directory only when a later
		// create or open fails.
		file.mkdirs();// 可以建立多层目录
		return file;
	}

	public static boolean isFileExist(String path, String fileName) {
		File file = new File(getFilePath(path, fileName));
		return file.exists();

	}

	public static boolean isFileExist(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	// 删除某个文件
	public static boolean deleteFile(String path, String fileName) {
		return deleteFile(getFilePath(path, fileName));
	}

	// 删除某个文件
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// Returns true whenever the file existed, even if deleteFileSafely then fails to remove
		// it.
		if (file.exists()) {
			deleteFileSafely(file);
			return true;
		}
		return false;
	}

	public static void deleteFileDirectory(File dir) {
		if (dir.isFile()) {
			deleteFileSafely(dir);
			return;
		} else if (dir.isDirectory()) {
			// Depth-first: children are removed before their directory, because a directory that
			// still has entries cannot be deleted.
			File[] files = dir.listFiles();
			if (files != null && files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					deleteFileDirectory(files[i]);
				}
				deleteFileSafely(dir);
			} else {
				deleteFileSafely(dir);
			}
		}
	}

	public static String getFilePathByName(File dir, String fileName) {
		String path = null;
		// Depth-first search returning the absolute path of the first regular file whose name
		// matches exactly, or null if none is found.
		if (dir.isFile()) {
			String name = dir.getName();
			if (name.equals(fileName)) {
				path = dir.getAbsolutePath();
				return path;
			}
		} else if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null && files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					path = getFilePathByName(files[i], fileName);
					if (path != null) {
						return path;
					}
				}
			}
		}
		return path;
	}

	// 删除文件夹
	public static boolean deletfDirectory(String dirPath) {
		File dir = new File(dirPath);
		if (dir.exists() && dir.isDirectory()) {
			// Only direct children are deleted and there is no recursion; true is returned once
			// the directory existed, whatever the individual deletes returned.
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteFileSafely(files[i]);
			}
			deleteFileSafely(dir);
			return true;
		}
		return false;
	}

	// 把输入流里的内容写到一个文件中
	public static File writeFromInput(String path, String file, InputStream input) {
		File img = null;
		OutputStream output = null;
		try {
			// Directories are created first so that createNewFile has a parent. The
			// FileOutputStream truncates any existing content, and the caller keeps ownership of
			// input, which is not closed here.
			creatDirs(path);
			img = creatFile(path, file);
			output = new FileOutputStream(img);
			byte buffer[] = new byte[2048];
			int count = 0;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// On a failure after creation, the File is still returned, possibly with partial content.
		return img;
	}

	// 直接把buffer数据写入文件路径中
	public static File writeFromBuffer(String path, String file, byte[] buffer) {
		File img = null;
		OutputStream output = null;
		try {
			creatDirs(path);
			String dataFilePath = getFilePath(path, file);
			// The old file is removed before recreating it, so the new write never mixes with
			// leftover bytes.
			if (deleteFile(dataFilePath)) {
				Log.d(TAG, "delete old file");
			}
			img = creatFile(dataFilePath);
			output = new FileOutputStream(img);
			output.write(buffer);
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return img;
	}

	// 直接把buffer数据流写入文件路径中
	public static File writeFromBuffer(String dataFilePath, byte[] buffer) {
		File img = null;
		OutputStream output = null;
		try {
			// Parent directory is everything before the last '/': "/a/b/c.txt" gives "/a/b". A
			// path with no '/' makes substring throw, which is caught, and null is returned.
			String path = dataFilePath.substring(0, dataFilePath.lastIndexOf('/'));
			creatDirs(path);
			if (deleteFile(dataFilePath)) {
				Log.d(TAG, "delete old file");
			}
			img = creatFile(dataFilePath);
			output = new FileOutputStream(img);
			output.write(buffer);
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return img;
	}

	// 读文件到InputStream,不会被文件的大小限制
	public static InputStream readToInputStream(String path, String file) {
		InputStream input = null;
		try {
			if (!isFileExist(path, file)) {
				return null;
			} else {
				// The caller must close the returned stream; null means the file is missing or
				// could not be opened.
				input = new FileInputStream(getFilePath(path, file));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return input;
	}

	public static String readFiletoString(String filePath, String encoding) throws ErrorMsgException {
		File f = new File(filePath);
		byte[] dataByte = readData(f);
		// readData gives null for a missing file or a read error, and both cases surface as
		// ErrorMsgException here.
		if (dataByte == null) {
			throw new ErrorMsgException("数据为空");
		}
		String result = "";
		try {
			result = new String(dataByte, encoding);
		} catch (UnsupportedEncodingException e) {
			// An unsupported encoding name is only logged, and the method then returns "".
			e.printStackTrace();
		}
		return result;
	}

	// 读文件路径到Buffer中
	public static String readFiletoBuffer(String path, String file) {
		String result = null;
		try {
			// Returns null when the file is missing or any read fails.
			if (isFileExist(path, file)) {
				StringBuffer buffer = new StringBuffer();
				byte[] tempByte = new byte[8192];
				InputStream input = new FileInputStream(getFilePath(path, file));
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while (true) {
					// Each 8192-byte chunk is collected first and the whole content is decoded
					// once with the platform charset.
					int count = input.read(tempByte);
					if (count == -1) {
						break;
					} else {
						bytes.write(tempByte, 0, count);
					}
				}
				input.close();
				buffer.append(new String(bytes.toByteArray()));
				return buffer.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 读文件路径到Buffer中
	public static String readFiletoBuffer2(String path, String file) {
		String result = null;
		InputStreamReader read = null;
		BufferedReader reader = null;
		try {
			if (isFileExist(path, file)) {
				String coding = "UTF-8";
				File f = new File(getFilePath(path, file));
				StringBuffer buffer = new StringBuffer();
				if (f.isFile() && f.exists()) {
					read = new InputStreamReader(new FileInputStream(f), coding);
					reader = new BufferedReader(read);// 考虑到编码格式
					String line = "";
					// readLine strips line terminators and lines are appended with nothing between
					// them, so a file holding "a\nb" yields "ab".
					while ((line = reader.readLine()) != null) {
						buffer.append(line);
					}
					result = buffer.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (read != null) {
					read.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static byte[] readData(File f) {
		if (f == null || !f.exists()) {
			return null;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(f);
			// For a file stream, available() is the number of bytes left to read, so the array is
			// sized to the whole file; an empty file gives a zero-length array.
			byte[] data = new byte[is.available()];
			int read = 0;
			// read may return fewer bytes than asked, so the loop continues until the array is
			// full or end of stream is reached.
			while (read < data.length) {
				int r = is.read(data, read, data.length - read);
				if (r < 0) {
					break;
				}
				read += r;
			}
			return data;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static byte[] readData2(File f) {
		// Buffer size comes from the file length cast to int, and reads proceed in chunks of at
		// most 1024 bytes; a missing file makes the FileInputStream constructor throw, and null is
		// returned.
		byte[] buffer = new byte[(int) f.length()];
		int offset = 0;
		int numRead = 0;
		try {
			InputStream is = new FileInputStream(f);
			BufferedInputStream bis = new BufferedInputStream(is);
			while (offset < buffer.length
					&& (numRead = bis.read(buffer, offset, Math.min(1024, buffer.length - offset))) != -1) {
				offset += numRead;
			}
			bis.close();
			return buffer;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 读文件路径到Buffer中
	public static String readFiletoBuffer(String fileName) {
		String result = null;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				StringBuffer buffer = new StringBuffer();
				byte[] tempByte = new byte[8192];
				InputStream input = new FileInputStream(fileName);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while (true) {
					int count = input.read(tempByte);
					if (count == -1) {
						break;
					} else {
						bytes.write(tempByte, 0, count);
					}
				}
				input.close();
				buffer.append(new String(bytes.toByteArray()));
				return buffer.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean Write(String filePath, String info) {
		boolean flag = false;
		try {
			// Overwrites filePath with info in the platform default charset; any IO failure is
			// silently turned into false.
			OutputStream outstream = new FileOutputStream(filePath);
			OutputStreamWriter out = new OutputStreamWriter(outstream);
			out.write(info);
			out.close();
			outstream.close();
			flag = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return flag;
	}

	public static String getChapterIdByPath(String wrapPath) {
		String chapterId = "0";
		// split drops trailing empty strings, so "books/12/345/" gives "345"; "/" splits to an
		// empty array and the default "0" is returned.
		String elem[] = wrapPath.split("/");
		if (elem.length > 0) {
			chapterId = elem[elem.length - 1];
		}
		return chapterId;
	}

	public static long getFileSiz(String path) {
		long filesize = 0;
		// Null, empty and nonexistent paths all report size 0.
		if (path != null && path.length() != 0) {
			File book_file = new File(path);
			if (book_file.exists()) {
				filesize = book_file.length();
			}
		}
		return filesize;
	}

	public static String readFileVersion(Context context, String url) {
		String content = "";
		try {
			ConnectUtil util = new ConnectUtil(context);
			// The whole response body from ConnectUtil.get is returned; network or server errors
			// are logged and give "".
			content = util.get(url);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (ErrorMsgException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	public static String getVersion(String contentStr) {
		String version = null;
		// Takes the text between the last 'v' and the last '.': "v1.2.3" gives dex1 = 1 and dex2 =
		// 4, so the result is "1.2". With no 'v', dex1 is 0 and null is returned.
		int dex1 = contentStr.lastIndexOf("v") + 1;
		int dex2 = contentStr.lastIndexOf(".");
		if (dex1 < dex2 && dex1 > 0) {
			version = contentStr.substring(dex1, dex2);
		}
		return version;
	}

	/**
	 * 获得SD卡路径
	 */
	public static String getSDPath() {
		// Returns "" when external storage is not mounted, so callers must check for an empty
		// result before building paths.
		String sdDir = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().toString();// 获取跟目录
		}
		return sdDir;
	}

	/**
	 * Each character is XORed with the key character at the same position, with j cycling back to
	 * 0 at the key's end, and each result is written as three decimal digits. For example, char
	 * code 65 XOR key code 115 gives 50, written as "050".
	 */
	public static String setEncrypt(String s) {

		String sn = "skymobi";
		int[] snNum = new int[s.length()];
		String temp = "";
		String result = "";
		for (int i = 0, j = 0; i < s.length(); i++, j++) {
			if (j == sn.length())
				j = 0;
			snNum[i] = s.charAt(i) ^ sn.charAt(j);
		}
		for (int i = 0; i < s.length(); i++) {
			if (snNum[i] < 10) {
				temp = "00" + snNum[i];
			} else if (snNum[i] < 100) {
				temp = "0" + snNum[i];
			}
			result = result + temp;
		}
		return result;
	}
	public static String getEncrypt(String s) {
		String sn = "skymobi";
		// Inverse of setEncrypt: every three digits are parsed as a number and XORed with the same
		// cycling key character, so "050" XOR 115 gives back 65.
		char[] snNum = new char[s.length() / 3];
		int num = 0;
		String result = "";
		for (int i = 0, j = 0; i < s.length() / 3; i++, j++) {
			if (j == sn.length())
				j = 0;
			num = Integer.parseInt(s.substring(i * 3, i * 3 + 3));
			snNum[i] = (char) ((char) num ^ sn.charAt(j));
		}
		for (int i = 0; i < s.length() / 3; i++) {
			result = result + snNum[i];
		}
		return result;
	}

	public static void main(String[] args) {

		// Round-trip demo that prints the encoded form of a sample string and then its decoding.
		String encodeStr = setEncrypt("我是个傻蛋");
		System.out.println("加密后为：" + encodeStr);
		System.out.println("解密后为：" + getEncrypt(encodeStr));
	}

	/**
	 * 检查文件是否下载完成，比较书包下载文件与文件实际长度是否一致
	 * @param context
	 * @param bookId
	 * @return true 下载成功，false下载失败
	 */
	public static boolean checkFileDownloadComplete(Context context,String bookId){
		// The package is expected at BOOK_PATH/bookId/bookId.ski; its on-disk length must equal
		// the length recorded by DownloadBookTaskManager.
		String srcFileName = bookId+ ".ski";
		String bookPath = GlobalConstants.BOOK_PATH+"/"+bookId;
		String copyDstFilePath = getFilePath(bookPath, srcFileName);
		File dstFile = new File(copyDstFilePath);
		if(dstFile.exists()){
			long currentFileSize = dstFile.length();
			long fileSize = DownloadBookTaskManager.getInstance(context).loadFileLength(bookId);
			// A recorded length of -1 is treated as unknown and always counts as a failed
			// download.
			if(fileSize!=-1 && fileSize == currentFileSize){
				Log.v("CHECK FILE LENGTH", "book = "+bookId+" download success");
				return true;
			}
		}
		Log.v("CHECK FILE LENGTH", "book = "+bookId+" download fail");
		return false;
	}
	/**
	 * 检查文件是否正确解析，是否有目录文件存在
	 * @param bookId
	 */
	public static boolean checkFileParseComplete(String bookId){
		// Parsing counts as complete when the book folder contains dir.ski; only existence is
		// checked, not content.
		String srcFileName = "dir" + ".ski";
		String bookPath = GlobalConstants.BOOK_PATH+"/"+bookId;
		String copyDstFilePath = getFilePath(bookPath, srcFileName);
		File dstFile = new File(copyDstFilePath);
		if(dstFile.exists()){
			Log.v("CHECK FILE LENGTH", "book = "+bookId+" download success");
			return true;
		}
		Log.v("CHECK FILE LENGTH", "book = "+bookId+" download fail");
		return false;
	}
	/**
	 * 从输入流获取数据
	 * @param input
	 */
	public static String readStringFromBuffer(InputStream input ) {
		String result = null;
		try {
			// Reads only the byte count available() reports at call time, which for some streams
			// is less than the full content; the stream is not closed here.
			byte[] dataByte = new byte[input.available()];
			int read = 0;
			while (read < dataByte.length) {
				int r = input.read(dataByte, read, dataByte.length - read);
				if (r < 0) {
					break;
				}
				read += r;
			}
			result = new String(dataByte, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将assets中的书籍数据（含子目录）拷贝到指定目录
	 */
	public static boolean copyAssetsBookData(Context mContext, String dataFileName, String bookPath) {
		String[] bookFiles = null;
		try {
			// Returns false only when the asset listing fails or the target directory cannot be
			// created; per-file copy errors are logged and skipped, and true is returned.
			bookFiles = mContext.getAssets().list(dataFileName);
		} catch (IOException e) {
			return false;
		}
		boolean result = false;
		File mWorkingPath = new File(bookPath);
		if (!mWorkingPath.exists()) {
			if (!mWorkingPath.mkdirs()) {
				return false;
			}
		}

		for (int i = 0; i < bookFiles.length; i++) {
			try {
				String fileName = bookFiles[i];
				// Entries whose names contain a dot are copied as files; all others are treated as
				// subdirectories and copied recursively.
				if(fileName.contains(".")){	//文件
					String outFileName = fileName;
					if(fileName.toLowerCase().endsWith(".k")) {
						// Names ending in ".k" (in any case) are cut at their first dot, so
						// "part.txt.k" is written as "part".
						outFileName = fileName.substring(0, fileName.indexOf("."));
					}
					File outFile = new File(mWorkingPath, outFileName);
					if(outFile.exists()) {
						deleteFileSafely(outFile);
					}

					InputStream in;
					// An empty dataFileName means the asset root, where names are opened without a
					// prefix.
					if (dataFileName.length() != 0) {
						in = mContext.getAssets().open(dataFileName + "/" + fileName);
					} else {
						in = mContext.getAssets().open(fileName);
					}

					OutputStream out = new FileOutputStream(outFile);
					byte[] copyBuffer = new byte[1024];
					int len;
					while ((len = in.read(copyBuffer)) > 0) {
						out.write(copyBuffer, 0, len);
					}
					in.close();
					out.close();
				}else{	// 文件夹
					if (dataFileName.length() == 0) {
						// At the asset root, bookPath is concatenated directly, so it is expected
						// to end with '/' already.
						copyAssetsBookData(mContext, fileName, bookPath + fileName + "/");
					} else {
						// The separator is added only when bookPath lacks a trailing '/', which
						// avoids a doubled slash in the target path.
						if (bookPath.endsWith("/")) {
							copyAssetsBookData(mContext, dataFileName + "/" + fileName, bookPath + fileName + "/");
						} else {
							copyAssetsBookData(mContext, dataFileName + "/" + fileName, bookPath + "/" + fileName + "/");
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		result = true;
		return result;
	}

	public static String readAssetsJsonFile(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);

			if (is != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line = "";
				while (true) {
					line = reader.readLine();
					if (line == null)
						break;
					sb.append(line);
				}

				reader.close();
				return sb.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * 从assets目录拷贝指定文件到目标目录
	 * 
	 * @param ctx
	 */
	public static void copyAssetsData(Context ctx, String assetPath, String dataPath, String fileName) {

		try {
			File dataPathFile = new File(dataPath);
			dataPathFile.mkdirs();
			File outFile = new File(dataPath + "/" + fileName);
			// The asset is opened before the existing target is deleted, so a missing asset throws
			// and leaves the old file in place.
			InputStream in = ctx.getAssets().open(assetPath + "/" + fileName);
			if (outFile.exists()) {
				deleteFileSafely(outFile);
			}
			OutputStream out = new FileOutputStream(outFile);
			byte[] copyBuffer = new byte[1024];
			int len = -1;
			while ((len = in.read(copyBuffer)) > 0) {
				out.write(copyBuffer, 0, len);
			}
			out.flush();
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static String readFile(File readFile) {
		String fileContent = "";
		try {
			InputStream instream = new FileInputStream(readFile);
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(
						instream, "UTF-8");
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";
				// 分行读取
				while ((line = buffreader.readLine()) != null) {
					// Each line gets a trailing "\n", including the last, so "a\nb" becomes
					// "a\nb\n"; a missing file gives "".
					fileContent += line + "\n";
				}
				instream.close();
			}
		} catch (java.io.FileNotFoundException e) {
			Log.d("devlog", "The File doesn't not exist.");
		} catch (IOException e) {
			e.getStackTrace();
		}
		return fileContent;
	}

	public static String readAssetsData(Context ctx, String configFilePath) {
		String config = "";
		try {
			InputStream in = ctx.getAssets().open(configFilePath);
			// For asset streams, available() is taken as the full length; content is decoded with
			// the platform default charset and errors give "".
			byte[] dataByte = new byte[in.available()];
			int read = 0;
			while (read < dataByte.length) {
				int r = in.read(dataByte, read, dataByte.length - read);
				if (r < 0) {
					break;
				}
				read += r;
			}
			in.close();
			config = new String(dataByte);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return config;
	}

	public static boolean deleteFileSafely(File file) {
		boolean result = false;
		if (file != null) {
			// The entry is renamed to a sibling named by the current time in milliseconds and then
			// deleted, so the original path is freed by the rename.
			String tmpPath = file.getParent() + File.separator + System.currentTimeMillis();
			File tmp = new File(tmpPath);
			file.renameTo(tmp);
			// The result reflects only deleting the renamed path; if the rename failed, that path
			// does not exist and false is returned while the original remains.
			result = tmp.delete();
		}
		return result;
	}

	public static void renameFile(String srcFile, String dstFile) {
		File file = new File(srcFile);
		if(file.exists()){
			File dstFileObj = new File(dstFile);
			// An existing regular file at the destination is removed first; nothing happens when
			// the source is missing, and the rename result is ignored.
			if (dstFileObj.exists() && dstFileObj.isFile()) {
				dstFileObj.delete();
			}
			file.renameTo(dstFileObj);
		}
	}
}
