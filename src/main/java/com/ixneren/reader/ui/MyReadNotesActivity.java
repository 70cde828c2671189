/*
 * Lists one book's reading notes, newest first, and lets the user open, edit, delete or share
 * them. LoadBookNoteTask fills the list in the background. It reads the local database once the
 * book is marked as loaded, and otherwise fetches the notes from the server and caches them.
 * bookNoteData is the single list behind the adapter. DoDeleteNoteTask, doDeleteNote and
 * doUpdateNote change that list and rebind the ListView. Note updates made elsewhere arrive as
 * MessageCenter messages on mHandler. mCommonDialog holds the one edit or delete dialog currently
 * open.
 */
package com.ixneren.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SocialShareUtil;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.view.BookReadNoteEditDialog;
import com.ixneren.reader.ui.widget.DialogUtil;
import com.ixneren.reader.ui.widget.DoWorkTask;
import com.ixneren.reader.util.DateFormatUtil;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.BookNoteLoadedState;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.utils.LogUtil;
import com.ixneren.singlebook.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyReadNotesActivity extends AnalyticsSupportedActivity {
	/**
	 * 书籍信息
	 */
	private ShelfItemBook mShelfBook;
	/**
	 * Registered with MessageCenter in onCreate and removed in onDestroy, so broadcasts stop
	 * reaching the activity after it is destroyed.
	 */
	private Handler mHandler;

	ListView mListView;
	LoadBookNoteAdapter myAdapter;
	/**
	 * Backing list for LoadBookNoteAdapter. Every change must be followed by notifyDataSetChanged,
	 * or the ListView shows stale rows.
	 */
	List<BookReadNote> bookNoteData = new ArrayList<BookReadNote>();
	/**
	 * Kept apart from mCommonDialog because its confirm button closes it and then opens the delete
	 * confirmation through mCommonDialog.
	 */
	Dialog mCommonDeleteDialog = null;
	/**
	 * 当前正在显示的对话框
	 */
	private Dialog mCommonDialog = null;
	private SocialShareUtil shareUtil = null;

	public static Intent Instance(Context ctx, ShelfItemBook book) {
		Intent intent = new Intent(ctx, MyReadNotesActivity.class);
		intent.putExtra("book_data", book);
		return intent;
	}

	BookCategoryActivity mOwnActivity;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageCenter.removeObserver(mHandler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv3_my_notes_act);
		mShelfBook = (ShelfItemBook) this.getIntent().getSerializableExtra(
				"book_data");
		initView();
		// Bound to the main looper, so doUpdateNote touches the list and views on the UI thread
		// whichever thread broadcasts the update.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case MessageCenter.MSG_RV3_UI_READ_UPADTE_BOOK_NOTE:
					doUpdateNote((BookReadNote) msg.obj);
					break;
				}
			}
		};
		// The observer is added before loading starts. An update that arrives during loading is
		// applied, and the load result then replaces the whole list.
		MessageCenter.addNewObserver(mHandler);
		// 加载笔记数据
		new LoadBookNoteTask().execute("");
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.content_view);
		myAdapter = new LoadBookNoteAdapter();
		mListView.setAdapter(myAdapter);
		// The empty view shows whenever bookNoteData is empty: before loading ends, after a failed
		// load, or once the last note is deleted.
		mListView.setEmptyView(findViewById(R.id.txt_empty_view));
		myAdapter.notifyDataSetChanged();
		findViewById(R.id.title_left_imagebutton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row tap opens the reader at the tapped note and, unlike the inner container
				// tap, keeps this screen in the back stack.
				startActivity(ReadActivity.InstanceForBookmark(
						MyReadNotesActivity.this, mShelfBook,
						myAdapter.getItem(position)));
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int pos, long id) {
						// The position is captured when the long press happens. The first button
						// closes this menu and asks for delete confirmation of that note; the
						// second button only closes it.
						mCommonDeleteDialog = DialogUtil
								.createContextDialog(
										MyReadNotesActivity.this,
										R.layout.rv3_delete_bookmark_dialog_layout,
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												mCommonDeleteDialog.dismiss();
												BookReadNote note = myAdapter
														.getItem(pos);
												showDeleteDialog(note);
											}
										}, new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												mCommonDeleteDialog.dismiss();
											}
										});
						mCommonDeleteDialog
								.setOnDismissListener(new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(
											DialogInterface dialog) {
										// Clearing the field on dismiss lets the next long press
										// build a fresh menu.
										mCommonDeleteDialog = null;
									}
								});
						mCommonDeleteDialog.setCancelable(true);
						mCommonDeleteDialog.setCanceledOnTouchOutside(true);
						mCommonDeleteDialog.show();
						return true;
					}
				});
	}

	public void doDeleteNote(BookReadNote note) {
		if (note != null) {
			// remove matches with BookReadNote.equals. If nothing matches, the list stays
			// unchanged but is still rebound.
			bookNoteData.remove(note);
			mListView.setAdapter(myAdapter);
			myAdapter.notifyDataSetChanged();
		}
	}

	public void doUpdateNote(BookReadNote note) {
		if (note != null) {
			// Only a note already in the list is replaced, by moving the new object to the end. A
			// note not yet listed is not added. The sort that follows restores the order.
			if (bookNoteData.remove(note)) {
				bookNoteData.add(note);
			}
			// Sorts descending by lastUpateDate, so a note updated at 200 comes before one at 150.
			// Collections.sort is stable, so notes with equal times keep their relative order.
			Collections.sort(bookNoteData, new Comparator<BookReadNote>() {
				@Override
				public int compare(BookReadNote o1, BookReadNote o2) {
					if (o1.lastUpateDate > o2.lastUpateDate) {
						return -1;
					} else if (o1.lastUpateDate < o2.lastUpateDate) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			mListView.setAdapter(myAdapter);
			myAdapter.notifyDataSetChanged();
		}
	}

	public void showEditNoteDialog(BookReadNote note) {
		// Closes any open edit or delete dialog, so only one is on screen at a time.
		if (mCommonDialog != null) {
			mCommonDialog.dismiss();
		}
		mCommonDialog = BookReadNoteEditDialog.Instance(
				MyReadNotesActivity.this, note,
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mCommonDialog = null;
					}
				});
		mCommonDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once doShare has created the share helper, it sees key events first and can consume
		// them.
		if (shareUtil != null && shareUtil.onKeyDown(keyCode, event)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void showDeleteDialog(final BookReadNote note) {
		if (mCommonDialog != null) {
			mCommonDialog.dismiss();
		}
		mCommonDialog = DialogUtil.createContextDialog(MyReadNotesActivity.this,
				R.layout.rv3_delete_read_note_dialog_layout,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirmation is closed before the delete task starts with its own
						// progress message.
						mCommonDialog.dismiss();
						new DoDeleteNoteTask(note).execute("");
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCommonDialog.dismiss();
					}
				});
		mCommonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mCommonDialog = null;
			}
		});
		mCommonDialog.setCancelable(true);
		mCommonDialog.setCanceledOnTouchOutside(true);
		mCommonDialog.show();
	}

	/**
	 * Shares the book held in mShelfBook; the note argument is not passed to the share helper.
	 */
	public void doShare(BookReadNote note) {
		if (mCommonDialog != null) {
			mCommonDialog.dismiss();
		}
		if (shareUtil == null) {
			shareUtil = new SocialShareUtil(MyReadNotesActivity.this);
		}
		shareUtil.doShare(mShelfBook);
	}

	private class LoadBookNoteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return bookNoteData.size();
		}

		@Override
		public BookReadNote getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			if (position >= 0 && position < bookNoteData.size()) {
				return bookNoteData.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids can't tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A holder is created only for a newly inflated row and reused through the tag
				// when the row is recycled.
				convertView = LayoutInflater.from(
						MyReadNotesActivity.this.getApplicationContext())
						.inflate(R.layout.rv3_book_note_list_item, null);
				ViewHolder vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();
			vh.setData(getItem(position));
			return convertView;
		}

		class ViewHolder {
			/**
			 * 笔记对应的原文
			 */
			TextView txtContent;
			/**
			 * 最后更新时间
			 */
			TextView txtDate;
			TextView txtTitle;
			TextView txtNoteContent;

			/**
			 * Reassigned on every bind, so the listeners set once in the constructor always act on
			 * the note the recycled row currently shows.
			 */
			BookReadNote mNoteData;

			ViewHolder(View v) {
				txtContent = (TextView) v.findViewById(R.id.txt_content);
				txtTitle = (TextView) v.findViewById(R.id.note_chapter_title);
				txtDate = (TextView) v.findViewById(R.id.note_date);
				txtNoteContent = (TextView) v.findViewById(R.id.txt_user_note);
				v.findViewById(R.id.v_note_container).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Unlike a plain row tap, this opens the reader and also finishes
								// this screen.
								startActivity(ReadActivity.InstanceForBookmark(
										MyReadNotesActivity.this, mShelfBook,
										mNoteData));
								finish();
							}
						});
				v.findViewById(R.id.v_edit).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showEditNoteDialog(mNoteData);
							}
						});
				v.findViewById(R.id.v_delete).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDeleteDialog(mNoteData);
							}
						});
				v.findViewById(R.id.v_share).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								doShare(mNoteData);
							}
						});
			}

			void setData(BookReadNote mark) {
				mNoteData = mark;
				txtTitle.setText(mark.title);
				txtDate.setText(DateFormatUtil.formatDate(mark.lastUpateDate,
						null));
				txtContent.setText(mark.bookContent);
				txtNoteContent.setText(mark.noteContent);
			}
		}

	}

	private class DoDeleteNoteTask extends DoWorkTask {
		private BookReadNote noteData;

		public DoDeleteNoteTask(BookReadNote note) {
			super(MyReadNotesActivity.this, "正在删除..");
			noteData = note;
		}

		@Override
		protected boolean doWork(Object... params) throws ErrorMsgException {
			// Ids starting with "l" are treated as local-only. For "l12" the server call is
			// skipped and only the database row is deleted. Other ids, such as "345", must be
			// deleted on the server first. Any exception there is swallowed and leaves false, so
			// the database row is kept and doFailed runs.
			boolean isRet = true;
			LogUtil.e("Note", "noteData.note_id:" + noteData.note_Id);
			if (!noteData.note_Id.startsWith("l")) {
				isRet = false;
				try {
					isRet = new ContentService(
							MyReadNotesActivity.this.getApplicationContext())
							.deleteNote(noteData.note_Id);
				} catch (Exception e) {
				}
			}
			// A database failure is only logged. The task still reports success, so the note
			// leaves the screen.
			if (isRet) {
				try {
					GlobalApp.getInstance().getDataHelper()
							.getBookReadNoteDao().delete(noteData);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return isRet;
		}

		@Override
		protected void doSuccess() {
			// Removes the note from the list, then broadcasts MSG_RV3_UI_READ_DELETE_BOOK_NOTE
			// with the note so other MessageCenter observers can drop it too.
			ToastUtil.showToast(MyReadNotesActivity.this, "删除成功");
			doDeleteNote(noteData);
			Message msg = Message.obtain();
			msg.what = MessageCenter.MSG_RV3_UI_READ_DELETE_BOOK_NOTE;
			msg.obj = noteData;
			MessageCenter.broadcast(msg);
		}

		@Override
		protected void doFailed(String tipMsg) {
			ToastUtil.showToast(MyReadNotesActivity.this, "操作失败！");
		}

	}

	private class LoadBookNoteTask extends DoWorkTask {
		private List<BookReadNote> bookNotes = new ArrayList<BookReadNote>();

		public LoadBookNoteTask() {
			super(MyReadNotesActivity.this, "正在获取数据...");
		}

		@Override
		protected boolean doWork(Object... params) throws ErrorMsgException {
			boolean isRet = true;
			// Only books of type Type_IxneRen load notes. Other books succeed with an empty list.
			if (mShelfBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
				try {
					// A loaded-state record for the book id marks the notes as cached. Once it
					// exists, notes come only from the local database by bookId, and the server is
					// not asked again.
					if (GlobalApp
							.getInstance()
							.getDataHelper()
							.getBookReadNoteStateDao()
							.idExists(mShelfBook.getBookId())) {
						bookNotes.addAll(GlobalApp
								.getInstance()
								.getDataHelper()
								.getBookReadNoteDao()
								.queryForEq(
										"bookId",
										mShelfBook.getBookId()));
					} else {
						// The first load fetches from the server, saves each note with
						// createOrUpdate, and then writes the loaded marker. If any step throws,
						// the task fails and the marker is not written, so the next visit asks the
						// server again.
						List<BookReadNote> notes = new ContentService(
								GlobalApp.getInstance())
								.getNotesByBookId(mShelfBook
										.getBookId());
						if (notes != null) {
							for (BookReadNote note : notes) {
								GlobalApp.getInstance().getDataHelper()
										.getBookReadNoteDao()
										.createOrUpdate(note);
							}
						}
						// A null list throws here, before the book is marked loaded.
						bookNotes.addAll(notes);
						BookNoteLoadedState loadedState = new BookNoteLoadedState();
						loadedState.bookId = mShelfBook
								.getBookId();
						loadedState.isLoaded = true;
						GlobalApp.getInstance().getDataHelper()
								.getBookReadNoteStateDao()
								.createOrUpdate(loadedState);
					}
				} catch (Exception e) {
					e.printStackTrace();
					isRet = false;
				}
			}
			return isRet;
		}

		@Override
		protected void doSuccess() {
			// Replaces the list with the loaded notes and sorts them newest first, in the same
			// order doUpdateNote uses.
			synchronized (bookNoteData) {
				bookNoteData.clear();
				bookNoteData.addAll(bookNotes);
				mListView.setAdapter(myAdapter);
				Collections.sort(bookNoteData, new Comparator<BookReadNote>() {
					@Override
					public int compare(BookReadNote o1, BookReadNote o2) {
						if (o1.lastUpateDate > o2.lastUpateDate) {
							return -1;
						} else if (o1.lastUpateDate < o2.lastUpateDate) {
							return 1;
						} else {
							return 0;
						}
					}
				});
			}
			myAdapter.notifyDataSetChanged();
		}

		@Override
		protected void doFailed(String tipMsg) {
			// A failed load empties the list, so the empty view appears.
			synchronized (bookNoteData) {
				bookNoteData.clear();
			}
			myAdapter.notifyDataSetChanged();
		}
	}
}
