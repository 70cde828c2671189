/*
 * Deletes bookshelf content in the background for two kinds of groups: groups removed entirely
 * with their books, and groups whose books are removed while the group row is kept. doWork deletes
 * the group rows and book rows, optionally deletes book files and notifies MainActivity, then
 * regenerates covers for the kept groups from what the database still holds. doSuccess toasts and
 * broadcasts both group lists, and doFailed only toasts.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.os.Message;

import com.ixneren.reader.ui.MainActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.db.DataHelper;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.utils.FileUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class doDeleteShelfItemTask extends DoWorkTask {
    private List<ShelfGroup> mDeleteItem = new ArrayList<>();
    private List<ShelfGroup> mDeleteItemOnClearContent = new ArrayList<>();
    private boolean mRemoveResource;

    /**
     * Both lists are copied. The factories pass a fresh empty list for whichever role is unused.
     */
    private doDeleteShelfItemTask(Context ctx, List<ShelfGroup> deleteGrps, List<ShelfGroup> clearContentOnlyGrps, boolean removeResource) {
        super(ctx, "正在删除..");
        mDeleteItem.addAll(deleteGrps);
        mDeleteItemOnClearContent.addAll(clearContentOnlyGrps);
        mRemoveResource = removeResource;
    }

    public static doDeleteShelfItemTask getInstance(Context ctx, List<ShelfGroup> deleteGrps, List<ShelfGroup> clearContentOnlyGrps, boolean removeResource) {
        return new doDeleteShelfItemTask(ctx, deleteGrps, clearContentOnlyGrps, removeResource);
    }

    public static doDeleteShelfItemTask getInstanceForOnlyClearContent(Context ctx, List<ShelfGroup> clearContentOnlyGrps, boolean removeResource) {
        return new doDeleteShelfItemTask(ctx, new ArrayList<ShelfGroup>(), clearContentOnlyGrps, removeResource);
    }
    
    /**
     * The given groups go into mDeleteItem, so they are deleted entirely, rows and books.
     */
    public static doDeleteShelfItemTask getInstanceForDeleteGroups(Context ctx, List<ShelfGroup> clearContentOnlyGrps, boolean removeResource) {
        return new doDeleteShelfItemTask(ctx, clearContentOnlyGrps, new ArrayList<ShelfGroup>(), removeResource);
    }

    @Override
    protected boolean doWork(Object... objs) throws ErrorMsgException {
        boolean succ = true;
        if (mDeleteItem == null) {
            succ = true;
        } else {
            List<ShelfGroup> needGenerateCoverGrps = new ArrayList<>();
            DataHelper helper = GlobalApp.getInstance().getDataHelper();
            Dao<ShelfItemBook, String> bookDao = helper.getShelfBookDao();
            Dao<ShelfGroup, Long> grpDao = helper.getShelfGroupDao();
            List<ShelfGroup> toDeleteGrps = new ArrayList<>();
            List<ShelfItemBook> toDeleteBooks = new ArrayList<>();
            // The books of cleared groups are collected for deletion. These groups keep their
            // rows, so their covers need rebuilding.
            for (ShelfGroup grp : mDeleteItemOnClearContent) {
                toDeleteBooks.addAll(grp.getData());
                //仅清空内容的分组需要重新生成封面
                needGenerateCoverGrps.add(grp);
            }

            for (ShelfGroup grp : mDeleteItem) {
                toDeleteBooks.addAll(grp.getData());
                // A group with id -1 never has its row deleted, though its books are. contains()
                // drops duplicate groups by equals.
                if (grp.getId() != -1l) {
                    if (!toDeleteGrps.contains(grp)) {
                        toDeleteGrps.add(grp);
                    }
                }
            }
            // Groups are deleted before books. A failure in either step sets succ to false without
            // stopping the later steps.
            if (!toDeleteGrps.isEmpty()) {
                try {
                    grpDao.delete(toDeleteGrps);
                } catch (SQLException e) {
                    succ = false;
                    e.printStackTrace();
                }
            }
            if (!toDeleteBooks.isEmpty()) {
                try {
                    bookDao.delete(toDeleteBooks);
                } catch (SQLException e) {
                    succ = false;
                    e.printStackTrace();
                }
                // Files are removed, and MainActivity is notified for each book, whenever
                // mRemoveResource is set, even if the book rows failed to delete.
                if (mRemoveResource) {
                    for (ShelfItemBook b : toDeleteBooks)
                    {
                        doDeleteBook(b);
                        MainActivity.jsDeleteBook(b.getBookId());
                    }
                }
            }

            // The group is cloned, emptied and refilled from the database by mGroupId after the
            // deletions, so the cover reflects only the books that remain. If the query fails, the
            // clone stays empty and a cover is still generated.
            for (ShelfGroup grp : needGenerateCoverGrps) {
                ShelfGroup updateGrp = grp.Clone();
                updateGrp.clearAllBooks();
                try {
                    updateGrp.addData(bookDao.queryForEq("mGroupId", updateGrp.getId()));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                new GenerateShelfGroupCover().doWork(getContext(), updateGrp);
            }
        }
        return succ;
    }

    @Override
    protected void doSuccess() {
        ToastUtil.showToast(getContext(), "删除成功！");
        Message msg = Message.obtain(null,
                MessageCenter.MSG_RV3_UI_SHELF_DELETE_SHELFTIEM);
        // obj is an Object[] holding {fully deleted groups, cleared groups} in that order, and
        // receivers unpack it by position.
        msg.obj = new Object[]{mDeleteItem, mDeleteItemOnClearContent};
        MessageCenter.broadcast(msg);
    }

    @Override
    protected void doFailed(String errorMsg) {
        ToastUtil.showToast(getContext(), "删除失败！");
    }

    private void doDeleteBook(ShelfItemBook book) {
        if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
            // IxneRen books are stored as a directory under BOOK_PATH named by book id; for
            // other books the book id is used directly as the file path.
            String path = GlobalConstants.BOOK_PATH+"/"+book.getBookId();
            FileUtils.deletfDirectory(path);
        } else {
            FileUtils.deleteFile(book.getBookId());
        }
    }


}
