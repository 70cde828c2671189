/*
 * Popup list of extra reading actions that opens from the reader menu's more button. setShelfBook
 * must be called before showing: it rebuilds the entries from the book type and the comment permit
 * and refreshes the adapter. showAsDropDown then marks the bookmark entry checked when the current
 * page holds bookmarks, and the adapter draws checked entries as selected. A tap logs a statistics
 * event, forwards it to the ReadMenuListener and dismisses the popup.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.singlebook.R;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.zlibrary.core.application.ZLApplication;

public class ReadMoreWidget extends PopupWindow implements AdapterView.OnItemClickListener {

    /**
     * Kept for the adapter, which inflates rows with it.
     */
    private Context mContext;

    private ListView mListView;
    private ItemsAdapter mAdapter;
    private List<ReadMenuWidget.MenuItemView> mActionItems;

    private ShelfItemBook mBook;
    private ContentService.UserCommentPermit mCommentPermit;

    private FBReaderApp mReader;

    /**
     * Distinct ids that onItemClick switches on; they are separate from the ids used in
     * ReadMenuWidget.
     */
    private static final int ACTION_DASHANG = 0;
    private static final int ACTION_COMMENT = 1;
    private static final int ACTION_SHARE = 2;
    private static final int ACTION_MARK = 3;

    private ReadMenuWidget.ReadMenuListener mListener;

    public ReadMoreWidget(Context context, ReadMenuWidget.ReadMenuListener listener) {
        super(context);
        this.mContext = context;
        mListener = listener;
        // Focusable and outside-touchable, so a tap outside closes the popup, which then fires the
        // dismiss listener set by the menu.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // Fixed width from a dimension resource; the height wraps the list.
        setWidth(context.getResources().getDimensionPixelOffset(R.dimen.rv3_read_more_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.rv3_reader_setting_more_layout, null);
        setContentView(view);
        mActionItems = new ArrayList<ReadMenuWidget.MenuItemView>();
        mListView = (ListView) view.findViewById(R.id.rv_read_setting_more_listview);
        mAdapter = new ItemsAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Rebuilds the entries from scratch. For the checked book type there are four entries with a
     * comment permit and three without; other types get only the bookmark entry; a null book
     * leaves the list empty.
     */
    private void initDatas() {
        mActionItems.clear();

        if (mBook != null) {
            if (mBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
                mActionItems.add(new ReadMenuWidget.MenuItemView(ACTION_DASHANG, "\u6253\u8d4f", R.drawable.rv3_read_menu_item_dashang_selector));

                if (mCommentPermit != null) {
                    mActionItems.add(new ReadMenuWidget.MenuItemView(ACTION_COMMENT, "\u8bc4\u8bba", R.drawable.rv3_btn_read_comment_selector));
                }
                mActionItems.add(new ReadMenuWidget.MenuItemView(ACTION_SHARE, "\u5206\u4eab", R.drawable.rv3_btn_read_share_selector));
                mActionItems.add(new ReadMenuWidget.MenuItemView(ACTION_MARK, "\u4e66\u7b7e", R.drawable.rv3_btn_read_mark_selector));
            }
            else {
                mActionItems.add(new ReadMenuWidget.MenuItemView(ACTION_MARK, "\u4e66\u7b7e", R.drawable.rv3_btn_read_mark_selector));
            }

        }
        // Needed because the adapter reads mActionItems directly and would otherwise keep showing
        // the old rows.
        mAdapter.notifyDataSetChanged();

    }

    private void sendDataLog(String pft, String pfp, String did) {
        StaticsLogService.LogItem data = new StaticsLogService.LogItem();
        data.did = did;
        data.pft = pft;
        data.pfp = pfp;
        StaticsLogService.sendLog(data);
    }

    public void setShelfBook(ShelfItemBook book, ContentService.UserCommentPermit userCommentPermit) {
        this.mBook = book;
        this.mCommentPermit = userCommentPermit;
        initDatas();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Highlight the bookmark item when the current page already has a bookmark
        for (ReadMenuWidget.MenuItemView item : mActionItems) {
            if (item.actionId == ACTION_MARK){
                // Asks the current reader view for bookmarks on the visible page; a null or empty
                // result leaves the entry unchecked.
                List<Bookmark> bookmarks = ZLApplication.Instance().getCurrentView().getBookmarksInCurPage();
                if (bookmarks == null || bookmarks.isEmpty()){
                    item.checked = false;
                }else{
                    item.checked = true;
                }
            }
        }
        // Refreshes the rows before showing, so the bookmark state is drawn with the new value.
        mAdapter.notifyDataSetChanged();

        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position maps straight to mActionItems through the adapter.
        ReadMenuWidget.MenuItemView item = mAdapter.getItem(i);
        switch (item.actionId) {
            case ACTION_DASHANG:
                // 2004-4-5
                sendDataLog("2004", "4-5", "");
                mListener.daShang();
                break;
            case ACTION_COMMENT:
                // 2004-4-6
                sendDataLog("2004", "4-6", "");
                mListener.comment();
                break;
            case ACTION_SHARE:
                // 2004-4-7
                sendDataLog("2004", "4-7", "");
                mListener.share();
                break;
            case ACTION_MARK:
                // 2004-4-8
                sendDataLog("2004", "4-8", "");
                mListener.mark();
                break;
        }
        // Closes after any item, which also triggers the menu's close animation through its
        // dismiss listener.
        dismiss();
    }

    /**
     * Reads mActionItems live, with no copy, so it must be notified after each change to the list.
     */
    class ItemsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mActionItems.size();
        }

        @Override
        public ReadMenuWidget.MenuItemView getItem(int i) {
            return mActionItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is given; new rows are inflated without a parent.
            if (view == null)
                view = LayoutInflater.from(mContext).inflate(R.layout.item_rv3_reader_setting_more_layout, null);

            ReadMenuWidget.MenuItemView item = getItem(i);

            ImageView icon = (ImageView) view.findViewById(R.id.item_rv3_more_icon);
            icon.setImageResource(item.imgResId);
            TextView title = (TextView) view.findViewById(R.id.item_rv3_more_title);
            title.setText(item.title);

            // Both branches set the selected state, because a recycled row would otherwise keep
            // the state of its previous item.
            if (item.checked) {
                icon.setSelected(true);
                title.setSelected(true);
            } else {
                icon.setSelected(false);
                title.setSelected(false);
            }
            return view;
        }
    }

}
