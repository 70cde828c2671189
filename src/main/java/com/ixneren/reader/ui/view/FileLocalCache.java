/*
 * Static helpers for a URL-keyed file cache, plus text-file utilities for a reader. Each cached
 * entry lives in the working directory as a file named cacheDir followed by the 32-character MD5
 * hex of its URL, so every reader and writer given the same URL reaches the same file; storeImage
 * instead appends a name the caller chooses. save, store(String, String, boolean) and storeLine
 * call checkDir before writing, and clearCache and getCacheSize sweep the cache directory's parent
 * for files carrying the prefix. The remaining methods open local text files in a given charset to
 * detect encodings, count characters, encode line runs and collect chapter headings.
 */
package com.ixneren.reader.ui.view;

import android.graphics.Paint;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.UnsupportedCharsetException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.universalchardet.UniversalDetector;

public class FileLocalCache {

/**
 * Relative path with no trailing separator: cache files are created beside this directory as
 * "IXNEREN_CACHE" plus the hash, not inside it.
 */
private static final String cacheDir = "IXNEREN_CACHE";
	
	/**
	 * Returns true when the cacheDir path already exists or mkdirs created it; false makes load
	 * return null and makes save, store and storeLine skip their work.
	 */
	public static boolean checkDir(){
		File f = new File(cacheDir);
		if(!f.exists()){
			boolean bool = f.mkdirs();
			return bool;
		}
		return true;
	}
	
