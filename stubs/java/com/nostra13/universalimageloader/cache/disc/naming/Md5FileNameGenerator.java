package com.nostra13.universalimageloader.cache.disc.naming;

import com.ixneren.reader.ui.view.FileLocalCache;

/** Stand-in for Universal-Image-Loader's file namer, written from this app's calls: MD5 hex of the key. */
public class Md5FileNameGenerator {
	public String generate(String imageUri) {
		return FileLocalCache.md5(imageUri);
	}
}
