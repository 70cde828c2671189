/*
 * Provides a BookCategoryActivity page that lists the saved bookmarks of one shelf book, newest
 * first. The constructor inflates the layout and wires up the list, but data arrives only when
 * init runs LoadBookMarkTask. That task looks up the book record and its bookmarks off the main
 * thread and appends them to bookMarkData when it finishes. Tapping a row opens ReadActivity at
 * that bookmark and closes the category screen. Long-pressing opens a bottom dialog that deletes
 * the bookmark from storage and from the list. The adapter reads bookMarkData directly, so every
 * change to it is followed by notifyDataSetChanged.
 */
package com.ixneren.reader.ui.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixneren.reader.ui.BookCategoryActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.util.DateFormatUtil;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.singlebook.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.fbreader.library.ReadBook;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;

public class BookMarkListPageContentView implements BookCategoryActivity.PageContentView{
	ListView mListView;
	View mRootView;
	LoadBookMarkAdapter myAdapter;
	List<Bookmark> bookMarkData = new ArrayList<Bookmark>();
	Dialog	mCommonDeleteDialog = null;
	PopupWindow mMarkDeatePop = null;
	/**
	 * Set after a successful load, so later init calls do not append the same bookmarks again.
	 */
	private boolean mIsInited = false;
	
	private ShelfItemBook mShelfBook;
	BookCategoryActivity mOwnActivity;
	public BookMarkListPageContentView(BookCategoryActivity context,ShelfItemBook shelfBook) {
		super();
		this.mShelfBook = shelfBook;
		this.mOwnActivity = context;
		this.mRootView = LayoutInflater.from(mOwnActivity).inflate(R.layout.rv3_bookmark_list_content_view, null);
		initView();
	}

