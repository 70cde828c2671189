// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.fbreader.formats;

public interface IChapterReadBook {
	BasicChapterReader getReader();
}
