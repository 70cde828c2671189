/*
 * Records the chapters of a local text book and reloads its chapter list. Each addChapter call
 * writes the chapter body to its own UTF-8 file and appends a Chapter entry whose id is its
 * position. saveDir serializes the collected list to a dir.ski JSON file in the book's folder, and
 * loadDir rebuilds Chapter objects from that file. Call addChapter once per chapter in reading
 * order and then saveDir; loadDir reads only the file, never the in-memory list.
 */
package org.geometerplus.fbreader.formats.txt;

import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.utils.FileUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterParser {
	/**
	 * Chapters added through this parser; each entry's list index equals its id.
	 */
	private List<Chapter> mChapters = new ArrayList<Chapter>();
	private long mBookId;
	
	public ChapterParser(long bookId){
		this.mBookId = bookId;
	}
	
	/**
	 * The id is the list size before the add, so chapters get "0", "1", "2" in call order, and the
	 * file is written under that same id. All whitespace is stripped from the title, so "Chapter
	 * 1" becomes "Chapter1".
	 */
	public void addChapter(String title, String Content){
		Chapter chapter = new Chapter();
		chapter.setBookId(""+mBookId);
		chapter.setName(title.replaceAll("\\s+", ""));
		chapter.setId(""+mChapters.size());
		saveChapter(""+mChapters.size(), Content);
		mChapters.add(chapter);
	}
	
	/**
	 * Returns true only when content is non-null and the written file exists afterwards; null
	 * content writes nothing.
	 */
	private boolean saveChapter(String id, String content) {
		if (content != null) {
			String fileName = Chapter.getLocalTxtChapterFilePath(""+mBookId, id);
			try {
				File file = FileUtils.writeFromBuffer(fileName, content.toString().getBytes("utf-8"));
				if(file!= null && file.exists()) {
					return true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public void saveDir(){
		Gson gson = new Gson();
		// Wrapping the list in LocalTxtDirectory gives the JSON a top-level "mChapters" array,
		// which is the key loadDir reads back.
		String strDir = gson.toJson(new LocalTxtDirectory(mChapters)).toString();
		try {
			FileUtils.writeFromBuffer(GlobalConstants.LOCAL_BOOK_PATH+"/"+mBookId+"/dir.ski", strDir.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public int getChapterCount(){
		return mChapters.size();
	}
	
	/**
	 * Absent keys and JSON nulls become empty strings through getString, and bookId always comes
	 * from this parser rather than from the file. A JSON or read error is printed, and the
	 * chapters parsed up to that point are returned, possibly none.
	 */
	public List<Chapter> loadDir(){
		List<Chapter> ret = new ArrayList<Chapter>();
		try {
			String json = FileUtils.readFiletoString(GlobalConstants.LOCAL_BOOK_PATH+"/"+mBookId+"/dir.ski", "utf-8");
			JSONObject jsonObj = new JSONObject(json);
			JSONArray chapterArray = jsonObj.getJSONArray("mChapters");
			if(chapterArray != null) {
				for (int i = 0; i < chapterArray.length(); i++) {
					Chapter chapter = new Chapter();
					JSONObject chapterObj = chapterArray.getJSONObject(i);
					chapter.setId(getString(chapterObj, "id"));
					chapter.setName(getString(chapterObj, "name"));
					chapter.setChapterPrice(getString(chapterObj, "chapterPrice"));
					chapter.setWordCount(getString(chapterObj, "wordCount"));
					chapter.setIsFree(getString(chapterObj, "isFree"));
					chapter.setBookId(""+mBookId);
					chapter.setIsVIP(getString(chapterObj, "isVip"));
					chapter.setChapterSubStatu(getString(chapterObj, "isSub"));
					ret.add(chapter);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (ErrorMsgException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private static String getString(JSONObject jsonObj, String key)
			throws JSONException {
		// org.json's isNull is true both for a missing key and for an explicit null value.
		if (!jsonObj.isNull(key)) {
			return jsonObj.getString(key);
		} else {
			return "";
		}
	}
	
	public static class LocalTxtDirectory{
		List<Chapter> mChapters = new ArrayList<Chapter>();
		
		public LocalTxtDirectory(){
			
		}
		
		public LocalTxtDirectory(List<Chapter> chapters){
			mChapters = chapters;
		}
	}
}
