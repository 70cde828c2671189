/*
 * Turns the heading lines collected by FileTool into an index file: each line keeps its text
 * without § or line breaks and gets ",n" when it holds the chapter marker, n counting such lines
 * from 1, or ",-1" otherwise; "§§Chapter One" as the first heading becomes "Chapter One,1".
 */
package com.ixneren.reader.util;

public class MakeDirectory {

	static String TEMPLETE_PATH;
	static boolean m_bHasVolume = false;
	final static String MARK_CONTENT = "%s,%d\r\n";
	
	static void makeDirectory(String fileName, String arrLines[]) {
		String strText, strContent;
		boolean bChapter = false;
		int iLineNum = 0, iChapterNum = 0;
		String strChapter = "§§";
		// With volumes only §§§ lines are numbered, so the n-th numbered line matches chunk n,
		// which FileTool saves as n.ski.
		if (m_bHasVolume) {
			strChapter = "§§§";
		}
		StringBuffer pageBuffer=new StringBuffer(1024*2);
		StringBuffer pageLinesBuffer=new StringBuffer(1024*2);
		
		for (String line : arrLines) {
			strText = line;
			if (strText.indexOf(strChapter)>=0) {
				bChapter = true;
				iChapterNum++;
			} else {
				bChapter = false;
			}
			
			iLineNum++;
			
			pageBuffer.setLength(0);
			strContent = strText.replaceAll("\r", "").replaceAll("\n", "").replaceAll("§","");
		
			pageBuffer.append(strContent);
			if (bChapter==true) {
				pageBuffer.append(",");
				pageBuffer.append(iChapterNum);
			} else {
				pageBuffer.append(",-1");
			}
			pageBuffer.append("\r\n");
			
			pageLinesBuffer.append(pageBuffer);
			
			// The whole buffer is written once, at the last line; empty input still yields one
			// line, ",-1".
			if (iLineNum == arrLines.length) {
				FileTool.SaveFiles(pageLinesBuffer.toString(), fileName);
				pageLinesBuffer = null;
			}
		}
	}
	
	static int extractParagraphsOfChapter(String dirContent, String fileName) {
        String arrParas[] = dirContent.split(FileTool.PARA_END);
		
		makeDirectory(fileName, arrParas);

	    return 0;
	}
	
	static void process(String content, String fileName, boolean bHasVolume) throws Exception {
		if (content == null) {
			return;
		}
		
		m_bHasVolume = bHasVolume;

		String bookName = FileTool.getFileNameByPath(fileName);

		extractParagraphsOfChapter(content, bookName + "/dir.ski");
	}
}
