/*
 * Static factories for the app's dialogs. Each is built on the dialog_noboder style with a layout
 * inflated from the activity and laid out full width with wrap-content height. The context and
 * update dialogs are sized to 70% of the screen width. The share dialog spans the full width at
 * the bottom with its own window animation. LoadingDialog shows a spinning image with a tip text
 * and is the dialog DoWorkTask shows while working.
 */
package com.ixneren.reader.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.util.UpdateUtil;
import com.ixneren.readerapi.entity.VersionInfo;
import com.ixneren.readerapi.utils.Util;
import com.ixneren.singlebook.R;

public final class DialogUtil {
	
	public static LoadingDialog getLoadingDialog(Context ctx){
		return getLoadingDialog(ctx, "正在努力加载中...");
	}
	public static LoadingDialog getLoadingDialog(Context ctx, String tipMsg){
		// The tip passes through setMessage, so a null or blank tip becomes the default text.
		LoadingDialog pd = new LoadingDialog(ctx,R.style.dialog_noboder);
		pd.setMessage(tipMsg);
		return pd;
	}
	public static Dialog createContextDialog(Activity ctx, int layoutResId) {
		return createContextDialog(ctx, layoutResId, null, null);
	}
	/**
	 * Wires the optional rv3_cancel and rv3_ok views to the given listeners, and a layout without
	 * one of those ids leaves it unwired. The listeners are attached as given, so closing the
	 * dialog on click is up to them, and the two-argument overload passes nulls.
	 */
	public static Dialog createContextDialog(Activity ctx, int layoutResId, View.OnClickListener okListener, View.OnClickListener onCancelListener){
		final Dialog dialog = new Dialog(ctx, R.style.dialog_noboder);
        View rootView = LayoutInflater.from(ctx).inflate(layoutResId, null);        
        View vCancel = rootView.findViewById(R.id.rv3_cancel);
        View vOk = rootView.findViewById(R.id.rv3_ok);
        if(vCancel != null){
        	dialog.dismiss();
        	vCancel.setOnClickListener(onCancelListener);
        }
        if(vOk != null){
        	dialog.dismiss();
        	vOk.setOnClickListener(okListener);
        }
        
        dialog.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
    	WindowManager m = ctx.getWindowManager();
    	Display d = m.getDefaultDisplay(); 
    	WindowManager.LayoutParams p = dialogWindow.getAttributes(); 
    	DisplayMetrics dm = new DisplayMetrics();
    	d.getMetrics(dm);
    	// For example, a 1080-pixel-wide display gives a 756-pixel dialog, truncated to an int.
    	p.width = (int) (dm.widthPixels*0.7F); 
    	dialogWindow.setAttributes(p);
        return dialog;
	}
	/**
	 * Each of the six share targets is wired to its listener only if its view exists in the
	 * layout.
	 */
	public static Dialog createShareDialog(Activity ctx, int layoutResId, View.OnClickListener circleListener, 
			View.OnClickListener wChatListener, View.OnClickListener qQListener, 
			View.OnClickListener qZoneListener, View.OnClickListener sinaListener,
            View.OnClickListener smsListener){
		final Dialog dialog = new Dialog(ctx, R.style.dialog_noboder);
        View rootView = LayoutInflater.from(ctx).inflate(layoutResId, null);        
        
        View shareCircle = rootView.findViewById(R.id.txt_big_share_circle);
        View sharewChat = rootView.findViewById(R.id.txt_big_share_wchat);
        View shareQQ = rootView.findViewById(R.id.txt_big_share_qq);
        View shareQZone = rootView.findViewById(R.id.txt_big_share_qzone);
        View shareSina = rootView.findViewById(R.id.txt_big_share_sina);
        View shareSMS = rootView.findViewById(R.id.txt_big_share_sms);
        if(shareCircle != null){
        	dialog.dismiss();
        	shareCircle.setOnClickListener(circleListener);
        }
       
        if(sharewChat != null){
            dialog.dismiss();
            sharewChat.setOnClickListener(wChatListener);
        }
        
        if(shareQQ != null){
            dialog.dismiss();
            shareQQ.setOnClickListener(qQListener);
        }
        
        if(shareQZone != null){
            dialog.dismiss();
            shareQZone.setOnClickListener(qZoneListener);
        }
        
        if(shareSina != null){
            dialog.dismiss();
            shareSina.setOnClickListener(sinaListener);
        }
        
        if(shareSMS != null){
            dialog.dismiss();
            shareSMS.setOnClickListener(smsListener);
        }

        dialog.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        WindowManager.LayoutParams lp;
        Window window = dialog.getWindow();
        
        WindowManager m = ctx.getWindowManager();
        Display d = m.getDefaultDisplay(); 
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        
        window = dialog.getWindow();
        lp = window.getAttributes();
        // Applies the rv3_common_dialog_style window animations, pins the dialog to the bottom
        // centre, and sets its width to the display width in pixels.
        window.setWindowAnimations(R.style.rv3_common_dialog_style);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width=ctx.getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(lp);
        
        return dialog;
	}
	
