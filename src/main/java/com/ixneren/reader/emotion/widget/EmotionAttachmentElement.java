/*
 * An emotion image element identified by an id. Its span string is the id wrapped in square
 * brackets, and getSpannableString turns that text into a SpannableString covered by an image span
 * showing the current bitmap.
 */
package com.ixneren.reader.emotion.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;

public class EmotionAttachmentElement extends BasicImageAttachmentElement {

	private SpannableString mSpannableString;
    private AttachmentImageSpan mImageSpan;
    
    private String id;
    
    
    public EmotionAttachmentElement(Bitmap bitmap, String id) {
		super(bitmap, Type.emotion,null);
		this.id = id;
	}
    /**
     * This constructor stores its argument as the id unchanged. loadFromSpanString, by contrast,
     * strips the first and last characters.
     */
    public EmotionAttachmentElement(String strSpan){
    	super(null, Type.emotion,null);
    	this.id = strSpan;
    }
	public String getId() {
		return id;
	}

	@Override
	public final String getSpanString() {
		// For id "x" this returns "[x]", which is the form loadFromSpanString parses back to "x".
		return String.format("[" + id + "]");
	}
	 public boolean loadFromSpanString(Context ctx,String strSpan)
     {
         boolean result = true;
         // Null or empty input returns false and leaves the id unchanged. Otherwise the first and
         // last characters are dropped, so "[x]" gives the id "x".
         if(strSpan==null || strSpan.equals(""))
         	result = false;
         else
         	id = strSpan.substring(1, strSpan.length() -1);
         return result;
     }
	 public void setBitmap(Context ctx, Bitmap bmp)
	    {
	        super.setBitmap(ctx,bmp);
	        if(mImageSpan == null)
	        	mImageSpan = new AttachmentImageSpan(null,this);
	       
	    }
	 
	 public SpannableString getSpannableString(Context ctx)
     {   
         String spannableString = getSpanString();
         mSpannableString = new SpannableString(spannableString);
         // A new SpannableString and a new span are made on every call. EXCLUSIVE_EXCLUSIVE keeps
         // text typed directly before or after the token outside the image span.
         mSpannableString.setSpan(getAttachmentImageSpan(ctx),0,spannableString.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         return mSpannableString;
     }
     public void setSpannableString(SpannableString spannableString)
     {
    	 mSpannableString = spannableString;
     }
}
