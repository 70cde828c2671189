/*
 * Base for dialogs shown as a full-width sheet at the bottom of the screen. The constructor sets
 * the subclass's getLayout as the content, makes the dialog cancelable by back or an outside
 * touch, and sets animation, gravity and size. Subclasses can find their views only after
 * super(context) returns. sendDataLog sends a statistics log item built from the given codes.
 */
package com.ixneren.reader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.singlebook.R;

public abstract class BaseBottomDialog extends Dialog {
    protected Context mContext;
    private View mContentView;

    public BaseBottomDialog(Context context) {
        super(context, R.style.dialog_noboder);
        this.mContext = context;
        // getLayout runs inside this constructor, before subclass fields are assigned, so it must
        // return a constant and not read instance state.
        this.setContentView(getLayout());
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setWindowAnimations(R.style.rv3_common_dialog_style); // 添加动画
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Width is the full screen width from GlobalApp, and height wraps the content.
        lp.width = GlobalApp.getInstance().getScreenWidth(); // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
    protected abstract int getLayout();

    protected void sendDataLog(String pft,String pfp) {
        StaticsLogService.LogItem log = new StaticsLogService.LogItem();
        log.did = "";
        log.pft = pft;
        log.pfp = pfp;
        StaticsLogService.sendLog(log);
    }
}
