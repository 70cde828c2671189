/*
 * A ViewFlipper that moves between reading pages by adding the incoming page as a child and
 * flipping to it, with the zoom animations loaded once in initView as the in and out transitions.
 * nextPage(View) is the animated form of nextPage(View, boolean). prePage always animates, flips
 * to the new page, then drops the first child so old pages do not pile up.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.ixneren.singlebook.R;

/**
 * 带缩放动画的页面切换视图
 *
 */
public class DownChapterDownView extends ViewFlipper {
    /**
     * Last view passed to nextPage. Once it is set, each later call first detaches the incoming
     * view from this flipper, so addView does not fail on a view that is already a child.
     */
    private View outerChildView = null;

    public DownChapterDownView(Context context) {
        super(context);
        // Must be set before initView, which loads every animation through this context.
        this.context = context;
        initView();
    }

    public DownChapterDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * 从左到右的切屏动画
     */
    private Animation left_in, left_out;

    /**
     * 从右到左的切屏动画
     */
    private Animation right_in, right_out;
    private Context context;

    /**
     * 缩放动画
     */
    private Animation zoom_in, zoom_out;

    /**
     * 该方法必须在构造后调用
     */
    private void initView() {
        left_in = AnimationUtils.loadAnimation(context,
                R.anim.push_left_in);
        left_out = AnimationUtils.loadAnimation(context,
                R.anim.push_left_out);
        right_in = AnimationUtils.loadAnimation(context,
                R.anim.push_right_in);
        right_out = AnimationUtils.loadAnimation(context,
                R.anim.push_right_out);
        zoom_in = AnimationUtils.loadAnimation(context,
                R.anim.anim_zoom_in);
        zoom_out = AnimationUtils.loadAnimation(context,
                R.anim.anim_zoom_out);
    }

    public void nextPage(View nextPage) {
        nextPage(nextPage, true);
    }

    public void nextPage(View nextPage, boolean hasAnimation) {
        if (nextPage != null) {
            // With false, the animations set by an earlier call stay in place; they are not
            // cleared.
            if (hasAnimation) {
                setInAnimation(zoom_in);
                setOutAnimation(zoom_out);
            }
            if (outerChildView != null) {
                removeView(nextPage);
            }
            outerChildView = nextPage;
            this.addView(nextPage);
            this.showNext();
        }
    }

    /**
     * 上一屏
     *
     * @param nextPage
     */
    public void prePage(View nextPage) {
        setInAnimation(zoom_in);
        setOutAnimation(zoom_out);
        this.addView(nextPage);
        this.showNext();
        // 删除掉首屏
        this.removeViewAt(0);
    }

}
