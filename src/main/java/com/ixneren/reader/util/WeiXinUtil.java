/*
 * Checks whether the app with package id com.tencent.mm is installed and, if not, offers a dialog
 * whose confirm button opens that package's store page.
 */
package com.ixneren.reader.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class WeiXinUtil {

	/**
	 * 判断手机是否安装微信
	 * @param ctx
	 * @return true : 已安装， false : 未安装
	 */
	public static boolean isWeChatInstalled(Context ctx) {
		boolean isInstalled = false;
		
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, so reaching
			// the next line means it is installed.
			ctx.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return isInstalled;
	}

	/**
	 * 跳转到微信的下载页面
	 * @param ctx
	 */
	private static void guideToWeChatAppPage(Context ctx) {
	    Uri uri = Uri.parse("market://details?id=com.tencent.mm");
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			// Any failure to start the intent, for example no app handling market: URIs, is
			// swallowed and nothing happens.
			ctx.startActivity(goToMarket);
		} catch (Exception e) {
			
		}
	}

	/**
	 * 显示没有安装微信的引导框
	 */
	public static Dialog doGuideWeChatInstalled(final Context mCtx) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share this listener; each dismisses the dialog, and only the
				// positive one opens the store page.
				dialog.dismiss();

				if (which == DialogInterface.BUTTON_POSITIVE) {
					guideToWeChatAppPage(mCtx);
				}
			}

		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
		AlertDialog alertDialog = builder
				.setTitle("提示")
				.setMessage("你的手机没有安装微信")
				.setPositiveButton("安装微信", listener)
				.setNegativeButton("取消", listener)
				.setCancelable(true)
				.create();
		
		alertDialog.show();
		
		return alertDialog;
	}
	
}
