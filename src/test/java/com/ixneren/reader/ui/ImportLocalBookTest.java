package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ixneren.readerapi.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportLocalBookTest extends ShelfDriver {
	/** The add tile opens the import screen; a tapped book goes onto the shelf, a second tap takes it off and keeps the file. */
	@Test
	public void tappedFileIsAddedThenRemoved() throws Exception {
		File a = write("books/a.txt");
		MainActivity shelf = open();
		ImportLocalBookActivity imp = importScreen(shelf);
		tap(imp, "books");
		see(imp, "路径:" + a.getParent());
		tap(imp, "a.txt");
		// Adding runs in the background, so the shelf is polled rather than checked at once.
		waitFor(() -> find(shelf, "a") != null);
		assertEquals("《a》已成功添加到书架！", toast());
		tap(imp, "a.txt");
		waitFor(() -> find(shelf, "a") == null);
		// Taking the book off the shelf must leave the file on the SD card.
		assertTrue(a.exists());
		tap(imp, "返回上一级");
		see(imp, "books");
	}

	/** A scan of a folder and its subfolders finds its books; select-all adds them, deselect-all takes them off. */
	@Test
	public void scanFindsBooksAndTogglesThemAll() throws Exception {
		write("scan/x.txt");
		write("scan/sub/y.epub");
		MainActivity shelf = open();
		ImportLocalBookActivity imp = importScreen(shelf);
		tap(imp, "scan");
		tap(imp, "扫描文件");
		// The count of 2 includes y.epub in the subfolder, so the scan must recurse.
		waitFor(() -> find(imp, "扫描完毕,共找到2本电子书") != null);
		tap(imp, "全选");
		waitFor(() -> find(shelf, "x") != null && find(shelf, "y") != null && find(imp, "反选") != null);
		tap(imp, "反选");
		waitFor(() -> find(shelf, "x") == null && find(shelf, "y") == null && find(imp, "全选") != null);
	}

	private static ImportLocalBookActivity importScreen(MainActivity shelf) throws Exception {
		tap(shelf, "添加图书");
		tap(dialog(), "导入本地图书");
		return show(ImportLocalBookActivity.class);
	}

	/**
	 * Writes a small one-chapter text book under external storage and returns its file; the parent
	 * folder is made by the write.
	 */
	private static File write(String path) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		FileUtils.writeFromInput(f.getParent(), f.getName(), new ByteArrayInputStream("第一章 山中\n少年背着柴走下山来。\n".getBytes("UTF-8")));
		return f;
	}
}
