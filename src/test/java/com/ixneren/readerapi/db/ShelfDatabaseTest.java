package com.ixneren.readerapi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.widget.ShelfDataUtil;
import com.ixneren.readerapi.beans.IBookbase.BookType;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;

@RunWith(RobolectricTestRunner.class)
public class ShelfDatabaseTest {

	private static ShelfItemBook book(String id, String name) {
		ShelfItemBook book = new ShelfItemBook(BookType.Type_IxneRen);
		book.setBookId(id);
		book.setName(name);
		book.setGroupId(-1);
		return book;
	}

	private static ShelfGroup group(List<ShelfGroup> groups, String name) {
		for (ShelfGroup g : groups) {
			if (name.equals(g.getName())) {
				return g;
			}
		}
		throw new AssertionError("no group " + name);
	}

	@Test
	public void shelfBooksAndGroupsAreStoredMovedAndDeleted() throws Exception {
		DataHelper db = GlobalApp.getInstance().getDataHelper();
		ShelfItemBook a = book("9001", "山城旧事");
		db.getShelfBookDao().createOrUpdate(a);
		db.getShelfBookDao().createOrUpdate(book("9002", "星海拾贝"));
		ShelfGroup favourites = new ShelfGroup();
		favourites.setName("收藏");
		db.getShelfGroupDao().createIfNotExists(favourites);

		a.setGroupId(favourites.getId());
		db.getShelfBookDao().update(a);
		List<ShelfGroup> groups = ShelfDataUtil.Instance().loadShelfData();
		assertEquals(1, group(groups, "收藏").getData().size());
		assertEquals("山城旧事", group(groups, "收藏").getData().get(0).getName());
		assertTrue(groups.get(groups.size() - 1).getData().contains(book("9002", "")));

		db.getShelfBookDao().delete(a);
		db.getShelfGroupDao().delete(favourites);
		groups = ShelfDataUtil.Instance().loadShelfData();
		assertEquals(1, groups.size());
		assertEquals(1, db.getShelfBookDao().queryForEq("mBookId", "9002").size());
	}

	/** A version-1 database is upgraded whole: the ALTER for a column that case 1's table already has does not stop the later steps. */
	@Test
	public void oldDatabaseUpgradesWhole() throws Exception {
		Context app = GlobalApp.getInstance();
		app.deleteDatabase("ch_readerv3.db");
		SQLiteDatabase old = app.openOrCreateDatabase("ch_readerv3.db", 0, null);
		old.execSQL("CREATE TABLE t_shelf_books (mBookId VARCHAR PRIMARY KEY)");
		old.setVersion(1);
		old.close();
		DataHelper db = new DataHelper(app);
		assertEquals(0, db.getBookReadNoteDao().countOf());
		db.close();
	}
}
