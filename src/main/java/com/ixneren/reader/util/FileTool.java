/*
 * Cleans plain-text books and splits each into numbered chapter files plus a heading index.
 * splitFile sets the output root PATH, handleDirectory lists every file under the source folder,
 * and process reads each as UTF-8, normalises whitespace and punctuation, then passes the headings
 * to MakeDirectory and saves each chapter as PATH/<book>/<n>.ski. Chapters are marked by §§, or by
 * §§§ when the book has volumes. PATH, PARA_END and m_bHasVolume are static state shared by all
 * files in a run.
 */
package com.ixneren.reader.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;

public class FileTool {

	static String SOURCE_DATA_PATH;
	static String PATH = "清理结果";
	static String CHARSET = "UTF-8";
	/**
	 * process switches this to \n for a book with no \r\n, and nothing sets it back, so later
	 * books in the same run keep \n.
	 */
	static String PARA_END = "\r\n";
	static boolean m_bHasVolume = false;

	/**
	 * Decodes with the platform default charset, not CHARSET, and returns null on any failure.
	 */
	public static String  readFiletoBuffer( String fileName) {
	     try  {
	         // 创建StringBuffer
	         StringBuffer buffer = new StringBuffer();
	         byte [] bytes = new byte[8192];
	         ByteArrayOutputStream bos = new ByteArrayOutputStream();
	         
	         InputStream input = new FileInputStream("./" + fileName);

	         while ( true )  {
	             int  count = input.read(bytes);
	             
	             if (count != -1)  {
	            	bos.write(bytes, 0, count);
	             }
	             else  {
	                 break ;
	             }
	         }
	         input.close();
	         buffer.append(new String(bos.toByteArray()));
	         return buffer.toString();
	                 
	     } catch (Exception e)  {
	         e.printStackTrace();
	     }
	     return null ;
	 }

	
	static String getFileNameByPath( String filePath) {
		// Backslashes become slashes first, so a\b/c.txt gives c.txt; split drops trailing empty
		// strings, so "/" yields an empty array and takes the empty-string branch.
		String[] array = filePath.replaceAll("\\\\", "/").split("/");
		if (array.length>0) {
			return array[array.length-1];
		} else {
			return "";
		}
	}

	static String getBookName( String fileName) {
		String bookName = null;
		int iDot = fileName.lastIndexOf(".");
		// No dot, or a dot at index 0 as in ".txt", yields null; "novel.txt" gives "novel".
		if (iDot>0) {
			bookName = fileName.substring(0, iDot);
		}

		return bookName;
	}
	
