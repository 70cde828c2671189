/*
 * Shows a web page inside a dialog pinned to the bottom of the screen at full width, with a title
 * bar, a close view and a JsAndJava bridge attached to the page. The three factories lead to one
 * of two setup paths: the pay-callback path (Instance, InstanceForReadActivity) or the pre-do path
 * (InstanceForShelf), which also resizes the window afterwards. The URL is loaded in onStart, so
 * it loads when the dialog is shown rather than when it is built. Dismissal first calls the
 * caller's listener and then destroys the bridge, and the back key steps back through web history
 * before the dialog handles it.
 */
package com.ixneren.reader.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.singlebook.R;

public class WebContentDialog extends Dialog {

	private Activity mOwnActivity;
	private View mContentView;
	private WebViewController mWebViewContr;
	private String mUrl;
	private JsAndJava mJsJava;
	private TextView mTxtTitle;
	private String mTitle;


	/**
	 * Pay-callback path in which the caller supplies the PaySuccessCallback unchanged.
	 */
	public static WebContentDialog Instance(Activity ownActivity, String url,String title,
			OnDismissListener dismissListener,JsAndJava.PaySuccessCallback paySuccCallback){
		return new WebContentDialog(ownActivity, url, title,dismissListener,paySuccCallback);
	}

	/**
	 * Builds its own PaySuccessCallback. Pay success and gotoPay open the given URL in the bridge,
	 * and closePay dismisses the dialog.
	 */
	public static WebContentDialog InstanceForReadActivity(Activity ownActivity, String url,String title,
                                                           OnDismissListener dismissListener) {
        return new WebContentDialog(ownActivity, url, title, dismissListener);
	}

	/**
	 * Runs after construction because mContentView only exists once initView has run. It overrides
	 * the decor-based size set in initView: the content height becomes GlobalApp's screen height
	 * and the window width becomes the default display's widthPixels. It also turns off
	 * cancel-on-outside-touch, which initView had turned on, so only the close view or the back
	 * key closes the dialog.
	 */
	public static WebContentDialog InstanceForShelf(Activity ownActivity, String url,String title,
			OnDismissListener dismissListener,Runnable doActionOnDialogClosedByManual, JsAndJava.PreDoCallback preDoCallback){
		WebContentDialog dialog = new WebContentDialog(ownActivity, url, title,dismissListener,doActionOnDialogClosedByManual, preDoCallback);
		dialog.mContentView.getLayoutParams().height = GlobalApp.getInstance().getScreenHeight();
		WindowManager m = ownActivity.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		Window window = dialog.getWindow();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		dialog.setCanceledOnTouchOutside(false); // 触摸屏幕不退出，只有点取消或返回键才退出
		WindowManager.LayoutParams lp = window.getAttributes();
		// 设置窗口动画、位置及大小
		window.setWindowAnimations(R.style.rv3_common_dialog_style);
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.width = dm.widthPixels;// 设置宽度
		// The window height copies the content height just set, so both equal the screen height.
		lp.height = dialog.mContentView.getLayoutParams().height;
		dialog.mContentView.layout(0, 0, dialog.mContentView.getMeasuredWidth(), 0);
		window.setAttributes(lp);
		return dialog;
	}

	private WebContentDialog(Activity ownActivity, String url,String title,
			OnDismissListener dismissListener,
			JsAndJava.PaySuccessCallback paySuccCallback) {
		super(ownActivity, R.style.dialog_noboder_1);
		mOwnActivity = ownActivity;
		mUrl = url;
		mTitle = title;
		this.initView(url, title,dismissListener,paySuccCallback);
	}

	private WebContentDialog(Activity ownActivity, String url,String title,
			OnDismissListener dismissListener, Runnable doActionOnDialogClosedByManual, JsAndJava.PreDoCallback preDoCallback) {
		super(ownActivity, R.style.dialog_noboder_1);
		mOwnActivity = ownActivity;
		mUrl = url;
		mTitle = title;
		this.initView(url, title,dismissListener, doActionOnDialogClosedByManual, preDoCallback);
	}

    /**
     * The anonymous callback reads mJsJava only when it is invoked. By then initView has assigned
     * the field, even though the callback object is created before that assignment.
     */
    private WebContentDialog(Activity ownActivity, String url, String title, final OnDismissListener dismissListener) {
        super(ownActivity, R.style.dialog_noboder_1);
        mOwnActivity = ownActivity;
        mUrl = url;
        mTitle = title;
        this.initView(url, title, dismissListener, new JsAndJava.PaySuccessCallback() {
            @Override
            public void paySuccess(String url) {
                mJsJava.gotoUrl(url);
            }

            @Override
            public void gotoPay(String url, String payType) {
                mJsJava.gotoUrl(url);
            }

            @Override
            public void closePay() {
                WebContentDialog.this.dismiss();
            }
        });
    }

