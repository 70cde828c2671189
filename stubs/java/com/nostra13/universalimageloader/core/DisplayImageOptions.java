package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/** Stand-in for Universal-Image-Loader's display options, written from this app's calls. */
public class DisplayImageOptions {
	int loadingRes;
	int emptyRes;
	int failRes;
	boolean cacheInMemory;
	boolean cacheOnDisk;

	public static class Builder {
		private final DisplayImageOptions o = new DisplayImageOptions();

		public Builder showImageOnLoading(int resId) {
			o.loadingRes = resId;
			return this;
		}

		public Builder showImageForEmptyUri(int resId) {
			o.emptyRes = resId;
			return this;
		}

		public Builder showImageOnFail(int resId) {
			o.failRes = resId;
			return this;
		}

		public Builder cacheInMemory(boolean b) {
			o.cacheInMemory = b;
			return this;
		}

		public Builder cacheOnDisk(boolean b) {
			o.cacheOnDisk = b;
			return this;
		}

		/**
		 * Ignored here; Universal-Image-Loader rotates and flips by EXIF when this is set.
		 */
		public Builder considerExifParams(boolean b) {
			return this;
		}

		public Builder displayer(SimpleBitmapDisplayer displayer) {
			return this;
		}

		public DisplayImageOptions build() {
			return o;
		}
	}
}
