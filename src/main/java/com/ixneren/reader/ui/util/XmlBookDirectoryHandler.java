/*
 * Converts a book's table of contents between XML and lists of Volume objects that hold Chapter
 * lists. Parsing is SAX-driven: startElement creates the current list, volume or chapter,
 * characters fills chapter fields while tagName names the open element, and endElement attaches
 * finished chapters to their volume and volumes to the list returned by getVolumeList.
 * writeBookXml emits the same book/volume/chapter/chapterId/chapterIndex layout, so its output can
 * be read back by this handler.
 */
package com.ixneren.reader.ui.util;

import android.util.Xml;

import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class XmlBookDirectoryHandler extends DefaultHandler {
	/**
	 * Created only on a book start tag, so getVolumeList returns null for a document without one.
	 */
	private List<Volume> volumeList;// 卷列表
	private Volume volume;// 卷
	private List<Chapter> chapterList;// 章列表
	private Chapter chapter;// 章
	private String tagName;// 临时标签
	
	// 接收文档的开始的通知
	@Override
	public void startDocument() throws SAXException {
		System.out.println("````````begin````````");
	}
	
	// 接收文档的结尾的通知
	@Override
	public void endDocument() throws SAXException {
		System.out.println("````````end````````");
	}

	// 开始元素
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		// Elements are matched by localName, so no branch matches unless the parser reports local
		// names.
		tagName = localName;
		
		// 开始解析到了book
		if (localName.equals("book")) {
			volumeList = new ArrayList<Volume>();
		} else 
		
		// 开始解析到了volume
		if (localName.equals("volume")) {
			volume = new Volume();
			chapterList = new ArrayList<Chapter>();
			// Every attribute value is stored as the id, so with several attributes the last one's
			// value wins.
			for (int i = 0; i < attr.getLength(); i++) {
				// 读出属性值
				String attributeName = attr.getValue(i);
				volume.setId(attributeName);
			}
		} else 
			
		// 开始解析到了chapter
		if (localName.equals("chapter")) {
			chapter = new Chapter();
		}
	}

	// 结束元素
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Clearing the tag makes characters ignore text between elements, such as the whitespace
		// after a closing chapterId.
		tagName = "";
		
		// 结束解析到了book
		if (localName.equals("book")) {

		} else 
		
		// 结束解析到了volume
		if (localName.equals("volume")) {
			// The chapter list is created fresh at this volume's start tag, so each volume keeps
			// only its own chapters.
			volume.setChapterList(chapterList);
			volumeList.add(volume);
		} else 
			
		// 结束解析到了chapter
		if (localName.equals("chapter")) {
			chapterList.add(chapter);
		}
	}

	
	/**
	 * Only text directly inside chapterId or chapterIndex is stored, into the chapter opened by
	 * the latest chapter start tag.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String value = new String(ch, start, length); 
		
		if (tagName.equals("chapterId")) {
			chapter.setId(value);
		} else if (tagName.equals("chapterIndex")) {
			chapter.setChapterindex(value);
		}
	}

	public List<Volume> getVolumeList() {
		return volumeList;
	}

	
	/**
	 * 写xml
	 */
	private static final String TAG_NAME_BOOK ="book";
	private static final String TAG_NAME_VOLUME ="volume";
	private static final String TAG_NAME_VOLUME_ATT ="id";
	private static final String TAG_NAME_ITEM ="chapter";
	private static final String TAG_NAME_ITEM_V1 ="chapterId";
	private static final String TAG_NAME_ITEM_V2 ="chapterIndex";
	
	private static final void write_doc_start(XmlSerializer serializer) 
			throws IllegalArgumentException, IllegalStateException, IOException{
		serializer.startDocument("UTF-8", true);
	}

	private static final void write_doc_end(XmlSerializer serializer) 
			throws IllegalArgumentException, IllegalStateException, IOException{
		serializer.endDocument();
	}

	/**
	 * The book and chapter calls pass "" as att, so only volume tags get an attribute.
	 */
	private static final void write_group_start(XmlSerializer serializer, String key, String att, String attValue) 
			throws IllegalArgumentException, IllegalStateException, IOException{
		serializer.startTag(null, key);
		if(att != null && "" != att){
			serializer.attribute(null, att, attValue);
		}
	}

	private static final void write_group_end(XmlSerializer serializer, String key) 
			throws IllegalArgumentException, IllegalStateException, IOException{
		serializer.endTag(null, key);
	}

	private static final void write_field(XmlSerializer serializer,String key, String value) 
			throws IllegalArgumentException, IllegalStateException, IOException{
		serializer.startTag(null, key);
		serializer.text(value);
		serializer.endTag(null, key);
	}
	
	public static final String writeBookXml(List<Volume> volumeList){
		XmlSerializer serializer = Xml.newSerializer();
	    StringWriter writer = new StringWriter();
	    try {
	    	serializer.setOutput(writer);
	    	write_doc_start(serializer);
	    	// The book tag is never closed here, and endDocument closes all start tags that are
	    	// still open.
	    	write_group_start(serializer, TAG_NAME_BOOK, "", "");

	    	for(Volume volume:volumeList){
	    		write_group_start(serializer, TAG_NAME_VOLUME, TAG_NAME_VOLUME_ATT, volume.getId());
	    		for(Chapter chapter:volume.getChapterList()){
	    			write_group_start(serializer, TAG_NAME_ITEM, "", "");
	    			write_field(serializer, TAG_NAME_ITEM_V1, chapter.getId());
	    			write_field(serializer, TAG_NAME_ITEM_V2, chapter.getChapterindex());
	    			write_group_end(serializer, TAG_NAME_ITEM);
	    		}
	    		write_group_end(serializer, TAG_NAME_VOLUME);
	    	}
	    	write_doc_end(serializer);
		} catch (Exception e) {
		    // Serializer errors reach callers as an unchecked RuntimeException, so callers declare
		    // no checked exception.
		    throw new RuntimeException(e);
		}
		return writer.toString();
	}
}
