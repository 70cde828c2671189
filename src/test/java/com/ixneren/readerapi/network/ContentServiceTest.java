package com.ixneren.readerapi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.content.AccountServiceTest;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.utils.FileUtils;
import com.ixneren.server.ContentServer;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentServiceTest {
	private ContentServer server;
	private ContentService cs;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
		cs = new ContentService(GlobalApp.getInstance());
	}

	@After
	public void tearDown() {
		// The account lives in a static and would leak into the next test.
		AccountServiceTest.signOut();
		server.stop();
	}

	/** The catalogue fetched from the server is saved as dir.ski and read back from it with the server gone. */
	@Test
	public void catalogueIsSavedAndReadBackOffline() throws Exception {
		// Removes any earlier download of 200001, so the catalogue must come from the server.
		FileUtils.deleteFileDirectory(new File(GlobalConstants.BOOK_PATH, "200001"));
		List<Volume> vs = cs.getVolume("200001");
		assertTrue(new File(GlobalConstants.BOOK_PATH + "/200001/dir.ski").exists());
		// With the server down, getBookDirectory can only read the saved dir.ski.
		server.stop();
		List<Chapter> chapters = new ArrayList<Chapter>();
		cs.getBookDirectory("200001", chapters);
		assertEquals(vs.get(0).getChapterList().size(), chapters.size());
		assertEquals("第一章 石阶", chapters.get(0).getName());
		// The saved catalogue keeps each chapter's isbuy: "1" for the first, "0" for the third.
		assertEquals("1", chapters.get(0).getIsbuy());
		assertEquals("0", chapters.get(2).getIsbuy());
		// Restarted so that tearDown has a running server to stop.
		server = ContentServer.start();
	}

	/** A VIP chapter answers with a pay page until bought there; then its text is served and saved. */
	@Test
	public void vipChapterIsServedAfterBuyingOnThePayPage() throws Exception {
		int uid = AccountServiceTest.register();
		ContentService.CheckChapterPayResult pay = cs.getChapterIsFree("121840", "1004", true, "0");
		assertFalse(pay.isFree);
		try {
			cs.getAndSaveChapterByChapterId("121840", "1004");
			fail();
		} catch (ErrorMsgException e) {
			assertEquals("请先购买", e.getMessage());
		}
		// Gives the new uid 10 so the purchase on the pay page can succeed.
		server.credit(uid, 10);
		ConnectUtil web = new ConnectUtil(GlobalApp.getInstance());
		// The buy link is the first href on the pay page that contains dobuy.
		Matcher buy = Pattern.compile("href=\"([^\"]*dobuy[^\"]*)\"").matcher(web.get(pay.mUrl));
		assertTrue(buy.find());
		// The href comes HTML-escaped, so &amp; is turned back into & before it is resolved
		// against the pay page's URL.
		assertTrue(web.get(new URL(new URL(pay.mUrl), buy.group(1).replace("&amp;", "&")).toString()).contains("购买成功"));
		assertTrue(cs.getChapterIsFree("121840", "1004", true, "0").isFree);
		assertTrue(cs.getAndSaveChapterByChapterId("121840", "1004"));
		File saved = new File(Chapter.getSaveFilePlainTextPath("121840", "1004"));
		assertTrue(FileUtils.readFiletoString(saved.getPath(), "utf-8").contains("渡船"));
		assertTrue(saved.delete());
	}

	@Test
	public void noteIsCreatedListedUpdatedAndDeleted() throws Exception {
		AccountServiceTest.register();
		BookReadNote note = new BookReadNote();
		note.bookId = "121840";
		note.chapterId = "1001";
		note.noteContent = "钟声";
		// The id comes from the server; update and delete below use it.
		note.note_Id = cs.createNewNote(note);
		List<BookReadNote> notes = cs.getNotesByBookId("121840");
		assertEquals(1, notes.size());
		assertEquals(note.note_Id, notes.get(0).note_Id);
		assertEquals("钟声", notes.get(0).noteContent);
		note.noteContent = "三声闷响";
		assertTrue(cs.updateNote(note));
		assertEquals("三声闷响", cs.getNotesByBookId("121840").get(0).noteContent);
		assertTrue(cs.deleteNote(note.note_Id));
		assertTrue(cs.getNotesByBookId("121840").isEmpty());
	}

	/** Server unreachable: the message the reader toasts, or a wait for the download; network off: the reader's no-network page. */
	@Test
	public void noNetworkGivesTheErrorTheAppShows() throws Exception {
		String port = System.getProperty("http.proxyPort");
		server.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		try {
			cs.getChapterIsFree("121840", "1002", true, "0");
			fail();
		} catch (ErrorMsgException e) {
			assertFalse(e instanceof NetErrorException);
			assertEquals("网络错误", e.getMessage());
		}
		try {
			// The same dead server gives NetErrorException for a catalogue load, unlike the
			// chapter check above.
			cs.getVolume("200002");
			fail();
		} catch (NetErrorException e) {
		}
		ConnectivityManager cm = (ConnectivityManager) GlobalApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the mobile network info makes the device look offline, which gives "网络不可用"
		// instead of "网络错误".
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		try {
			cs.getChapterIsFree("121840", "1002", true, "0");
			fail();
		} catch (NetErrorException e) {
			assertEquals("网络不可用", e.getMessage());
		}
		// Restarted so that tearDown has a server to stop.
		server = ContentServer.start();
	}
}
