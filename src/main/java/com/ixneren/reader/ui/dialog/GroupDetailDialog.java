/*
 * Shows a shelf group's name and description with two actions: moving the group to another
 * category through SelectShelfGroupActivity, or removing it through GroupDeleteDialog, which asks
 * for confirmation and performs the deletion. Every tap first dismisses this dialog.
 */
package com.ixneren.reader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixneren.reader.ui.SelectShelfGroupActivity;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.singlebook.R;

public class GroupDetailDialog extends BaseBottomDialog implements View.OnClickListener {

    private ShelfGroup mGroup;
    /**
     * Holds the delete confirmation dialog opened by the remove action.
     */
    private Dialog mOtherDialog;

    public GroupDetailDialog(Context context, ShelfGroup group) {
        super(context);
        mGroup = group;

        TextView txtName = (TextView) findViewById(R.id.rv3_txt_group_name);
        TextView txtDesc = (TextView) findViewById(R.id.rv3_txt_desc);
        txtName.setText(mGroup.getName());
        txtDesc.setText(mGroup.getDesc());

        findViewById(R.id.rv3_txt_change_category).setOnClickListener(this);
        findViewById(R.id.rv3_remove_group).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.rv3_shelf_group_detail_layout;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()){
            case R.id.rv3_txt_change_category:{
                sendDataLog("2001", "1\u201436");
                // Passes the result of mGroup.Clone() to the activity rather than mGroup itself.
                final Intent intent = SelectShelfGroupActivity.Instance(mContext.getApplicationContext(), mGroup.Clone());
                mContext.startActivity(intent);
                break;
            }
            // No log code is sent here, unlike the category change.
            case R.id.rv3_remove_group:{
                mOtherDialog = null;
                mOtherDialog = new GroupDeleteDialog(mContext, mGroup);
                mOtherDialog.show();
                break;
            }

        }
    }
}
