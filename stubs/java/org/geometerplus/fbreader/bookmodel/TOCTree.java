// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.fbreader.bookmodel;

/**
 * Table of contents; the app's own readers build none, so a book's tree is an empty root.
 */
public class TOCTree {
	public String getText() {
		return null;
	}

	public Reference getReference() {
		return null;
	}

	public static class Reference {
		public int ParagraphIndex;

		public TOCTree getDumpTOCTree() {
			return null;
		}
	}
}
