package com.ixneren.reader.ui.util;

import static com.ixneren.AppStart.launch;
import static com.ixneren.AppStart.next;
import static com.ixneren.AppStart.run;
import static com.ixneren.readerapi.content.AccountServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.AppServer;
import com.ixneren.AppStart;
import com.ixneren.reader.ui.CommonWebViewActivity;
import com.ixneren.reader.ui.MainActivity;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.utils.FileUtils;
import com.ixneren.singlebook.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The background jobs as the application and the shelf (MainActivity) start them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends AppServer {
	private Application app;

	@Before
	public void setUp() {
		app = AppStart.device();
	}

	/** The shelf's syncs mark the book's new chapter and its monthly (包月) flag. */
	@Test
	public void shelfSyncMarksNewChaptersAndMonthlyBooks() throws Exception {
		MainActivity a = shelf("200001", "山城旧事");
		waitFor(() -> {
			// The cell is looked up afresh on each try. The badge "1" and the monthly flag appear
			// only after the syncs.
			View c = cell(a, "山城旧事");
			return c != null && c.findViewById(R.id.iv_baoyue_flag).isShown() && "1".equals(((TextView) c.findViewById(R.id.txt_num)).getText().toString());
		});
	}

	/** The ad sync, every 5 minutes, puts the server's app tile on the shelf; a tap opens its page. */
	@Test
	public void adSyncAddsAppTile() throws Exception {
		MainActivity a = shelf();
		// The ad is set after the shelf is up, so only the periodic sync can bring it. Idling the
		// main looper for 5 minutes makes that sync come due.
		server.appAd("推荐应用", "http://zwsc.readerhost.example/book!ph.xhtml");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		waitFor(() -> cell(a, "推荐应用") != null);
		cell(a, "推荐应用").performClick();
		Intent page = next(1000);
		assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://zwsc.readerhost.example/book!ph.xhtml", page.getStringExtra("start_url"));
	}

	/** The config sync shows the server's shelf notice and installs its newer side-menu package. */
	@Test
	public void configSyncShowsNoticeAndNewSideMenu() throws Exception {
		server.notice("新书上架", "http://zwsc.readerhost.example/book!index.xhtml");
		server.sidePackage(101, "[[{\"id\":3,\"smodename\":\"限时免费\",\"smodeintro\":\"每日更新\",\"url\":\"http://zwsc.readerhost.example/bookv3/xmbd\"}]]");
		MainActivity a = shelf();
		// The notice view shows only after the config sync has run.
		waitFor(() -> a.findViewById(R.id.v_notice).isShown());
		assertTrue(find(a.findViewById(R.id.v_notice), "新书上架") != null);
		a.findViewById(R.id.topbar_menu_left).performClick();
		waitFor(() -> find(a.getWindow().getDecorView(), "限时免费") != null);
		// The installed side-menu package's version is kept, 101 here.
		assertEquals(101, new SystemSettingSharedPreferencesUtils(app).getLeftFragmentZipVersionCode());
	}

	/** Two BACK presses leave the app; its exit log is kept and reaches the log server at the next start. */
	@Test
	public void exitLogReachesLogServerAtNextStart() throws Exception {
		// Any exit log left from an earlier run is removed, so the wait below sees only this one.
		new File(GlobalConstants.CACHE_PATH, "DumpPackData.json").delete();
		MainActivity a = shelf();
		// Each press is a down followed by an up. The app needs two presses to leave.
		for (int i = 0; i < 2; i++) {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		assertTrue(a.isFinishing());
		waitFor(() -> String.valueOf(LocalCacheUtil.get("DumpPackData.json")).contains("\"pfp\":\"3-7\""));
		// The log is kept locally at exit and is not sent until the next launch.
		assertFalse(server.logs().contains("\"pfp\":\"3-7\""));
		// Launches the app as the launcher would.
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		waitFor(() -> server.logs().contains("\"pfp\":\"3-7\""));
	}

	/** An uncaught exception reaches the log server as a crash log. */
	@Test
	public void crashIsReported() throws Exception {
		shelf();
		// An uncaught exception on any thread goes to the default uncaught exception handler,
		// which must produce the crash log.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("崩溃测试");
		});
		t.start();
		t.join();
		waitFor(() -> server.logs().contains("IllegalStateException: 崩溃测试"));
	}

	/** A download asked for offline waits; when the network returns the watcher starts it and the shelf says it is done. */
	@Test
	public void downloadWaitsForTheNetwork() throws Exception {
		FileUtils.deleteFileDirectory(new File(GlobalConstants.BOOK_PATH, "200002"));
		network(NetworkInfo.State.DISCONNECTED);
		shelf();
		MainActivity.jsStartDownload("200002", "星海拾贝", "");
		// run(1000) lets background work go. The file still being missing shows that the download
		// waited.
		run(1000);
		String last = Chapter.getSaveFilePlainTextPath("200002", "3003");
		assertFalse(new File(last).exists());
		network(NetworkInfo.State.CONNECTED);
		// Robolectric does not broadcast on the state change, so the test sends
		// CONNECTIVITY_ACTION itself.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> ShadowToast.getLatestToast() != null && "《星海拾贝》下载完成".equals(((TextView) ShadowToast.getLatestToast().getView()).getText()));
		assertTrue(new File(last).exists());
	}

	public static void network(NetworkInfo.State state) {
		// Wi-Fi carries the given state and mobile stays down. Wi-Fi is the active network only
		// when connected, and otherwise there is none, as on a device that is offline.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		ConnectivityManager cm = (ConnectivityManager) GlobalApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(state == NetworkInfo.State.CONNECTED ? wifi : null);
	}

	/** The shelf, once loaded, with the given online books (id, name, ...) added earlier. */
	private MainActivity shelf(String... books) throws Exception {
		// books holds id, name pairs; an odd count throws.
		for (int i = 0; i < books.length; i += 2) {
			ShelfItemBook b = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
			b.setBookId(books[i]);
			b.setName(books[i + 1]);
			// The books are written straight to the shelf table before launch, so the shelf loads
			// them as saved books.
			GlobalApp.getInstance().getDataHelper().getShelfBookDao().createOrUpdate(b);
		}
		MainActivity a = (MainActivity) launch(MainActivity.Instance(app)).get();
		// The add tile shows once the shelf has loaded.
		waitFor(() -> cell(a, "添加图书") != null);
		return a;
	}

	/** The shown shelf cell named name. */
	private static View cell(MainActivity a, String name) {
		View v = find(a.findViewById(R.id.v_content_list), name);
		// Climbs from the label to the cell, the first ancestor holding a cover image.
		while (v != null && v.findViewById(R.id.iv_book_cover) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static View find(View v, String text) {
		// Unlike ShelfDriver.find, this search goes into hidden subtrees; only the match itself
		// must be shown.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
