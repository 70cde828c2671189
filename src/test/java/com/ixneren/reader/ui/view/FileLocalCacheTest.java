package com.ixneren.reader.ui.view;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLocalCacheTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void localTxtCharsetIsDetected() throws Exception {
		StringBuilder text = new StringBuilder();
		// Each pass is 55 GB18030 bytes (12 + 43), so the file holds 2200 bytes, with no BOM, for
		// the detector to judge.
		for (int i = 0; i < 40; i++) {
			text.append("第一章 山中\n少年背着柴走下山来，远处的村子升起了炊烟。\n");
		}
		File gbk = tmp.newFile("gbk.txt");
		FileOutputStream out = new FileOutputStream(gbk);
		out.write(text.toString().getBytes("GB18030"));
		out.close();
		// The expected value is the exact charset name getTextCode returns, not a label for it.
		assertEquals("GB18030", FileLocalCache.getTextCode(gbk.getPath()));
	}
}
