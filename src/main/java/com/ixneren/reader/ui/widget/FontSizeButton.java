/*
 * A text button that runs its action repeatedly while it is held. A press posts message 100 after
 * 100 ms. The handler runs the action once and then reposts itself every 100 ms while the button
 * stays pressed. A press shorter than 100 ms still runs the action once, because mDoRunFlag is
 * false before the first run. Release or cancel clears mPendingPressed, which stops the repeat.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class FontSizeButton extends TextView{

	private Runnable mRunnable;
	private Handler mWorkHandler;
	private boolean mPendingPressed;
	private boolean mDoRunFlag = false;
	public FontSizeButton(Context context) {
		super(context);
		init();		
	}

	public FontSizeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();	
	}

	public FontSizeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init(){ 
		mWorkHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 100){
					mWorkHandler.removeMessages(100);
					// after the first run, keep repeating only while pressed
					if(mDoRunFlag && !mPendingPressed){
						return;
					}
					if(mRunnable != null){
						mRunnable.run();
						mDoRunFlag = true;
						if(mPendingPressed){
							mWorkHandler.sendEmptyMessageDelayed(100, 100);
						}
					}
				}
			}
		};
	}
	public void setDoAction(Runnable r){
		mRunnable = r;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){			
			// Clearing pending messages first makes a new press restart the cycle instead of
			// stacking a second repeat chain.
			mWorkHandler.removeMessages(100);
			mPendingPressed = true;
			mDoRunFlag = false;
			mWorkHandler.sendEmptyMessageDelayed(100, 100);
		}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			mPendingPressed = false;
		}
		// Every event is consumed without calling super, so TextView's own click handling and
		// pressed state are not triggered.
		return true;
	}
}
