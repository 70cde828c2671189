/*
 * Static helpers for the library layer: a shared "library" resource lookup, a cover getter that
 * tolerates a null book, and an annotation reader that picks the format plugin matching the file.
 */
package org.geometerplus.fbreader.library;

import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.resources.ZLResource;

public abstract class LibraryUtil {
	 public static ZLResource resource() {
		return ZLResource.resource("library");
	}

	public static ZLImage getCover(ReadBook book) {
		return book != null ? book.getCover() : null;
	}

	public static String getAnnotation(ZLFile file) {
		final FormatPlugin plugin = PluginCollection.Instance().getPlugin(file);
		// A file with no matching plugin yields null instead of an error.
		return plugin != null ? plugin.readAnnotation(file) : null;
	}

}