	/**
	 * 载入数据
	 * @param url
	 * @return
	 */
	public static InputStream load(String url){
		// Returns an open FileInputStream on the cached file, which the caller must close. Returns
		// null when the directory check fails or nothing has been cached for this URL.
		if(checkDir()){
			String md5 = md5(url);
			File f = new File(cacheDir + md5);
			if(f.exists()){
				try {
					return new FileInputStream(f);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 添加cache数据
	 * @param url
	 * @param stream
	 * @return
	 */
	public static InputStream save(String url,InputStream stream) {
		// Copies the whole stream into the cache file and hands back a fresh stream on that file,
		// closing the one passed in. Any exception yields null, while a failed directory check
		// returns the original stream unread.
		if(checkDir()){
			String md5 = md5(url);
			try {
				File f = new File(cacheDir + md5);
				if (!f.exists()) {
					f.createNewFile();
				}
				FileOutputStream out = new FileOutputStream(f);
				int b = 0;
				do {
					b = stream.read();
					// continue inside a do-while jumps to the condition, which ends the loop, so
					// the -1 end marker is never written.
					if(b == -1) continue;
					out.write(b);
				} while (b != -1);
				stream.close();
				out.flush();
				out.close();
				return new FileInputStream(f);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return stream;
	}
	
	/**
	 * Hex-encodes the MD5 digest of the UTF-8 bytes as 32 lowercase characters, two per byte;
	 * returns null if the digest or the encoding is unavailable.
	 */
	public static  String md5(String string)  {  
        String md5Str = null;  
        try {  
            MessageDigest md = MessageDigest.getInstance("MD5");  
            byte[] byteArray = string.getBytes("UTF-8");  
            byte[] md5Bytes = md.digest(byteArray);  
            StringBuffer hexValue = new StringBuffer();  
            for (int i = 0; i < md5Bytes.length; i++) {  
                // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and prints as
                // "ff" rather than "ffffffff"; values under 16 get a leading zero, e.g. 10 gives
                // "0a".
                int val = ((int) md5Bytes[i]) & 0xff;  
                if (val < 16) {  
                    hexValue.append("0" + Integer.toHexString(val));  
                } else {  
                    hexValue.append(Integer.toHexString(val));  
                }  
            }  
            md5Str = hexValue.toString();  
        } catch (Exception e) {  
            e.printStackTrace();
            return null;
        }  
        
        return md5Str;
    }
	
	public static void clearCache(){
		// Works from the absolute path so a relative cacheDir still has a parent. Every regular
		// file in that parent whose name starts with IXNEREN_CACHE is deleted, storeImage files
		// included; the directory itself is skipped because it is not a file.
		File f = new File(cacheDir).getAbsoluteFile();
		File dir = f.getParentFile();
		if(dir != null && dir.isDirectory()){
			File[] flist = dir.listFiles();
			for(int i=0;flist!=null && i<flist.length;i++){
				if(flist[i].isFile() && flist[i].getName().startsWith(f.getName())){
					flist[i].delete();
				}
			}
		}
	}
	
	public static String getCacheSize(){
		long size = 0;
		// Sums the lengths of the same set of files that clearCache deletes.
		File f = new File(cacheDir).getAbsoluteFile();
		File dir = f.getParentFile();
		if(dir != null && dir.isDirectory()){
			File[] flist = dir.listFiles();
			for(int i=0;flist!=null && i<flist.length;i++){
				if(flist[i].isFile() && flist[i].getName().startsWith(f.getName())){
					size += flist[i].length();
				}
			}
		}
		// Uses decimal units with integer division: 999 bytes gives "0k", 1500 gives "1k" and
		// 2,500,000 gives "2m".
		if(size<1000){
			return "0k";
		}else if(size<1000000){
			return size/1000 + "k";
		}else{
			return size/1000000 + "m";
		}
	}
	
	/**
	 * Reads the whole cached file as a UTF-8 string, or returns null when it is missing or a read
	 * fails; unlike load it does not call checkDir.
	 */
	public static String load2(String url){
		String md5 = md5(url);
		File f = new File(cacheDir + md5);
		// With Long.MAX_VALUE as the limit, the age test passes for any file, so only existence
		// decides.
		long expiredTime = Long.MAX_VALUE;
		if(f.exists() && (System.currentTimeMillis() - f.lastModified()) < expiredTime   ){
			FileInputStream fstream = null;
			try {
				fstream = new FileInputStream(f);
	            long totalLen = f.length();
	            byte[] bytes= new byte[(int) totalLen];
	            int offset=0;
	            // read may return fewer bytes than asked, so the loop keeps reading until the
	            // buffer is full or the stream ends early.
	            while(offset < bytes.length)  {
	               int flen =fstream.read(bytes, offset, bytes.length-offset);
	               if(flen<0)  break;     //根本没有数据对象了，立即中断循环
	               offset+=flen;
	            }
	           return new String(bytes,"UTF-8");
	        } catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
	            try {   
	                if (fstream != null) {   
	                    fstream.close();   
	                }   
	            } catch (IOException e) {   
	                e.printStackTrace(); 
	            }   
			}
		}
		return null;
	}
	
	/**
	 * 存储数据
	 * @param url
	 * @param hasAppend
	 */
	public static void store(String url,String c,boolean hasAppend){
		if(checkDir()){
			String md5 = md5(url);
			File f = new File(cacheDir + md5);
			FileOutputStream out;
			try {
				out = new FileOutputStream(f,hasAppend);
				out.write(c.getBytes("UTF-8"));
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 存储数据(按行存储)
	 * @param url
	 * @param isAppend
	 */
	public static void storeLine(String url,String content,boolean isAppend){
		// Uses the same file as store, but FileWriter encodes with the platform default charset,
		// and a newline follows each call's content, giving one entry per line for loadLine.
		if(checkDir()){
			String md5 = md5(url);
			File f = new File(cacheDir + md5);
			BufferedWriter writer;
			try {
				writer = new BufferedWriter(new FileWriter(f,isAppend));
				writer.write(content + "\n");
				writer.flush();
				writer.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 读取数据(按行读取)
	 * @param url
	 * @return
	 */
	public static List<String> loadLine(String url){
		// Returns trimmed non-blank lines in file order. A missing file gives an empty list, and a
		// read error returns whatever lines were collected before it.
		List<String> tmpList = new ArrayList<String>();
		String md5 = md5(url);
		File f = new File(cacheDir + md5);
		if(f.exists()){
			FileReader fr;
			BufferedReader bf;
			try {
				fr = new FileReader(f);
				bf = new BufferedReader(fr);
				String line = bf.readLine();
				while(line != null){
					line = line.trim();
					if(!line.equals("")){
						tmpList.add(line);
					}
					line = bf.readLine();
				}
				bf.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tmpList;
	}
	
	/**
	 * 清除缓存文件
	 * @param url
	 */
	public static void clearFile(String url){
		// Deletes only the hashed file for this URL; files written by storeImage under other names
		// are left.
		String md5 = md5(url);
		File f = new File(cacheDir + md5);
		if(f != null && f.exists()){
			f.delete();
		}
	}
	
	public static void store(String targetUrl,boolean cover){
		// Downloads the URL into its hashed cache file one byte at a time. With cover false an
		// existing file is kept and nothing is fetched; errors are printed and swallowed.
		try {
			String fileName=cacheDir+md5(targetUrl);
			if(!cover){
				File f=new File(fileName);
				if(f!=null&&f.exists()){
					return;
				}
			}
			URL url=null;
			url=new URL(targetUrl);
			HttpURLConnection conn=(HttpURLConnection) url.openConnection();
			conn.connect();
			InputStream inputstream=conn.getInputStream();
			FileOutputStream file=new FileOutputStream(fileName);
			BufferedInputStream in=new BufferedInputStream(inputstream);
			int b;
			while((b=in.read())!=-1){
				file.write(b);
			}
			file.flush();
			file.close();
			in.close();
			inputstream.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void storeImage(String url,String fileName,boolean cover){
		// Same download as store(String, boolean), but the target is cacheDir plus the caller's
		// fileName rather than the URL's hash, so load and load2 find it only if fileName is that
		// hash.
		try {
			fileName=cacheDir+fileName;
			if(!cover){
				File f=new File(fileName);
				if(f!=null&&f.exists()){
					return;
				}
			}
			URL targetUrl=null;
			targetUrl=new URL(url);
			HttpURLConnection conn=(HttpURLConnection) targetUrl.openConnection();
			conn.connect();
			InputStream inputstream=conn.getInputStream();
			FileOutputStream file=new FileOutputStream(fileName);
			BufferedInputStream in=new BufferedInputStream(inputstream);
			int b;
			while((b=in.read())!=-1){
				file.write(b);
			}
			file.flush();
			file.close();
			in.close();
			inputstream.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static String loadText(String url){
		// Returns the trimmed non-blank lines joined with no separator, so " a ", "" and "b" give
		// "ab"; returns an empty string when the file is missing.
		String result="";
		String md5 = md5(url);
		File f = new File(cacheDir + md5);
		if(f.exists()){
			FileReader fr;
			BufferedReader bf;
			StringBuffer sb=new StringBuffer();
			try {
				fr = new FileReader(f);
				bf = new BufferedReader(fr);
				String line = bf.readLine();
				while(line != null){
					line = line.trim();
					if(!line.equals("")){
						sb.append(line);
					}
					line = bf.readLine();
				}
				result=sb.toString();
				bf.close();
				fr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
     * 获取文本文件的编码格式
     * @param filePath
     * @return
    */
    public static  String getTextCode(String filePath) {
        // Stays empty only when the file cannot be opened or read; otherwise it takes the
        // detector's answer, which is null when no charset was recognised.
        String encoding = "";
        byte[] buf = new byte[4096];
        UniversalDetector detector;
        try {
            FileInputStream fInputStream = new FileInputStream(filePath);
            detector = new UniversalDetector(null);
            int nread;
            // Feeds 4096-byte chunks until end of file or until the detector reports it is done.
            // The read runs before the isDone check, so one extra chunk may be read and ignored.
            while ((nread = fInputStream.read(buf)) > 0 &&!detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            detector.dataEnd();
            encoding = detector.getDetectedCharset();
            detector.reset();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encoding;
    }
    
    /**  对编码方式对应 **/
    public static  String coverEncoding(String encoding){
        // Maps null to "gbk" and the listed Chinese charset names to "GBK"; anything else, such as
        // "UTF-8", passes through unchanged.
        String result = "";
        if(encoding==null){
            result = "gbk";
        } else if(encoding.equals("GB18030")|| encoding.equals(" ISO-2022-CN")||encoding.equals("BIG5")
                || encoding.equals("EUC-TW") || encoding.equals("HZ-GB-23121")) {
            result = "GBK";
        }else{
            result = encoding;
        }
        return result;
    }
    
    public static int getFileBytes(String fileName) {
    	// available() on a freshly opened FileInputStream serves as the file length; the result is
    	// 0 when the file cannot be opened.
    	int curByte = 0;
    	try {
			FileInputStream fInputStream = new FileInputStream(fileName);
			curByte = fInputStream.available();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return curByte;
    }
    
    /**
     * 获取文件分割页数
     * @param skipBytes
     * @param fileName
     * @param textCode
     * @param pageLineNum
     * @param screenWidth
     * @param fontHeight
     * @param lineOffset
     * @param textPaint
     * @return
     */
    public static int getFilePageNum(long skipBytes,String fileName,String textCode,int pageLineNum,
    		int screenWidth,int fontHeight,float lineOffset,Paint textPaint) {
    	// The result is the number of loop passes: the byte count capped at 200, whatever width
    	// each character measures. A 150-byte file gives 150 and a 5000-byte file gives 200; any
    	// exception, an unsupported charset included, gives 0.
    	int pageNum = 0;
    	try {
        	FileInputStream fInputStream = new FileInputStream(fileName);
        	// 获取文件字节数
    		int curByte = fInputStream.available();
    		InputStreamReader inputStreamReader = new InputStreamReader(fInputStream, textCode);               
            BufferedReader in = new BufferedReader(inputStreamReader);
    		System.out.println("===========================华丽的分割线===================================");
    		char[] buff = new char[curByte];
    		in.read(buff, 0, curByte);
    		for( int i=0; i<curByte; i++ ) {
    			char ch = buff[i];
    			String str = String.valueOf(ch);
    			float[] widths=new float[1];
    			textPaint.getTextWidths(str, widths);
    			textPaint.measureText(str);
    			Rect rect = new Rect();
    			textPaint.getTextBounds(str, 0, 1, rect);
    			pageNum++;
    			int charWidth = (int) Math.ceil(widths[0]);
    			if(pageNum==200){
    				break;
    			}
    		}
    		in.close();
    		return pageNum;
    	} catch (UnsupportedCharsetException ex){
        } catch (Exception e) {
        	System.out.println("Java Error!!!!!!!!!!");
        	e.printStackTrace();
        }
    	return 0;
	}
    
    /**
     * 对文件分析操作,返回StringBuffer
     * @param fileName
     * @param textCode
     * @return
     */
    public static StringBuffer getTestFile(String fileName,String textCode) {
    	// Run-length encodes the text. Each run of newlines and each run of other characters
    	// writes its length and a comma only when the next run starts, so the final run is never
    	// written: "ab\n\ncd" gives "2,2,". Any exception returns null.
    	try {
    		int curByte = 0;
    		int indexN = 0;
    		int indexText = 0;
        	FileInputStream fInputStream = new FileInputStream(fileName);
        	// 获取文件字节数
    		curByte = fInputStream.available();
    		InputStreamReader inputStreamReader = new InputStreamReader(fInputStream, textCode);               
            BufferedReader in = new BufferedReader(inputStreamReader);
            StringBuffer buffer = new StringBuffer();
    		char[] buff = new char[curByte];
    		in.read(buff, 0, curByte);
    		for( int i=0; i<curByte; i++ ) {
    			if(buff[i]=='\n'){
    				if(indexText>0){
    					buffer.append(indexText+",");
    					indexText = 0;
    				}
    				indexN++;
    			}else{
    				if(indexN>0){
    					buffer.append(indexN+",");
    					indexN = 0;
    				}
    				indexText++;
    			}
    		}
    		return buffer;
    	} catch (Exception e) {
    		return null;
        }
	}
    
    /**
     * 读取文件内容，返回章节列表
     * @param fileName
     * @param textCode
     * @return
     */
    public static List<String> getText(String fileName,String textCode) {
    	// Collects chapter headings as "heading,offset" strings by scanning the decoded text in
    	// chunks of about 10000 characters. Returns early once a chunk scan leaves the list with
    	// exactly 50 entries, since the size is checked after every character.
    	List<String> chapterL = new ArrayList<String>(2000);
    	try {
        	FileInputStream fInputStream = new FileInputStream(fileName);
        	// 获取文件字节数
    		int curByte = fInputStream.available();
    		InputStreamReader inputStreamReader = new InputStreamReader(fInputStream, textCode);               
            BufferedReader in = new BufferedReader(inputStreamReader);
    		char[] buff = new char[curByte];
    		int tmpBufferSize=10000;
    		StringBuffer sBuffer=new StringBuffer(tmpBufferSize);
    		in.read(buff, 0, curByte);
    		for( int i=0; i<curByte; i++ ) {
    			char ch = buff[i];
    			String str = String.valueOf(ch);
    			sBuffer.append(str);
    			// Triggers at i equal to 10000, 20000 and so on; the first chunk holds 10001
    			// chars, later ones 10000. A tail shorter than a full chunk is scanned after the loop.
    			if(i==tmpBufferSize){
    				getChapter(sBuffer.toString(),chapterL,tmpBufferSize);
    				tmpBufferSize+=10000;
    				sBuffer=new StringBuffer(10000);
    				
    			}
    			if(chapterL.size()==50){
    				return chapterL;
    			}
    		}
    		if(sBuffer.length()>0){
    			getChapter(sBuffer.toString(),chapterL,tmpBufferSize);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
        }
		return chapterL;
	}
    
    /**
     * Adds every match in the chunk, storing the matched text with its match position plus
     * tmpBufferSize minus 10000, which is 0 for the first chunk and 10000 for the second.
     */
    private static void getChapter(String str,List<String> bufferL,int tmpBufferSize){
    	// Matches 第, one to ten characters, 章, a whitespace character, one to ten characters none
    	// of which is 字 or 数, then another whitespace character; "第12章 开始 " matches, trailing
    	// space included in the stored text.
    	String matchStr = "第.{1,10}章\\s[^字数]{1,10}\\s";
    	Pattern p=Pattern.compile(matchStr);
    	Matcher m=p.matcher(str);
		int tmpSize=tmpBufferSize-10000;
    	while (m.find()) {
    		String tmp=m.group()+","+(m.start()+tmpSize);
    		bufferL.add(tmp);
    	}
    }
	 
}
