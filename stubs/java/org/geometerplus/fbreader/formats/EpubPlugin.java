// Stand-in for the text engine's EPUB reader, written from this app's calls: the plain text of the
// spine's documents and the table of contents (NCX, else the EPUB 3 nav document), no styling.
package org.geometerplus.fbreader.formats;

import android.text.Html;

import com.ixneren.readerapi.network.ErrorMsgException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReader;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.library.ReadBook;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

public final class EpubPlugin extends FormatPlugin {
	private static final Pattern TAG = Pattern.compile("<(item|itemref)\\s[^>]*>");
	private static final Pattern NCX_POINT = Pattern.compile("(?s)<text>(.*?)</text>.*?<content[^>]*src\\s*=\\s*\"([^\"#]*)");
	private static final Pattern NAV_LINK = Pattern.compile("(?s)<a\\s[^>]*href\\s*=\\s*\"([^\"#]*)[^>]*>(.*?)</a>");

	@Override
	public ZLImage readCover(ZLFile file) {
		// FBReader's EPUB plugin reads the cover; this stub gives none.
		return null;
	}

	@Override
	public String readAnnotation(ZLFile file) {
		return null;
	}

	@Override
	public boolean readMetaInfo(ReadBook book) {
		// Reads no title or authors, unlike FBReader, yet reports success.
		return true;
	}

	/**
	 * container.xml names the OPF; its spine gives the documents in reading order, each added as
	 * paragraphs; the TOC entries point at the first paragraph of their document.
	 */
	@Override
	public boolean readModel(BookModel model) throws ErrorMsgException {
		try {
			final ZipFile zip = new ZipFile(model.Book.File.getPath());
			try {
				final String opfPath = attr(read(zip, "META-INF/container.xml"), "full-path");
				final String opf = read(zip, opfPath);
				final Map<String, String> paths = new HashMap<String, String>();
				final Map<String, Integer> starts = new HashMap<String, Integer>();
				String toc = null;
				final BookReader reader = new BookReader(model);
				reader.setMainTextModel();
				final Matcher tag = TAG.matcher(opf);
				while (tag.find()) {
					final String t = tag.group();
					if (tag.group(1).equals("item")) {
						paths.put(attr(t, "id"), resolve(opfPath, attr(t, "href")));
						if (toc == null && String.valueOf(attr(t, "properties")).contains("nav")) {
							toc = paths.get(attr(t, "id"));
						}
					} else {
						final String path = paths.get(attr(t, "idref"));
						starts.put(path, model.getTextModel().getParagraphsNumber());
						String text = read(zip, path);
						text = text.substring(Math.max(text.indexOf("<body"), 0));
						for (String line : Html.fromHtml(text).toString().replace('\uFFFC', ' ').split("\n")) {
							line = line.trim();
							if (line.length() > 0) {
								reader.beginParagraph();
								reader.addData(line.toCharArray());
								reader.endParagraph();
							}
						}
					}
				}
				final Matcher spine = Pattern.compile("<spine[^>]*>").matcher(opf);
				final String ncx = spine.find() ? paths.get(attr(spine.group(), "toc")) : null;
				toc = ncx != null ? ncx : toc;
				if (toc != null) {
					final String doc = read(zip, toc);
					final Matcher point = ncx != null ? NCX_POINT.matcher(doc.substring(doc.indexOf("<navMap")))
							: NAV_LINK.matcher(doc.substring(doc.indexOf("<nav"), doc.indexOf("</nav>")));
					while (point.find()) {
						final Integer start = starts.get(resolve(toc, point.group(ncx != null ? 2 : 1)));
						new TOCTree(model.TOCTree, Html.fromHtml(point.group(ncx != null ? 1 : 2)).toString().trim(), start != null ? start : 0);
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			throw new ErrorMsgException("无法打开该书籍");
		}
		((FBReaderApp) FBReaderApp.Instance()).BookTextView.setModel(model.getTextModel());
		return true;
	}

	private static String attr(String tag, String name) {
		final Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(tag);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * A zip path for an href given relative to the document at base.
	 */
	private static String resolve(String base, String href) {
		return base.substring(0, base.lastIndexOf('/') + 1) + href;
	}

	private static String read(ZipFile zip, String path) throws IOException {
		final InputStream in = zip.getInputStream(zip.getEntry(path));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
