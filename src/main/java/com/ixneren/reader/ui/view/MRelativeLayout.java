/*
 * RelativeLayout whose own onTouchEvent claims every touch it receives, so touches that no child
 * consumes stop here rather than going back up to its parent.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MRelativeLayout extends RelativeLayout {
	public MRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MRelativeLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