	private void initView() {
		mListView = (ListView) mRootView.findViewById(R.id.content_view);
		myAdapter = new LoadBookMarkAdapter();
		mListView.setAdapter(myAdapter);
		// The empty view shows whenever bookMarkData is empty, including before the load finishes.
		mListView.setEmptyView(mRootView.findViewById(R.id.txt_empty_view));
		myAdapter.notifyDataSetChanged();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Finishing the category activity removes it from the back stack, so leaving the
				// reader does not return here.
				mOwnActivity.startActivity(ReadActivity.InstanceForBookmark(mOwnActivity, mShelfBook, myAdapter.getItem(arg2)));
				mOwnActivity.finish();
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The position is captured now because the dialog's button acts later. getItem
				// bounds-checks it and returns null if the list has shrunk, and the null check
				// handles that case.
				final int pos = arg2;
				mCommonDeleteDialog = DialogUtil.createContextDialog(mOwnActivity, R.layout.rv411_delete_bookmark_popuwindow_layout,
					   new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mCommonDeleteDialog.dismiss();
							Bookmark bookmark = myAdapter.getItem(pos);
							if (bookmark != null){
								// delete removes the stored bookmark, while remove drops it from
								// the in-memory list that the adapter reads.
								bookmark.delete();
								bookMarkData.remove(bookmark);
							}
							myAdapter.notifyDataSetChanged();
						}
					},
					   new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mCommonDeleteDialog.dismiss();
						}
					});
				// Clearing the field on dismiss lets the next long press build a fresh dialog.
				mCommonDeleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						mCommonDeleteDialog = null;
					}
				});
				
	 		    mOwnActivity.getWindowManager();
	 		    Window window = mCommonDeleteDialog.getWindow();
	 		    WindowManager.LayoutParams lp = window.getAttributes();
	 		    window.setWindowAnimations(R.style.rv3_common_dialog_style);
	 		    window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	 		    // The dialog spans the full display width, sits at the bottom, and closes on back
	 		    // or on a touch outside it.
	 		    lp.width = mOwnActivity.getWindowManager().getDefaultDisplay().getWidth();
	 		    window.setAttributes(lp);
	 		    mCommonDeleteDialog.setCancelable(true);
	 		    mCommonDeleteDialog.setCanceledOnTouchOutside(true);
	 		    mCommonDeleteDialog.show();
	 		    
				return true;
			}
			
		});
	}
	@Override
	public View getRootView() {
		return mRootView;
	}
	@Override
	public void init() {
		if(!this.mIsInited){
			new LoadBookMarkTask().execute("");
		}
	}
	@Override
	public void destroy() {
		
	}
	private class LoadBookMarkTask extends AsyncTask<String, String, Boolean>{
		private List<Bookmark> bookMarks = new ArrayList<Bookmark>(); 
		private DialogUtil.LoadingDialog mProgressDialog = null;
		@Override
		protected Boolean doInBackground(String... params) {
			// Each book type needs its own ZLFile kind to find its ReadBook record. Type_IxneRen
			// and txt books are built from id and name, and other books from the id taken as a
			// path.
			if(mShelfBook.getBookType()==IBookbase.BookType.Type_IxneRen){
				GlobalApp.getInstance().getDataHelper().getBookMarkChapterDao();
				org.geometerplus.zlibrary.core.filesystem.ZLFile bookFile = 
						 new ZL17KPlainTxtFile(mShelfBook.getBookId(), mShelfBook.getName(), null);
				ReadBook readBook = ReadBook.getByFile(bookFile);
				// No record means no bookmarks; returning true still marks the page as loaded and
				// shows the empty view.
				if(readBook==null) return true;
				long bookId = readBook.getId();
				bookMarks.addAll(SQLiteBooksDatabase.Instance().loadBookmarks(bookId,true));
				
			}else if(mShelfBook.getBookType() == IBookbase.BookType.Type_Txt){
				GlobalApp.getInstance().getDataHelper().getBookMarkChapterDao();
				org.geometerplus.zlibrary.core.filesystem.ZLFile bookFile = 
						 new ZLTxtFile(mShelfBook.getBookId(), mShelfBook.getName(), null);
				ReadBook readBook = ReadBook.getByFile(bookFile);
				if(readBook==null) return true;
				long bookId = readBook.getId();
				bookMarks.addAll(SQLiteBooksDatabase.Instance().loadBookmarks(bookId,true));
			}else{
				ReadBook readBook = ReadBook.getByFile(ZLFile.createFileByPath(mShelfBook.getBookId()));
				if(readBook==null) return true;
				long bookId = readBook.getId();
				bookMarks.addAll(SQLiteBooksDatabase.Instance().loadBookmarks(bookId,true));
			}
			// Sorts by time, newest first: if a is later than b, compare returns -1 and a comes
			// first. Equal times keep their order because Collections.sort is stable.
			Collections.sort(bookMarks, new Comparator<Bookmark>(){
				@Override
				public int compare(Bookmark arg0, Bookmark arg1) {
					return arg0.getTime().after(arg1.getTime())?-1:(arg0.getTime().before(arg1.getTime())?1:0);
				}
				
			});
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// The progress dialog is closed before the results are shown, and any exception from
			// cancel is ignored.
			try {
	             mProgressDialog.cancel();
	         } catch (Exception e) {
	         }
			if(result){
				mIsInited = true;
				// Appends rather than replaces; mIsInited stops init from running the task again.
				bookMarkData.addAll(bookMarks);
				myAdapter.notifyDataSetChanged();
			}else{
				bookMarkData.clear();
				myAdapter.notifyDataSetChanged();
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable, so the user can dismiss it while loading continues in the
			// background.
			mProgressDialog = DialogUtil.getLoadingDialog(mOwnActivity);
			mProgressDialog.setMessage("正在加载书签...");
	        mProgressDialog.setCancelable(true);
	        mProgressDialog.show();
		}
	}
	private class LoadBookMarkAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return bookMarkData.size();
		}

		@Override
		public Bookmark getItem(int arg0) {
			// Out-of-range positions return null instead of throwing.
			return arg0 >= 0 && arg0 < bookMarkData.size() ? bookMarkData.get(arg0) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		
		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			if(convertView == null){
				convertView = LayoutInflater.from(mOwnActivity).inflate(R.layout.rv3_book_mark_list_item, null);
				ViewHolder vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();
			vh.setData(getItem(arg0));
			return convertView;
		}
		
		class ViewHolder{
			TextView txtContent;
			TextView txtTitle;
			TextView txtDate;
			ViewHolder(View v){
				txtContent = (TextView) v.findViewById(R.id.mark_content);
				txtTitle = (TextView) v.findViewById(R.id.mark_chapter_title);
				txtDate = (TextView) v.findViewById(R.id.mark_date);
			}
			void setData(Bookmark data){
				// All spaces are removed from the bookmark text and an ellipsis is appended; the
				// date is formatted from the bookmark's time in milliseconds.
				String content = data.getText().replace(" ", "");
				txtContent.setText(content +"...");
				txtTitle.setText(data.getBookTitle());
				txtDate.setText(DateFormatUtil.formatDate(data.getTime().getTime(), null));
			}
		}
		
	}
	
}
