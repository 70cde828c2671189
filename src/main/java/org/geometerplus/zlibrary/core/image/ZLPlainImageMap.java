/*
 * A HashMap used as an image map; getImage returns null for ids that were never put.
 */
package org.geometerplus.zlibrary.core.image;

import java.util.HashMap;

public final class ZLPlainImageMap extends HashMap<String,ZLImage> implements ZLImageMap {
	private static final long serialVersionUID = -4488377408233803199L;

	@Override
	public ZLImage getImage(String id) {
		return super.get(id);
	}
}
