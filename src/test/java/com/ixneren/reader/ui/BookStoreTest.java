package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.reader.picture.OperPictureActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.GsonHelper;
import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.util.LocalCacheUtil;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.reader.ui.widget.WebContentDialog;
import com.ixneren.readerapi.beans.AppFeedsInfo;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.singlebook.R;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The book store in MainActivity's right menu. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreTest extends WebPage {
	private MainActivity main;
	private View store;
	private WebView web;
	private JsAndJava stub;

	@Before
	public void setUp() throws Exception {
		// a free channel running now, its dot not yet seen; no config sync replaces it meanwhile
		AppFeedsInfo feeds = new AppFeedsInfo();
		feeds.setFreeChannelStartTime("2015-01-01 00:00:00");
		feeds.setFreeChannelEndTime("2099-01-01 00:00:00");
		feeds.setFreeChannelRedDotFlag(true);
		GlobalApp.getInstance().setAppFeedsInfo(feeds);
		new SystemSettingSharedPreferencesUtils(GlobalApp.getInstance()).setLastSyncAppConfigDataDate(System.currentTimeMillis());
		// Registering the service's binder under its component name lets MainActivity's
		// bindService connect under Robolectric; the download test needs this service to be bound.
		ChapterDownloadManager downloads = Robolectric.setupService(ChapterDownloadManager.class);
		shadowOf(GlobalApp.getInstance()).setComponentNameAndServiceForBindService(
				new ComponentName(GlobalApp.getInstance(), ChapterDownloadManager.class), downloads.onBind(null));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The store views exist only once the right menu is opened, so they are looked up after
		// this click, as siblings under the web view controller's parent.
		main.findViewById(R.id.topbar_menu_right).performClick();
		WebViewController controller = (WebViewController) main.findViewById(R.id.v_book_store_web_view);
		store = (View) controller.getParent();
		web = controller.getWebView();
		stub = stub(web);
	}

	/** Each tab loads its page for this user and the page title selects the tab; 限免 clears the free-channel dot for good. */
	@Test
	public void tabsLoadTheirPages() throws Exception {
		// The dot shows before any tab is tapped because the feeds set above carry the red-dot
		// flag inside the free-channel window.
		assertEquals(View.VISIBLE, store.findViewById(R.id.iv_xm_tip).getVisibility());
		// Tabs and pages pair by index, so the two arrays must keep the same length and order; the
		// loop ends on btn_jingpin, whose page is the one the book link is tapped on below.
		int[] tabs = {R.id.btn_paihang, R.id.btn_fenlei, R.id.btn_mianfei, R.id.btn_me, R.id.btn_jingpin};
		String[] pages = {"zwsc.readerhost.example/book!ph.xhtml", "zwsc.readerhost.example/book!fl.xhtml",
				"zwsc.readerhost.example/bookv3/xmbd", "zwyh.readerhost.example/user!info.xhtml", "zwsc.readerhost.example/book!index.xhtml"};
		for (int i = 0; i < tabs.length; i++) {
			store.findViewById(tabs[i]).performClick();
			// The uid must sit between two '&', so it is neither the first nor the last query
			// parameter.
			assertTrue(lastUrl(web), lastUrl(web).startsWith("http://" + pages[i] + "?") && lastUrl(web).contains("&uid=" + AccountUtils.Instance().getUid() + "&"));
			open(web);
			// The tab's selection is checked only after open, since the loaded page's title is
			// what selects it.
			assertTrue(store.findViewById(tabs[i]).isSelected());
			assertEquals(View.GONE, store.findViewById(R.id.topbar_menu_back).getVisibility());
		}
		assertEquals(View.GONE, store.findViewById(R.id.iv_xm_tip).getVisibility());
		// The cleared flag must also reach the cached feeds under "app_feeds_info_data", or the
		// dot would come back on the next start.
		assertFalse(GsonHelper.json2Bean(LocalCacheUtil.get("app_feeds_info_data"), AppFeedsInfo.class).isFreeChannelRedDotFlag());

		// a book page is a sub-page under its own title
		tapLink(web, fetch(lastUrl(web)), "捉鬼专家");
		open(web);
		assertEquals("捉鬼专家", ((TextView) store.findViewById(R.id.topbar_title)).getText().toString());
		assertEquals(View.VISIBLE, store.findViewById(R.id.topbar_menu_back).getVisibility());
		store.findViewById(R.id.topbar_search).performClick();
		assertEquals("搜索", title(fetch(lastUrl(web))));

		// a page that fails shows the offline page, whose button loads the failed page again
		String failed = lastUrl(web);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; the failed URL is kept so the refresh button can
		// be checked against it.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR", failed);
		assertEquals("file:///android_asset/web/nonetwork.html", lastUrl(web));
		InputStream in = main.getAssets().open("web/nonetwork.html");
		// The "\\A" delimiter makes Scanner return the whole asset as one token, so the click is
		// taken from the offline page's own markup.
		click(stub, new Scanner(in, "UTF-8").useDelimiter("\\A").next(), "jsRefreshButton");
		assertEquals(failed, lastUrl(web));
	}

	/** A book page's download button shelves the book and fetches its free chapters; the page learns both states. */
	@Test
	public void bookPageDownloadsTheBook() throws Exception {
		tapLink(web, fetch(lastUrl(web)), "捉鬼专家");
		String page = fetch(lastUrl(web));
		click(stub, page, "jsStartDownload");
		// Chapter 1003 must be on disk and the state back to 0 before the checks; 1004 staying
		// absent shows only some chapters were fetched.
		await(() -> Chapter.hasDownload("121840", "1003") && MainActivity.jsCheckDownloadState("121840") == 0);
		assertFalse(Chapter.hasDownload("121840", "1004"));
		assertTrue(GlobalApp.getInstance().getDataHelper().getShelfBookDao().idExists("121840"));
		click(stub, page, "jsBookInShelf");
		// Both bridge calls answer by loading a javascript: URL, so lastUrl holds the reply rather
		// than a page address.
		assertEquals("javascript:jsBookInShelfStateByClient({'bookId':\"121840\",'state':\"0\"})", lastUrl(web));
		click(stub, page, "jsCheckDownloadState");
		assertEquals("javascript:jsCheckDownloadStateByClient({'bookId':\"121840\",'state':\"0\"})", lastUrl(web));
	}

	/** The MENU key offers refresh, settings and exit. */
	@Test
	public void menuRefreshesOpensSettingsAndExits() throws Exception {
		menu(R.id.rv3_bookstore_refresh);
		// Exactly one reload; a second would mean the refresh item fired twice.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		menu(R.id.rv3_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menu(R.id.rv3_exit);
		assertTrue(main.isFinishing());
	}

	/** A page's pay button opens the pay page in a dialog; a bought book's success closes it, as does cancel. */
	@Test
	public void payDialogBuysTheBook() throws Exception {
		tapLink(web, fetch(lastUrl(web)), "捉鬼专家");
		click(stub, fetch(lastUrl(web)), "jsGotoPay");
		WebContentDialog dialog = (WebContentDialog) ShadowDialog.getLatestDialog();
		WebView pay = web(dialog);
		assertTrue(fetch(lastUrl(pay)).contains("余额不足"));
		// The first pay page reports a short balance; the credit lands between that fetch and the
		// confirm tap, so the purchase sees the new balance.
		server.credit(AccountUtils.Instance().getUid(), 30);
		tapLink(pay, fetch(lastUrl(pay)), "确认购买");
		// jsRefresh from the pay page is what closes the dialog and reloads the book page, which
		// then marks the chapter bought.
		click(stub(pay), fetch(lastUrl(pay)), "jsRefresh");
		assertFalse(dialog.isShowing());
		assertTrue(fetch(lastUrl(web)).contains("第六章 灯笼　已购"));

		// A second pay for the same book finds it already bought; only jsClosePay closes that
		// dialog.
		click(stub, fetch(lastUrl(web)), "jsGotoPay");
		dialog = (WebContentDialog) ShadowDialog.getLatestDialog();
		pay = web(dialog);
		String page = fetch(lastUrl(pay));
		assertTrue(page.contains("已购买"));
		click(stub(pay), page, "jsClosePay");
		assertFalse(dialog.isShowing());
	}

	/** On the account page the user picks an icon, or a photo that is uploaded and then shown. */
	@Test
	public void accountPageChangesAvatar() throws Exception {
		store.findViewById(R.id.btn_me).performClick();
		tapLink(web, fetch(lastUrl(web)), "更换头像");
		String page = fetch(lastUrl(web));
		click(stub, page, "jaModifyUserIconSuccess");
		// The chosen icon comes back as the last query parameter of the user page.
		assertTrue(lastUrl(web).contains("/user!user.xhtml?") && lastUrl(web).endsWith("&icon=1"));
		assertTrue(fetch(lastUrl(web)).contains("当前头像：图标1"));

		click(stub, page, "jsOpenSelectUserHeadPicDialojsUserInfog");
		ShadowDialog.getLatestDialog().findViewById(R.id.rv3_txt_take_photo).performClick();
		// Robolectric does not launch started activities, so the picture screen is built by hand
		// from the intent the take-photo item started.
		Activity picture = Robolectric.buildActivity(OperPictureActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowActivity.IntentForResult camera = shadowOf(picture).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The result carries an 8x8 bitmap under "data", the thumbnail form ACTION_IMAGE_CAPTURE
		// returns when no output URI is given.
		shadowOf(picture).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// The upload runs off the main thread; the wait ends when the account page reloads with
		// modifyImgFlag=1.
		await(() -> lastUrl(web).contains("/user!info.xhtml?modifyImgFlag=1&"));
		assertTrue(fetch(lastUrl(web)).contains("头像：自定义"));
	}

	/** A book-list page imports books from the store or the shelf and picks one to recommend. */
	@Test
	public void bookListPickersAnswerThePage() throws Exception {
		// Shelved before the page opens, so both the search picker and the shelf picker include
		// it.
		ShelfItemBook onShelf = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
		onShelf.setBookId("200002");
		onShelf.setName("星海拾贝");
		GlobalApp.getInstance().getDataHelper().getShelfBookDao().createOrUpdate(onShelf);
		store.findViewById(R.id.btn_me).performClick();
		tapLink(web, fetch(lastUrl(web)), "创建书单");
		String page = fetch(lastUrl(web));

		click(stub, page, "jsOpenSelectSearchedBooksForCreateShareBooks");
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals(3, ((ListView) picker.findViewById(R.id.content_view)).getAdapter().getCount());
		picker.findViewById(R.id.btn_selectAll).performClick();
		picker.findViewById(R.id.btn_ok).performClick();
		assertTrue(lastUrl(web), lastUrl(web).startsWith("javascript:addsBsBooks('{\"book_data\":[{\"book_id\":\"121840\",\"book_name\":\"捉鬼专家\"")
				&& lastUrl(web).contains("星海拾贝"));

		click(stub, page, "jsOpenSelectShelfBooksForCreateShareBooks");
		picker = ShadowDialog.getLatestDialog();
		assertEquals("选择书架图书", ((TextView) picker.findViewById(R.id.txt_title)).getText().toString());
		// The expected count comes from the DAO, so it tracks every Type_IxneRen book on the
		// shelf, not only the one added above.
		assertEquals(GlobalApp.getInstance().getDataHelper().getShelfBookDao().queryForEq("mType", IBookbase.BookType.Type_IxneRen).size(),
				((ListView) picker.findViewById(R.id.content_view)).getAdapter().getCount());

		click(stub, page, "jsOpenRecommendBooksFromSearchBooksForDialog");
		ListView books = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_view);
		// Position 1 is the second row; its id 200001 is what the page must receive.
		books.performItemClick(null, 1, 1);
		assertTrue(lastUrl(web), lastUrl(web).startsWith("javascript:jsSetRecommendShareBookResult('{\"book_data\":[{\"book_id\":\"200001\""));
	}

	/**
	 * Opens the MENU dialog, taps one item, then idles so the item's posted work has run before
	 * the caller asserts.
	 */
	private void menu(int item) {
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		idle();
	}
}
