/*
 * Wraps an MWebView with a progress bar and a sliding image that together show page-load progress.
 * initView inflates the layout into this view and prepares the animation. setProgressBar drives
 * both indicators from repeated progress reports and hides them at 100. loadWebUrl starts a load
 * on the web view.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixneren.singlebook.R;

/**
 * 主要用于WebView的加载
 */
public class WebViewController extends LinearLayout {
    private Context mContext;
    private MWebView mWebView;
    private ProgressBar progressbar;
    private ImageView mAnimImage;
    private TranslateAnimation animation;

    /**
     * True while the sliding image is running, so repeated reports during one load start the
     * animation only once. It is reset at 100.
     */
    private boolean mAnimFlag = false;

    public WebViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public WebViewController(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.rv3_webview_layout, this, true);

        progressbar = (ProgressBar) view.findViewById(R.id.webview_progress);
        mAnimImage = (ImageView) findViewById(R.id.anim_image);
        // Slides the image 150 pixels to the right over 2 seconds. A repeat count of 4 gives five
        // passes, each restarting from the left.
        animation = new TranslateAnimation(0, 150, 0, 0);
        animation.setDuration(2000);
        animation.setRepeatCount(4);
        animation.setRepeatMode(Animation.RESTART);
        mAnimImage.setAnimation(animation);
        mWebView = (MWebView) view.findViewById(R.id.web_view_id);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Returning true consumes every long press, so the web view's own long-press handling
        // never runs.
        mWebView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        this.requestLayout();
    }

    /**
     * The bar follows the number of calls more than the value passed. While the bar is at or below
     * 90, each call adds 5; above 90 it only takes newProgress when that is at least 90. Example:
     * from 60, seven calls bring it to 95; after that a report of 50 leaves 95 and a report of 97
     * sets 97.
     */
    public void setProgressBar(int newProgress) {
        if (newProgress == 100) {
            mAnimFlag = false;
            // 网页加载完成
            mAnimImage.setVisibility(View.GONE);
            animation.cancel();
            progressbar.setVisibility(View.GONE);
            // After hiding, progress is reset to 60, so the next load's bar starts from there.
            progressbar.setProgress(60);
        } else {
            // 加载中
            if (progressbar.getVisibility() == View.GONE)
                progressbar.setVisibility(View.VISIBLE);
            int pg = progressbar.getProgress();
            if (pg <= 90)
                progressbar.setProgress(pg + 5);
            else {
                if (newProgress >= 90)
                    progressbar.setProgress(newProgress);
            }

            if (!mAnimFlag) {
                mAnimFlag = true;
                mAnimImage.setVisibility(View.VISIBLE);
                animation.startNow();
            }

        }
    }

    public MWebView getWebView() {
        return mWebView;
    }

    /**
     * post queues the load on the web view's message queue, so it runs on the UI thread after
     * pending work.
     */
    public void loadWebUrl(final String url) {
        mWebView.post(new Runnable() {
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }
}
