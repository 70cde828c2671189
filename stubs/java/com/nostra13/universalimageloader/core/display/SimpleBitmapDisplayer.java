package com.nostra13.universalimageloader.core.display;

/** Stand-in for Universal-Image-Loader's plain displayer, written from this app's calls: the loader sets the bitmap as it is. */
public class SimpleBitmapDisplayer {
}
