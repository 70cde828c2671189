package com.ixneren.reader.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageUtil {

	/**
	 * Draws up to four covers as a 2x2 grid into a new width x height bitmap; null covers leave
	 * their cell empty.
	 */
	public static Bitmap generateShelfGroupGridCoverBitmap(int width, int height, Bitmap cover1, Bitmap cover2,
			Bitmap cover3, Bitmap cover4) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// Width 200 gives gap 10, cellW 85 and columns at 10 and 105; rows use the same
		// width-based gap.
		int gap = Math.max(1, width / 20);
		int cellW = (width - 3 * gap) / 2;
		int cellH = (height - 3 * gap) / 2;
		Bitmap[] covers = { cover1, cover2, cover3, cover4 };
		for (int i = 0; i < covers.length; i++) {
			if (covers[i] != null) {
				// Order is top-left, top-right, bottom-left, bottom-right; each cover is stretched
				// to fill its cell.
				int left = gap + (i % 2) * (cellW + gap);
				int top = gap + (i / 2) * (cellH + gap);
				canvas.drawBitmap(covers[i], null, new Rect(left, top, left + cellW, top + cellH), paint);
			}
		}
		return result;
	}
}
