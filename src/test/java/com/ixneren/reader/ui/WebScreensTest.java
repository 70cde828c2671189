package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.reader.ui.widget.WebContentDialog;
import com.ixneren.singlebook.R;
import com.ixneren.singlebook.wxapi.WXEntryActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Web screens opened from links and messages, push messages and the WeChat callback. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends WebPage {
	/** A chineseallweb:// link opens its target with the app's parameters; back then leads to the shelf; a link without a target closes. */
	@Test
	public void webLinkOpensTargetAndBackGoesToShelf() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("chineseallweb://open?target=" + Uri.encode("http://zwsc.readerhost.example/book!ph.xhtml")));
		// The link must reach the screen through the manifest's intent filter, not only by class.
		assertEquals(CommonWebViewActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		CommonWebViewActivity screen = Robolectric.buildActivity(CommonWebViewActivity.class, link).setup().get();
		// The app appends its own parameters to the target, beginning with cnid=1001.
		assertTrue(lastUrl(web(screen)), lastUrl(web(screen)).startsWith("http://zwsc.readerhost.example/book!ph.xhtml?cnid=1001&"));
		assertEquals("排行", title(fetch(lastUrl(web(screen)))));
		screen.findViewById(R.id.title_left_imagebutton).performClick();
		// Back starts the shelf with no side menu open, then finishes this screen.
		assertEquals("none", next(MainActivity.class).getStringExtra("show_sub_menu"));
		assertTrue(screen.isFinishing());
		Intent bare = new Intent(Intent.ACTION_VIEW, Uri.parse("chineseallweb://open"));
		// A link without a target makes the screen finish at once.
		assertTrue(Robolectric.buildActivity(CommonWebViewActivity.class, bare).setup().get().isFinishing());
	}

	/** An ixneren://book/<id> link shows the book's page in the store. */
	@Test
	public void bookLinkOpensBookInStore() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixneren://book/121840"));
		assertEquals(BookIntroductionActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		// The link screen only forwards. It finishes and starts the shelf, whose store view then
		// loads the book.
		assertTrue(Robolectric.buildActivity(BookIntroductionActivity.class, link).setup().get().isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
		WebView store = ((WebViewController) main.findViewById(R.id.v_book_store_web_view)).getWebView();
		assertTrue(lastUrl(store), lastUrl(store).startsWith("http://zwsc.readerhost.example/bookv3/bookdetail?") && lastUrl(store).endsWith("&bookid=121840"));
		assertEquals("捉鬼专家", title(fetch(lastUrl(store))));
	}

	/** The more-books screen lists the other books; a book's pay button opens the pay dialog over it. */
	@Test
	public void moreBooksListsOtherBooks() throws Exception {
		MoreBookActivity more = Robolectric.buildActivity(MoreBookActivity.class, MoreBookActivity.Instance(app, "121840", "更多好书")).setup().get();
		assertEquals("更多好书", ((TextView) more.findViewById(R.id.txt_title)).getText().toString());
		WebView web = web(more);
		// The book id and the list parameters come last in the url.
		assertTrue(lastUrl(web), lastUrl(web).startsWith("http://store.example/book!list.xhtml?cnid=1001&") && lastUrl(web).endsWith("&bookId=121840&type=10&phId=147&share=1"));
		String page = fetch(lastUrl(web));
		assertTrue(page.contains("星海拾贝") && !page.contains("捉鬼专家"));
		tapLink(web, page, "山城旧事");
		// The link loads in the same view, so the pay call is looked for on the page it opened.
		click(stub(web), fetch(lastUrl(web)), "jsGotoPay");
		WebContentDialog pay = (WebContentDialog) ShadowDialog.getLatestDialog();
		assertTrue(fetch(lastUrl(web(pay))).contains("《山城旧事》全本"));
		more.onBackPressed();
		assertTrue(more.isFinishing());
	}

	/** A push message becomes a notification that opens the book's page or its link; a message without a target shows nothing. */
	@Test
	public void pushMessageNotifiesAndOpensBook() throws Exception {
		// A blank action_data must show nothing, so only two of the three messages become
		// notifications.
		push("{\"title\":\"New\",\"content\":\"Book\",\"action_data\":\" \"}");
		push("{\"title\":\"New\",\"content\":\"Book\",\"action_data\":\"121840\"}");
		push("{\"title\":\"Zone\",\"content\":\"Month\",\"action_data\":\"http://zwsc.readerhost.example/book!by.xhtml\"}");
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, shown.size());
		// With the blank message dropped, the link message's notification is at index 1 and the
		// book's at 0.
		assertTrue(shadowOf(shown.get(1).contentIntent).getSavedIntent().getStringExtra("start_url").startsWith("http://zwsc.readerhost.example/book!by.xhtml?cnid=1001&"));
		// The message title becomes the ticker text.
		assertEquals("New", shown.get(0).tickerText);
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		CommonWebViewActivity screen = Robolectric.buildActivity(CommonWebViewActivity.class, open).setup().get();
		assertTrue(lastUrl(web(screen)), lastUrl(web(screen)).endsWith("&bookid=121840"));
		assertEquals("捉鬼专家", title(fetch(lastUrl(web(screen)))));
	}

	/** WeChat's answer to a share is told to the user and the callback screen closes. */
	@Test
	public void weChatAnswerIsShown() {
		// Started without an answer from WeChat, the screen reports the share as failed and
		// closes.
		Activity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		assertEquals("分享失败", toast());
		assertTrue(wx.isFinishing());
	}

	private void push(String payload) {
		// The payload goes as bytes, and setPackage keeps the broadcast within this app.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APPID").setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("payload", payload.getBytes()));
		// Delivers the broadcast to its receiver on the main looper.
		idle();
	}
}
