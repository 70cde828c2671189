package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.ixneren.AppStart;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.ui.widget.ShelfDataUtil;
import com.ixneren.readerapi.beans.IBookbase.BookType;
import com.ixneren.readerapi.beans.ShelfItemBook;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ShelfDriver {
	/**
	 * Runs once before any test in this class, so every test here sees the server at version 2.
	 * newVersionPromptsUpdate relies on this being above the stored version code of 1.
	 */
	@BeforeClass
	public static void newerVersion() {
		server.version(2);
	}

	/** The shelf shows its books; a book near its copyright end warns before it opens. */
	@Test
	public void bookOpensAfterExpiryTip() throws Exception {
		MainActivity a = open(book(BookType.Type_IxneRen, "200002", "星海拾贝"), book(BookType.Type_IxneRen, "200001", "山城旧事"));
		// Waits until the shelf's expiry info has arrived, so the tap below meets the tip dialog
		// instead of racing the load.
		waitFor(() -> !ShelfDataUtil.Instance().getBookExpiredInfo().isEmpty());
		tap(a, "星海拾贝");
		see(dialog(), "本书将于2030-12-31到期，请尽快购买下载，以免影响阅读。");
		tap(dialog(), "继续阅读");
		assertEquals("200002", read());
		// Opening the same book a second time is expected to go straight to the reader, with no
		// dialog to dismiss.
		tap(a, "星海拾贝");
		assertEquals("200002", read());
		tap(a, "山城旧事");
		assertEquals("200001", read());
	}

	private static String read() throws Exception {
		return ((ShelfItemBook) started(ReadActivity.class).getSerializableExtra("book_data")).getBookId();
	}

	/** The menu key opens the option menu; list mode, order by name, refresh. */
	@Test
	public void optionMenuShowsListSortsAndRefreshes() throws Exception {
		MainActivity a = open(book(BookType.Type_IxneRen, "200001", "山城旧事"), book(BookType.Type_IxneRen, "200002", "星海拾贝"));
		// Before list mode the two books share a row, so their top edges match.
		assertEquals(y(a, "山城旧事"), y(a, "星海拾贝"));
		key(a, KeyEvent.KEYCODE_MENU);
		tap(a, "显示");
		tap(a, "列表模式");
		// In list mode 星海拾贝 sits above 山城旧事 even though it was added second. Sorting by name then
		// reverses them.
		assertTrue(y(a, "星海拾贝") < y(a, "山城旧事"));
		tap(a, "排序");
		tap(a, "按书名");
		assertTrue(y(a, "山城旧事") < y(a, "星海拾贝"));
		tap(a, "刷新");
		waitFor(() -> "刷新完成!".equals(toast()) || "无更新哦!".equals(toast()));
		// The option menu has closed after the refresh, so its 刷新 item is gone.
		assertNull(find(a, "刷新"));
	}

	/**
	 * The top edge of the view showing text, in window coordinates (index 1 of
	 * getLocationInWindow).
	 */
	private static int y(Object screen, String text) {
		int[] at = new int[2];
		see(screen, text).getLocationInWindow(at);
		return at[1];
	}

	/** The first-use overlay closes on a tap; two BACK presses leave the app. */
	@Test
	public void guideClosesAndDoubleBackExits() throws Exception {
		MainActivity a = open();
		tap(a, "左右滑动可打开菜单和书城\n点击关闭");
		assertNull(find(a, "左右滑动可打开菜单和书城\n点击关闭"));
		key(a, KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次退出程序!", toast());
		assertFalse(a.isFinishing());
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}

	/** The top buttons and the routing intents open the left menu, the store and the shelf. */
	@Test
	public void menusOpenFromButtonsAndIntents() throws Exception {
		// The controller is kept so that later routing intents can be handed to this same running
		// activity.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, MainActivity.Instance(GlobalApp.getInstance())).setup();
		MainActivity a = c.get();
		tap(a, "我的");
		assertTrue(a.getSlidingMenu().isMenuShowing());
		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(a.getSlidingMenu().isMenuShowing());
		tap(a, "书城");
		assertTrue(a.getSlidingMenu().isSecondaryMenuShowing());
		MainActivity.gotoShelf(a);
		// A started intent is not delivered on its own here. newIntent passes it to the running
		// activity, as a reused screen would receive it.
		c.newIntent(started(MainActivity.class));
		assertFalse(a.getSlidingMenu().isSecondaryMenuShowing());
		MainActivity.gotoAccount(a);
		c.newIntent(started(MainActivity.class));
		assertTrue(a.getSlidingMenu().isSecondaryMenuShowing());
		MainActivity.gotoAccount(a);
		MainActivity s = Robolectric.buildActivity(MainActivity.class,
				MainActivity.getIntentForGotoBookStore(a, "http://zwsc.readerhost.example/book!ph.xhtml")).setup().get();
		assertTrue(s.getSlidingMenu().isSecondaryMenuShowing());
		// The intent from the second gotoAccount builds a fresh activity, so the route is also
		// checked on creation, not only on newIntent.
		assertTrue(Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get().getSlidingMenu().isSecondaryMenuShowing());
	}

	/** A newer version found at the start prompts on the shelf; "update now" fetches the APK and starts its installer. */
	@Test
	public void newVersionPromptsUpdate() throws Exception {
		// A stored version code of 1 is below the server's 2, so the start sequence finds a newer
		// version.
		new SystemSettingSharedPreferencesUtils(GlobalApp.getInstance()).saveStr("verCode1", "1");
		AppStart.launch(AppStart.device().getPackageManager().getLaunchIntentForPackage("com.ixneren.singlebook"));
		// The splash hands over to the shelf within 8000 ms. The shelf is built only after the
		// version check has set isNewVersion, so the prompt is there when it is created.
		Intent shelf = AppStart.next(8000);
		waitFor(() -> GlobalApp.getInstance().isNewVersion());
		Robolectric.buildActivity(MainActivity.class, shelf).setup();
		tap(dialog(), "立即更新");
		// The APK download and the installer start can take up to 8000 ms.
		Intent install = AppStart.next(8000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().getPath().endsWith(".apk"));
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
