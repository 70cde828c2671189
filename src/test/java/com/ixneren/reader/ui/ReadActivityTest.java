package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.ixneren.reader.ui.util.BackgroundJobsTest;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.widget.WebContentDialog;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.singlebook.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest extends Reading {
	/** The bundled online book opens at its first chapter; the progress popup's next button shows the second. */
	@Test
	public void onlineBookOpensAndTurnsToNextChapter() throws Exception {
		readAndTurn(Reading.onlineBook(), "第一章 老宅的钟声", "第二章 纸人");
	}

	/** An unbought VIP chapter is not shown: the reader opens the pay page instead; closing it leaves the chapter locked. */
	@Test
	public void unpaidChapterOpensPayPage() throws Exception {
		// Only the id is set. Chapter 1004 lies past the bundled 1001–1003 and has not been
		// bought, so it comes from the server.
		Chapter chapter = new Chapter();
		chapter.setId("1004");
		Robolectric.buildActivity(ReadActivity.class, ReadActivity.InstanceForDirectory(GlobalApp.getInstance(), Reading.onlineBook(), chapter)).setup();
		await(() -> ShadowDialog.getLatestDialog() instanceof WebContentDialog);
		assertFalse(page().contains("渡船"));
		WebView web = WebPage.web(ShadowDialog.getLatestDialog());
		// jsClosePay is the page's own close call, invoked on the page's script stub.
		WebPage.click(WebPage.stub(web), WebPage.open(web), "jsClosePay");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Closing must not restart the reader or any other screen.
		assertTrue(shadowOf(GlobalApp.getInstance()).getNextStartedActivity() == null);
	}

	/** A credited account buys the chapter on its pay page; the page's success call reopens the reader, which shows it. */
	@Test
	public void boughtChapterShowsAfterPaying() throws Exception {
		WebPage.login();
		// Ten units of credit let the purchase go through.
		server.credit(AccountUtils.Instance().getUid(), 10);
		Chapter chapter = new Chapter();
		chapter.setId("1004");
		Robolectric.buildActivity(ReadActivity.class, ReadActivity.InstanceForDirectory(GlobalApp.getInstance(), Reading.onlineBook(), chapter)).setup();
		WebPage.await(() -> ShadowDialog.getLatestDialog() instanceof WebContentDialog);
		WebView web = WebPage.web(ShadowDialog.getLatestDialog());
		WebPage.tapLink(web, WebPage.open(web), "确认购买");
		// jsRefresh is the page's success call. It closes the dialog and starts a new reader at
		// the bought chapter.
		WebPage.click(WebPage.stub(web), WebPage.open(web), "jsRefresh");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent again = Reading.started(ReadActivity.class);
		assertEquals("1004", again.getStringExtra("chapter_id"));
		Reading.read(again, "雾镇");
	}

	/** Offline, a chapter not on the device shows the no-network page; a tap on it opens the system settings. */
	@Test
	public void offlineChapterTapOpensSettings() throws Exception {
		// With the network down and 1004 not bundled, the chapter can only show the no-network
		// page.
		BackgroundJobsTest.network(NetworkInfo.State.DISCONNECTED);
		Chapter chapter = new Chapter();
		chapter.setId("1004");
		Reading.read(ReadActivity.InstanceForDirectory(GlobalApp.getInstance(), Reading.onlineBook(), chapter), "网络未连接");
		((FBReaderApp) FBReaderApp.Instance()).getViewWidget().performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(GlobalApp.getInstance()).getNextStartedActivity().getAction());
	}

	/** A local .txt is split by its chapter titles and read the same way. */
	@Test
	public void localTxtOpensAndTurnsToNextChapter() throws Exception {
		// The two 第N章 lines split the text into two chapters. The first page holds chapter one's
		// body and the next chapter holds the second.
		readAndTurn(txtBook("a", "第一章 山中\n少年背着柴走下山来。\n第二章 村口\n村口的老槐树下坐着一个老人。\n"), "少年背着柴走下山来", "村口的老槐树下坐着一个老人");
	}

	private void readAndTurn(ShelfItemBook book, String first, String next) throws Exception {
		ReadActivity activity = Robolectric.buildActivity(ReadActivity.class,
				ReadActivity.InstanceForShelf(GlobalApp.getInstance(), book)).setup().get();
		FBReaderApp reader = (FBReaderApp) FBReaderApp.Instance();
		await(() -> page().contains(first));
		// The tap shows the main menu. Item 1 is 进度, whose popup holds the next-chapter button.
		reader.getViewWidget().performClick();
		ViewGroup items = (ViewGroup) activity.findViewById(R.id.menu_main_item_layout);
		items.getChildAt(1).performClick();
		PopupWindow progress = shadowOf(activity.getApplication()).getLatestPopupWindow();
		progress.getContentView().findViewById(R.id.btn_next_chapter).performClick();
		await(() -> page().contains(next));
	}
}
