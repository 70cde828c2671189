/*
 * A locally kept note with the same fields as BookReadNote except noteContent, stored in its own
 * ORMLite table keyed by note_Id. createReadNodeData captures the book, chapter and selection
 * data, and getMarkPosition rebuilds a reader position from the leftmost indices.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextRegion;
import org.geometerplus.zlibrary.text.view.ZLTextSelection;

@DatabaseTable(tableName = "t_read_local_notes")
public class LocalDumpNote implements INoteBean {
	@DatabaseField(canBeNull = false)
    public String bookId = "";
	@DatabaseField(canBeNull = false)
    public String chapterId="";
	@DatabaseField(canBeNull = false,id = true)
    public String note_Id = "";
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
     * Gives a new note an id made of the letter l followed by the current milliseconds, so two
     * notes built in the same millisecond get the same id. ORMLite also calls this constructor and
     * then overwrites the id with the stored one.
     */
    public LocalDumpNote(){
    	note_Id = "l"+System.currentTimeMillis();
    }
    
    /**
     * This constructor does not call the no-argument one, so without a selection note_Id keeps its
     * initial field value rather than an l-prefixed id.
     */
    private LocalDumpNote(String book_id,String book_name, String chapter_id,String chapter_name, String book_content,ZLTextSelection selection){
		bookName= book_name;
		bookId = book_id;
		bookContent =book_content;
		chapterId = chapter_id;
		title = chapter_name;
		createDate = System.currentTimeMillis();
		lastUpateDate = createDate;
    	
    	if(selection!=null){
    		// The selection must carry a style color; the id and both boundary regions are copied
    		// just as in BookReadNote.
    		mStyleColor = selection.getStyleColor().getIntValue();
    		note_Id = selection.id;
    		ZLTextRegion.Soul soul = selection.getMostLeftSoul();
			mostLeftPositionParaghIdx = soul.ParagraphIndex;
			mostLeftPositionStartElementIdx =soul.StartElementIndex;
			mostLeftPositionEndElementIdx = soul.EndElementIndex;
			soul = selection.getMostRightSoul();
			mostRightPositionParaghIdx = soul.ParagraphIndex;
			mostRightPositionStartElementIdx = soul.StartElementIndex;
			mostRightPositionEndElementIdx = soul.EndElementIndex;
    	}
    }
    
    public ZLTextFixedPosition getMarkPosition(){
		// Same as BookReadNote: leftmost paragraph and start element with char index 0, so indices
		// 5 and 2 give position (5, 2, 0), tagged with chapterId.
		ZLTextFixedPosition position = new ZLTextFixedPosition(mostLeftPositionParaghIdx,
				mostLeftPositionStartElementIdx,0);
		position.setTag(this.chapterId);
		return position;
	}
    
    public static LocalDumpNote createReadNodeData(String bookId,String bookName, String chapId,String chapName,
    		 String m_Content, ZLTextSelection selection){
    	LocalDumpNote bookReadNodes = new LocalDumpNote(bookId,bookName,chapId,chapName,m_Content,selection);
		return bookReadNodes;
    }

	@Override
	public boolean equals(Object o) {
		// True only for the same instance, or for another LocalDumpNote whose non-null note_Id
		// matches; a null id on either side gives false.
		return o == this || (o instanceof LocalDumpNote) && (note_Id != null && ((LocalDumpNote)o).note_Id != null ?  ((LocalDumpNote)o).note_Id.equals(note_Id) : false);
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
