/*
 * Adds one or more books to the shelf database as a task in stages that share mBooks. doWork saves
 * the books not yet stored and publishes one progress tuple per book. onProgressUpdate turns each
 * tuple into a toast and, for new books, a shelf-add broadcast. doSuccess hands the whole list to
 * the callback and starts a thread that makes score calls, while doFailed forwards the error to
 * the callback.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.os.Message;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.db.DataHelper;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class addNewBookTask extends DoWorkTask {
    private List<ShelfItemBook> mBooks = new ArrayList<>();
    private doAddActionCallBack mCallBack;
    /**
     * Hides the toast only for books that are already on the shelf, since new books always toast.
     * It starts true and is set only by the four-argument constructor that takes a callback and a
     * flag.
     */
    private boolean mNotifyUI = true;

    public addNewBookTask(Context ctx, ShelfItemBook book) {
        super(ctx, "正在添加到书架..");
        mBooks.add(book);
        mCallBack = null;
    }

    public addNewBookTask(Context ctx, ShelfItemBook book, doAddActionCallBack cb, boolean notifyUI) {
        super(ctx, "正在添加到书架..");
        mBooks.add(book);
        mNotifyUI = notifyUI;
        mCallBack = cb;
    }

    public  addNewBookTask(Context ctx, ShelfItemBook book,boolean isClient, doAddActionCallBack cb) {
        super(ctx, "正在添加到书架..", isClient);
        mBooks.add(book);
        mCallBack = cb;
    }

    /**
     * The books are copied into mBooks, so later changes to the caller's list do not affect the
     * task.
     */
    public addNewBookTask(Context ctx, List<ShelfItemBook> book, doAddActionCallBack cb) {
        super(ctx, "正在添加到书架..");
        mBooks.addAll(book);
        mCallBack = cb;
    }

    public addNewBookTask(Context ctx, ShelfItemBook book, doAddActionCallBack cb) {
        this(ctx, book, cb, true);
    }

    @Override
    protected boolean doWork(Object... objs) throws ErrorMsgException {
        // Swaps the default group for the equal instance in the full group list, which is the one
        // passed to cover generation. That list must contain the default group, or get(-1) throws.
        ShelfGroup defaultGrp = ShelfGroup.getDefaultGroup();
        List<ShelfGroup> grps = ShelfDataUtil.Instance()
                .getAllShelfGroupsWidthDefault();
        defaultGrp = grps.get(grps.indexOf(defaultGrp));
        DataHelper dbHelper = GlobalApp.getInstance().getDataHelper();
        String tipMsg = "";
        try {
        	boolean hasAddChineseBook = false;
            for (ShelfItemBook b : mBooks) {
                boolean state = false;
                // A book that is already stored is not written again. It produces the same message
                // text as a new book, but with state true.
                if (dbHelper.getShelfBookDao().idExists(b.getBookId())) {
                    state = true;
                    tipMsg = "《" + b.getName() + "》已成功添加到书架！";
                } else {
                    state = false;
                    tipMsg = "《" + b.getName() + "》已成功添加到书架！";
					// A new book is stamped with the current time as its last-read date before it
					// is saved.
					b.setLastReadDate(System.currentTimeMillis());
                    dbHelper.getShelfBookDao().createOrUpdate(b);
                    if (b.getBookType() == IBookbase.BookType.Type_IxneRen) {
                    	hasAddChineseBook = true;
					}
                }
                // The tuple order (Boolean already-stored flag, book, message) must match the
                // casts in onProgressUpdate.
                publishProgress(state, b, tipMsg);

            }
            // One broadcast for the whole batch, only when at least one new book is of type
            // IxneRen.
            if (hasAddChineseBook) {
            	Message msg = Message.obtain();
            	msg.what = MessageCenter.MSG_RV3_UI_RESET_SHELF_PAYINFO_LAST_SYNC_DATE;
            	MessageCenter.broadcast(msg);
			}
        } catch (SQLException e) {
            e.printStackTrace();
        }
        new GenerateShelfGroupCover().doWork(getContext(),defaultGrp);

        return true;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        Boolean state = (Boolean) values[0];
        ShelfItemBook item = (ShelfItemBook) values[1];
        String msg = (String) values[2];
        // true means the book was already on the shelf.
        if (state) {
			if (mNotifyUI) {
				ToastUtil.showToast(getContext(), msg);
			}
        } else {
            // For a new book, the shelf-add message carries the book as its obj, and the toast
            // shows even when mNotifyUI is false.
            Message message = Message.obtain(null,
                    MessageCenter.MSG_RV3_UI_SHELF_ADD_SHELF_ITEM, item);
            MessageCenter.broadcast(message);
            ToastUtil.showToast(getContext(), msg);
        }
    }

    @Override
    protected void doSuccess() {
        // The callback receives every requested book, including those that were already stored.
        if (mCallBack != null) {
            mCallBack.doAddOk(mBooks);
        }
		// Score calls are network work, so they run off the UI thread, one per IxneRen book,
		// including books that already existed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				for(ShelfItemBook b : mBooks) {
					if (b.getBookType() == IBookbase.BookType.Type_IxneRen) {
						new ContentService(addNewBookTask.this.getContext()).addUserScoreByFavBook(b.getBookId());
					}
				}

			}
		}).start();
    }

    @Override
    protected void doFailed(String errorMsg) {
        if (mCallBack != null) {
            mCallBack.doAddError(errorMsg);
        }
    }

    /**
     * Result callbacks from the UI-side stages.
     */
    public interface doAddActionCallBack {
        public void doAddOk(List<ShelfItemBook> book);

        public void doAddError(String resultInfo);
    }
}
