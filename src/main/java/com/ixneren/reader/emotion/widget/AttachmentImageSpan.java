/*
 * An ImageSpan that draws an attachment's bitmap and keeps a reference to the attachment, so the
 * text behind the image stays reachable.
 */
package com.ixneren.reader.emotion.widget;

import android.content.Context;
import android.text.style.ImageSpan;

public class AttachmentImageSpan extends ImageSpan
{
	 private final BasicImageAttachmentElement attachment;
	    
	    public AttachmentImageSpan(Context ctx,BasicImageAttachmentElement attachment)
	    {
	        // The bitmap is read once, here. A later setBitmap on the attachment does not change
	        // what this span draws.
	        super(ctx,attachment.getBitmap());
	        this.attachment = attachment;
	    }

	    public String getSpanString()
	    {
	        return attachment.getSpanString();
	    }

	    public BasicImageAttachmentElement getAttachment()
	    {
	        return attachment;
	    }
}
