/*
 * Text element for a titled horizontal divider, holding its own char copy of the title, a height
 * that stays -1 until set, and a list of line strings. Static helpers turn fixed dip margins into
 * pixels using the screen density; each result is computed once and cached in a static field
 * shared by every instance. reset returns the element to its unset state so height and lines can
 * be filled in again.
 */
package org.geometerplus.zlibrary.text.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ZLTextHorizontalDividerLineElement extends ZLTextElement {
	
	private char[] mTitle;
	private int mHeight;
	/**
	 * A value of -1 marks these cached pixel margins as not yet computed.
	 */
	private static int TopMargin = -1;
	private static int dividerTopMargin = -1;
	private static int dividerBottomMargin = -1;
	private final static int TOP_MARGIN = 80;
	/**
	 * Divider line top margin, in dip
	 */
	private final static int DIVIDER_LINE_TOP_MARGIN = 1;
	
	/**
	 * Divider line margin 
	 */
	private final static int DIVIDER_LINE_BOTTOM_MARGIN = 30;
	
	private final List<String> mLineInfo = new ArrayList<String>();
	
	public ZLTextHorizontalDividerLineElement(String title) {
		mTitle = new char[title.length()];
		title.getChars(0, mTitle.length, mTitle, 0);
		mHeight = -1;
	}
	
	public char[] getTitle() {
		return mTitle;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	public void setHeight(int height) {
		mHeight = height;
	}
	
	public static int getDividerLineTopMarginInPixel(Context ctx) {
		if (dividerTopMargin < 0)
		{
	        final float scale = ctx.getResources().getDisplayMetrics().density;
	        // Rounds to the nearest pixel: at density 2.0, 1 dip gives (int) 2.5 = 2.
	        dividerTopMargin = (int) (DIVIDER_LINE_TOP_MARGIN * scale + 0.5f);
		}

        return dividerTopMargin;
    }
	
	public static int getDividerLineBottomMarginInPixel(Context ctx) {
		if(dividerBottomMargin < 0)
		{
	        final float scale = ctx.getResources().getDisplayMetrics().density;
	        dividerBottomMargin = (int) (DIVIDER_LINE_BOTTOM_MARGIN * scale + 0.5f);
		}

        return dividerBottomMargin;
    }
	
	public static int getTopMarginInPixel(Context ctx) {
		if (TopMargin < 0)
		{
	        final float scale = ctx.getResources().getDisplayMetrics().density;
	        TopMargin = (int) (TOP_MARGIN * scale + 0.5f);
		}

        return TopMargin;
    }
	
	public void reset(){
		mHeight = -1;
		mLineInfo.clear();
	}
	
	public void setLineInfo(List<String> infos) {
		mLineInfo.clear();
		// Copies the given strings, so later changes to infos do not affect this element.
		mLineInfo.addAll(infos);
	}
	
	public List<String> getLineInfo() {
		return mLineInfo;
	}
}