	static void SaveFiles(String content, String strFileName) {
		if (content==null || strFileName==null) return;
		
		try {
			// Overwrites any existing file; the parent folder must exist, which process ensures by
			// creating PATH/<book> before any save.
			String allPath = PATH + "/" + strFileName;
			FileOutputStream fos = new FileOutputStream(allPath);
			try {
				fos.write(content.getBytes(CHARSET));
				fos.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	static void extractDirectoryOfBook(String content, String fileName, boolean bHasVolume) {
		int iPos1, iPos2;
		iPos2 = 0;
		StringBuffer dirBuffer=new StringBuffer(8192);
		while (true) {
			// Each entry runs from a §§ to the next PARA_END, so a heading line gives one entry
			// even if it starts with §§§, because the next search starts at that line's end.
			iPos1 = content.indexOf("§§", iPos2);
			if (iPos1<0) {
				break;
			}
			iPos2 = content.indexOf(PARA_END, iPos1);
			if (iPos2 < 0) {
				break;
			}
			
			CharSequence strDirEntry = content.subSequence(iPos1, iPos2);
			
			dirBuffer.append(strDirEntry + PARA_END);
		}
		
		try {
			// MakeDirectory keeps only the last path segment, so the index lands in
			// PATH/<book>/dir.ski.
			MakeDirectory.process(dirBuffer.toString(), fileName, m_bHasVolume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void extractChaptersOfBook(String content, String fileName) {
		String arrParas[];

		if (m_bHasVolume==true) {
			arrParas = content.split("§§§");
		} else {
			arrParas = content.split("§§");
		}
		
		// Chunk 0, the text before the first marker, is skipped: "intro§§A…§§B…" saves A… as 1.ski
		// and B… as 2.ski.
		for (int i=1; i<arrParas.length; i++) {
			SaveFiles(arrParas[i], fileName + "/" + i + ".ski");
		}
	}
	
	/**
	 * 功能 : 把一个文件多个段落拆分成多个文件，并按要求的格式进行存储。
	 * @param filePath 源文件
	 */
	static void process( String filePath) throws Exception {
		String fileName = getFileNameByPath(filePath);
		if (fileName==null || fileName.length()==0) {
			System.out.print("process(): fileName is null");
			return;
		}
		
		FileInputStream in = new FileInputStream(filePath.replaceAll("\\\\", "/"));
		byte bytes[] = new byte[5*1024*1024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len;
		while ((len = in.read(bytes)) != -1) {
			bos.write(bytes, 0, len);
		}
		String content = new String(bos.toByteArray(), CHARSET);
		
		String dstFilePath = PATH + "/" + getBookName(fileName);
		createDir(dstFilePath);


		// These patterns run before the PARA_END fallback, so they match \r\n endings; "." stops
		// at a line break, so the dash rule trims only to the end of its own line.
		content = content.replaceAll("------(.*)", "");										//删除-----后面的内容
		content = content.replaceAll("\\*\\*\\**" + PARA_END, "");								//删除*****行
		content = content.replaceAll("^[\\s　]*" + PARA_END, "");								//删除开头的空行
		content = content.replaceAll("\r\n[\\s　]*" + PARA_END, PARA_END).replaceAll("\n[\\s　]*", "\n　　");//删除空行,行首添加空格
		// Bracketed text is removed only within a line; the last rule undoes the period change
		// after a digit, so 3.5 becomes 3。5 and then 3.5 again.
		content = ("　　" + content)																		//开头添加空格
				.replaceAll("\\(.*?\\)", "")													//删除括号内容
				.replaceAll("（(.*?)）", "")													//删除中文括号内容

				.replaceAll("'(.*?)'", "‘$1’")									//把单引号、双引号、方头括号换成中文引号
				.replaceAll("\"(.*?)\"", "“$1”")
				.replaceAll("【(.*?)】", "“$1”")
				.replaceAll(",", "，")												//把英文的逗号、句号、分号、冒号、问号、感叹号用中文表示
				.replaceAll("\\.", "。")
				.replaceAll(";", "；")
				.replaceAll(":", "：")
				.replaceAll("\\?", "？")
				.replaceAll("!", "！")
				.replaceAll("(\\d)。", "$1.");


		// One §§§ anywhere marks the whole book as having volumes, which switches both the chapter
		// split and the index numbering to §§§.
		if (content.indexOf("§§§")>=0) {
			m_bHasVolume = true;
		} else {
			m_bHasVolume = false;
		}

		if (content.indexOf(PARA_END)<0) {
			PARA_END = "\n";
		}

		extractDirectoryOfBook(content, PATH + "/" + getBookName(fileName), m_bHasVolume);
		extractChaptersOfBook(content, getBookName(fileName));
	
		in.close();
	}
	
	static boolean createDir (String strDir) {
		boolean ret = true;
		
		File dirFile = new File(strDir);
		
		if (!dirFile.exists()) {
			if (!dirFile.mkdirs()) {
				System.out.println("create" + strDir + "fail!");
				ret = false;
			}
	    }
		
		return ret;
	}

	/**
	 * 功能 : 列出指定路径下的所有文件全路径，并把文件路径复制到filePathList中，以便后续继续处理。
	 * <br>若遇到子目录，则按广度优先方式继续添加子目录中的文件，直到无目录为止。
	 * @param path 路径
	 * @return filePathList List存放文件路径
	 */
public static LinkedList<String> handleDirectory(String path) {
	    // Breadth first: direct children, then each queued subfolder in order; a null or empty
	    // path returns null, not an empty list.
	    System.out.print("handleDirectory(): path=" + path+"\n");
		LinkedList<String> filePathList = null;
		if (path != null && path.length() != 0) {
			filePathList = new LinkedList<String>();
			LinkedList<File> fileList = new LinkedList<File>();
			File dir = new File(path);
			File files[] = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					fileList.add(files[i]);
				} else {
					filePathList.add(files[i].getAbsolutePath());
				}
			}
			while (!fileList.isEmpty()) {
				File fileTemp = fileList.removeFirst();
				if (fileTemp.isDirectory()) {
					files = fileTemp.listFiles();
					if (files != null) { // 读取目录出错时为null
						for (int i = 0; i < files.length; i++) {
							if (files[i].isDirectory()) {
								fileList.add(files[i]);
							} else {
								filePathList.add(files[i].getAbsolutePath());
							}
						}
					}
				} else {
					filePathList.add(fileTemp.getAbsolutePath());
				}
			}
		}
		return filePathList;
	}

	/**
	 * An exception from process stops the remaining files and propagates to splitFile, which
	 * prints it.
	 */
	public static void listExcel( String dir) throws Exception {
		LinkedList<String> filePathList = handleDirectory(dir);
		if (filePathList != null && filePathList.size() > 0) {
		    System.out.print("filePathList.size()=" + filePathList.size()+"\n");

			Iterator<String> it = filePathList.iterator();
			while (it.hasNext()) {
				String filePath = it.next();
			    System.out.print(filePath + "\n");
				process(filePath);
			}
		}
	}
	
	public static void splitFile(String strSrcDir, String strSavePath) {
		try {
			PATH = strSavePath;
			createDir(PATH);
			
			listExcel(strSrcDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
