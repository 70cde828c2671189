/*
 * Rotates through a list of shelf notices, one line at a time. setData stores the list and
 * schedules a main-thread Handler, which shows the next notice every 3.5 seconds with a vertical
 * slide. Each notice it shows is also stored as the view's tag, so a tap opens the web page given
 * by that notice's action and sends a statistics log entry. The shared index id points at the next
 * notice to show and is reduced modulo the list size before use. Rotate3dAnimation and createAnim
 * build a flip-style transition on top of Camera.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixneren.reader.ui.CommonWebViewActivity;
import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.readerapi.beans.AppFeedsInfo;
import com.ixneren.singlebook.R;

import java.util.ArrayList;
import java.util.List;

public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
	private TranslateAnimation mInAni;
	private TranslateAnimation mOutAni;
	private Context mContext;
	/**
	 * Text size in sp for each line, read from attribute index 0 of the auto3d styleable, with 12
	 * as the default.
	 */
	private float mHeight;
	/**
	 * Index of the notice the next tick shows; it can equal the list size and is wrapped before
	 * each use.
	 */
	private int id;
	
	Handler mHandler = null;
	private List<AppFeedsInfo.ShelfNotice> mData = new ArrayList<AppFeedsInfo.ShelfNotice>();;
	/**
	 * Null or empty input is ignored, which leaves the current list and the timer as they were.
	 */
	public void setData(List<AppFeedsInfo.ShelfNotice> data){
		if(data!=null && !data.isEmpty()){
			id = 0;
			// If the list was empty, nothing is on screen yet, so the first notice is shown at
			// once and the next tick starts at index 1. Otherwise id stays 0 and the next tick
			// shows the new first item. Example: a fresh 3-item list shows index 0 now, then 1, 2,
			// 0 at later ticks.
			boolean setTextFlag = mData.isEmpty();
			mData.clear();
			mData.addAll(data);
			if(setTextFlag){
				this.setText(mData.get(id).getName());
				this.setTag(mData.get(id));
                id++;
			}
			// Removing any pending tick first keeps a single rotation timer even when setData is
			// called repeatedly.
			mHandler.removeMessages(1);
		    mHandler.sendEmptyMessageDelayed(1, 3500);
		}
	}

	public AutoTextView(Context context) {
		this(context, null);
	}

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.auto3d);
        mHeight = a.getInteger(0, 12);
        a.recycle();
        mContext = context;
        init();
        id = 0;
        if(!mData.isEmpty()){
            this.setText(mData.get(id).getName());
            id++;
            id = id%mData.size();
        }
        // Each tick shows mData[id] and stores it as the tag for the click handler. It then
        // advances id and reschedules only if there are at least two notices, so with one notice
        // the text is set once and rotation stops.
        mHandler = new Handler(Looper.getMainLooper()){
        	@Override
        	public void handleMessage(Message msg) {
        		if(msg.what==1){
    				if(!mData.isEmpty()){
    					id = id%mData.size();
    					AutoTextView.this.setText(mData.get(id).getName());
    					AutoTextView.this.setTag(mData.get(id));
    					if(mData.size()>1){
    						id++;
        					id = id%mData.size();
    						mHandler.removeMessages(1);
    					    mHandler.sendEmptyMessageDelayed(1, 3500);
    					}
    				}
    			}
        	}
        };
		
        setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!mData.isEmpty()){
					AppFeedsInfo.ShelfNotice appFeedsInfo = (AppFeedsInfo.ShelfNotice) AutoTextView.this.getTag();
			        if(appFeedsInfo!=null){
			        	AutoTextView.this.getContext().startActivity(
			    				CommonWebViewActivity.Instance(AutoTextView.this.getContext(), appFeedsInfo.getAction()));
						StaticsLogService.LogItem data = new StaticsLogService.LogItem();
						data.did = appFeedsInfo.getId() + "";
						data.pft = "2001";
						data.pfp = "1—1";
						StaticsLogService.sendLog(data);
			        }
				}
			}
		});
        if(mData.size()>1){
        	mHandler.removeMessages(1);
		    mHandler.sendEmptyMessageDelayed(1, 3500);
		}
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts rotation after reattachment, because onDetachedFromWindow removes pending
        // ticks; a single notice needs no timer.
        if(mData.size()>1){
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 3500);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    private void init() {
        setFactory(this);
        // Incoming text moves from 100 px below into place while outgoing text moves 100 px up,
        // both over 600 ms at constant speed.
        mInAni = new TranslateAnimation(0, 0, 100, 0);
        mOutAni = new TranslateAnimation(0, 0, 0, -100);
        mInAni.setDuration(600);
        mInAni.setFillAfter(false);
        mInAni.setInterpolator(new LinearInterpolator());

        mOutAni.setDuration(600);
        mOutAni.setFillAfter(false);
        mOutAni.setInterpolator(new LinearInterpolator());

        setInAnimation(mInAni);
        setOutAnimation(mOutAni);
    }

    private Rotate3dAnimation createAnim(float start, float end, boolean turnIn, boolean turnUp) {
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, turnIn, turnUp);
        rotation.setDuration(800);
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        return rotation;
    }

    /**
     * The switcher calls this for each child view: single line, ellipsized at the end,
     * left-aligned. Unit 2 is TypedValue.COMPLEX_UNIT_SP.
     */
    public View makeView() {
        TextView t1 = new TextView(mContext);
        t1.setGravity(Gravity.LEFT);
        t1.setEllipsize(TextUtils.TruncateAt.END);// 设置文字超长处理位置
        t1.setTextSize(2, mHeight);// 设置字体大小, 此处字体为sp
        t1.setMaxLines(1);
        return t1;
    }

    /**
     * Rotates the view about its horizontal centre line while shifting it vertically by up to half
     * its height. turnIn chooses entering or leaving, and turnUp sets the sign of the shift.
     */
    class Rotate3dAnimation extends Animation {
        private final float mFromDegrees;
        private final float mToDegrees;
        private final boolean mTurnIn;
        private final boolean mTurnUp;
        private Camera mCamera;
        private float mCenterY;
        private float mCenterX;

        public Rotate3dAnimation(float fromDegrees, float toDegrees, boolean turnIn, boolean turnUp) {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mTurnIn = turnIn;
            mTurnUp = turnUp;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mCamera = new Camera();
            // getHeight and getWidth resolve to the enclosing AutoTextView, since Animation has no
            // such methods, and use integer division: a 45 px tall view gives a centre of 22.
            mCenterY = getHeight() / 2;
            mCenterX = getWidth() / 2;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float fromDegrees = mFromDegrees;
            float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;

            final float centerX = mCenterX;
            final float centerY = mCenterY;
            final Camera camera = mCamera;
            final int derection = mTurnUp ? 1 : -1;
            final Matrix matrix = t.getMatrix();
            camera.save();
            if (mTurnIn) {
                // When entering, the offset runs from -direction*centerY at time 0 to 0 at time 1;
                // when leaving, it runs from 0 to direction*centerY.
                camera.translate(0, derection * mCenterY * (interpolatedTime - 1.0f), 0);

            } else {
                camera.translate(0, derection * mCenterY * interpolatedTime, 0);

            }
            camera.rotateX(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            // Moving the pivot to the origin before the camera matrix and back afterwards makes
            // the rotation turn about the view's centre, not its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
