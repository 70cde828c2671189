/*
 * Splits a plain-text book into chapters and opens one of them for reading. When no saved chapter
 * directory exists for the file, parseChaptersAndSplitFullFile reads the file in chunks.
 * parseByteData decodes each chunk, carrying split multi-byte sequences into the next one.
 * parseContentsData normalises line breaks and keeps the unfinished last line buffered. Lines that
 * look like chapter headings close the chapter gathered so far, which saveChapter passes to a
 * ChapterParser. The title, line list and buffers are fields shared by these steps, so they are
 * reset before each parse.
 */
package org.geometerplus.fbreader.formats.txt;

import com.ixneren.reader.ui.view.FileLocalCache;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.fbreader.library.MTxtBook;
import org.geometerplus.fbreader.library.ReadBook;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.util.ZLArrayUtils;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class TxtPlugin extends JavaFormatPlugin {

    /**
     * Static chunk of 1024 << 9 = 524288 bytes, refilled by each read and then decoded by
     * parseByteData.
     */
    private static byte[] readBuffer = new byte[1024 << 9];
    /**
     * Holds trailing bytes the decoder could not yet turn into a character, so they can be
     * completed by the next chunk; myUnderflowLength counts them.
     */
    private byte[] myUnderflowByteBuffer;
    private char[] myTextBuffer;
    /**
     * End of the decoded text in myTextBuffer; it is reset only when a parse starts and grows with
     * every chunk, and the buffer is enlarged to fit.
     */
    private int myTextBufferLength;
    private int myUnderflowLength;
    BookReader txtReader;
    /**
     * Matches a whole line that is a chapter heading: up to 50 whitespace characters, then 第,
     * Chinese numerals or digits, a unit such as 章 or 回, and up to 20 more characters; "  第十二章 归来"
     * matches, "看第三章" does not.
     */
    static final Pattern p = Pattern.compile("^(\\s|\\t|\\n|\\r){0,50}第(零|一|二|三|四|五|六|七|八|九|十|百|千|[0-9])+(章|节|回|卷|集|幕|计|篇|部)+(.){0,20}(\\s|\\t|\\n|\\r){0,50}$");
    /**
     * Heading of the chapter being collected; while it is null the book name titles the text
     * before the first heading.
     */
    String strTitleContent;
    private final static int BUFF_SIZE = 1024 << 9;
    private String mBookName;
    CharsetDecoder myByteDecoder = null;
	
	private StringBuilder cacheBuffer; //流文件解码后剩余缓存 
	private List<String> mContentCache; //章节内容缓存

    public TxtPlugin() {
        super("txt");
        myUnderflowByteBuffer = new byte[4];
        myTextBuffer = new char[1024 << 9];

        cacheBuffer = new StringBuilder(1024 << 8);
        mContentCache = new ArrayList<String>();
    }

    @Override
    public String readAnnotation(ZLFile file) {
        return null;
    }

    @Override
    public ZLImage readCover(ZLFile file) {
        return null;
    }

    @Override
    public boolean readMetaInfo(ReadBook book) {
        // txt 没有源数据 直接用BOOKNAME
        ZLTxtFile file = (ZLTxtFile) book.File;
        book.setTitle(file.getBookName());
        return true;
    }

    @Override
    public boolean readModel(final BookModel model) throws ErrorMsgException {
        final ZLTxtFile txtFile = (ZLTxtFile) model.Book.File;
		// 首先判断临时文件夹中是否存在章节信息
		if (isNeedChapterParse(txtFile.getPath().hashCode()))
		{
			parseChaptersAndSplitFullFile(txtFile.getPath(),txtFile.getBookName());
		}
        // 新建解析器并初始化 
        MTxtReader mReader = new MTxtReader(txtFile.getPath(), model);
        ((MTxtBook)model.Book).setReader(mReader);

        String chapterid = null;
        ZLTextPosition pos = null;
        // The chapter id comes from the bookmark's tag first, then from the stored position's tag,
        // or else from the id carried on the file.
        if (txtFile.isUsingStoredPosition()) {
            if (txtFile.getBookMark() != null) {
                pos = txtFile.getBookMark();
                chapterid = pos.getTag();
            } else {
                pos = model.Book.getStoredPosition();
                if (pos != null) chapterid = pos.getTag();
            }
        } else {
            //读取传过来的章节id
            chapterid = txtFile.getChapterId();
        }
        mReader.readChapter(chapterid);
        // A found stored position is kept; otherwise the view's start cursor after reading the
        // chapter becomes the stored position.
        if (txtFile.isUsingStoredPosition() && pos != null) {
            model.Book.storePosition(pos);
        } else {
            FBReaderApp reader = (FBReaderApp) FBReaderApp.Instance();
            model.Book.storePosition(reader.BookTextView.getStartCursor());
        }
        return true;
    }

    /**
     * Only the characters decoded from this chunk reach parseContentsData. Carried bytes are
     * completed one byte at a time until a character appears; a UTF-8 character cut after its
     * first byte carries 1 byte, and the next chunk's first 2 bytes finish it.
     */
    public final void parseByteData(final ChapterParser parser, final byte[] data, int offset, int length) {
        final int oldLength = myTextBufferLength;
        if (myTextBuffer.length < oldLength + length) {
            myTextBuffer =
                    ZLArrayUtils.createCopy(myTextBuffer, oldLength, oldLength + length);
        }
        CharBuffer cb = CharBuffer.wrap(myTextBuffer, myTextBufferLength, length);
        if (myUnderflowLength > 0) {
            // 先补全上次未解码完的字节
            int i = myUnderflowLength;
            while ((length-- > 0) && (i < 4)) {
                myUnderflowByteBuffer[i++] = data[offset++];
                final ByteBuffer ubb = ByteBuffer.wrap(myUnderflowByteBuffer, 0, i);
                myByteDecoder.decode(ubb, cb, false);
                if (cb.position() != oldLength) {
                    myUnderflowLength = 0;
                    break;
                }
            }
            // The chunk ran out while a carried sequence was still incomplete, so the byte count
            // is kept for the next call.
            if (length == 0) {
                myUnderflowLength = i;
                return;
            }
        }
        final ByteBuffer bb = ByteBuffer.wrap(data, offset, length);
        // Passing false for end of input leaves an incomplete sequence at the chunk's end in bb
        // instead of treating it as malformed.
        myByteDecoder.decode(bb, cb, false);
        myTextBufferLength = cb.position();
        final int rem = bb.remaining();
        if (rem > 0) {
            for (int i = 0, j = offset + length - rem; i < rem; ++i, ++j) {
                myUnderflowByteBuffer[i] = data[j];
            }
            myUnderflowLength = rem;
        }
        parseContentsData(parser, myTextBuffer, oldLength, myTextBufferLength - oldLength);
    }

    /**
     * An untitled chapter is numbered from the parser's count, so after three chapters it becomes
     * "第4章". Lines of only ASCII or full-width spaces are dropped, and a chapter with no lines
     * left is not added.
     */
    private void saveChapter(final ChapterParser parser, String title, final List<String> strContent) {
        // 过滤空章节
        if (title == null || title.equals("")) {
            title = "第" + (parser.getChapterCount() + 1) + "章";
        }

        StringBuilder fullContent = new StringBuilder();
        for (String str: strContent) {
            if (!str.matches("^[ 　]*$")) {
                fullContent.append(str).append("\n");
            }
        }
        if (fullContent.length() > 0) parser.addChapter(title, fullContent.toString());
    }
    
    static Pattern pattern1 = Pattern.compile("[  \t]+");
	static Pattern pattern2 = Pattern.compile("\r+");
	static Pattern pattern3 = Pattern.compile("\n+".intern());

	/**
	 * Each run of carriage returns becomes one newline, then newline runs collapse, so CRLF, a
	 * lone CR and blank lines each end up as one break: "a\r\n\r\nb" gives "a\n\n\n\nb", then
	 * "a\nb".
	 */
	public static String removeMoreRN(String srcContent) {
		String curContent = new String(srcContent);
		Matcher pa = pattern2.matcher(curContent);
		if (pa.find()) {
			curContent = pa.replaceAll("\n".intern());
		}

		Matcher pb = pattern3.matcher(curContent);
		if (pb.find()) {
			curContent = pb.replaceAll("\n".intern());
		}

		return curContent;
	}
    
    private void parseContentsData(final ChapterParser parser, final char[] charBuffer, int offset, int length) {
        if (charBuffer != null) {
            cacheBuffer.append(charBuffer, offset, length);
        }        
		// Limit -1 keeps a trailing empty string, so the last element is always the unfinished
		// line: "x\ny\nz" handles x and y, and z stays buffered.
		String[] chapterContents = removeMoreRN(cacheBuffer.toString()).split("\n", -1);
		for (int i = 0; i < chapterContents.length - 1; ++i) {
			Matcher m;
			m = p.matcher(chapterContents[i]);
			// A heading closes the chapter gathered so far under the previous title and starts a
			// new one.
			if (m.find()) {				
				saveChapter(parser, (strTitleContent == null || strTitleContent.equals("")) ? mBookName : strTitleContent, mContentCache);
				strTitleContent = chapterContents[i];
				mContentCache.clear();
			} else {
				mContentCache.add(chapterContents[i]);
			}
		}
		// Only the unfinished last line is kept, so lines already handled are never scanned again.
		cacheBuffer.delete(0, cacheBuffer.length());
		if (chapterContents.length > 0) {
			cacheBuffer.append(chapterContents[chapterContents.length -1]);
		}
    }
    
    /**
     * 解析章节信息并保存本地章节目录
     */
	private void parseChaptersAndSplitFullFile(String fullPath, String bookName)
	{
		// The fields persist across calls on one plugin instance, so each parse starts from empty
		// state.
		ChapterParser parser = new ChapterParser(fullPath.hashCode());
		mBookName = bookName;
		strTitleContent = null;
		mContentCache.clear();
		myTextBufferLength = 0;
		myUnderflowLength = 0;
		File file = new File(fullPath);
		int readLen;
		
		FileInputStream input = null;
		try {
			input = new FileInputStream(file);
			String encoding = FileLocalCache.getTextCode(fullPath);
			encoding = FileLocalCache.coverEncoding(encoding);
			myByteDecoder = createDecoder(encoding);
			// Chunks must go through in file order, because carried bytes and the buffered line
			// join each chunk to the next.
			while ((readLen = input.read(readBuffer, 0, readBuffer.length)) > 0) {
				parseByteData(parser, readBuffer, 0, readLen);
			}
			Matcher m = p.matcher(cacheBuffer.toString());
			// A final heading with no text after it only closes the previous chapter; no chapter
			// is added under that heading.
			if (m.find()) { // 末尾有章节标志 非空章节结尾
				saveChapter(parser, (strTitleContent == null || strTitleContent.equals("")) ? bookName : strTitleContent, mContentCache);
				strTitleContent = cacheBuffer.toString();
				mContentCache.clear();
			} else {
				mContentCache.add(cacheBuffer.toString());
				saveChapter(parser, (strTitleContent == null || strTitleContent.equals("")) ? bookName : strTitleContent, mContentCache);
			}			
			cacheBuffer.delete(0, cacheBuffer.length()); //清空剩余缓存
			// 保存本地章节目录
			parser.saveDir();			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		System.gc();
	}
    
    //判断是否已经解析过章节
    private boolean isNeedChapterParse(long bookId)
    {
    	// Parsing is needed exactly when no dir.ski file exists in the local book folder for this
    	// id.
    	return FileUtils.isFileExist(GlobalConstants.LOCAL_BOOK_PATH + "/" + bookId + "/dir.ski") ? false : true;
    }
    
    /**
     * Malformed or unmappable bytes become replacement characters instead of raising an error, so
     * decoding always continues.
     */
    protected final CharsetDecoder createDecoder(String encoding)
    		throws UnsupportedEncodingException {
    	return Charset.forName(encoding)
    			.newDecoder()
    			.onMalformedInput(CodingErrorAction.REPLACE)
    			.onUnmappableCharacter(CodingErrorAction.REPLACE);
    	}
}
