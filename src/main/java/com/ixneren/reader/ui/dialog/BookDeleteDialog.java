/*
 * Bottom sheet that confirms removing one shelf book, with a toggle for also deleting its cache.
 * The toggle's choice lives in the view's selected state. On OK the book is wrapped in a group
 * carrying its group id and handed, with that choice, to the delete task. Cancel only dismisses.
 */
package com.ixneren.reader.ui.dialog;

import android.content.Context;
import android.view.View;

import com.ixneren.reader.ui.widget.doDeleteShelfItemTask;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.singlebook.R;

import java.util.ArrayList;
import java.util.List;

public class BookDeleteDialog extends BaseBottomDialog implements View.OnClickListener{
    private ShelfItemBook mBook;
    /**
     * The toggle whose selected state is the delete-cache choice; it starts as the layout defines
     * it.
     */
    private View mDelCacheView;
    public BookDeleteDialog(Context context,ShelfItemBook book) {
        super(context);
        this.mBook = book;
        mDelCacheView = findViewById(R.id.rv3_cb_delete_cache);
        mDelCacheView.setOnClickListener(this);
        findViewById(R.id.rv3_ok).setOnClickListener(this);
        findViewById(R.id.rv3_cancel).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.rv3_shelf_delete_book_dialog_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rv3_cb_delete_cache:
                // Flips the choice and keeps the dialog open.
                mDelCacheView.setSelected(!mDelCacheView.isSelected());
                break;
            case R.id.rv3_ok:
                dismiss();
                // A fresh group holding only this book and its group id, so the delete task
                // receives exactly one item.
                ShelfGroup group = new ShelfGroup();
                group.setId(mBook.getGroupId());
                group.addData(mBook);
                List<ShelfGroup> gs = new ArrayList<>();
                gs.add(group);
                // The toggle is read after dismiss; the view keeps its selected state, so the
                // choice made before OK is what gets passed.
                doDeleteShelfItemTask.getInstanceForOnlyClearContent(mContext, gs, mDelCacheView.isSelected()).execute("");
                break;
            case R.id.rv3_cancel:
                dismiss();
                break;
        }
    }
}
