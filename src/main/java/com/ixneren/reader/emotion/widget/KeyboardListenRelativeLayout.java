package com.ixneren.reader.emotion.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 通过布局高度变化判断软键盘的显示与隐藏：低于出现过的最大高度即为键盘显示
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public enum KeyBoardState {
		KEYBOARD_STATE_INIT, KEYBOARD_STATE_HIDE, KEYBOARD_STATE_SHOW
	}

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(KeyBoardState keyBoardState);
	}

	private IOnKeyboardStateChangedListener mListener;
	private int mMaxHeight;

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The tallest height seen so far stands for the keyboard-hidden layout. It only ever
		// grows, so any later shorter height counts as the keyboard being shown.
		mMaxHeight = Math.max(mMaxHeight, h);
		if (mListener != null) {
			// On the first layout oldh is 0, so the result is INIT rather than a guess. A height
			// equal to the maximum means HIDE.
			mListener.onKeyboardStateChanged(oldh == 0 ? KeyBoardState.KEYBOARD_STATE_INIT
					: h < mMaxHeight ? KeyBoardState.KEYBOARD_STATE_SHOW : KeyBoardState.KEYBOARD_STATE_HIDE);
		}
	}
}
