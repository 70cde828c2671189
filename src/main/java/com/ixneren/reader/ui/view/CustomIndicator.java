package com.ixneren.reader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.singlebook.R;

/**
 * 页面指示器：横向居中画 count 个圆点，当前页用 selected_icon，其余用 normal_icon
 */
public class CustomIndicator extends View {
	private final int mCount;
	private final int mIconWidth;
	private final int mIconHeight;
	private final int mMargin;
	private final Drawable mNormalIcon;
	private final Drawable mSelectedIcon;
	private int mPosition;

	public CustomIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomIndicator);
		mCount = a.getInt(R.styleable.CustomIndicator_count, 0);
		mIconWidth = a.getDimensionPixelSize(R.styleable.CustomIndicator_width, 0);
		mIconHeight = a.getDimensionPixelSize(R.styleable.CustomIndicator_height, 0);
		mMargin = a.getDimensionPixelSize(R.styleable.CustomIndicator_margin, 0);
		mNormalIcon = a.getDrawable(R.styleable.CustomIndicator_normal_icon);
		mSelectedIcon = a.getDrawable(R.styleable.CustomIndicator_selected_icon);
		a.recycle();
	}

	public void setCurrentPosition(int position) {
		// Only the icons change, not the size, so a redraw is enough.
		mPosition = position;
		invalidate();
	}

	private int getContentWidth() {
		// Margins sit only between icons. For example, 3 icons 10px wide with a 4px margin give
		// 3*14-4 = 38. The max with 0 stops a count of 0 from giving a negative width.
		return Math.max(0, mCount * (mIconWidth + mMargin) - mMargin);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize uses the content size unless the spec is exact, or is at-most and smaller.
		setMeasuredDimension(resolveSize(getContentWidth(), widthMeasureSpec), resolveSize(mIconHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centres the row. When the view is narrower than its content, x goes negative and both
		// ends are clipped.
		int x = (getWidth() - getContentWidth()) / 2;
		int y = (getHeight() - mIconHeight) / 2;
		for (int i = 0; i < mCount; i++) {
			// A position outside 0..count-1 draws every icon as normal.
			Drawable d = i == mPosition ? mSelectedIcon : mNormalIcon;
			// A missing drawable leaves its slot empty, but x still advances past it.
			if (d != null) {
				d.setBounds(x, y, x + mIconWidth, y + mIconHeight);
				d.draw(canvas);
			}
			x += mIconWidth + mMargin;
		}
	}
}
