// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.fbreader.bookmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of contents: the model's root holds the entries an EPUB lists, each pointing at the
 * paragraph where its document starts; the app's own readers build none.
 */
public class TOCTree {
	private final List<TOCTree> mySubtrees = new ArrayList<TOCTree>();
	private String myText;
	private Reference myReference;

	TOCTree() {
	}

	public TOCTree(TOCTree parent, String text, int paragraphIndex) {
		parent.mySubtrees.add(this);
		myText = text;
		myReference = new Reference();
		myReference.ParagraphIndex = paragraphIndex;
	}

	public List<TOCTree> subtrees() {
		return mySubtrees;
	}

	public String getText() {
		return myText;
	}

	public Reference getReference() {
		return myReference;
	}

	public static class Reference {
		public int ParagraphIndex;

		public TOCTree getDumpTOCTree() {
			return null;
		}
	}
}
