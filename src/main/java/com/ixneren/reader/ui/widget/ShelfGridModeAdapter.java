/*
 * Lays out shelf items three to a row: each adapter position is one row, and getView asks getItem
 * for list indices position*3 to position*3+2. A row ViewHolder owns three BookViewHolder slots. A
 * slot whose index runs past the list gets null and is hidden, and the others are shown and bound.
 * Binding picks each slot's look by item type (add tile, ad, group, or book of a given format).
 * The same type test decides which MainActivity method a tap or long press calls. The list passed
 * in is kept by reference, so changes the caller makes to it are seen on the next count or lookup.
 */
package com.ixneren.reader.ui.widget;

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
import com.ixneren.readerapi.utils.LogUtil;
import com.ixneren.singlebook.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShelfGridModeAdapter extends BaseAdapter {
    private final List<IShelfItem> mData;
    private MainActivity mOwnActivity;
    /**
     * One probe object is reused for every expired-book lookup; only its book id is changed before
     * each contains() check.
     */
    private BookInfoMesg dumpBookExpiredInfo=new BookInfoMesg();

    public ShelfGridModeAdapter(List<IShelfItem> items, MainActivity activity) {
        mData=items;
        mOwnActivity = activity;
    }

    /**
     * Returns the number of rows, which is the item count divided by three and rounded up: 7 items
     * give 7/3 = 2 plus 1 for the remainder, so 3 rows; 6 items give exactly 2; an empty list
     * gives 0.
     */
    @Override
    public int getCount() {
        // three items per row
        int row = mData.size()/3 + (mData.size() % 3 == 0?0:1);
        return row;
    }

    @Override
    public IShelfItem getItem(int position) {
        // An index past the end returns null instead of throwing, and getView relies on this to
        // mark the empty slots of the last row: with 7 items, row 2 asks for indices 6, 7 and 8,
        // and 7 and 8 come back null.
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id; every position reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so inflation and the view
        // lookups happen only for new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(mOwnActivity.getApplicationContext()).inflate(R.layout.rv3_shelf_grid_row_item_layout,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        // Maps a row to the first of its three list indices: row 0 covers 0 to 2, row 1 covers 3
        // to 5.
        int startIndex = position*3;
        holder.setData(getItem(startIndex + 0), getItem(startIndex + 1), getItem(startIndex + 2));
        return convertView;
    }

    private class ViewHolder {
        BookViewHolder mBook1;
        BookViewHolder mBook2;
        BookViewHolder mBook3;

        public ViewHolder(View v) {
            View book1 = v.findViewById(R.id.v_book1);
            View book2 = v.findViewById(R.id.v_book2);
            View book3 = v.findViewById(R.id.v_book3);

            mBook1 = new BookViewHolder(book1);
            mBook2 = new BookViewHolder(book2);
            mBook3 = new BookViewHolder(book3);
        }

        /**
         * Each slot is shown and bound when its item exists, otherwise hidden. show is called
         * every time because a recycled row may have hidden that slot while it displayed an
         * earlier, shorter last row.
         */
        public void setData(IShelfItem data1, IShelfItem data2, IShelfItem data3) {
            if (data1 != null) {
                mBook1.show();
                mBook1.setData(data1);
            } else {
                mBook1.hide();
            }

            if (data2 != null) {
                mBook2.show();
                mBook2.setData(data2);
            } else {
                mBook2.hide();
            }

            if (data3 != null) {
                mBook3.show();
                mBook3.setData(data3);
            } else {
                mBook3.hide();
            }

        }
    }

    /**
     * Binds one cover slot and routes presses on it; mData keeps the item bound last, and the
     * listeners read it when the slot is pressed.
     */
    private class BookViewHolder {
        IShelfItem mData;
        View mRoot;
        TextView mName;
        TextView mDesc;
        TextView mTipNum;
        ImageView mCover;
        TextView mBookName;
        ImageView mBaoyueFlag;
        ImageView mAppAdsFlag;
        View vDownloadState;
        TextView txtProgress;
        ProgressBar vProgressBar;

        public BookViewHolder(View v) {
            mRoot = v;

            vDownloadState= v.findViewById(R.id.v_dowload_state);
            txtProgress= (TextView) v.findViewById(R.id.txt_progress);
            vProgressBar= (ProgressBar) v.findViewById(R.id.v_progressbar);
            mBaoyueFlag= (ImageView) v.findViewById(R.id.iv_baoyue_flag);
            mCover = (ImageView) v.findViewById(R.id.iv_book_cover);
            mTipNum = (TextView) v.findViewById(R.id.txt_num);
            mAppAdsFlag = (ImageView) v.findViewById(R.id.iv_ads_flag);
            mName = (TextView) v.findViewById(R.id.txt_name);
            mDesc = (TextView) v.findViewById(R.id.txt_desc);
            mBookName = (TextView) v.findViewById(R.id.txt_book_name);
            // Attached once per slot, the listener reads mData at click time, so it follows
            // whatever item the recycled slot now shows. A book goes to doShelfItemClicked and a
            // group to gotoGroup, and nothing happens before the first setData.
            mRoot.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if(mData != null) {
						if(mData instanceof AddShelftem) {
							mOwnActivity.showAddNewBookDialog();
						} else if(mData instanceof AppAdMsg) {
                            mOwnActivity.appAdMsgClicked((AppAdMsg) mData);
                        }else if(mData instanceof ShelfItemBook) {
                            mOwnActivity.doShelfItemClicked((ShelfItemBook) mData);
                        } 
                        else if(mData instanceof ShelfGroup) {
                            mOwnActivity.gotoGroup((ShelfGroup) mData);
                        }
					}
				}
            });
            // Long press reuses the tap actions for the add tile and ads, but sends books and
            // groups to their detail dialogs. Returning true consumes the event, so the plain
            // click does not also fire; it returns true even when no item is bound.
            mRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mData != null) {
                        if (mData instanceof AddShelftem) {
                            mOwnActivity.showAddNewBookDialog();
                        } else if (mData instanceof AppAdMsg) {
                            mOwnActivity.appAdMsgClicked((AppAdMsg) mData);
                        } else if (mData instanceof ShelfItemBook) {
                            mOwnActivity.showBookDetailDialog((ShelfItemBook) mData);
                        } else if (mData instanceof ShelfGroup) {
                            mOwnActivity.showGroupDetailDialog((ShelfGroup) mData);
                        }
                    }
                    return true;
                }
            });
        }

        /**
         * INVISIBLE keeps the slot's space in the row layout, unlike GONE.
         */
        public void hide() {
            mRoot.setVisibility(View.INVISIBLE);
        }

        public void show() {
            mRoot.setVisibility(View.VISIBLE);
        }

        public void setData(IShelfItem data) {
            mData = data;
            // Slots are recycled, so every optional view is reset to GONE first and each branch
            // below turns on only what its type needs.
            vDownloadState.setVisibility(View.GONE);
            mBookName.setVisibility(View.GONE);
            mBaoyueFlag.setVisibility(View.GONE);
            mAppAdsFlag.setVisibility(View.GONE);
            mDesc.setVisibility(View.GONE);
            if (mData instanceof AddShelftem) {
                mTipNum.setVisibility(View.INVISIBLE);
                mCover.setImageResource(R.drawable.rv3_shelf_add_new_book_bg);
            } else if (mData instanceof AppAdMsg){
                mAppAdsFlag.setVisibility(View.VISIBLE);
                mTipNum.setVisibility(View.INVISIBLE);
                // The default cover shows until the asynchronous load of the ad's cover image
                // finishes.
                mCover.setImageResource(R.drawable.rv3_default_cover_ixneren);
                ImageLoader.getInstance().displayImage(data.getCover(), mCover, GlobalApp.getInstance().getCoverImgLoadOptions(), null);
            } else {
                if (mData instanceof ShelfGroup) {
                    ShelfGroup groupData = ((ShelfGroup) mData);
                    int num = groupData.getUpdateNum();
                    if (num > 0) {
                        // Counts of 100 and above are capped at 99 for the badge: 150 shows as 99
                        // and 42 as 42.
                        mTipNum.setText("" + (num >= 100 ? 99 : num));
                        mTipNum.setVisibility(View.VISIBLE);
                    } else {
                        mTipNum.setVisibility(View.INVISIBLE);
                    }
                    if (((ShelfGroup) mData).isEmptyGroup()) {
                        mCover.setImageResource(R.drawable.rv3_shelf_empty_group_bg);
                    } else {
                        LogUtil.d("shelfgrid at sign >", "data.getCover() = " + data.getCover());
                        ImageLoader.getInstance().displayImage(data.getCover(), mCover, GlobalApp.getInstance().getCoverImgLoadOptions());
                    }
                } else if (mData instanceof ShelfItemBook){
                    IBookbase.BookType type = ((ShelfItemBook) mData).getBookType();
                    // a "!" tag marks an expired book; its tip is not replaced by the chapter count
                    mTipNum.setTag("");
                    // Cancels any cover load still pending for this ImageView from an earlier
                    // item, so it cannot overwrite the fixed EPUB or TXT cover set below.
                    ImageLoader.getInstance().cancelDisplayTask(mCover);
                    if (IBookbase.BookType.Type_IxneRen.equals(type)) {
                        ShelfItemBook book= (ShelfItemBook) mData;
                        DownloadState downloadState=MainActivity.jsGetDownloadState(book.getBookId());
                        if(downloadState!=null&&downloadState.getMax()>0){
                            // Integer percentage, truncated: process 37 of max 50 gives 3700 / 50
                            // = 74. The max > 0 check avoids division by zero, and with no state
                            // the progress overlay stays GONE.
                            int pro=downloadState.getProcess()*100/downloadState.getMax();
                            vDownloadState.setVisibility(View.VISIBLE);
                            txtProgress.setText(pro+"%");
                            vProgressBar.setProgress(pro);
                        }
                        dumpBookExpiredInfo.setBookId(book.getBookId());
                        // An expired book gets an empty badge with the "!" background and the "!"
                        // tag, and that tag keeps the chapter count below from replacing it.
                        if(ShelfDataUtil.Instance().getBookExpiredInfo().contains(dumpBookExpiredInfo)){
                            mTipNum.setText("");
                            mTipNum.setTag("!");
                            mTipNum.setBackgroundResource(R.drawable.rv3_num_tan_bg);
                            mTipNum.setVisibility(View.VISIBLE);
                        }else {
                            mTipNum.setText("");
                            mTipNum.setBackgroundResource(R.drawable.rv3_num_bg);
                        }
                        if (((ShelfItemBook) mData).isBaoYueBook()){
                            mBaoyueFlag.setVisibility(View.VISIBLE);
                        }
                        ImageLoader.getInstance().displayImage(data.getCover(), mCover, GlobalApp.getInstance().getCoverImgLoadOptions());
                    } else if(IBookbase.BookType.Type_Epub.equals(type)) {
                        mBookName.setVisibility(View.VISIBLE);
                        mBookName.setText(((ShelfItemBook) mData).getName());
                        mCover.setImageResource(R.drawable.rv3_default_cover_epub);
                    } else if (IBookbase.BookType.Type_Txt.equals(type)) {
                            mBookName.setVisibility(View.VISIBLE);
                            mCover.setImageResource(R.drawable.rv3_default_cover_txt);
                            mBookName.setText(((ShelfItemBook) mData).getName());
                    }
                    // The tag was reset to an empty string above, so it reads "!" only when this
                    // book was found expired. Otherwise the new-chapter count decides the badge,
                    // and 0 hides it.
                    if(!mTipNum.getTag().toString().equals("!")){
                        int num = ((ShelfItemBook) mData).getNewChapterCount();
                        if (num > 0) {
                            mTipNum.setText("" + (num >= 100 ? 99 : num));
                            mTipNum.setBackgroundResource(R.drawable.rv3_num_bg);
                            mTipNum.setVisibility(View.VISIBLE);
                        } else {
                            mTipNum.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                mDesc.setText(data.getDesc());
            }
			// Every item type, including the add tile and ads, gets its name label.
			mName.setText(data.getName());
        }
    }
}
