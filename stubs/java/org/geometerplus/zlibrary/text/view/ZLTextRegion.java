// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextRegion {
	public static final class Soul {
		public final int ParagraphIndex;
		public final int StartElementIndex;
		public final int EndElementIndex;

		public Soul(int paragraphIndex, int startElementIndex, int endElementIndex) {
			ParagraphIndex = paragraphIndex;
			StartElementIndex = startElementIndex;
			EndElementIndex = endElementIndex;
		}
	}
}
