// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.core.resources;

public final class ZLResource {
	/**
	 * Key ignored, always an empty resource; FBReader looks the key up.
	 */
	public static ZLResource resource(String key) {
		return new ZLResource();
	}
}
