/*
 * Pulls text out of XML in two ways. A plain string search returns the first element's content. A
 * SAX handler builds maps from navPoint playOrder numbers to content sources and to label titles.
 * At each navPoint start the handler saves the enclosing navPoint's number and source on stacks
 * and restores them at its end, so nested navPoints each record their own values.
 */
package com.ixneren.reader.ui.view;

import java.util.Hashtable;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlUtil extends DefaultHandler {
    /**
     * Returns the raw text between the first start tag named elementName and the next matching end
     * tag, or null when either is absent. The character after the name must be '>' or whitespace,
     * so longer names sharing the prefix are skipped. Example: in "<ab>x</ab><a>y</a>" with "a",
     * the match at 0 is rejected because 'b' follows, the one at 10 is accepted, and "y" is
     * returned. Nested same-name elements are not paired; the first end tag wins.
     */
    public static String getContent(String xml, String elementName) {
        String result = null;

        String startTag = "<" + elementName;
        String endTag = "</" + elementName + ">";
        int startIndex = -1;
        while (true) {
            startIndex = xml.indexOf(startTag, startIndex + 1);
            if (startIndex == -1)
                break;
            char c = xml.charAt(startIndex + elementName.length() + 1);
            if (c == '>' || Character.isWhitespace(c))
                break;
        }
        if (startIndex != -1) {
            startIndex = xml.indexOf(">", startIndex);
            if (startIndex != -1) {
                int endIndex = xml.indexOf(endTag, startIndex);
                if (endIndex != -1) {
                    result = xml.substring(startIndex + 1, endIndex);
                }
            }
        }

        return result;
    }

    /**
     * Filled by parseNavPoint: playOrder to content src, and playOrder to trimmed label text.
     */
    public Hashtable<Integer, String> tabs_chapter = new Hashtable();
    public Hashtable<Integer, String> tabs_title = new Hashtable();

    /**
     * Current navPoint's playOrder and src. They start as 0 and null and are restored from the
     * stacks when a navPoint ends.
     */
    public int chapterNum;
    public String title;
    public String chapter;
    public String strTemp;

    /**
     * Hold the enclosing navPoint's values. Each navPoint start pushes one pair and its end pops
     * one, and SAX reports elements balanced, so pops match pushes.
     */
    private final Stack<Integer> numStack = new Stack<Integer>();
    private final Stack<String> chapterStack = new Stack<String>();

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attr) throws SAXException {
        parseNavPoint(localName, qName, attr);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        parseNavPoint(localName, qName, null);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Appends each text chunk, so text the parser splits across several callbacks is kept whole.
        strTemp = (strTemp == null ? "" : strTemp) + new String(ch, start, length);
    }

    /**
     * A null atts means an end tag. Closing a navPoint stores its own content src under its
     * playOrder. Closing a text element stores its title.
     */
    public void parseNavPoint(String localName, String qName, Attributes atts) {
        if(atts == null){
            if (qName.equals("navPoint")) {
                tabs_chapter.put(chapterNum, chapter);
                chapterNum = numStack.pop();
                chapter = chapterStack.pop();
            }
            if (qName.equals("text")) {
                // A text element outside any numbered navPoint, where chapterNum is 0, is not
                // stored, and strTemp is left as it is.
                if (chapterNum == 0) {

                } else {
                    tabs_title.put(chapterNum, strTemp.trim());
                    strTemp = "";
                }
            }
        }else{
            // A navPoint without playOrder keeps the enclosing number, so its entries go under
            // that key and can be overwritten.
            if (qName.equals("navPoint")) {
                numStack.push(chapterNum);
                chapterStack.push(chapter);
                int nIndex = atts.getIndex("playOrder");
                if (nIndex >= 0) {
                    String chapterString = atts.getValue("playOrder");
                    // Integer.parseInt throws NumberFormatException on a non-numeric playOrder,
                    // which ends the parse.
                    chapterNum = Integer.parseInt(chapterString);
                }
            } else if (qName.equals("text")) {
                // Clears text gathered outside the label, so only this element's characters form
                // the title.
                strTemp = "";
            } else if (qName.equals("content")) {
                int nIndex = atts.getIndex("src");
                if (nIndex >= 0)
                    chapter = atts.getValue("src");
            }
        }
        
    }
}
