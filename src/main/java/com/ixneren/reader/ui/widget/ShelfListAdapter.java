/*
 * Binds one shelf item per list row and picks each row's look by the item's type: an add tile, an
 * ad with its flag, a group with an update badge, or a book whose format sets its cover. An
 * IxneRen book also gets download progress, the isBaoYueBook flag and an expired or new-chapter
 * badge. getView recycles rows through a ViewHolder stored in the row tag, and setData first
 * resets the optional views so no state carries over from the previous item. The item list is kept
 * as given and read on each count and lookup.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixneren.content.aidl.DownloadState;
import com.ixneren.reader.ui.MainActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.AddShelftem;
import com.ixneren.readerapi.beans.AppAdMsg;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.IShelfItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.singlebook.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShelfListAdapter extends BaseAdapter{
    private final List<IShelfItem> mData;
    private Context mOwnActivity;

    /**
     * A reused probe for the expired-book lookup; only its book id changes between checks.
     */
    private BookInfoMesg dumpBookExpiredInfo=new BookInfoMesg();
    public ShelfListAdapter(List<IShelfItem> items, Context activity) {
        mData = items;
        mOwnActivity = activity;
    }

    @Override
    public int getCount() {
        // One row per item.
        return mData.size();
    }

    @Override
    public IShelfItem getItem(int position) {
        // No bounds check here: positions up to getCount, which equals the list size, are in
        // range, and any other index throws.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, then the holder is stored in the tag so recycled rows skip
            // the view lookups.
            convertView = LayoutInflater.from(mOwnActivity).inflate(R.layout.rv3_shelf_list_mode_book_item_layout,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        holder.setData(getItem(position));
        return convertView;
    }

    private class ViewHolder {
        TextView mTipNum;
        ImageView mCover;
        TextView mName;
        TextView mDesc;
        TextView mBookName;
        ImageView mBaoyueFlag;
        ImageView mAppAdsFlag;
        View vDownloadState;
        TextView txtProgress;
        ProgressBar vProgressBar;

        public ViewHolder(View v) {
            vDownloadState = v.findViewById(R.id.v_dowload_state);
            txtProgress = (TextView) v.findViewById(R.id.txt_progress);
            vProgressBar = (ProgressBar) v.findViewById(R.id.v_progressbar);
            mCover = (ImageView) v.findViewById(R.id.iv_book_cover);
            mTipNum = (TextView) v.findViewById(R.id.txt_num);
            mName = (TextView) v.findViewById(R.id.txt_name);
            mDesc = (TextView) v.findViewById(R.id.txt_desc);
            mBookName = (TextView) v.findViewById(R.id.txt_book_name);
            mBaoyueFlag = (ImageView) v.findViewById(R.id.iv_baoyue_flag);
            mAppAdsFlag = (ImageView) v.findViewById(R.id.iv_ads_flag);

        }
        public void setData(IShelfItem data) {
        	// Rows are recycled, so optional views are reset before the type branches turn on what
        	// they need. mDesc is set per branch instead: INVISIBLE for the add tile and ads,
        	// VISIBLE otherwise.
        	mBookName.setVisibility(View.GONE);
            mBaoyueFlag.setVisibility(View.GONE);
            mAppAdsFlag.setVisibility(View.GONE);
            vDownloadState.setVisibility(View.GONE);
            if (data instanceof AddShelftem) {
        		mTipNum.setVisibility(View.INVISIBLE);
                mDesc.setVisibility(View.INVISIBLE);
        		mCover.setImageResource(R.drawable.rv3_shelf_add_new_book_bg);
        	} else if (data instanceof AppAdMsg) {
                mAppAdsFlag.setVisibility(View.VISIBLE);
                mTipNum.setVisibility(View.INVISIBLE);
                mDesc.setVisibility(View.INVISIBLE);
                mCover.setImageResource(R.drawable.rv3_default_cover_ixneren);
                // The default cover stays until the ad's image finishes loading asynchronously.
                ImageLoader.getInstance().displayImage(data.getCover(), mCover, GlobalApp.getInstance().getCoverImgLoadOptions(), null);
        	} else {
                mDesc.setVisibility(View.VISIBLE);
                if (data instanceof ShelfGroup) {
                    if (((ShelfGroup) data).isEmptyGroup()) {
                        mCover.setImageResource(R.drawable.rv3_shelf_empty_group_bg);
                    } else {
                        ImageLoader.getInstance().displayImage(data.getCover(), mCover, GlobalApp.getInstance().getCoverImgLoadOptions(), null);
                    }
                    ShelfGroup groupData = ((ShelfGroup) data);
                    int num = groupData.getUpdateNum();
                    if (num > 0) {
                        // Counts of 100 or more show as 99, so 250 updates read 99.
                        mTipNum.setText("" + (num >= 100 ? 99 : num));
                        mTipNum.setVisibility(View.VISIBLE);
                        mTipNum.setBackgroundResource(R.drawable.rv3_num_bg);
                    } else {
                        mTipNum.setVisibility(View.INVISIBLE);
                    }
                } else if (data instanceof ShelfItemBook) {
                    ShelfItemBook book= (ShelfItemBook) data;
                    // a "!" tag marks an expired book; its tip is not replaced by the chapter count
                    mTipNum.setTag("");
                    // Drops any pending cover load from the row's previous item so it cannot
                    // replace the fixed EPUB or TXT cover.
                    ImageLoader.getInstance().cancelDisplayTask(mCover);
                    if (book.getBookType().equals(IBookbase.BookType.Type_IxneRen)) {
                        DownloadState downloadState= MainActivity.jsGetDownloadState(book.getBookId());
                        if(downloadState!=null&&downloadState.getMax()>0){
                            // Integer percentage: process 120 of max 480 gives 12000 / 480 = 25.
                            // Rows with no state or a zero max keep the progress view GONE.
                            int pro=downloadState.getProcess()*100/downloadState.getMax();
                            vDownloadState.setVisibility(View.VISIBLE);
                            txtProgress.setText(pro+"%");
                            vProgressBar.setProgress(pro);
                        }
                        if(book.isBaoYueBook()){
                            mBaoyueFlag.setVisibility(View.VISIBLE);
                        }
                        ImageLoader.getInstance().displayImage(data.getCover(), mCover, GlobalApp.getInstance().getCoverImgLoadOptions(), null);
                        dumpBookExpiredInfo.setBookId(book.getBookId());
                        // A match marks the badge with "!" through its background and tag, and the
                        // tag stops the chapter count below from overwriting it.
                        if(ShelfDataUtil.Instance().getBookExpiredInfo().contains(dumpBookExpiredInfo)){
                            mTipNum.setText("");
                            mTipNum.setTag("!");
                            mTipNum.setBackgroundResource(R.drawable.rv3_num_tan_bg);
                            mTipNum.setVisibility(View.VISIBLE);
                        }else {
                            mTipNum.setText("");
                            mTipNum.setBackgroundResource(R.drawable.rv3_num_bg);
                        }
                    }else if(book.getBookType().equals(IBookbase.BookType.Type_Epub)) {
                        mBookName.setText(book.getName());
                        mBookName.setVisibility(View.VISIBLE);
                        mCover.setImageResource(R.drawable.rv3_default_cover_epub);
                    } else if (book.getBookType().equals(IBookbase.BookType.Type_Txt)) {
                        mBookName.setText(book.getName());
                        mBookName.setVisibility(View.VISIBLE);
                        mCover.setImageResource(R.drawable.rv3_default_cover_txt);
                    }
                    ShelfItemBook bookData = ((ShelfItemBook) data);
                    // The tag was reset to empty above, so only expired IxneRen books skip this; a
                    // count of 0 hides the badge.
                    if(!mTipNum.getTag().toString().equals("!")){
                        int num = bookData.getNewChapterCount();
                        if (num > 0) {
                            mTipNum.setText("" + (num >= 100 ? 99 : num));
                            mTipNum.setBackgroundResource(R.drawable.rv3_num_bg);
                            mTipNum.setVisibility(View.VISIBLE);
                        } else {
                            mTipNum.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // Only groups and books set the description text; for the add tile and ads mDesc
                // is hidden and its text left unchanged.
                mDesc.setText(data.getDesc());
            }
			mName.setText(data.getName());
        }
    }
}
