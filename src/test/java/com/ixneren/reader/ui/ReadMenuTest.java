package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettingsSharedPreferencesUtils;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.singlebook.R;

import java.time.Duration;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Uses the bundled online book, whose first chapter starts with 城西的老宅.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadMenuTest extends Reading {
	private ShelfItemBook book;

	@Before
	public void setUp() throws Exception {
		book = onlineBook();
		// The system's own screen timeout, which the reader keeps the first time it is opened.
		Settings.System.putInt(GlobalApp.getInstance().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
	}

	/** 设置's sleep time is the screen timeout while the reader is in front; leaving it gives the system's 30 s back. */
	@Test
	public void sleepTimeHoldsWhileReading() throws Exception {
		ActivityController<ReadActivity> reader = Robolectric.buildActivity(ReadActivity.class, ReadActivity.InstanceForShelf(GlobalApp.getInstance(), book)).setup();
		await(() -> page().contains("城西的老宅"));
		// The 1-minute choice, expected back as 60000 ms when the reader is in front.
		popup(reader.get(), 4).findViewById(R.id.reader_setting_dialog_middle_screen_protect_1_min).performClick();
		// Leaving the reader must restore the system's 30000 ms.
		reader.pause().stop();
		ContentResolver settings = GlobalApp.getInstance().getContentResolver();
		assertEquals(30000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
		// Opening the reader again applies the stored 1 minute, which is 60000 ms.
		read(ReadActivity.InstanceForShelf(GlobalApp.getInstance(), book), "城西的老宅");
		assertEquals(60000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
	}

	/** A tap on the page shows the menu; 字体 enlarges the text, 风格 turns the page dark (night) and back to a wallpaper, kept for the next book opened. */
	@Test
	public void fontAndStyleChangeThePage() throws Exception {
		ReadActivity reader = read(ReadActivity.InstanceForShelf(GlobalApp.getInstance(), book), "城西的老宅");
		int size = ZLTextStyleCollection.Instance().getBaseStyle().getFontSize();
		View font = popup(reader, 3).findViewById(R.id.txt_font_increase);
		long now = SystemClock.uptimeMillis();
		// The font button reacts to a touch: a down, 150 ms of idling, then an up in the same
		// gesture. This grows the size by exactly one step.
		font.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		font.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(size + 1, ZLTextStyleCollection.Instance().getBaseStyle().getFontSize());
		// The tip shows the new size, for example a base of 20 gives "当前字号：21".
		assertEquals("当前字号：" + (size + 1), ((TextView) ((View) font.getParent()).findViewById(R.id.txt_font_tip)).getText().toString());

		View styles = popup(reader, 2);
		FBReaderApp.ColorProfile colors = ((FBReaderApp) FBReaderApp.Instance()).getColorProfile();
		styles.findViewById(R.id.btn_night).performClick();
		// Night mode sets the background to the colour value 0.
		assertEquals(0, colors.BackgroundOption.getValue().getIntValue());
		assertFalse(new ReadSettingsSharedPreferencesUtils(reader).getSwitchLamp());
		styles.findViewById(R.id.btn_green).performClick();
		// The green style swaps the background colour and stores its wallpaper name, so the next
		// book opened starts with it.
		assertEquals(new ZLColor(0xD1E1D5).getIntValue(), colors.BackgroundOption.getValue().getIntValue());
		assertEquals("book_page_bg3.png", new ReadSettingsSharedPreferencesUtils(reader).getReadThemeName());
		read(ReadActivity.InstanceForShelf(GlobalApp.getInstance(), book), "城西的老宅");
		assertEquals(new ZLColor(0xD1E1D5).getIntValue(), ((FBReaderApp) FBReaderApp.Instance()).getColorProfile().BackgroundOption.getValue().getIntValue());
	}

	/** 设置: the brightness slider and landscape set the window and screen, also for the next book opened; the system default gives the brightness back. */
	@Test
	public void settingsSetBrightnessAndOrientation() throws Exception {
		ReadActivity reader = read(ReadActivity.InstanceForShelf(GlobalApp.getInstance(), book), "城西的老宅");
		View settings = popup(reader, 4);
		SeekBar light = (SeekBar) settings.findViewById(R.id.rv3_reader_light_seekbar);
		// Progress 30 of 100 becomes a window brightness of 0.3.
		shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, 30, true);
		assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		settings.findViewById(R.id.reader_setting_read_landscape).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());

		// A new reader picks up both the stored brightness and the landscape orientation.
		reader = read(ReadActivity.InstanceForShelf(GlobalApp.getInstance(), book), "城西的老宅");
		assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		// After a manual brightness the system-default box must start unchecked, so the click
		// below ticks it.
		CheckBox system = (CheckBox) popup(reader, 4).findViewById(R.id.read_use_system_default);
		assertFalse(system.isChecked());
		system.performClick();
		// BRIGHTNESS_OVERRIDE_NONE (−1) hands brightness control back to the system.
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, reader.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	/** Auto-buy: switched on in 设置 for a credited account, the next VIP chapter is bought and shown without a pay page. */
	@Test
	public void autoBuyShowsNextVipChapter() throws Exception {
		login();
		server.credit(com.ixneren.readerapi.content.AccountUtils.Instance().getUid(), 10);
		Chapter third = new Chapter();
		third.setId("1003");
		// 1003 is the last bundled chapter, so the next chapter, 1004, is a VIP chapter that has
		// to be bought.
		ReadActivity reader = read(ReadActivity.InstanceForDirectory(GlobalApp.getInstance(), book, third), "二楼的书房");
		// Waits until the book's auto-buy flag is known to be off, so the click below switches it
		// on rather than racing the load.
		await(() -> book.getAutoBuyNextFlag() == ShelfItemBook.AUTO_BUY_NEXT_NO);
		View settings = popup(reader, 4);
		CheckBox autoBuy = (CheckBox) settings.findViewById(R.id.rv3_reader_setting_auto_buy);
		assertTrue(autoBuy.isShown() && !autoBuy.isChecked());
		autoBuy.performClick();
		await(() -> "设置成功！".equals(toast()));
		assertEquals(0, new ContentService(reader).getBookIsAutoBuy("121840"));
		popup(reader, 1).findViewById(R.id.btn_next_chapter).performClick();
		await(() -> page().contains("雾镇"));
		// The bought chapter shows without any pay page opening.
		assertFalse(ShadowDialog.getLatestDialog() instanceof com.ixneren.reader.ui.widget.WebContentDialog);
	}

	/** The content of the popup the menu item at index opens. */
	private static View popup(ReadActivity reader, int index) {
		Reading.menu(reader, index);
		return shadowOf(GlobalApp.getInstance()).getLatestPopupWindow().getContentView();
	}
}
