package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.view.BookReadNoteEditDialog;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.singlebook.R;

import java.time.Duration;
import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotesTest extends Reading {
	private ContentService service;
	private ShelfItemBook book;

	@Before
	public void setUp() throws Exception {
		// Notes are kept on the account, so the user logs in before the service that reads them
		// back is built.
		login();
		service = new ContentService(GlobalApp.getInstance());
		book = onlineBook();
	}

	/** A long press selects the paragraph under the finger; 笔记 opens the note editor on it and 保存 stores the note on the account. */
	@Test
	public void noteFromSelectionIsSaved() throws Exception {
		ReadActivity reader = read(ReadActivity.InstanceForShelf(GlobalApp.getInstance(), book), "城西的老宅");
		View page = ((FBReaderApp) FBReaderApp.Instance()).getViewWidget();
		long now = SystemClock.uptimeMillis();
		// Point (50, 60) lies on the chapter's first paragraph, which the editor check below
		// expects to begin with 城西的老宅空了十几年.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 60, 0));
		// Idling past the long-press timeout, plus a 100 ms margin, lets the long press fire
		// before the up event. With the usual 500 ms timeout that is 600 ms. Any shorter and the
		// gesture is a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// The up event keeps downTime now, so both events form one gesture.
		page.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 60, 0));
		// A tap would have shown the main menu. It stays hidden, so the gesture was taken as a
		// long press.
		assertFalse(reader.findViewById(R.id.read_main_menu).isShown());
		reader.findViewById(R.id.btn_note).performClick();
		Dialog editor = ShadowDialog.getLatestDialog();
		assertTrue(editor instanceof BookReadNoteEditDialog);
		assertTrue(((TextView) editor.findViewById(R.id.book_content)).getText().toString().startsWith("城西的老宅空了十几年"));
		((EditText) editor.findViewById(R.id.txt_comment_edit)).setText("钟声从哪来？");
		editor.findViewById(R.id.btn_save).performClick();
		await(() -> "保存成功".equals(toast()));
		List<BookReadNote> notes = service.getNotesByBookId("121840");
		assertEquals(1, notes.size());
		assertEquals("钟声从哪来？", notes.get(0).noteContent);
		// The note records the chapter it was taken in, which is the first chapter, 1001.
		assertEquals("1001", notes.get(0).chapterId);
	}

	/** The 笔记 tab of 目录 lists the account's notes; 编辑 changes one on the account, 删除 removes it. */
	@Test
	public void notesTabEditsAndDeletes() throws Exception {
		seed();
		Reading.menu(read(ReadActivity.InstanceForShelf(GlobalApp.getInstance(), book), "城西的老宅"), 0);
		// Tab 2 of the 目录 screen is the 笔记 tab. The list fills from the account asynchronously,
		// hence the wait.
		ListView notes = BookCategoryTest.list(Reading.open(BookCategoryActivity.class), 2);
		await(() -> notes.getAdapter().getCount() == 1);
		BookCategoryTest.row(notes, "纸人会动吗").findViewById(R.id.v_edit).performClick();
		Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.txt_comment_edit)).setText("纸人在笑");
		editor.findViewById(R.id.btn_save).performClick();
		await(() -> "保存成功".equals(toast()));
		assertEquals("纸人在笑", service.getNotesByBookId("121840").get(0).noteContent);
		BookCategoryTest.row(notes, "纸人在笑").findViewById(R.id.v_delete).performClick();
		// rv3_ok confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.rv3_ok).performClick();
		await(() -> "删除成功".equals(toast()));
		assertEquals(0, notes.getAdapter().getCount());
		assertTrue(service.getNotesByBookId("121840").isEmpty());
	}

	/** 我的笔记 lists the book's notes from the account, opens the reader at a note and deletes one after a long press. */
	@Test
	public void myNotesOpenAndDelete() throws Exception {
		seed();
		MyReadNotesActivity screen = Robolectric.buildActivity(MyReadNotesActivity.class, MyReadNotesActivity.Instance(GlobalApp.getInstance(), book)).setup().get();
		ListView notes = (ListView) screen.findViewById(R.id.content_view);
		await(() -> notes.getAdapter().getCount() == 1);
		BookCategoryTest.tap(notes, "纸人会动吗");
		// Tapping the note opens the reader at the note's chapter, 1002, whose text holds the
		// seeded quote.
		read(Reading.started(ReadActivity.class), "楼梯拐角");
		// Only position 0 matters to the listener, so the view and id are left as null and 0.
		notes.getOnItemLongClickListener().onItemLongClick(notes, null, 0, 0);
		// Two dialogs come up in turn after the long press, and both are confirmed before the
		// delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.rv3_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rv3_ok).performClick();
		await(() -> "删除成功".equals(toast()));
		assertEquals(0, notes.getAdapter().getCount());
		assertTrue(service.getNotesByBookId("121840").isEmpty());
	}

	/** A note on chapter 1002 saved on the account, as the reader saves one. */
	private void seed() throws Exception {
		BookReadNote note = BookReadNote.createReadNodeData("121840", "捉鬼专家", "1002", "第二章 纸人", "楼梯拐角立着一个纸扎的小人", null);
		note.noteContent = "纸人会动吗";
		service.createNewNote(note);
	}
}
