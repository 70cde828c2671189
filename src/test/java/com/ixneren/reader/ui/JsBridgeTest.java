package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.singlebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** The page-to-app bridge in a web screen (CommonWebViewActivity). */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest extends WebPage {
	/** A book page opens the reader, shelves and shares the book, and opens its notes and chapter list. */
	@Test
	public void bookPageReadsShelvesAndShares() throws Exception {
		CommonWebViewActivity screen = screen("http://zwsc.readerhost.example/bookv3/bookdetail?bookid=121840");
		WebView web = web(screen);
		// The opened URL gains cnid=1001, and the uid sits between two '&' as a middle parameter.
		assertTrue(lastUrl(web), lastUrl(web).contains("?bookid=121840&cnid=1001&") && lastUrl(web).contains("&uid=" + AccountUtils.Instance().getUid() + "&"));
		String page = open(web);
		assertEquals("捉鬼专家", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
		JsAndJava stub = stub(web);

		click(stub, page, "jsReader");
		// jsReader passes chapter 1001 on; jsReaderForDetail with an empty chapter leaves
		// chapter_id unset.
		assertEquals("1001", next(ReadActivity.class).getStringExtra("chapter_id"));
		stub.jsReaderForDetail("121840", "", "捉鬼专家", "示例作者", "", "121840.jpg");
		assertNull(next(ReadActivity.class).getStringExtra("chapter_id"));
		click(stub, page, "jsAddShelf");
		await(() -> "《捉鬼专家》已成功添加到书架！".equals(toast()));
		assertTrue(app.getDataHelper().getShelfBookDao().idExists("121840"));
		click(stub, page, "jsDiSanFangShare");
		// The shared text starts with the book title in 《》 followed by a newline.
		assertTrue(shared(shadowOf(app).getNextStartedActivity()).startsWith("《捉鬼专家》\n"));
		click(stub, page, "jsOpenMyReadNotes");
		next(MyReadNotesActivity.class);
		stub.jsDownloadChapters("121840", "捉鬼专家");
		next(BookCategoryActivity.class);
	}

	/** A share page hands its own title, text and link to the system's share sheet. */
	@Test
	public void pageSharesItsOwnTexts() throws Exception {
		WebView web = web(screen("http://zwsc.readerhost.example/bookshare/chapterdetail?bookId=121840"));
		click(stub(web), open(web), "jsDoShare");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The chooser wraps the send intent under EXTRA_INTENT, so subject and text are read from
		// the inner intent.
		assertEquals("试读《捉鬼专家》", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(shared(chooser), shared(chooser).endsWith("\nhttp://zwsc.readerhost.example/bookshare/chapterdetail?bookId=121840"));
	}

	/** The account page learns who is signed in and passes the account to the app; charging and the account centre leave the screen. */
	@Test
	public void accountPageSignsIn() throws Exception {
		ActivityController<MainActivity> shelf = Robolectric.buildActivity(MainActivity.class).setup();
		CommonWebViewActivity screen = screen("http://zwyh.readerhost.example/user!info.xhtml");
		WebView web = web(screen);
		JsAndJava stub = stub(web);
		String page = open(web);
		int uid = AccountUtils.Instance().getUid();
		click(stub, page, "jsSetAccountInfo");
		assertEquals("读者" + uid, app.getAccount().getNickName());
		// The buffer set here must come back in the loginByClient call that jsUserInfo triggers.
		stub.jsSetServerBuffer("p1");
		click(stub, page, "jsUserInfo");
		assertTrue(lastUrl(web), lastUrl(web).startsWith("javascript:loginByClient({'userid':\"" + uid + "\",'username':\"u" + uid + "\",")
				&& lastUrl(web).contains(",'buffer':\"p1\","));
		// The current password is sent back unchanged, so only the user name is expected to
		// change.
		stub.jsSetUserInfoV2("{\"uid\":" + uid + ",\"nickName\":\"夜读\",\"userName\":\"yedu\",\"pwd\":\"" + AccountUtils.Instance().getUserPwd()
				+ "\",\"tel\":\"\",\"email\":\"\",\"level\":2}");
		assertEquals("yedu", AccountUtils.Instance().getUserName());
		click(stub, page, "jsOpenMyReadSummay");
		next(MyReadSummaryActivity.class);

		click(stub, page, "jsCharge");
		Activity charge = Robolectric.buildActivity(ChargeActivity.class, next(ChargeActivity.class)).setup().get();
		assertEquals("充值服务未开通，不会扣费", toast());
		assertTrue(fetch(lastUrl(web(charge))).contains("充值未完成"));

		// The account centre finishes this screen and starts MainActivity; newIntent hands that
		// intent to the running shelf, which loads the account page in the open right menu.
		stub.jsGotoAccountCenter("");
		assertTrue(screen.isFinishing());
		shelf.newIntent(next(MainActivity.class));
		WebView store = ((WebViewController) shelf.get().findViewById(R.id.v_book_store_web_view)).getWebView();
		assertTrue(lastUrl(store), lastUrl(store).startsWith("http://zwyh.readerhost.example/user!info.xhtml?"));
		assertTrue(shelf.get().getSlidingMenu().isSecondaryMenuShowing());
	}

	/** Calls for the app itself: version check, alerts, browser, settings, an SMS pay link, the monthly zone. */
	@Test
	public void pageCallsTheApp() throws Exception {
		CommonWebViewActivity screen = screen("http://zwsc.readerhost.example/book!index.xhtml");
		WebView web = web(screen);
		JsAndJava stub = stub(web);
		// With "0" only the up-to-date toast shows; with "1" and a URL, an update dialog appears
		// once idle has run.
		stub.jsDownLoadNewVersion("", "0");
		assertEquals("已是最新版本", toast());
		stub.jsDownLoadNewVersion("http://res.readerhost.example/app.apk", "1");
		idle();
		assertEquals("立即更新", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rv3_ok)).getText().toString());
		stub.jsJavaAlert("请先登录");
		assertEquals("请先登录", toast());
		stub.jsOpenBrowser("http://www.example.com/");
		assertEquals("http://www.example.com/", shadowOf(app).getNextStartedActivity().getDataString());
		stub.jsSetting();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		// An sms: link is sent through SmsManager; reporting delivery with RESULT_OK makes the
		// page load the order-success page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:10086?body=BUY121840");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10086", sms.getDestinationAddress());
		assertEquals("BUY121840", sms.getText());
		sms.getDeliveryIntent().send(app, Activity.RESULT_OK, null);
		idle();
		assertTrue(lastUrl(web), lastUrl(web).startsWith("http://zwyh.readerhost.example/pay!orderSucc.xhtml?"));

		stub.jsGotoBaoYueZhuanQu("");
		assertTrue(next(MainActivity.class).getStringExtra("lanch_param").startsWith("http://zwsc.readerhost.example/book!by.xhtml?"));
		assertTrue(screen.isFinishing());
	}

	/**
	 * Builds a web screen on the given URL; each call makes a new activity.
	 */
	private CommonWebViewActivity screen(String url) {
		return Robolectric.buildActivity(CommonWebViewActivity.class, CommonWebViewActivity.Instance(app, url)).setup().get();
	}
}
