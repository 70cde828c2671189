/*
 * Turns the current text selection into a reading note, opens the note edit dialog, and then
 * clears the selection.
 */
package org.geometerplus.android.fbreader;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.readerapi.beans.BookReadNote;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextSelection;

public class SelectionNoteAction extends FBAndroidAction {

	public SelectionNoteAction(ReadActivity baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {
		if(Reader != null && Reader.BookTextView != null) {
			ReadActivity activity = (ReadActivity)Reader.getAppContext();
			// params must arrive in this order: book id, book name, chapter id, chapter name,
			// content, then the ZLTextSelection; a different order fails the casts.
			String bookId = (String)params[0];
			String bookName = (String)params[1];
			String chapterId = (String)params[2];
			String chapterName = (String)params[3];
			String bookContent = (String)params[4];
			ZLTextSelection select = (ZLTextSelection)params[5];
			BookReadNote noteData = BookReadNote.createReadNodeData(bookId, bookName, chapterId, chapterName, bookContent, select);
			activity.showReadNoteEditDialog(noteData);
			// Cleared only after the note data is built, because the selection is passed into it.
			Reader.BookTextView.clearSelection();
		}
	}
}
