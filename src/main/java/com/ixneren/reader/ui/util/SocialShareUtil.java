package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.UrlManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.List;

/**
 * 社会化分享。Builds each share from what the caller passes (a book's name, brief, cover and link;
 * a page's titles, texts and URL; a picture) and hands it to the system's share sheet. Which
 * platform is picked and whether a post went out does not come back to the app, so no share
 * listener and no follow-up of a finished share runs.
 */
public class SocialShareUtil {
	private Activity mActivity;

	public SocialShareUtil(Activity activity) {
		mActivity = activity;
	}

	public SocialShareUtil(Activity activity, boolean showShareBoard) {
		this(activity);
	}

	/** Opens the system's share sheet with the title and text, and the picture when one is given. */
	private void share(String title, String text, Bitmap bitmap) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The picture is first inserted into the media store to get a URI. If that fails, the
		// share goes out as text only.
		String image = bitmap == null ? null : MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, title, text);
		if (image != null) {
			// The type switches to image only when a URI was obtained.
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
		}
		mActivity.startActivity(Intent.createChooser(intent, "分享"));
	}

	private void shareBook(ShelfItemBook book, String brief, String coverUrl) {
		// The text is the book name in 《》, then the brief and the cover link when present, then
		// the book's share link, each on its own line.
		StringBuilder text = new StringBuilder("《" + book.getName() + "》\n");
		if (brief != null && brief.length() > 0) {
			text.append(brief).append('\n');
		}
		// Only a cover address starting with "http" is added, which also covers https.
		if (coverUrl != null && coverUrl.startsWith("http")) {
			text.append(coverUrl).append('\n');
		}
		text.append(UrlManager.getShareBookTargetUrl(mActivity, book.getBookId()));
		share(book.getName(), text.toString(), null);
	}

	public void doShare(ShelfItemBook book) {
		doShare(book, book.getCover());
	}

	public void doShare(ShelfItemBook book, String coverUrl) {
		shareBook(book, null, coverUrl);
	}

	/** listener would hear of a finished share, so it is not called. */
	public void doShare(ShelfItemBook book, String coverUrl, SocializeListeners.SnsPostListener listener) {
		// A null cover falls back to the book's own cover.
		doShare(book, coverUrl != null ? coverUrl : book.getCover());
	}

	public void doShare(String text, String sinaText, String url, Bitmap bitmap) {
		share(null, text, bitmap);
	}

	public void doShare(String wxTitle, String wxContent, String wxImg, String qqTitle, String qqContent, String qqImg,
			String sinaTitle, String sinaContent, String contentUrl, String sinaImg, String smsContent) {
		share(wxTitle, wxContent + "\n" + contentUrl, null);
	}

	public void directShareBook(ShelfItemBook book, String brief, List<SHARE_MEDIA> medias) {
		directShareBook(book, brief, medias, null);
	}

	/** Shares the book when a platform is picked in medias; onShared would follow a finished share, so it does not run. */
	public void directShareBook(ShelfItemBook book, String brief, List<SHARE_MEDIA> medias, Runnable onShared) {
		// An empty media list shares nothing.
		if (!medias.isEmpty()) {
			shareBook(book, brief, book.getCover());
		}
	}

	/** 分享面板显示时消费按键；系统的分享面板是另一个窗口 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void clean() {
	}
}
