/*
 * Lazily created singleton that supplies reader layout sizes for titles, headers and footers, plus
 * the bitmaps and bookmark drawable used when drawing pages. Most sizes come from dimension
 * resources, and the chapter values are fixed pixel counts. Bitmaps are decoded from app assets
 * and kept in a soft-reference cache, so the garbage collector can reclaim them under memory
 * pressure. deleteInstance drops the caches and the context, and the next getInstance call builds
 * a new object from the FBReaderApp context.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.StringUtil;
import com.ixneren.singlebook.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public final class ReadRenderSetting {
	private static ReadRenderSetting mInstance = null;
	private Context mContext;
	private HashMap<Integer,SoftReference<Bitmap>> batteryBitmap = new HashMap<Integer,SoftReference<Bitmap>>();
	/**
	 * Maps an asset path to its decoded bitmap. Because the references are soft, every read must
	 * allow for an entry that was cleared or recycled.
	 */
	private HashMap<String,SoftReference<Bitmap>> cacheBmps = new HashMap<String,SoftReference<Bitmap>>();
	private Drawable mBookMarkDrawable;
	
	private ReadRenderSetting () {
		mContext = ((FBReaderApp)FBReaderApp.Instance()).getAppContext();
		mInstance = this;
	}
 
	public static ReadRenderSetting getInstance() {
		if (mInstance == null){
			mInstance = new ReadRenderSetting();
		}
		return mInstance;
	}
	 
	public int getTitleFontSize() {
		return GlobalApp.getInstance().getResources().getDimensionPixelSize(R.dimen.read_title_height);
	}

	/**
	 * These chapter values are plain pixel counts, unlike the resource-based sizes, so they do not
	 * scale with screen density.
	 */
	public int getVipChapterTitleFontSize(){
		return 30;
	}

	public int getVipChatperDescFontSize(){
		return 28;
	}
	
	public int getVipChapterTopMargin(){
		return 50;
	}
	
	public int getVipChapterHorizonalMargin(){
		return 50;
	}
	
	public int getHeaderHorizonalMargin() {
		return GlobalApp.getInstance().getResources().getDimensionPixelSize(R.dimen.read_margin_width);
	}

	public int getHeaderAndFooterVerticalPadding() {
		return GlobalApp.getInstance().getResources().getDimensionPixelSize(R.dimen.read_margin_height);
	}
	
	/**
	 * Returns null when the path is null or empty, or when the asset cannot be opened.
	 */
	private Bitmap getBitmap(String path) {
		Bitmap ret = null;
		if (!StringUtil.isNullOrEmpty(path)) {
			// A cached entry is reused only if its bitmap is still reachable and not recycled.
			// Otherwise the stale key is removed and the asset is decoded again.
			if (cacheBmps.containsKey(path)) {
				if (cacheBmps.get(path)!=null)
					ret = cacheBmps.get(path).get();
				if (ret!=null && !ret.isRecycled()) {
					return ret;
				}
				cacheBmps.remove(path);
			}
			ret = null;
			InputStream inputstream = null;
			try {
				inputstream = mContext.getAssets().open(path);
				if (inputstream!=null) {
					ret = BitmapFactory.decodeStream(inputstream);
					// A null decode result is cached as well. On the next call its reference
					// yields null, so the entry is dropped and decoding is retried.
					cacheBmps.put(path, new SoftReference<Bitmap>(ret));
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			} finally {
				if (null != inputstream) {
					try {
						inputstream.close();
					} catch (IOException exception) {
						exception.printStackTrace();
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Clears both caches and releases the context and drawable so they can be collected. Calling
	 * getInstance afterwards constructs a fresh object.
	 */
	public static void deleteInstance() {
		if (mInstance != null) {
			mInstance.cacheBmps.clear();
			mInstance.mContext = null;
			mInstance.batteryBitmap.clear();
			mInstance.batteryBitmap = null;
			mInstance.mBookMarkDrawable = null;
		}
		mInstance = null;
		System.gc();
		System.gc();
	}
	
	public Bitmap getBatteryBgBmp(String path) {
		return getBitmap(path);
	}
	
	public Drawable getBookmarkDrawable(){
		// Loaded from resources on first use and reused until deleteInstance clears it.
		if (mBookMarkDrawable == null) {
			mBookMarkDrawable = GlobalApp.getInstance().getResources().getDrawable(R.drawable.rv3_read_top_add_bookmark);
		}
		return mBookMarkDrawable;
	}
}
