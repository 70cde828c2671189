package com.ixneren.reader.ui;

import static com.ixneren.AppStart.launch;
import static com.ixneren.AppStart.next;
import static com.ixneren.readerapi.content.AccountServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixneren.AppServer;
import com.ixneren.AppStart;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.BookNoteLoadedState;
import com.ixneren.readerapi.beans.NotificationMsg;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.VersionInfo;
import com.ixneren.singlebook.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest extends AppServer {
	private Application app;

	/** Before the application starts: the server has a launch ad and a newer version. */
	@BeforeClass
	public static void serverData() {
		// Set once for the class, before any test starts the application.
		server.clientAd(0, 0, 3, "开屏", "http://zwsc.readerhost.example/book!by.xhtml");
		server.version(2);
	}

	@Before
	public void setUp() {
		app = AppStart.device();
		// Clearing the uid and signing out makes each test start as a signed-out user with no
		// account.
		AccountUtils.Instance().setUid(-1);
		AccountUtils.Instance().logout();
	}

	/** The first start installs the bundled book, signs in, shows the guide; a tap on it opens the shelf. */
	@Test
	public void firstStartInstallsBooksAndGuideOpensShelf() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		View flash = launch(launcher).get().getWindow().getDecorView();
		// The spaces around the version text are part of the expected value.
		assertEquals(" v 1.0 ", ((TextView) flash.findViewById(R.id.txt_version)).getText());
		Intent guide = next(10000);
		assertEquals(FirstGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(GlobalApp.getInstance().getDataHelper().getShelfBookDao().idExists("121840"));
		// Installing the bundled book also writes its dir.ski file under BOOK_PATH.
		assertTrue(new File(GlobalConstants.BOOK_PATH + "/121840/dir.ski").exists());
		// Sign-in runs in the background; the default nickname is "读者" followed by the new uid.
		waitFor(() -> AccountUtils.Instance().isLogined() && GlobalApp.getInstance().getAccount().getNickName().equals("读者" + AccountUtils.Instance().getUid()));
		ViewPager pager = (ViewPager) Robolectric.buildActivity(FirstGuideActivity.class, guide).setup().get().findViewById(R.id.vPager);
		pager.getChildAt(0).performClick();
		Intent shelf = next(1000);
		assertEquals(MainActivity.class.getName(), shelf.getComponent().getClassName());
		// The guide opens the shelf with show_sub_menu set to "none".
		assertEquals("none", shelf.getStringExtra("show_sub_menu"));
	}

	/** Without an SD card the splash says so and its button closes the app. */
	@Test
	public void noSdCardClosesTheApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		FlashActivity flash = (FlashActivity) launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未检测到SD卡,请检查SD卡是否正确插入!", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The finish is posted, so time must run before isFinishing turns true.
		AppStart.run(100);
		assertTrue(flash.isFinishing());
	}

	/** A later start shows the synced launch ad; a tap opens the shelf and the ad page; the version check finds 2. */
	@Test
	public void laterStartShowsLaunchAdAndFindsNewVersion() throws Exception {
		// The listener is added before launch so the version message cannot arrive unheard.
		Object[] version = listen(1025);
		// Storing verCode1 makes this start a later one rather than the first, so the guide is
		// skipped and the ad may show.
		new SystemSettingSharedPreferencesUtils(app).saveStr("verCode1", "1");
		int w = GlobalApp.getInstance().getScreenWidth(), h = GlobalApp.getInstance().getScreenHeight();
		// The ad shows only once its image is disk-cached at screen size, so the wait checks that
		// exact width and height.
		waitFor(() -> {
			NotificationMsg ad = GlobalApp.getInstance().getNotificationManager().getSplashNotication();
			return ad != null && ImageLoader.getInstance().isDiskCached(ad.getAdImgUrl(), w, h);
		});
		FlashActivity flash = (FlashActivity) launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
		assertEquals(View.GONE, flash.findViewById(R.id.logo).getVisibility());
		flash.findViewById(R.id.root).performClick();
		// The ad page is started before the shelf, so the two next calls must stay in this order.
		Intent ad = next(1000);
		assertEquals(CommonWebViewActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), next(1000).getComponent().getClassName());
		assertTrue(ad.getStringExtra("start_url").startsWith("http://zwsc.readerhost.example/book!by.xhtml"));
		waitFor(() -> version[0] != null);
		assertEquals(2, ((VersionInfo) version[0]).versionCode);
		assertTrue(GlobalApp.getInstance().isNewVersion());
	}

	/** The download link adds the book at once; the service, bound later, asks for its unbought chapters and is refused. */
	@Test
	public void downloadLinkAddsBookAndQueuesChapters() throws Exception {
		// Either message kind fills the result; its obj is a String[] whose second item is the
		// shown text.
		Object[] result = listen(517, 518);
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("androidchineseall://d?bookid=200001&downloadchapterCount=2&bookName=山城旧事")));
		assertTrue(GlobalApp.getInstance().getDataHelper().getShelfBookDao().idExists("200001"));
		waitFor(() -> result[0] != null);
		assertEquals("《山城旧事》下载数据异常", ((String[]) result[0])[1]);
	}

	/** The H5 link signs in another account with its token and puts the book on the shelf; notes loaded for the earlier account are to be fetched again. */
	@Test
	public void h5LinkSignsInAndAddsBook() throws Exception {
		int uid = server.account();
		BookNoteLoadedState loaded = new BookNoteLoadedState();
		loaded.bookId = "121840";
		// A note-loaded state from the earlier account; switching accounts must clear it so the
		// notes are fetched again.
		GlobalApp.getInstance().getDataHelper().getBookReadNoteStateDao().createOrUpdate(loaded);
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("androidchineseallh5://h5?token=" + server.token(uid) + "&bookid=200002&bookname=星海拾贝")));
		assertTrue(GlobalApp.getInstance().getDataHelper().getShelfBookDao().idExists("200002"));
		waitFor(() -> AccountUtils.Instance().isLogined());
		assertEquals(uid, AccountUtils.Instance().getUid());
		assertEquals(uid, GlobalApp.getInstance().getAccount().getUid());
		waitFor(() -> GlobalApp.getInstance().getDataHelper().getBookReadNoteStateDao().queryForAll().isEmpty());
	}

	/** Holds the obj of the first app message of one of the given kinds, once it comes. */
	private static Object[] listen(int... kinds) {
		Object[] got = new Object[1];
		MessageCenter.addNewObserver(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				for (int k : kinds) {
					if (msg.what == k && got[0] == null) got[0] = msg.obj;
				}
			}
		});
		return got;
	}
}
