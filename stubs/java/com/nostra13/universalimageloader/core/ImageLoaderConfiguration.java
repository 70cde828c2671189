package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/** Stand-in for Universal-Image-Loader's configuration, written from this app's calls; only the context and file namer matter. */
public class ImageLoaderConfiguration {
	final Context context;
	final Md5FileNameGenerator fileNameGenerator;

	private ImageLoaderConfiguration(Builder b) {
		context = b.context;
		fileNameGenerator = b.fileNameGenerator;
	}

	public static class Builder {
		private final Context context;
		private Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Ignored in this stub; Universal-Image-Loader sets its loading threads' priority.
		 */
		public Builder threadPriority(int priority) {
			return this;
		}

		public Builder denyCacheImageMultipleSizesInMemory() {
			return this;
		}

		public Builder diskCacheFileNameGenerator(Md5FileNameGenerator generator) {
			fileNameGenerator = generator;
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType type) {
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
