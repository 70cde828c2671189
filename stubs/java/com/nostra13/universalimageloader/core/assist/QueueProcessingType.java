package com.nostra13.universalimageloader.core.assist;

/** Stand-in for Universal-Image-Loader's queue order, written from this app's calls (not used by the stand-in loader). */
public enum QueueProcessingType {
	/**
	 * The library also has FIFO.
	 */
	LIFO
}
