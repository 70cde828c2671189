/*
 * Bottom sheet offering three ways to add a book: the book store, reached through the caller's
 * callback, local import, or Wi-Fi upload in WifiTranslateBookActivity. Each tap closes the sheet,
 * runs the chosen action, then logs an event of type "2001" with a code for that option.
 */
package com.ixneren.reader.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixneren.reader.ui.ImportLocalBookActivity;
import com.ixneren.reader.ui.WifiTranslateBookActivity;
import com.ixneren.singlebook.R;

public class AddNewBookDialog extends BaseBottomDialog implements View.OnClickListener{
    /**
     * Only the store option goes through this; the dialog opens the other two screens itself.
     */
    public interface AddNewBookDialogCallback{
        void gotoBookStore();
    }

    private AddNewBookDialogCallback mCallback;
    /**
     * The callback is called without a null check on a store tap, so it must be non-null; view
     * lookups work here because super has already set the layout.
     */
    public AddNewBookDialog(Context context,AddNewBookDialogCallback callback) {
        super(context);
        mCallback = callback;
        findViewById(R.id.rv3_txt_goto_book_store).setOnClickListener(this);
        findViewById(R.id.rv3_txt_import_local_book).setOnClickListener(this);
        findViewById(R.id.rv3_txt_wifi).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.rv3_shelf_add_new_book_layout;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before acting, so the sheet closes for every tapped view, including ids not
        // matched below.
        dismiss();
        switch (v.getId()){
            case R.id.rv3_txt_goto_book_store:
                mCallback.gotoBookStore();
                sendDataLog("2001","1-40");
                break;
            case R.id.rv3_txt_import_local_book:
                mContext.startActivity(ImportLocalBookActivity.Instance(mContext.getApplicationContext()));
                sendDataLog("2001","1-41");
                break;
            case R.id.rv3_txt_wifi:
                mContext.startActivity(new Intent(mContext,WifiTranslateBookActivity.class));
                sendDataLog("2001","1-42");
                break;
        }
    }
}
