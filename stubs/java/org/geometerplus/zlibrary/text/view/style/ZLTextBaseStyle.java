// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLOption;

public final class ZLTextBaseStyle {
	/**
	 * Text size in pixels.
	 */
	public final ZLOption<Integer> FontSizeOption = new ZLOption<Integer>(24);

	public int getFontSize() {
		return FontSizeOption.getValue();
	}
}
