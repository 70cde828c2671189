package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.view.ReplyCommentDialog;
import com.ixneren.reader.ui.view.SendCommentDialog;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.singlebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Book comments: read, write, reply, with the permits. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest extends WebPage {
	/** The book page opens its comments; an empty comment is refused; a rated comment is posted and the list reloads with it. */
	@Test
	public void commentScreenPostsARatedComment() throws Exception {
		CommonCommentActivity comments = commentScreen();
		WebView web = web(comments);
		comments.findViewById(R.id.btn_new_comment).performClick();
		SendCommentDialog dialog = (SendCommentDialog) ShadowDialog.getLatestDialog();
		// An empty text is refused with the failure toast, and the dialog stays open for another
		// try.
		send(dialog, "");
		await(() -> "发表失败，稍后重试!".equals(toast()));
		assertTrue(dialog.isShowing());
		((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(4);
		send(dialog, "钟声写得真吓人");
		await(() -> "发表成功".equals(toast()));
		assertFalse(dialog.isShowing());
		// A successful post reloads the list exactly once; the page fetched next must hold the
		// rating and the text.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		String page = fetch(lastUrl(web));
		assertTrue(page.contains("评分 4") && page.contains("钟声写得真吓人"));
	}

	/** Without the user's permit the write button gives the user tip; without the book's, the book tip. */
	@Test
	public void writeButtonFollowsThePermits() throws Exception {
		// Each permit is a flag followed by its tip: this screen denies the user's permit, the
		// second one below denies the book's.
		CommonCommentActivity denied = Robolectric.buildActivity(CommonCommentActivity.class,
				CommonCommentActivity.Instance(GlobalApp.getInstance(), "121840", 0, false, "请先登录", true, "")).setup().get();
		assertTrue(lastUrl(web(denied)), lastUrl(web(denied)).startsWith("http://zwsc.readerhost.example/bookReview!bookReview.xhtml?type=1&"));
		View write = denied.findViewById(R.id.btn_new_comment);
		assertFalse(write.isEnabled());
		// performClick runs the listener even on a disabled view, which is how the tip toast is
		// reached.
		write.performClick();
		assertEquals("请先登录", toast());
		CommonCommentActivity closed = Robolectric.buildActivity(CommonCommentActivity.class,
				CommonCommentActivity.Instance(GlobalApp.getInstance(), "121840", 0, true, "", false, "本书暂不开放评论")).setup().get();
		closed.findViewById(R.id.btn_new_comment).performClick();
		assertEquals("本书暂不开放评论", toast());
		// A closed book shows only its tip; no send dialog may open.
		assertFalse(ShadowDialog.getLatestDialog() instanceof SendCommentDialog);
	}

	/** A comment's detail page takes a reply, sent once sign-in has finished; its shelf button leads to the shelf. */
	@Test
	public void detailScreenRepliesAfterSignIn() throws Exception {
		WebView web = web(commentScreen());
		JsAndJava stub = stub(web);
		click(stub, fetch(lastUrl(web)), "JsNewComment");
		send(ShadowDialog.getLatestDialog(), "第一条书评");
		await(() -> "发表成功".equals(toast()));
		String page = fetch(lastUrl(web));
		click(stub, page, "jsDoReplyComment");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ReplyCommentDialog);
		ShadowDialog.getLatestDialog().dismiss();

		click(stub, page, "JsShowCommentDetail");
		CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class, next(CommentDetailActivity.class)).setup().get();
		WebView detailWeb = web(detail);
		assertTrue(lastUrl(detailWeb), lastUrl(detailWeb).contains("/bookReview!detail.xhtml?bookId=121840&reviewId="));
		// Signing out before the reply makes the send wait for sign-in; the success toast shows
		// that path completed.
		AccountUtils.Instance().setLogin(false);
		detail.findViewById(R.id.btn_new_comment).performClick();
		send(ShadowDialog.getLatestDialog(), "同感");
		await(() -> "回复成功".equals(toast()));
		assertTrue(fetch(lastUrl(detailWeb)).contains("同感"));
		detail.findViewById(R.id.btn_goto_store).performClick();
		assertEquals("none", next(MainActivity.class).getStringExtra("show_sub_menu"));
	}

	/**
	 * Opens the book page, asks it for comments, and builds the started comment screen by hand,
	 * checking its URL carries this book and a uid.
	 */
	private static CommonCommentActivity commentScreen() throws Exception {
		CommonWebViewActivity book = Robolectric.buildActivity(CommonWebViewActivity.class,
				CommonWebViewActivity.Instance(GlobalApp.getInstance(), "http://zwsc.readerhost.example/bookv3/bookdetail?bookid=121840")).setup().get();
		click(stub(web(book)), fetch(lastUrl(web(book))), "JsShowCommentScreen");
		CommonCommentActivity comments = Robolectric.buildActivity(CommonCommentActivity.class, next(CommonCommentActivity.class)).setup().get();
		assertTrue(lastUrl(web(comments)).startsWith("http://zwsc.readerhost.example/bookReview!bookReview.xhtml?type=1&bookId=121840&uid="));
		return comments;
	}

	/**
	 * Fills the comment field and presses send; the dialog is found by id, so it works for both
	 * send and reply dialogs.
	 */
	private static void send(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.txt_comment_edit)).setText(text);
		dialog.findViewById(R.id.btn_send).performClick();
	}
}
