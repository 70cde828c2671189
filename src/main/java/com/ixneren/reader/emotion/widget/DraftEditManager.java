/*
 * Turns emotion token text into EmotionAttachmentElement objects, keeping each resolved element in
 * a map keyed by its token and in a list in creation order. It also loads emotion bitmaps from the
 * app assets. Bitmaps go into a static map of soft references shared by all instances, so the
 * garbage collector may free them, and a later request then decodes the image again.
 */
package com.ixneren.reader.emotion.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixneren.reader.ui.util.GlobalApp;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DraftEditManager {
	private String content;
	public static final Pattern strImageRegexPatten = Pattern
			.compile("<BR/>\\[img:a_\\d{3}\\.(jpg|gif|png|bmp)\\|width:\\d+\\|height:\\d+\\]<BR/>");
	/** 解析@时的Pattern */
	public static final Pattern strAtRegexPattern = Pattern
			.compile("@\\w+\\b");
	/**
	 * Matches either an emotion token or the image markup pattern above.
	 */
	public Pattern spannablePattern = Pattern
			.compile(ExpressionResouceUtil.Instance().strEmotionRegexPatten
					.pattern() + "|" + strImageRegexPatten.pattern());
	private final List<BasicImageAttachmentElement> attachementList = new ArrayList<BasicImageAttachmentElement>();

	public List<BasicImageAttachmentElement> getAttachementList() {
		return attachementList;
	}

	// attachement_string,attachement_filelist
	public Map<String, BasicImageAttachmentElement> map = new HashMap<String, BasicImageAttachmentElement>();

	public BasicImageAttachmentElement getElementBySpanStringName(Context ctx,
			String strSpanName) {
		BasicImageAttachmentElement e = null;
		// A map hit returns the stored element. Otherwise loading is attempted, which yields null
		// for text that is not an emotion token.
		if ((e = map.get(strSpanName)) == null)
			e = loadAttachmentElement(ctx, strSpanName);
		return e;
	}

	public BasicImageAttachmentElement loadAttachmentElement(Context ctx,
			String strElement) {
		BasicImageAttachmentElement e = null;
		// The containsKey check keeps a token from being added to the list twice. The bitmap for
		// the parsed id is attached before the element is stored in the map and the list.
		if (strElement.matches(ExpressionResouceUtil.Instance().strEmotionRegexPatten.pattern())
				&& !map.containsKey(strElement)) {
			e = new EmotionAttachmentElement(null);
			if (e.loadFromSpanString(ctx, strElement)) {
				e.setBitmap(ctx,getEmotionBitmapById(((EmotionAttachmentElement) e).getId()));
				map.put(strElement, e);
				attachementList.add(e);
			}
		}
		return e;
	}
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	public static Bitmap getThumbBitmapByName(String filePath) {
		SoftReference<Bitmap> sr;
		Bitmap bmp = null;
		String key = filePath;
		// A missing or cleared entry leads to decodeFile. A null decode result is also stored, so
		// the same path is decoded again on the next call.
		if (imageCache.containsKey(key)) {
			if ((sr = imageCache.get(key)) != null) {
				bmp = sr.get();
			}
			if (bmp != null) {
				return bmp;
			}
		}
		bmp = BitmapFactory.decodeFile(filePath);
		imageCache.put(key, new SoftReference<Bitmap>(bmp));
		
		return bmp;
	}
	
	public static Bitmap getEmotionBitmapById(String Id) {
		SoftReference<Bitmap> sr;
		Bitmap bmp = null;
		// An id the resource helper does not recognise returns null before the cache is consulted.
		if (!ExpressionResouceUtil.Instance().isEmotion(Id)) {
			return null;
		}
		if (imageCache.containsKey(Id)) {
			if ((sr = imageCache.get(Id)) != null) {
				bmp = sr.get();
			}
			// A recycled bitmap is treated as missing and reloaded, since Android cannot draw a
			// recycled bitmap.
			if (bmp != null && !bmp.isRecycled()) {
				return bmp;
			}
		}
		bmp = null;
		InputStream input;
		// If opening the asset throws, the stack trace is printed, nothing is cached and null is
		// returned.
		try {
			String path = ExpressionResouceUtil.Instance().getImageFileNameById(Id);
			input = GlobalApp.getInstance().getResources().getAssets().open(path);
			bmp = BitmapFactory.decodeStream(input);
			imageCache.put(Id, new SoftReference<Bitmap>(bmp));
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bmp;
	}

	public DraftEditManager() {

	}

	public String getContent() {
		return this.content;
	}
}
