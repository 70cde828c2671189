/*
 * LinearLayout that calls an optional listener on each ACTION_DOWN that reaches
 * onInterceptTouchEvent, before the normal interception check. It then returns whatever
 * LinearLayout decides, so touch dispatch to children is unchanged.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 在分发按下事件前通知监听者的布局
 */
public class MLinearLayout extends LinearLayout {
    public MLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MLinearLayout(Context context) {
        super(context);
    }
    public interface OnPreDoDownTouchEvent
    {
        public void doTouchDown();
    }
    private OnPreDoDownTouchEvent mListener;
    public void setOnPreDoDownTouchEvent(OnPreDoDownTouchEvent l)
    {
        this.mListener=l;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if(action == MotionEvent.ACTION_DOWN){
            if(mListener!=null){
                mListener.doTouchDown();
            }
        }

        // The listener cannot change the interception result; LinearLayout's own decision is
        // returned.
        return super.onInterceptTouchEvent(ev);
    }
}
