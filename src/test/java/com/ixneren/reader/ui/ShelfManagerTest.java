package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixneren.AppStart;
import com.ixneren.readerapi.beans.IBookbase.BookType;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.utils.FileUtils;
import com.ixneren.singlebook.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShelfManagerTest extends ShelfDriver {
	/** A book moves into a group made on the spot; the group's books move back; the group is deleted. */
	@Test
	public void bookMovesToNewGroupAndGroupIsEmptiedAndDeleted() throws Exception {
		MainActivity a = open(book(BookType.Type_IxneRen, "200001", "山城旧事"));
		tap(a, "山城旧事", true);
		tap(dialog(), "移动到分组");
		SelectShelfGroupActivity select = show(SelectShelfGroupActivity.class);
		createGroup(select, "收藏");
		tap(select, "收藏");
		// The chooser closes itself after the choice, and the shelf then shows the group tile in
		// place of the book.
		waitFor(() -> select.isFinishing() && find(a, "收藏") != null);
		assertNull(find(a, "山城旧事"));

		tap(a, "收藏", true);
		tap(dialog(), "移动到分组");
		SelectShelfGroupActivity back = show(SelectShelfGroupActivity.class);
		// The book's own group is not offered as a target.
		assertNull(find(back, "收藏"));
		tap(back, "默认分组");
		waitFor(() -> find(a, "山城旧事") != null);

		tap(a, "收藏", true);
		tap(dialog(), "删除分组");
		tap(dialog(), "确定");
		waitFor(() -> find(a, "收藏") == null);
		assertEquals("删除成功！", toast());
	}

	/** Groups made and filled from the managers, opened, renamed and cleared. */
	@Test
	public void managersFillGroupThatOpensRenamesAndClears() throws Exception {
		MainActivity a = open(book(BookType.Type_IxneRen, "200001", "山城旧事"), book(BookType.Type_IxneRen, "200002", "星海拾贝"));
		key(a, KeyEvent.KEYCODE_MENU);
		tap(a, "分组");
		ShelfGroupMgrActivity groups = show(ShelfGroupMgrActivity.class);
		createGroup(groups, "收藏");
		tap(groups, "收藏");
		// Only the start of the group screen is checked here; the test goes on from the shelf.
		started(ShelfGroupContentActivity.class);
		tap(a, "管理");
		ShelfBookMgrActivity mgr = show(ShelfBookMgrActivity.class);
		// Moving with nothing chosen is refused with a toast.
		tap(mgr, "移动到");
		assertEquals("请先选择图书或分组再进行操作！", toast());
		tap(mgr, "山城旧事");
		tap(mgr, "移动到");
		tap(show(SelectShelfGroupActivity.class), "收藏");
		waitFor(() -> find(a, "山城旧事") == null);

		tap(a, "收藏");
		ShelfGroupContentActivity group = show(ShelfGroupContentActivity.class);
		tap(group, "山城旧事");
		started(ReadActivity.class);
		tap(group, "修改");
		TextView title = (TextView) group.findViewById(R.id.txt_edit_title);
		// The field is set directly, as typing would. An empty name must be refused before a valid
		// one is saved.
		title.setText("");
		tap(group, "保存");
		assertEquals("分组名字不能为空", toast());
		title.setText("珍藏");
		tap(group, "保存");
		// The shelf tile follows the rename.
		see(a, "珍藏");

		key(group, KeyEvent.KEYCODE_MENU);
		tap(dialog(), "管理");
		ShelfBookMgrActivity inGroup = show(ShelfBookMgrActivity.class);
		tap(inGroup, "全选");
		see(inGroup, "反选");
		tap(inGroup, "删除");
		tap(dialog(), "确定");
		// The list update and the toast both come from background work, so one wait covers both.
		waitFor(() -> find(group, "山城旧事") == null && "删除成功！".equals(toast()));
		// The book outside the group stays on the shelf.
		see(a, "星海拾贝");
	}

	/** The add tile opens the store; a book's sheet opens its page, shares its name and link, downloads it and removes it with its cache. */
	@Test
	public void bookSheetOpensPageSharesDownloadsAndRemoves() throws Exception {
		MainActivity a = open(book(BookType.Type_IxneRen, "200002", "星海拾贝"));
		tap(a, "添加图书");
		tap(dialog(), "去书城逛逛");
		// The store opens in the sliding menu's secondary menu, and no new screen starts.
		assertTrue(a.getSlidingMenu().isSecondaryMenuShowing());
		tap(a, "星海拾贝", true);
		tap(dialog(), "图书详情");
		String page = started(CommonWebViewActivity.class).getStringExtra("start_url");
		assertTrue(page, page.startsWith("http://zwsc.readerhost.example/bookv3/bookdetail?") && page.endsWith("&bookid=200002"));
		tap(a, "星海拾贝", true);
		tap(dialog(), "分享");
		String shared = WebPage.shared(AppStart.next(1000));
		assertTrue(shared, shared.contains("星海拾贝") && shared.contains("/bookshare/chapterdetail?bookId=200002"));
		tap(a, "星海拾贝", true);
		// The book's files are removed first, so the chapter file waited for below can only come
		// from this download.
		FileUtils.deleteFileDirectory(new File(GlobalConstants.BOOK_PATH, "200002"));
		tap(dialog(), "下载");
		assertEquals("开始下载..", toast());
		waitFor(() -> new File(Chapter.getSaveFilePlainTextPath("200002", "3003")).exists());
		tap(a, "星海拾贝", true);
		tap(dialog(), "删除");
		tap(dialog(), "同时删除本地缓存");
		tap(dialog(), "确定");
		waitFor(() -> find(a, "星海拾贝") == null);
		assertEquals("删除成功！", toast());
		assertFalse(new File(GlobalConstants.BOOK_PATH + "/200002").exists());
	}

	/** The create-group dialog: an empty name is refused, a taken one too, then name is made. */
	private static void createGroup(Activity screen, String name) throws Exception {
		tap(screen, "新建分组");
		Dialog d = dialog();
		// Nothing has been typed yet, so the field is still empty.
		tap(d, "确定");
		assertEquals("分组名字不能为空", toast());
		((TextView) d.findViewById(R.id.txt_title)).setText("默认分组");
		tap(d, "确定");
		assertEquals("分组名字已存在！", toast());
		((TextView) d.findViewById(R.id.txt_title)).setText(" " + name + " ");
		tap(d, "确定");
		waitFor(() -> find(screen, name) != null);
	}
}
