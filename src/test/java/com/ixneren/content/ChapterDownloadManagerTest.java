package com.ixneren.content;

import static org.junit.Assert.assertTrue;

import com.ixneren.content.aidl.IRemoteService;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.content.AccountServiceTest;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.utils.FileUtils;
import com.ixneren.server.ContentServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadManagerTest {

	/** "Download book" fetches the chapters the server lists and saves each one's text under the book's folder. */
	@Test
	public void downloadSavesFreeChaptersUnderTheBookFolder() throws Exception {
		// Started here because this class does not extend AppServer; stopped in finally together
		// with the service.
		ContentServer server = ContentServer.start();
		ServiceController<ChapterDownloadManager> service = Robolectric.buildService(ChapterDownloadManager.class).create();
		try {
			// Removing the book folder first means any chapter file found later came from this
			// download.
			FileUtils.deleteFileDirectory(new File(GlobalConstants.BOOK_PATH, "200002"));
			// onBind gives the binder directly, without a real bind.
			IRemoteService remote = IRemoteService.Stub.asInterface(service.get().onBind(null));
			remote.startDownload1("200002", "星海拾贝");
			String last = Chapter.getSaveFilePlainTextPath("200002", "3003");
			// Waits for the file of 3003 and for checkDownloadState to return 0, both at once.
			AccountServiceTest.waitFor(() -> new File(last).exists() && remote.checkDownloadState("200002") == 0);
			assertTrue(FileUtils.readFiletoString(Chapter.getSaveFilePlainTextPath("200002", "3001"), "utf-8").startsWith("观测站"));
		} finally {
			service.destroy();
			server.stop();
		}
	}
}
