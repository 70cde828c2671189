/*
 * Contract for resolving an image id to a ZLImage.
 */
package org.geometerplus.zlibrary.core.image;

public interface ZLImageMap {
	ZLImage getImage(String id);
}
