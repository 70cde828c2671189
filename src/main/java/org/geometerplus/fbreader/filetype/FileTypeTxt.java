/*
 * Plain-text file type whose id and extension are both "txt". It accepts a file whose extension is
 * txt in any letter case, and it reports no MIME type.
 */
package org.geometerplus.fbreader.filetype;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.MimeType;

public class FileTypeTxt extends FileType {
	protected FileTypeTxt() {
		super("txt");
	}

	public static final String FileMode = "Txt://";

	@Override
	public boolean acceptsFile(ZLFile file) {
		String extension = file.getExtension();
		// equalsIgnoreCase returns false for a null extension, so a file without one is rejected.
		return "txt".equalsIgnoreCase(extension);
	}

	@Override
	public MimeType mimeType() {
		return null;
	}

	@Override
	public String extension() {
		return "txt";
	}

}
