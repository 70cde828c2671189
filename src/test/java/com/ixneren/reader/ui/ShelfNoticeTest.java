package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.NotificationMsg;
import com.ixneren.singlebook.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShelfNoticeTest extends ShelfDriver {
	/** Before the app starts: a shelf ad tile, a notice line, a shelf pop-up, a side module with a red dot, a free channel with one. */
	@BeforeClass
	public static void serverData() {
		server.appAd("好书推荐", "http://zwsc.readerhost.example/book!ph.xhtml");
		server.notice("新书上架", "http://zwsc.readerhost.example/book!index.xhtml");
		server.freeChannelRed();
		server.clientAd(1, 1, 0, "书架公告", "http://zwsc.readerhost.example/book!by.xhtml");
		server.sidePackage(101, "[[{\"id\":3,\"isred\":1,\"imgurl\":\"\",\"smodename\":\"活动\",\"smodeintro\":\"\","
				+ "\"url\":\"http://zwsc.readerhost.example/bookv3/xmbd\",\"redstarttime\":\"2020-01-01 00:00\",\"redendtime\":\"2099-01-01 00:00\",\"redpl\":\"\"}]]");
	}

	/** The synced pop-up shows once on the shelf and its image opens the store; the ad tile opens its page; a stopped manager still answers. */
	@Test
	public void popUpAndAdTileOpenTheirPages() throws Exception {
		int w = GlobalApp.getInstance().getScreenWidth(), h = GlobalApp.getInstance().getScreenHeight();
		waitFor(() -> {
			NotificationMsg n = GlobalApp.getInstance().getNotificationManager().getBookShelfNotification();
			return n != null && ImageLoader.getInstance().isDiskCached(n.getAdImgUrl(), w, h)
					&& GlobalApp.getInstance().getAppAdsSync().getFirstVisibleAdMsg() != null;
		});
		MainActivity a = open();
		see(dialog(), "书架公告");
		dialog().findViewById(R.id.web_view).performClick();
		Intent store = started(MainActivity.class);
		assertEquals("right", store.getStringExtra("show_sub_menu"));
		assertTrue(store.getStringExtra("lanch_param").startsWith("http://zwsc.readerhost.example/book!by.xhtml"));
		waitFor(() -> GlobalApp.getInstance().getNotificationManager().getBookShelfNotification() == null);
		tap(a, "好书推荐");
		assertEquals("http://zwsc.readerhost.example/book!ph.xhtml", started(CommonWebViewActivity.class).getStringExtra("start_url"));
		GlobalApp.getInstance().getNotificationManager().destroy();
		assertNull(GlobalApp.getInstance().getNotificationManager().getBookShelfNotification());
	}

	/** The notice line opens its page; the free channel's dot shows on the right button; the left menu shows the synced module, whose red dot goes once it is opened, and settings. */
	@Test
	public void noticeLineAndSideModuleWithRedDot() throws Exception {
		MainActivity a = open();
		waitFor(() -> find(a, "新书上架") != null && a.findViewById(R.id.iv_left_tip).getVisibility() == View.VISIBLE
				&& a.findViewById(R.id.iv_right_tip).getVisibility() == View.VISIBLE);
		tap(a, "新书上架");
		assertTrue(started(CommonWebViewActivity.class).getStringExtra("start_url").startsWith("http://zwsc.readerhost.example/book!index.xhtml"));
		tap(a, "我的");
		tap(a, "活动");
		assertEquals("http://zwsc.readerhost.example/bookv3/xmbd", started(CommonWebViewActivity.class).getStringExtra("start_url"));
		assertEquals(View.GONE, a.findViewById(R.id.iv_left_tip).getVisibility());
		a.findViewById(R.id.iv_settings).performClick();
		started(SettingsActivity.class);
	}
}
