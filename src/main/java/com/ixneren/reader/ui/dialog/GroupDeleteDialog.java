/*
 * Asks for confirmation before deleting one shelf group, with a toggle for also deleting cached
 * data. The toggle keeps its state in the view's selected flag and does not close the dialog.
 * Confirming closes it and starts doDeleteShelfItemTask with the group in a one-element list, an
 * empty second list and the toggle's current state; cancelling only closes it.
 */
package com.ixneren.reader.ui.dialog;

import android.content.Context;
import android.view.View;

import com.ixneren.reader.ui.widget.doDeleteShelfItemTask;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.singlebook.R;

import java.util.ArrayList;
import java.util.List;

public class GroupDeleteDialog extends BaseBottomDialog implements View.OnClickListener{

    private ShelfGroup mGroup;
    /**
     * Its selected flag is the delete-cache choice; it starts as the layout sets it and is read
     * only when OK is tapped.
     */
    private View mDelCacheView;

    public GroupDeleteDialog(Context context, ShelfGroup group) {
        super(context);
        mGroup = group;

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
            case R.id.rv3_cancel:{
                dismiss();
                break;
            }
            case R.id.rv3_ok:{
                dismiss();
                final List<ShelfGroup> groups = new ArrayList<ShelfGroup>();
                groups.add(mGroup);
                doDeleteShelfItemTask.getInstance(mContext, groups, new ArrayList<>(), mDelCacheView.isSelected()).execute("");
                break;
            }
            case R.id.rv3_cb_delete_cache:{
                mDelCacheView.setSelected(!mDelCacheView.isSelected());
                break;
            }
        }
    }
}
