/*
 * Builds a dialog on BaseBottomDialog offering actions for one shelf book: a web detail page,
 * social sharing, group reassignment, a delete confirmation or a download. The constructor stores
 * the book, logs an open event and then runs initView, which fills the text views from the book
 * and hides actions according to its type. onClick always dismisses this dialog first, logs an
 * action code and then hands off to an activity or a follow-up dialog, which is kept in
 * mOtherDialog. Sharing and the download tip dialog cast the context to Activity, so this dialog
 * must be created with one.
 */
package com.ixneren.reader.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixneren.reader.ui.CommonWebViewActivity;
import com.ixneren.reader.ui.MainActivity;
import com.ixneren.reader.ui.NetStateManager;
import com.ixneren.reader.ui.SelectShelfGroupActivity;
import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.util.SocialShareUtil;
import com.ixneren.reader.ui.widget.DialogUtil;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.singlebook.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class BookDetailDialog extends BaseBottomDialog implements View.OnClickListener{

    /**
     * Book shown and acted on; set once in the constructor and read by every onClick branch.
     */
    private ShelfItemBook mBook;
    /**
     * Holds the follow-up dialog, either the delete confirmation or the download tip; the tip
     * dialog's own click handlers read and clear it.
     */
    private Dialog mOtherDialog;
    private SocialShareUtil mShareUtil;

    public BookDetailDialog(Context context, ShelfItemBook book) {
        super(context);
        // Assigned before initView runs, because initView reads it to fill the views.
        mBook = book;
        sendDataLog("2001", "1\u201421");
        initView();
    }

    @Override
    protected int getLayout() {
        // initView looks up its views by id in this layout, so every id it uses must exist here.
        return R.layout.rv3_shelf_book_detail_layout;
    }

    private void initView(){
        TextView txtName = (TextView) findViewById(R.id.rv3_txt_book_name);
        TextView txtAuthor = (TextView) findViewById(R.id.rv3_txt_author);
        TextView txtType = (TextView) findViewById(R.id.rv3_txt_book_type);
        TextView txtDetail = (TextView) findViewById(R.id.rv3_txt_detail);
        View vDivider0 = findViewById(R.id.v_divider);
        TextView txtPercent = (TextView) findViewById(R.id.rv3_txt_book_read_percent);

        txtName.setText(mBook.getName());
        txtAuthor.setText("\u4f5c\u8005\uff1a" + mBook.getAuthorName());
        IBookbase.BookType bookType = mBook.getBookType();
        // Only Type_IxneRen keeps detail, share and download visible. EPUB and all other types
        // hide the same views and differ only in the type label.
        if(bookType == IBookbase.BookType.Type_IxneRen){
            findViewById(R.id.v_divider1).setVisibility(View.VISIBLE);
            findViewById(R.id.rv3_download).setVisibility(View.VISIBLE);
            txtType.setText("\u683c\u5f0f\uff1aTXT\u56fe\u4e66");
        }else if(bookType == IBookbase.BookType.Type_Epub){
            txtType.setText("\u683c\u5f0f\uff1aEPUB\u56fe\u4e66");
            txtDetail.setVisibility(View.GONE);
            vDivider0.setVisibility(View.GONE);

            findViewById(R.id.v_divider1).setVisibility(View.GONE);
            findViewById(R.id.rv3_download).setVisibility(View.GONE);

            findViewById(R.id.v_divider0).setVisibility(View.GONE);
            findViewById(R.id.rv3_txt_share).setVisibility(View.GONE);
        }else {
            txtType.setText("\u683c\u5f0f\uff1aTXT\u56fe\u4e66");
            txtDetail.setVisibility(View.GONE);
            vDivider0.setVisibility(View.GONE);

            findViewById(R.id.v_divider1).setVisibility(View.GONE);
            findViewById(R.id.rv3_txt_share).setVisibility(View.GONE);
            findViewById(R.id.v_divider0).setVisibility(View.GONE);
            findViewById(R.id.rv3_download).setVisibility(View.GONE);
        }

        // Shows the book's description string in the view held as txtPercent.
        txtPercent.setText(mBook.getDesc());

        // Listeners are set on all five actions whatever the type; for views set to GONE above,
        // the matching onClick case cannot be reached because the view cannot be tapped.
        findViewById(R.id.rv3_txt_detail).setOnClickListener(this);
        findViewById(R.id.rv3_txt_share).setOnClickListener(this);
        findViewById(R.id.rv3_txt_change_category).setOnClickListener(this);
        findViewById(R.id.rv3_remove_book).setOnClickListener(this);
        findViewById(R.id.rv3_download).setOnClickListener(this);
    }

    private void doShare(){

        if(mShareUtil == null){
            // The cast requires mContext to be an Activity; a plain Context throws
            // ClassCastException here.
            mShareUtil = new SocialShareUtil((Activity) mContext);
        }

        mShareUtil.doShare(mBook, null, new SocializeListeners.SnsPostListener() {
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
                // Each listed platform maps to its own log code; any other platform keeps this
                // initial value and is still logged.
                String pfp = "";
                switch (platform) {
                    case SMS:{
                        pfp = "1\u201434";
                        break;
                    }
                    case QQ:{
                        pfp = "1\u201433";
                        break;
                    }
                    case QZONE:{
                        pfp = "1\u201431";
                        break;
                    }
                    case WEIXIN_CIRCLE:{
                        pfp = "1\u201430";
                        break;
                    }
                    case WEIXIN:{
                        pfp = "1\u201429";
                        break;
                    }
                    case SINA:{
                        pfp = "1\u201432";
                        break;
                    }

                }
                sendDataLog("2001", pfp);

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch closes this dialog for every action, so the activity or
        // dialog opened next stands on its own.
        dismiss();
        switch (v.getId()){
            case R.id.rv3_txt_detail:{
                sendDataLog("2001", "1\u201435");
                String url = UrlManager.getBookDetailUrl();
                url = JsAndJava.getUrl(mContext.getApplicationContext(), url);
                // Appended with an ampersand, so the URL from JsAndJava.getUrl is expected to
                // carry a query string already; for a book id of 42 the suffix is &bookid=42.
                String detailUrl = url + "&bookid=" + mBook.getBookId();
                final Intent intent = CommonWebViewActivity.Instance(mContext.getApplicationContext(), detailUrl);
                mContext.startActivity(intent);
                break;
            }
            case R.id.rv3_txt_share:{
                sendDataLog("2001", "1\u201422");
                doShare();
                break;
            }
            case R.id.rv3_txt_change_category:{
                sendDataLog("2001", "1\u201436");
                final Intent intent = SelectShelfGroupActivity.Instance(mContext.getApplicationContext(), mBook);
                mContext.startActivity(intent);
                break;
            }
            case R.id.rv3_remove_book:{
                sendDataLog("2001", "1\u201437");
                mOtherDialog = null;
                mOtherDialog = new BookDeleteDialog(mContext, mBook);
                mOtherDialog.show();
                break;
            }
            case R.id.rv3_download:{
                sendDataLog("2001", "1\u201438");
                final NetStateManager.NetState netState= NetStateManager.getNetWorkState(mContext);

                // Wi-Fi, 4G and the no-network state start the download at once, GPRS asks first
                // through the tip dialog, and any other state does nothing.
                if(netState == NetStateManager.NetState.NetState_WIFI
                        || netState == NetStateManager.NetState.NetState_4G
                        || netState == NetStateManager.NetState.NetState_NoNet){
                    MainActivity.downloadBook(mBook.getBookId(), mBook.getName(), mBook.getCover());
                }else if( netState == NetStateManager.NetState.NetState_GPRS){
                    showDownloadTipDialog();
                }
                break;
            }

        }
    }

    /**
     * Confirms a download on GPRS; the first handler dismisses the tip and starts the download,
     * the second only dismisses it, and both clear mOtherDialog.
     */
    public void showDownloadTipDialog() {
        mOtherDialog = null;
        mOtherDialog = DialogUtil.createContextDialog((Activity)mContext, R.layout.rv3_shelf_download_tip_dialog_layout, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handler reads the field rather than a captured local, so mOtherDialog must
                // still point at this tip dialog when it is tapped.
                mOtherDialog.dismiss();
                mOtherDialog = null;
                MainActivity.downloadBook(mBook.getBookId(), mBook.getName(), mBook.getCover());
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOtherDialog.dismiss();
                mOtherDialog = null;
            }
        });
        // Relabels the rv3_ok view, so the tip layout must contain it; a missing id leaves
        // textView null and setText throws.
        TextView textView = (TextView) mOtherDialog.findViewById(R.id.rv3_ok);
        textView.setText("\u786e\u5b9a\u4e0b\u8f7d");
        mOtherDialog.setCancelable(true);
        mOtherDialog.setCanceledOnTouchOutside(true);
        mOtherDialog.show();
    }
}
