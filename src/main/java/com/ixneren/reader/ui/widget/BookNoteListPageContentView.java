/*
 * Shows the notes of one shelf book as a list page inside BookCategoryActivity, newest first. init
 * starts LoadBookNoteTask. For books of type Type_IxneRen, that task fetches notes from
 * ContentService when the book has no loaded-state record, saves them and the record in the local
 * database, and otherwise reads them from the database. doSuccess copies the result into
 * bookNoteData, which the adapter reads, and doDeleteNote and doUpdateNote edit that same list and
 * refresh it. Each row's buttons hand its note back to the owning activity for reading, editing,
 * deleting or sharing, and log the action.
 */
package com.ixneren.reader.ui.widget;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.reader.ui.BookCategoryActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.reader.ui.util.StringUtil;
import com.ixneren.reader.util.DateFormatUtil;
import com.ixneren.readerapi.beans.BookNoteLoadedState;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.singlebook.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookNoteListPageContentView implements BookCategoryActivity.PageContentView{
	View mRootView;
	BookCategoryActivity mOwnActivity;
	ListView mListView;
	/**
	 * Backing list for the adapter, read directly by getCount and getItem, so every change is
	 * followed by notifyDataSetChanged.
	 */
	List<BookReadNote> bookNoteData = new ArrayList<>();
	Dialog mCommonDeleteDialog = null;
	private ShelfItemBook mShelfBook;
	LoadBookNoteAdapter myAdapter;
	public BookNoteListPageContentView(BookCategoryActivity context ,ShelfItemBook book){
		mShelfBook = book;
		mOwnActivity = context;
		mRootView = LayoutInflater.from(mOwnActivity).inflate(R.layout.rv3_booknote_content_list_view, null);
		initView();
	}
	private void initView(){
		mListView = (ListView) mRootView.findViewById(R.id.content_view);
		myAdapter = new LoadBookNoteAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setEmptyView(mRootView.findViewById(R.id.txt_empty_view));
		myAdapter.notifyDataSetChanged();
	}
	
	@Override
	public View getRootView() {
		return mRootView;
	}

	/**
	 * Set only in doSuccess, so after a failed load a later init call tries again, and a second
	 * init before the first task finishes starts another task.
	 */
	private boolean mIsInited = false;
	@Override
	public void init() {
		if(!mIsInited){
			new LoadBookNoteTask().execute("");
		}		
	}
	public void doDeleteNote(BookReadNote note){
		if(note != null){
			// Removal uses BookReadNote's equals; if the note is not in the list, nothing changes
			// but the list is still refreshed.
			bookNoteData.remove(note);
			mListView.setAdapter(myAdapter);
			myAdapter.notifyDataSetChanged();
		}
	}
	public void doUpdateNote(BookReadNote note){
		if(note != null){
			// The note is re-added only if it was present, so an unknown note is never inserted;
			// the re-added object replaces the old instance, so its row shows the new fields.
			if(bookNoteData.remove(note)){
				bookNoteData.add(note);
			}
			Collections.sort(bookNoteData, new Comparator<BookReadNote>() {
				
				@Override
				public int compare(BookReadNote arg0, BookReadNote arg1) {
					// Sorts by lastUpateDate descending, so dates 5 and 9 give 9 then 5; equal
					// dates return 0 and Collections.sort keeps their existing order.
					return arg0.lastUpateDate > arg1.lastUpateDate ? -1 : (arg0.lastUpateDate < arg1.lastUpateDate ? 1 : 0);
				}
			});
			mListView.setAdapter(myAdapter);
			myAdapter.notifyDataSetChanged();
		}
	}
	private class LoadBookNoteTask extends DoWorkTask{
		private List<BookReadNote> bookNotes = new ArrayList<>();//获取的笔记中增项数据		
		public LoadBookNoteTask() {
			super(mOwnActivity, "正在获取数据...");
			
		}

		@Override
		protected boolean doWork(Object... params) throws ErrorMsgException {
			boolean isRet = true;
			// Other book types skip loading and still return true, so the page shows an empty
			// list.
			if(mShelfBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
				try {
					// The state record marks that this book's server notes were already fetched
					// and saved, so later loads read only the database.
					if(!GlobalApp.getInstance().getDataHelper().getBookReadNoteStateDao().idExists(mShelfBook.getBookId())){
						List<BookReadNote> notes = new ContentService(GlobalApp.getInstance()).getNotesByBookId(mShelfBook.getBookId());
						if(notes != null){
							for(BookReadNote note : notes){
								GlobalApp.
								getInstance().
								getDataHelper().
								getBookReadNoteDao().
								createOrUpdate(note);
							}
						}
						BookNoteLoadedState r = new BookNoteLoadedState();
						r.bookId = mShelfBook.getBookId();
						r.isLoaded = true;
						GlobalApp.getInstance().getDataHelper().getBookReadNoteStateDao().createOrUpdate(r);
						bookNotes.addAll(notes);
					}else{
						// Reads the saved notes whose bookId column equals this book's id.
						bookNotes.addAll(GlobalApp.getInstance().getDataHelper().getBookReadNoteDao().queryForEq("bookId", mShelfBook.getBookId()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return isRet;
		}

		@Override
		protected void doSuccess() {
			mIsInited = true;
			// The list is cleared, refilled and sorted newest first while holding its lock, and
			// only then is the adapter notified.
			synchronized (bookNoteData) {
				bookNoteData.clear();
				bookNoteData.addAll(bookNotes);
				mListView.setAdapter(myAdapter);
				Collections.sort(bookNoteData, new Comparator<BookReadNote>() {
					
					@Override
					public int compare(BookReadNote arg0, BookReadNote arg1) {
						return arg0.lastUpateDate > arg1.lastUpateDate ? -1 : (arg0.lastUpateDate < arg1.lastUpateDate ? 1 : 0);
					}
				});
			}
			myAdapter.notifyDataSetChanged();			
		}

		@Override
		protected void doFailed(String errMsg) {
			synchronized (bookNoteData) {
				// Emptying the list lets the empty view set in initView show.
				bookNoteData.clear();
			}
			myAdapter.notifyDataSetChanged();			
		}
		
	}


	private class LoadBookNoteAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return bookNoteData.size();
		}

		@Override
		public BookReadNote getItem(int position) {
			// Positions outside the list give null instead of throwing.
			return (position < 0  ||  position >= bookNoteData.size())? null : bookNoteData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a holder is built once per inflated view, stored as its tag,
			// and rebound through setData on each call.
			if(convertView == null){
				convertView = LayoutInflater.from(mOwnActivity).inflate(R.layout.rv3_book_note_list_item, null);
				ViewHolder vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();
			vh.setData(getItem(position));
			return convertView;
		}
		class ViewHolder {
			TextView txtContent,txtTitle,txtDate,txtNoteContent;
			/**
			 * Rebound on every setData, so the click listeners of a recycled row act on the note
			 * it now shows.
			 */
			BookReadNote mNoteData;
			ViewHolder(View v){
				txtContent = (TextView) v.findViewById(R.id.txt_content);
				txtTitle = (TextView) v.findViewById(R.id.note_chapter_title);
				txtDate = (TextView) v.findViewById(R.id.note_date);
				txtNoteContent = (TextView) v.findViewById(R.id.txt_user_note);
				v.findViewById(R.id.v_note_container).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens ReadActivity at this note and finishes the category activity.
						mOwnActivity.startActivity(ReadActivity.InstanceForBookmark(mOwnActivity, mShelfBook, mNoteData));
						mOwnActivity.finish();
					}
				});
				v.findViewById(R.id.v_edit).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mOwnActivity.showEditNoteDialog(mNoteData);
						// The three action logs differ only in pfp: 4-41 for edit, 4-40 for
						// delete, 4-42 for share.
						StaticsLogService.LogItem log = new StaticsLogService.LogItem();
						log.did = "";
						log.pft = "2004";
						log.pfp = "4-41";
						StaticsLogService.sendLog(log);
					}
				});
				v.findViewById(R.id.v_delete).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mOwnActivity.showDeleteDialog(mNoteData);
						StaticsLogService.LogItem log = new StaticsLogService.LogItem();
						log.did = "";
						log.pft = "2004";
						log.pfp = "4-40";
						StaticsLogService.sendLog(log);
					}
				});
				v.findViewById(R.id.v_share).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					    mOwnActivity.doShare(mNoteData);
					    StaticsLogService.LogItem log = new StaticsLogService.LogItem();
					    log.did = "";
					    log.pft = "2004";
					    log.pfp = "4-42";
					    StaticsLogService.sendLog(log);
					}
				});
			}
			void setData(BookReadNote mark){
				mNoteData = mark;
				txtTitle.setText(mark.title);
				txtDate.setText(DateFormatUtil.formatDate(mark.lastUpateDate, null));
				// Blank characters are stripped from the quoted book text before display; the
				// user's note text is shown as stored.
				String content = StringUtil.replaceBlank(mark.bookContent);
				txtContent.setText(content);
				txtNoteContent.setText(mark.noteContent);
			}
		}
	}
	/**
	 * Nothing is held that needs releasing.
	 */
	@Override
	public void destroy() {
	}

}