    /**
     * "Later" dismisses the dialog and reports doUpdateFailed(null) to cb when one is given.
     * "Update now" dismisses it, checks external storage, and then downloads from the version's
     * url, or from null when versionInfo is null.
     */
    public static Dialog createUpdateDialog(Activity ctx, final VersionInfo versionInfo, final UpdateUtil.UpdateCallBack cb){
        final Dialog dialog = new Dialog(ctx, R.style.dialog_noboder);
        View rootView = LayoutInflater.from(ctx).inflate(R.layout.rv3_update_app_dialog_layout, null);        
        Button vCancel = (Button) rootView.findViewById(R.id.rv3_cancel);
        Button vOk = (Button) rootView.findViewById(R.id.rv3_ok);
        vOk.setText("立即更新");
        vCancel.setText("以后再说");
        if(vCancel != null){
        	vCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					if(cb != null){
						cb.doUpdateFailed(null);
					}
				}
			});
        }
        // A null version or a type greater than 1 hides "later", which forces the update; the
        // divider is hidden along with the button.
        if(versionInfo == null || versionInfo.type > 1){
        	vCancel.setVisibility(View.GONE);
        	rootView.findViewById(R.id.v_divider).setVisibility(View.GONE);
        }
        if(vOk != null){
        	vOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    dialog.dismiss();
					// Without external storage only a toast is shown, and cb receives no callback
					// on this path.
					if(!Util.sdcardReady(ctx)){
						ToastUtil.showToast(ctx, "无法检测到手机扩展卡，这会导致程序部分功能无法使用");
						return;
					}
					UpdateUtil.DownloadUpdateTask t = new UpdateUtil.DownloadUpdateTask(ctx, versionInfo == null ? null : versionInfo.url,cb);
					t.execute();
				}
			});
        }        
        dialog.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        // Touching outside cancels the dialog even when "later" is hidden, and cancelling this way
        // makes no call to cb.
        dialog.setCanceledOnTouchOutside(true);
    	WindowManager m = ctx.getWindowManager();
    	Display d = m.getDefaultDisplay(); 
    	WindowManager.LayoutParams p = dialogWindow.getAttributes(); 
    	DisplayMetrics dm = new DisplayMetrics();
    	d.getMetrics(dm);
    	p.width = (int) (dm.widthPixels*0.7F); 
    	dialogWindow.setAttributes(p);
        return dialog;
    
    }
    public static class LoadingDialog extends Dialog{
    	TextView mTxtTip;
    	/**
    	 * Private, so instances come only from getLoadingDialog.
    	 */
    	private LoadingDialog(Context context, int theme){
    		super(context, theme);
    		init();
    	}
    	private void init(){
    		// The linear interpolator keeps the rotation at a steady speed, and the animation
    		// starts on the loading image once the content view is set.
    		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rv3_shelf_refresh_anim);
	        animation.setInterpolator(new LinearInterpolator());	        
	        setContentView(R.layout.rv3_loading_dialog_layout);
	        mTxtTip = (TextView) findViewById(R.id.txt_tip);
	        ImageView imageView = (ImageView) findViewById(R.id.v_loading);
	        imageView.startAnimation(animation);
    	}
    	public void setMessage(String tipMsg){
    		// Null, empty or whitespace-only tips fall back to the default loading text.
    		if(tipMsg == null || tipMsg.trim().equals("")){
    			tipMsg = "正在努力加载中...";
    		}
    		mTxtTip.setText(tipMsg);
    	}
    }
}
