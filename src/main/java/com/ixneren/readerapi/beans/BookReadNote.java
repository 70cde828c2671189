/*
 * A reading note stored with ORMLite and keyed by note_Id, built through createReadNodeData from
 * book and chapter details plus an optional text selection. The selection supplies the id, the
 * highlight color, and the paragraph and element indices of its leftmost and rightmost regions;
 * getMarkPosition turns these back into a reader position. The INoteBean getters expose the book
 * and chapter identity it shares with LocalDumpNote.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextRegion;
import org.geometerplus.zlibrary.text.view.ZLTextSelection;

@DatabaseTable(tableName = "t_read_notes")
public class BookReadNote implements Serializable,INoteBean{
	private static final long serialVersionUID = 3928128017146416895L;
	@DatabaseField(canBeNull = false)
    public String bookId = "";
	@DatabaseField(canBeNull = false)
    public String chapterId="";
	@DatabaseField(canBeNull = false,id = true)
    public String note_Id = "";
	@DatabaseField
    public String noteContent= "";
	@DatabaseField(canBeNull = false)
    public String bookContent= "";
	@DatabaseField
    public String title= "";
	@DatabaseField
    public String bookName= "";
	@DatabaseField
    public long createDate;
	@DatabaseField
    public long lastUpateDate;
	@DatabaseField
    public int mStyleColor;
	@DatabaseField
    public int mostLeftPositionParaghIdx;
	@DatabaseField
    public int mostLeftPositionStartElementIdx;
	@DatabaseField
    public int mostLeftPositionEndElementIdx;
	@DatabaseField
    public int mostRightPositionParaghIdx;
	@DatabaseField
    public int mostRightPositionStartElementIdx;
	@DatabaseField
    public int mostRightPositionEndElementIdx;
    
    /**
     * ORMLite uses this constructor to build notes loaded from the table.
     */
    public BookReadNote(){
    }
    
    private BookReadNote(String book_id,String book_name, String chapter_id,String chapter_name, String book_content,ZLTextSelection selection){
		bookName= book_name;
		bookId = book_id;
		bookContent =book_content;
		chapterId = chapter_id;
		title = chapter_name;
		// createDate and lastUpateDate start out equal; nothing in this class changes
		// lastUpateDate later.
		createDate = System.currentTimeMillis();
		lastUpateDate = createDate;
    	
    	// Without a selection, the id, color and all six position fields keep their initial field
    	// values.
    	if(selection!=null){
    		note_Id = selection.id;
    		// getStyleColor is used with no null check, so a selection passed in must carry a
    		// style color.
    		mStyleColor = selection.getStyleColor().getIntValue();
    		
    		// Leftmost region: its paragraph index plus the start and end element indices within
    		// that paragraph.
    		ZLTextRegion.Soul soul = selection.getMostLeftSoul();
			mostLeftPositionParaghIdx = soul.ParagraphIndex;
			
			mostLeftPositionStartElementIdx =soul.StartElementIndex;
			
			mostLeftPositionEndElementIdx = soul.EndElementIndex;
			
			// The same variable is reused for the rightmost region.
			soul = selection.getMostRightSoul();
			
			mostRightPositionParaghIdx = soul.ParagraphIndex;
			mostRightPositionStartElementIdx = soul.StartElementIndex;
			mostRightPositionEndElementIdx = soul.EndElementIndex;
			
    	}
		
		
    }
    
    public ZLTextFixedPosition getMarkPosition(){
		// Only the leftmost paragraph and start element are used, with char index 0; for example
		// indices 12 and 3 give position (12, 3, 0), tagged with chapterId to identify the
		// chapter.
		ZLTextFixedPosition position = new ZLTextFixedPosition(mostLeftPositionParaghIdx,
				mostLeftPositionStartElementIdx,0);
		position.setTag(this.chapterId);
		return position;
	}
    public static BookReadNote createReadNodeData(String bookId,String bookName, String chapId,String chapName,
    		 String m_Content, ZLTextSelection selection){

    	BookReadNote bookReadNodes = new BookReadNote(bookId,bookName,chapId,chapName,m_Content,selection);

		return bookReadNodes;
    	
    }

	/**
	 * Two notes are equal only when both note ids are non-null and match. hashCode is derived
	 * from the note id to match.
	 */
	@Override
	public boolean equals(Object o) {
		return o == this || (o instanceof BookReadNote) && (note_Id != null && ((BookReadNote)o).note_Id != null ?  ((BookReadNote)o).note_Id.equals(note_Id) : false);
	}

	@Override
	public int hashCode() {
		// Null ids hash to 0; such notes equal only themselves, which keeps this consistent with
		// equals.
		return note_Id != null ? note_Id.hashCode() : 0;
	}

	@Override
	public String getBookId() {
		return bookId;
	}

	@Override
	public String getBookName() {
		return bookName;
	}

	@Override
	public String getChapterId() {
		return chapterId;
	}
	
}
