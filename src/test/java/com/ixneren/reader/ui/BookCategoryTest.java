package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.singlebook.R;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookCategoryTest extends Reading {
	/** 目录 lists the online book's six chapters, VIP ones locked, and opens the one tapped. */
	@Test
	public void contentsLockVipChaptersAndOpenOne() throws Exception {
		ReadActivity reader = read(ReadActivity.InstanceForShelf(GlobalApp.getInstance(), onlineBook()), "城西的老宅");
		menu(reader, 0);
		BookCategoryActivity contents = open(BookCategoryActivity.class);
		await(() -> "目录(6章)".equals(((TextView) contents.findViewById(R.id.rv3_book_category)).getText().toString()));
		ListView list = list(contents, 0);
		assertEquals(View.GONE, row(list, "第一章 老宅的钟声").findViewById(R.id.iv_bookvip).getVisibility());
		assertEquals(View.VISIBLE, row(list, "第四章 雾里的渡船").findViewById(R.id.iv_bookvip).getVisibility());
		tap(list, "第二章 纸人");
		read(started(ReadActivity.class), "楼梯拐角立着一个纸扎的小人");
		// Opening a chapter also finishes the contents screen.
		assertTrue(contents.isFinishing());
	}

	/** A local TXT's 目录 comes from its split chapters and opens the one tapped. */
	@Test
	public void txtContentsOpenChapter() throws Exception {
		ShelfItemBook book = txtBook("c", "第一章 雨\n雨下了一整夜。\n第二章 晴\n早上太阳出来了。\n");
		menu(read(ReadActivity.InstanceForShelf(GlobalApp.getInstance(), book), "雨下了一整夜"), 0);
		ListView list = list(open(BookCategoryActivity.class), 0);
		await(() -> list.getAdapter().getCount() == 2);
		// Matched without the space, as the listed title has none.
		tap(list, "第二章晴");
		read(started(ReadActivity.class), "早上太阳出来了");
	}

	/** 书签 in the menu's 更多 marks the page; the 书签 tab lists it, opens the reader there, and a long press deletes it. */
	@Test
	public void bookmarkListedOpenedAndDeleted() throws Exception {
		Chapter second = new Chapter();
		second.setId("1002");
		ShelfItemBook book = onlineBook();
		// Opens at chapter 1002, whose bookmark is later listed as 第二章 纸人.
		ReadActivity reader = read(ReadActivity.InstanceForDirectory(GlobalApp.getInstance(), book, second), "楼梯拐角");
		menu(reader, 1);
		reader.findViewById(R.id.btn_more).performClick();
		tap((ListView) shadowOf(GlobalApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_read_setting_more_listview), "书签");
		assertEquals("书签已添加", toast());

		menu(reader, 0);
		BookCategoryActivity contents = open(BookCategoryActivity.class);
		ListView marks = list(contents, 1);
		await(() -> marks.getAdapter().getCount() == 1);
		tap(marks, "第二章 纸人");
		reader = read(started(ReadActivity.class), "楼梯拐角");

		menu(reader, 0);
		ListView again = list(open(BookCategoryActivity.class), 1);
		await(() -> again.getAdapter().getCount() == 1);
		again.getOnItemLongClickListener().onItemLongClick(again, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.rv3_ok).performClick();
		// Checked both in the list and in the database, so the deletion is not only visual.
		assertEquals(0, again.getAdapter().getCount());
		assertTrue(SQLiteBooksDatabase.Instance().loadBookmarks(((FBReaderApp) FBReaderApp.Instance()).Model.Book.getId(), true).isEmpty());
	}

	/** Selects the tab at index (目录, 书签, 笔记) and returns its list. */
	static ListView list(BookCategoryActivity contents, int tab) {
		// The tabs are the header's siblings, in order; the page at index tab holds the matching
		// list.
		ViewGroup tabs = (ViewGroup) contents.findViewById(R.id.rv3_book_category).getParent();
		tabs.getChildAt(tab).performClick();
		return (ListView) ((ViewGroup) contents.findViewById(R.id.vPager)).getChildAt(tab).findViewById(R.id.content_view);
	}

	/** The row of list showing text. */
	static View row(ListView list, String text) {
		// A null convertView builds a fresh row, separate from any row on screen.
		return list.getAdapter().getView(position(list, text), null, list);
	}

	static void tap(ListView list, String text) {
		// Only the position matters here; no row view is passed.
		list.performItemClick(null, position(list, text), 0);
	}

	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				return i;
			}
		}
		// A missing text fails the test with that text in the message.
		throw new AssertionError(text + " not listed");
	}

	private static boolean shows(View v, String text) {
		// Depth-first; a row matches when any TextView in it shows exactly this text.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return v instanceof TextView && text.equals(((TextView) v).getText().toString());
	}
}
