package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Reading.open;
import static com.ixneren.reader.ui.Reading.page;
import static com.ixneren.reader.ui.Reading.read;
import static com.ixneren.reader.ui.WebPage.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.AppStart;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.server.ContentServer;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.ixneren.singlebook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * This test has no web base class, so it starts the device and content server itself and must stop
 * and release them in finally.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubTest {
	/** An imported EPUB opens at its first chapter; its table of contents lists both chapters and jumps to the second. */
	@Test
	public void epubOpensAndItsContentsJump() throws Exception {
		AppStart.device();
		ContentServer server = ContentServer.start();
		try {
			File epub = new File(Environment.getExternalStorageDirectory(), "b.epub");
			epub.getParentFile().mkdirs();
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub));
			// The mimetype entry is written first, as the EPUB container requires.
			put(zip, "mimetype", "application/epub+zip");
			// Paths in the opf and ncx are relative to OPS/, where container.xml points.
			put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>");
			put(zip, "OPS/book.opf", "<package><manifest><item id=\"ncx\" href=\"toc.ncx\"/><item id=\"a\" href=\"text/a.xhtml\"/>"
					+ "<item id=\"b\" href=\"text/b.xhtml\"/></manifest><spine toc=\"ncx\"><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>");
			// The second navPoint carries a #top fragment; the jump must still land on b.xhtml.
			put(zip, "OPS/toc.ncx", "<ncx><docTitle><text>海边</text></docTitle><navMap>"
					+ "<navPoint><navLabel><text>第一章 潮水</text></navLabel><content src=\"text/a.xhtml\"/></navPoint>"
					+ "<navPoint><navLabel><text>第二章 灯塔</text></navLabel><content src=\"text/b.xhtml#top\"/></navPoint></navMap></ncx>");
			// The &amp; must come out as a plain & in the page text that read waits for.
			put(zip, "OPS/text/a.xhtml", "<html><head><title>x</title></head><body><h1>第一章 潮水</h1><p>潮水退去，沙滩上&amp;留下贝壳。</p></body></html>");
			put(zip, "OPS/text/b.xhtml", "<html><body><h1>第二章 灯塔</h1><p>灯塔在夜里亮了起来。</p><p>船慢慢靠岸。</p></body></html>");
			// Closing writes the central directory; the file cannot be read as a zip before this.
			zip.close();
			ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_Epub);
			// An EPUB on the shelf is identified by its file path.
			book.setBookId(epub.getPath());
			book.setName("海边");

			ReadActivity reader = read(ReadActivity.InstanceForShelf(GlobalApp.getInstance(), book), "潮水退去，沙滩上&留下贝壳。");
			Reading.menu(reader, 0);
			BookCategoryActivity contents = open(BookCategoryActivity.class);
			ListView list = (ListView) contents.findViewById(R.id.content_view);
			await(() -> list.getAdapter().getCount() == 2);
			assertEquals("第二章 灯塔", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_chapter_title)).getText().toString());
			list.performItemClick(null, 1, 0);
			assertTrue(contents.isFinishing());
			assertTrue(page(), page().startsWith("第二章 灯塔\n灯塔在夜里亮了起来。\n船慢慢靠岸。"));
		} finally {
			server.stop();
			// Releasing the ORM helper lets the next test open a fresh database helper.
			OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * Entries are not closed here; each putNextEntry, and finally close, ends the previous one.
	 */
	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes("UTF-8"));
	}
}
