package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.ixneren.readerapi.beans.ShelfItemBook;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.List;

/**
 * 社会化分享。The share service is not rebuilt: no share board is shown and nothing is posted,
 * so every share answers the user that it did not happen and no share callback runs.
 */
public class SocialShareUtil {
	private Activity mActivity;

	public SocialShareUtil(Activity activity) {
		mActivity = activity;
	}

	public SocialShareUtil(Activity activity, boolean showShareBoard) {
		this(activity);
	}

	private void notShared() {
		ToastUtil.showToast(mActivity, "分享未完成");
	}

	public void doShare(ShelfItemBook book) {
		notShared();
	}

	public void doShare(ShelfItemBook book, String coverUrl) {
		notShared();
	}

	public void doShare(ShelfItemBook book, String coverUrl, SocializeListeners.SnsPostListener listener) {
		notShared();
	}

	public void doShare(String text, String sinaText, String url, Bitmap bitmap) {
		notShared();
	}

	public void doShare(String wxTitle, String wxContent, String wxImg, String qqTitle, String qqContent, String qqImg,
			String sinaTitle, String sinaContent, String contentUrl, String sinaImg, String smsContent) {
		notShared();
	}

	public void directShareBook(ShelfItemBook book, String brief, List<SHARE_MEDIA> medias) {
		directShareBook(book, brief, medias, null);
	}

	/** onShared runs only after a share has happened, so never here. */
	public void directShareBook(ShelfItemBook book, String brief, List<SHARE_MEDIA> medias, Runnable onShared) {
		if (!medias.isEmpty()) {
			notShared();
		}
	}

	/** 分享面板显示时消费按键；这里没有分享面板 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void clean() {
	}
}
