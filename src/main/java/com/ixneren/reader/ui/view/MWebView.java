/*
 * WebView that limits when it intercepts touches, reports key presses as unhandled after running
 * the default handling, and carries an initialisation flag set from outside.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.ixneren.readerapi.utils.LogUtil;

public class MWebView extends WebView {

    public MWebView(Context context) {
        super(context);
    }

    public MWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only while the horizontal scroll offset lies in [0, scroll range); outside
        // that range it returns false, so the touch is not taken from child views.
        if(getScrollX() >= 0 && getScrollX() < computeHorizontalScrollRange()){
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }
    
    /**
     * Set only through inited(); nothing in this class reads it except isInited.
     */
    private boolean mInited = false;
    public boolean isInited() {
        return mInited;
    }
    public void inited(boolean mInited) {
        this.mInited = mInited;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
        LogUtil.d(this,"MWebView onKeyDown title=" + this.getTitle());
		// Returning false after super has run marks the key as not consumed, so it is passed on.
		return false;
	}
    
}
