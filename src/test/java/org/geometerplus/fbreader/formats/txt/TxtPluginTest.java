package org.geometerplus.fbreader.formats.txt;

import static com.ixneren.readerapi.content.AccountServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.Reading;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.ShelfItemBook;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.library.MTxtBook;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TxtPluginTest {

	/**
	 * A local .txt (CRLF, blank lines) is split at its chapter titles; the model holds one chapter's
	 * title and paragraphs; next/previous chapter refill it; leaving the screen stores the position
	 * tagged with the chapter, and the book reopens at that chapter; another local book shows its own text.
	 */
	@Test
	public void chaptersAreSplitAndTurnedKeepingThePositionTag() throws Exception {
		// Holds CRLF and an empty line; the model expected below drops the empty paragraph and
		// every space, even inside a line ("屋檐 滴个不停" gives "屋檐滴个不停").
		ShelfItemBook book = Reading.txtBook("b", "第一章 山雨\r\n雨从后半夜下起。\r\n\r\n屋檐 滴个不停。\r\n第二章 晴\r\n第二天太阳出来了。\r\n");
		ActivityController<ReadActivity> screen = open(book);
		FBReaderApp app = (FBReaderApp) FBReaderApp.Instance();
		waitFor(() -> text(app).equals("第一章山雨|雨从后半夜下起。|屋檐滴个不停。"));
		// The stored tag is the 0-based chapter index: "1" for the second, "0" for the first.
		assertEquals(2, ((MTxtBook) app.Model.Book).getReader().getChapterCount());
		((MTxtBook) app.Model.Book).getReader().gotoNextChapter(null);
		waitFor(() -> text(app).equals("第二章晴|第二天太阳出来了。"));
		// Leaving the screen is what stores the position; storePosition is not called here.
		screen.pause().stop().destroy();
		assertEquals("1", app.Model.Book.getStoredPosition().getTag());

		// Another book opened in between must show its own text, not b's.
		screen = open(Reading.txtBook("c", "第一章 雾\r\n雾散了。\r\n"));
		FBReaderApp other = (FBReaderApp) FBReaderApp.Instance();
		waitFor(() -> text(other).equals("第一章雾|雾散了。"));
		screen.pause().stop().destroy();

		// Reopening b must land on the second chapter from the stored tag.
		screen = open(book);
		FBReaderApp again = (FBReaderApp) FBReaderApp.Instance();
		waitFor(() -> text(again).equals("第二章晴|第二天太阳出来了。"));
		((MTxtBook) again.Model.Book).getReader().gotoPreChapter(null);
		waitFor(() -> text(again).startsWith("第一章山雨|"));
		screen.pause().stop().destroy();
		assertEquals("0", again.Model.Book.getStoredPosition().getTag());
	}

	/**
	 * A book read in 512 KiB chunks keeps a title that starts a chunk, and a character split
	 * between two chunks.
	 */
	@Test
	public void chunkBordersKeepTitlesAndCharacters() throws Exception {
		String rain = new String(new char[100]).replace('\0', '雨') + "\n";
		// 100 × '雨' at 3 UTF-8 bytes, plus '\n', gives 301 bytes.
		int line = rain.getBytes("UTF-8").length;
		String[] parts = {"第一章 山\n", "第二章 晴\n", "中文\n第三章 雨\n终。\n"};
		// The first border, 524288, puts "第二章 晴" at the very start of a chunk; the second,
		// 1048575, is one byte before 1 MiB, so the 3-byte '中' straddles that border.
		int[] ends = {1 << 19, (1 << 20) - 1};
		StringBuilder text = new StringBuilder();
		for (int k = 0, bytes = 0; k < parts.length; k++) {
			text.append(parts[k]);
			bytes += parts[k].getBytes("UTF-8").length;
			for (; k < ends.length && bytes + line < ends[k]; bytes += line) {
				text.append(rain);
			}
			if (k < ends.length) {
				// Pads to land exactly on the border: ends[k] - bytes - 1 letters plus '\n', at
				// most 300 letters, since fewer than 302 bytes remain.
				text.append(new String(new char[ends[k] - bytes - 1]).replace('\0', 'a')).append('\n');
				bytes = ends[k];
			}
		}
		ActivityController<ReadActivity> screen = open(Reading.txtBook("d", text.toString()));
		FBReaderApp app = (FBReaderApp) FBReaderApp.Instance();
		waitFor(() -> text(app).startsWith("第一章山|"));
		// Three titles give three chapters across both borders.
		assertEquals(3, ((MTxtBook) app.Model.Book).getReader().getChapterCount());
		((MTxtBook) app.Model.Book).getReader().gotoNextChapter(null);
		waitFor(() -> text(app).startsWith("第二章晴|"));
		// The chapter must end with the whole '中文' and hold no U+FFFD, which a split UTF-8
		// sequence decodes to.
		assertTrue(text(app).endsWith("|中文") && !text(app).contains("\uFFFD"));
		screen.pause().stop().destroy();
	}

	/** Opens the book from the shelf, at its stored position. */
	private static ActivityController<ReadActivity> open(ShelfItemBook book) {
		return Robolectric.buildActivity(ReadActivity.class, ReadActivity.InstanceForShelf(GlobalApp.getInstance(), book)).setup();
	}

	/** The model's paragraphs, trimmed, joined by '|'. */
	public static String text(FBReaderApp app) {
		// Before any book is loaded an empty model is used, so this gives "" instead of failing.
		ZLTextModel model = app.Model != null ? app.Model.getTextModel() : new ZLTextModel();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < model.getParagraphsNumber(); i++) {
			s.append(i == 0 ? "" : "|").append(model.getParagraphText(i).trim());
		}
		return s.toString();
	}
}
