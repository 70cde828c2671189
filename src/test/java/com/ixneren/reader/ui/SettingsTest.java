package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.singlebook.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings and the reading summary. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WebPage {
	/** Push off and on are stored and switch push; Wi-Fi-only is stored; clearing removes the web caches. */
	@Test
	public void settingsSwitchPushWifiAndClearCache() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Push starts on, so the screen opens with the 开 button selected.
		PushManager.getInstance().turnOnPush(app);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.Instance(app)).setup().get();
		SystemSettingSharedPreferencesUtils prefs = new SystemSettingSharedPreferencesUtils(app);
		assertTrue(settings.findViewById(R.id.btn_push_open).isSelected());
		settings.findViewById(R.id.btn_push_close).performClick();
		// Lets the switch finish before both the stored flag and the push state are checked.
		idle();
		assertFalse(prefs.isPushOpen() || PushManager.getInstance().isPushTurnedOn(app));
		settings.findViewById(R.id.btn_push_open).performClick();
		idle();
		assertTrue(prefs.isPushOpen() && PushManager.getInstance().isPushTurnedOn(app));

		settings.findViewById(R.id.btn_wifi_open).performClick();
		// Choosing Wi-Fi-only also deselects the opposite button.
		assertTrue(prefs.isWifiOpen() && !settings.findViewById(R.id.btn_wifi_close).isSelected());
		settings.findViewById(R.id.btn_wifi_close).performClick();
		assertFalse(prefs.isWifiOpen());

		File page = new File(app.getFilesDir(), "webcache/page.db");
		File image = new File(app.getCacheDir(), "webviewCache/img");
		// mkdirs returns false for a directory that already exists, so both cache directories must
		// be absent beforehand. A setup failure then fails the test here.
		assertTrue(page.getParentFile().mkdirs() && page.createNewFile() && image.getParentFile().mkdirs() && image.createNewFile());
		settings.findViewById(R.id.btn_clear).performClick();
		await(() -> "清理成功".equals(toast()));
		// Clearing removes the whole cache directories, not just the files in them.
		assertFalse(page.getParentFile().exists() || image.getParentFile().exists());
	}

	/** The summary shows the user's counts from the server, and shares the user's rank. */
	@Test
	public void readingSummaryShowsCounts() throws Exception {
		// One comment with a rating of 5 gives a count of 1 in both the comments and the rates
		// fields.
		assertTrue(new ContentService(app).sendComment("121840", "好看", 5));
		MyReadSummaryActivity summary = Robolectric.buildActivity(MyReadSummaryActivity.class, MyReadSummaryActivity.Instance(app)).setup().get();
		await(() -> summary.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) summary.findViewById(R.id.txt_comments)).getText().toString());
		assertEquals("1", ((TextView) summary.findViewById(R.id.txt_rates)).getText().toString());
		summary.findViewById(R.id.btn_share).performClick();
		idle();
		assertTrue(shared(shadowOf(app).getNextStartedActivity()).startsWith("#阅海乐园#我击败了"));
	}

	/** Without a summary from the server the screen offers the store instead, and has nothing to share. */
	@Test
	public void readingSummaryFailureOffersStore() throws Exception {
		// Uid 404 is an account with no summary on the server, so the empty view shows instead of
		// the counts.
		AccountUtils.Instance().setUid(404);
		MyReadSummaryActivity summary = Robolectric.buildActivity(MyReadSummaryActivity.class, MyReadSummaryActivity.Instance(app)).setup().get();
		await(() -> summary.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		summary.findViewById(R.id.btn_share).performClick();
		idle();
		// With no summary, the share button starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		summary.findViewById(R.id.btn_gotoBookstore).performClick();
		// "right" asks the main screen to open on its store menu, and the summary screen closes
		// itself.
		assertEquals("right", next(MainActivity.class).getStringExtra("show_sub_menu"));
		assertTrue(summary.isFinishing());
	}
}
