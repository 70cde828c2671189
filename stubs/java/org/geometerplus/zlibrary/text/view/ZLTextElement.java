// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextElement {
}
