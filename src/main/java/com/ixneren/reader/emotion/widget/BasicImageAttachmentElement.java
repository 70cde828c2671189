/*
 * Abstract base for an image placed in text. It holds a bitmap, a type tag and an optional book
 * id, and subclasses define how the element converts to and from its span string.
 */
package com.ixneren.reader.emotion.widget;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class BasicImageAttachmentElement {
	enum Type {
		emotion,
	}

	private int startPositionIndex;

	protected final Type type;

	protected final String bookId;

	protected Bitmap bmp;

	BasicImageAttachmentElement(Bitmap bmp, Type type, String bookId) {
		this.type = type;
		this.bookId = bookId;
		this.bmp = bmp;
	}

	public void setBitmap(Context ctx, Bitmap bmp) {
		this.bmp = bmp;
	}

	public String getBookId() {
		return bookId;
	}

	public Bitmap getBitmap() {
		return bmp;
	}

	/**
	 * Creates a new span on each call, reading the bitmap current at that moment.
	 */
	public AttachmentImageSpan getAttachmentImageSpan(Context ctx) {
		return new AttachmentImageSpan(ctx, this);
	}

	public abstract String getSpanString();

	public abstract boolean loadFromSpanString(Context ctx, String strSpan);

}
