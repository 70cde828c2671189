package com.ixneren.reader.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.ixneren.AppStart;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.server.ContentServer;
import com.ixneren.singlebook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.robolectric.Robolectric;

/** Base of the reading tests: a server per test (no login), the bundled online book, the reader's page text, and screens the reading jobs start. */
public abstract class Reading extends WebPage {
	/**
	 * Each reading test gets a fresh server and stays logged out unless the test logs in itself.
	 */
	@Override
	public void startServer() throws Exception {
		AppStart.device();
		server = ContentServer.start();
	}

	/** Book 121840 as the shelf holds it; its first three chapters are bundled, as the splash screen records. */
	static ShelfItemBook onlineBook() {
		// Replaces the bundled-chapter map with book 121840 only, so chapter 1004 onward must come
		// from the server.
		GlobalApp.getInstance().setAssetsBookChapterIds(Collections.singletonMap("121840", Arrays.asList("1001", "1002", "1003")));
		ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
		book.setBookId("121840");
		book.setName("捉鬼专家");
		return book;
	}

	/** A TXT file name.txt on the SD card holding text, as the shelf holds it. */
	public static ShelfItemBook txtBook(String name, String text) throws Exception {
		// The file path doubles as the book id.
		File txt = new File(Environment.getExternalStorageDirectory(), name + ".txt");
		// Creates the storage directory in case it does not exist yet on the test device.
		txt.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(txt);
		// Written as UTF-8 bytes, because the chapter titles and text are Chinese.
		out.write(text.getBytes("UTF-8"));
		out.close();
		ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_Txt);
		book.setBookId(txt.getPath());
		book.setName(name);
		return book;
	}

	static String page() {
		return ((FBReaderApp) FBReaderApp.Instance()).getViewWidget().getPageText();
	}

	/** The reader for intent, once its page shows text. */
	static ReadActivity read(Intent intent, String text) throws Exception {
		ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
		await(() -> page().contains(text));
		return reader;
	}

	/** The intent of the screen the app starts next (waiting for it), which must be of type. */
	static Intent started(Class<? extends Activity> type) throws Exception {
		// peekNextStartedActivity only looks at the next started screen. WebPage.next then takes
		// it and checks its type.
		await(() -> shadowOf(GlobalApp.getInstance()).peekNextStartedActivity() != null);
		return WebPage.next(type);
	}

	/** The screen of the given type the app starts next, created. */
	static <T extends Activity> T open(Class<T> type) throws Exception {
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	/** Shows the reader's menu with a tap on the page (if hidden) and taps its item at index (目录 0, 进度 1, 风格 2, 字体 3, 设置 4). */
	static void menu(ReadActivity reader, int index) {
		// A tap while the menu is showing would hide it, so the page is tapped only when the menu
		// is hidden.
		if (!reader.findViewById(R.id.read_main_menu).isShown()) {
			((FBReaderApp) FBReaderApp.Instance()).getViewWidget().performClick();
		}
		((ViewGroup) reader.findViewById(R.id.menu_main_item_layout)).getChildAt(index).performClick();
	}
}
