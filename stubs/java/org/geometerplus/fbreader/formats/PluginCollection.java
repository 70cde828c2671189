// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.formats.m17k.MTxtNovelPlugin;
import org.geometerplus.fbreader.formats.txt.TxtPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public final class PluginCollection {
	private static final PluginCollection ourInstance = new PluginCollection();

	public static PluginCollection Instance() {
		return ourInstance;
	}

	/**
	 * A new plugin for each call, as the plugins keep per-book parsing state; null for other
	 * file types.
	 */
	public FormatPlugin getPlugin(ZLFile file) {
		final String type = file.getExtension();
		return "txt".equals(type) ? new TxtPlugin() : "17kTN".equals(type) ? new MTxtNovelPlugin() : "epub".equals(type) ? new EpubPlugin() : null;
	}
}