	/**
	 * Dialog.onStart runs on each show, so a dialog that is shown again reloads mUrl.
	 */
	@Override
	protected void onStart() {
        super.onStart();
		mWebViewContr.loadWebUrl(mUrl);
	}

	/**
	 * Pre-do setup. mOwnActivity must already be set, because both the bridge and the window
	 * sizing read it.
	 */
	private void initView(String url,String title,
			final OnDismissListener dismissListener,Runnable doActionOnDialogClosedByManual, JsAndJava.PreDoCallback preDoCallback) {
		this.setContentView(R.layout.rv3_web_content_dialog_layout);
		mContentView = this.findViewById(R.id.content_view);
		mWebViewContr = (WebViewController) mContentView.findViewById(R.id.web_view);
		mTxtTitle = (TextView) mContentView.findViewById(R.id.txt_title);
		mTxtTitle.setText(title);
		// The title TextView goes to the bridge directly. This path has no Handler for title
		// messages.
		mJsJava = JsAndJava.InstanceForPredo(mOwnActivity, mWebViewContr, mTxtTitle, preDoCallback);

		this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
		mContentView.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The manual-close action runs only for taps on the close view, not for the back
				// key or outside touches, and it runs before dismissal.
				if(null != doActionOnDialogClosedByManual) {
					doActionOnDialogClosedByManual.run();
					WebContentDialog.this.dismiss();
				} else {
					WebContentDialog.this.dismiss();
				}
					
			}
		});
		// The caller's listener is called without a null check, so dismissListener must be
		// non-null. Exceptions from destroy are swallowed so that the dismissal completes.
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				dismissListener.onDismiss(dialog);
                try {
					mJsJava.destroy();
				}catch (Exception e){
				}
			}
		});
        final Window containerWindow = mOwnActivity.getWindow();
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// 设置窗口动画、位置及大小
		window.setWindowAnimations(R.style.rv3_common_dialog_style);
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// The width comes from the activity's decor view as it was last measured.
		lp.width = containerWindow.getDecorView().getMeasuredWidth();

        Rect r = new Rect();
        containerWindow.getDecorView().getWindowVisibleDisplayFrame(r);
        // The visible frame is measured in screen coordinates. In ReadActivity the height is the
        // frame's bottom edge; elsewhere it is bottom minus top. For example, with top 60 and
        // bottom 1920, ReadActivity gets 1920 and other activities get 1860.
        lp.height =  (mOwnActivity instanceof ReadActivity) ? r.bottom : r.height();
		window.setAttributes(lp);
		this.setOnKeyListener(keylistener);
		mContentView.requestLayout();
	}

	/**
	 * The listener is built by a field initializer, which runs before the constructor body, so it
	 * already exists when initView installs it. It consumes only the first back press, with no
	 * repeats, and only when the web view has history. Otherwise it returns false, and the
	 * dialog's default back handling cancels it.
	 */
	OnKeyListener keylistener = new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean handled = false;
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
					&& mWebViewContr.getWebView().canGoBack()) {
				mWebViewContr.getWebView().goBack();
				handled = true;
			}
			return handled;
		}
	};

    /**
     * Pay-callback setup. The bridge gets a main-looper Handler so that title changes reach the
     * TextView on the UI thread.
     */
    private void initView(String url, String title, final OnDismissListener dismissListener, JsAndJava.PaySuccessCallback paySuccCallback) {
        this.setContentView(R.layout.rv3_web_content_dialog_layout);
        mContentView = this.findViewById(R.id.content_view);
        mWebViewContr = (WebViewController) mContentView.findViewById(R.id.web_view);
        mTxtTitle = (TextView) mContentView.findViewById(R.id.txt_title);
        mTxtTitle.setText(title);
        mJsJava = JsAndJava.InstanceForPayCallBack(mOwnActivity, mWebViewContr, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message code 1 carries the new title as a String in obj. All other codes are
                // ignored.
                if (msg.what == 1) {
                    mTxtTitle.setText((String) msg.obj);
                }
            }
        }, paySuccCallback);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        mContentView.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebContentDialog.this.dismiss();
            }
        });
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // As on the other path, dismissListener must be non-null, and exceptions from
                // bridge teardown are dropped.
                dismissListener.onDismiss(dialog);
                try {
					mJsJava.destroy();
				}catch (Exception e){}
            }
        });
        mContentView.requestLayout();
        final Window containerWindow = mOwnActivity.getWindow();
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置窗口动画、位置及大小
        window.setWindowAnimations(R.style.rv3_common_dialog_style);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = containerWindow.getDecorView().getMeasuredWidth();

        Rect r = new Rect();
        containerWindow.getDecorView().getWindowVisibleDisplayFrame(r);
        lp.height =  (mOwnActivity instanceof ReadActivity) ? r.bottom : r.height();
        window.setAttributes(lp);
        this.setOnKeyListener(keylistener);
    }
}
