// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.text.view;

import java.io.Serializable;

/**
 * A place in a chapter's text model; the tag holds the chapter id.
 */
public abstract class ZLTextPosition implements Serializable {
	private static final long serialVersionUID = 1L;

	private String myTag;

	/**
	 * equals compares objects here; FBReader compares the three indexes.
	 */
	public abstract int getParagraphIndex();

	public abstract int getElementIndex();

	public abstract int getCharIndex();

	public String getTag() {
		return myTag;
	}

	public void setTag(String tag) {
		myTag = tag;
	}
}
