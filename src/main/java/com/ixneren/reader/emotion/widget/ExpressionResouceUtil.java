/*
 * Holds the emotion catalogue as one lazily created shared instance. Entries are kept in order in
 * a list for index lookups and in a map by key for membership and file-name lookups. The
 * constructor also builds one pattern that matches any known key in square brackets.
 */
package com.ixneren.reader.emotion.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//表情 资源
public class ExpressionResouceUtil {
	private final HashMap<String, EmotionResouce> expKeyMap;
	private final List<EmotionResouce> resouces;
	private static ExpressionResouceUtil instance = null;
	/**
	 * Built once from the keys present at construction; entries added later are not matched.
	 */
	public Pattern strEmotionRegexPatten = null;

	public boolean isEmotion(String str) {
		return expKeyMap.containsKey(str);
	}

	public int getEmotionCount() {
		return resouces.size();
	}

	public static ExpressionResouceUtil Instance() {
		if (instance == null) {
			instance = new ExpressionResouceUtil();
		}
		return instance;
	}

	private ExpressionResouceUtil() {
		expKeyMap = new HashMap<String, EmotionResouce>();
		resouces = new ArrayList<EmotionResouce>();
		instance = this;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();

			spf.newSAXParser();
			new ResoucesContentHandler();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("\\[("); // 匹配 [xxx]
		// With the keys smile and cry, the loop appends "smile|" and the last key is added alone,
		// giving \[(smile|cry)\], which matches "[cry]". With no keys the pattern is \[()\].
		for (int i = 0; i < resouces.size() - 1; i++) {
			sb.append(resouces.get(i).key);
			sb.append("|");
		}
		if (!resouces.isEmpty()) {
			sb.append(resouces.get(resouces.size() - 1).key);
		}
		sb.append(")\\]"); // 加入结束符
		strEmotionRegexPatten = Pattern.compile(sb.toString());
	}

	static public class EmotionResouce {
		String key;// 表情code
		String resFilePath;// 表情资源文件
	}

	private class ResoucesContentHandler extends DefaultHandler {
		EmotionResouce currentEmotion = null;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// The key comes from the name attribute and the file from resfile; endElement then
			// commits the entry.
			if (localName.equals("item")) {
				currentEmotion = new EmotionResouce();
				currentEmotion.key = attributes.getValue("name");
				currentEmotion.resFilePath = attributes.getValue("resfile");
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (localName.equals("item")) {
				// A duplicate key replaces the map entry but adds a second list entry.
				expKeyMap.put(currentEmotion.key, currentEmotion);
				resouces.add(currentEmotion);
				currentEmotion = null;
			}
		}

	}

	public String getImageFileNameById(String id) {
		// A null, empty or unknown key gives null.
		if (id != null && !id.equals("") && expKeyMap.get(id) != null)
			return expKeyMap.get(id).resFilePath;
		return null;
	}

	public String getEmotionResouceKeyByIndex(int arg) {
		EmotionResouce rs = null;
		// An out-of-range index falls back to the first entry; with no entries, that get(0) throws
		// IndexOutOfBoundsException.
		if (arg >= 0 && arg < resouces.size()) {
			rs = resouces.get(arg);
		} else {
			rs = resouces.get(0);
		}

		return rs.key;
	}
}
