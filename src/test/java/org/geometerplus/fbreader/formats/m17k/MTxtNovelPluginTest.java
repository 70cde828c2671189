package org.geometerplus.fbreader.formats.m17k;

import static com.ixneren.readerapi.content.AccountServiceTest.waitFor;
import static org.geometerplus.fbreader.formats.txt.TxtPluginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.widget.WebContentDialog;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.utils.FileUtils;
import com.ixneren.server.ContentServer;

import java.io.File;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.library.M17kPlainTxtBook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MTxtNovelPluginTest {

	/**
	 * A free chapter not on the device is fetched from the server into the model and saved; turning
	 * on to an unpaid VIP chapter opens the pay page and leaves the model and position where they were.
	 */
	@Test
	public void freeChapterIsReadFromServerAndUnpaidNextIsNotShown() throws Exception {
		ContentServer server = ContentServer.start();
		try {
			// Deletes the local copy of book 200001, so chapter 2002 must come from the server.
			FileUtils.deleteFileDirectory(new File(GlobalConstants.BOOK_PATH, "200001"));
			ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
			book.setBookId("200001");
			book.setName("山城旧事");
			Chapter chapter = new Chapter();
			chapter.setId("2002");
			Robolectric.buildActivity(ReadActivity.class, ReadActivity.InstanceForDirectory(GlobalApp.getInstance(), book, chapter)).setup();
			FBReaderApp app = (FBReaderApp) FBReaderApp.Instance();
			// Title and paragraphs, trimmed and joined by '|' as TxtPluginTest.text builds them;
			// the title keeps its space here.
			String second = "第二章 江边茶馆|江边的茶馆只有四张桌子，老板记得每个熟客爱喝的茶。|阿禾坐在靠窗的位置，看货船一艘接一艘地驶过。"
					+ "|有人把一封信压在他的茶杯下面，信封上没有署名。";
			waitFor(() -> text(app).equals(second));
			// Reading the chapter has also saved it on the device.
			assertTrue(Chapter.hasDownload("200001", "2002"));

			((M17kPlainTxtBook) app.Model.Book).getReader().gotoNextChapter(null);
			// The pay page is a WebContentDialog; the wait ends once it is the latest dialog.
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebContentDialog);
			// The unpaid chapter never replaced 2002 in the model.
			assertEquals(second, text(app));
			// The tag stored from the current cursor is still chapter 2002.
			app.Model.Book.storePosition(app.BookTextView.getStartCursor());
			assertEquals("2002", app.Model.Book.getStoredPosition().getTag());
		} finally {
			server.stop();
		}
	}
}
