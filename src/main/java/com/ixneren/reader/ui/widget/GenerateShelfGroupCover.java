/*
 * Builds a shelf group's cover by choosing covers for up to the first four books of the group
 * after sorting them newest first. It then composes them into one grid bitmap and writes that
 * bitmap to the image loader's disk cache under the group's cover key and the cover size. Default
 * images for each book type are decoded from resources on demand and held in mCacheBitmaps during
 * one doWork call. At the end of the call they are recycled and the map is cleared. An empty group
 * instead has its cached cover removed.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.singlebook.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenerateShelfGroupCover {

    /**
     * 缓存合成书架分组封面时用到的默认封面图片
     */
    private Map<String, Bitmap> mCacheBitmaps = new HashMap<String, Bitmap>();

    /**
     * IxneRen books get the loader's cached cover, or the IxneRen default on a miss; Epub and Txt
     * books always get their type's default; any other type yields null. Default bitmaps returned
     * here belong to mCacheBitmaps and are recycled at the end of doWork, so they must not be kept
     * past that call.
     */
    private Bitmap getCoverBitmap(Context mCtx, ShelfItemBook bookData, int destWidth, int destHeight) {
        Bitmap cover = null;

        if (bookData.getBookType() == IBookbase.BookType.Type_IxneRen) {
            // Looks up the book's cover key at the destination size; null means nothing is cached
            // and the default image is used.
            cover = ImageLoader.getInstance().getCacheBitmap(bookData.getCover(),
                    destWidth, destHeight);
            if (cover == null) {
                cover = mCacheBitmaps.get(String.valueOf(R.drawable.rv3_default_cover_ixneren));
                if (cover == null) {
                    cover = BitmapFactory.decodeResource(mCtx.getResources(),
                            R.drawable.rv3_default_cover_ixneren);
                    mCacheBitmaps.put(String.valueOf(R.drawable.rv3_default_cover_ixneren), cover);
                }
            }
        } else if (bookData.getBookType() == IBookbase.BookType.Type_Epub) {
            cover = mCacheBitmaps.get(String.valueOf(R.drawable.rv3_default_cover_epub));
            if (cover == null) {
                cover = BitmapFactory.decodeResource(mCtx.getResources(),
                        R.drawable.rv3_default_cover_epub);
                mCacheBitmaps.put(String.valueOf(R.drawable.rv3_default_cover_epub), cover);
            }
        } else if (bookData.getBookType() == IBookbase.BookType.Type_Txt) {
            cover = mCacheBitmaps.get(String.valueOf(R.drawable.rv3_default_cover_txt));
            if (cover == null) {
                cover = BitmapFactory.decodeResource(mCtx.getResources(),
                        R.drawable.rv3_default_cover_txt);
                mCacheBitmaps.put(String.valueOf(R.drawable.rv3_default_cover_txt), cover);
            }
        }
        return cover;
    }

    public void doWork(Context mCtx, ShelfGroup mGroupData) {
        // Pixel sizes from dimen resources; together with the cover key they identify the cache
        // entry in the remove and update calls below.
        int destWidth = mCtx.getResources().getDimensionPixelSize(R.dimen.rv3_shelf_cover_width);
        int destHeight = mCtx.getResources().getDimensionPixelSize(R.dimen.rv3_shelf_cover_height);

        List<ShelfItemBook> bookData = mGroupData.getData();
        // An empty group removes its cached cover at this size and returns without composing
        // anything.
        if (mGroupData.isEmptyGroup()) {
            ImageLoader.getInstance().removeCache(mGroupData.getCover(), destWidth, destHeight);
            return;
        }

        // Sorts by getDate with the larger date first, so the four slots below take the most
        // recently dated books.
        ShelfDataUtil.sortDataByDate(mGroupData.getData());

        Bitmap bookCover1 = null, bookCover2 = null, bookCover3 = null, bookCover4 = null;

        // Slots fill in order: for a group of 2 books, bookCover1 and bookCover2 are set and 3 and
        // 4 stay null; books past the fourth are ignored.
        if (bookData != null) {
            if (bookData.size() > 0)
                bookCover1 = getCoverBitmap(mCtx, bookData.get(0), destWidth, destHeight);
            if (bookData.size() > 1)
                bookCover2 = getCoverBitmap(mCtx, bookData.get(1), destWidth, destHeight);
            if (bookData.size() > 2)
                bookCover3 = getCoverBitmap(mCtx, bookData.get(2), destWidth, destHeight);
            if (bookData.size() > 3)
                bookCover4 = getCoverBitmap(mCtx, bookData.get(3), destWidth, destHeight);
        }

        Bitmap groupBitmap = ImageUtil.generateShelfGroupGridCoverBitmap(
                destWidth, destHeight,
                bookCover1, bookCover2, bookCover3, bookCover4);
        // A null grid leaves any existing cache entry unchanged.
        if (groupBitmap != null) {
            ImageLoader.getInstance().updateCacheToDisk(mGroupData.getCover(), groupBitmap, destWidth, destHeight);
        }

        // Recycling waits until the grid has been composed from these bitmaps and written; only
        // the decoded defaults in the map are recycled, not bitmaps taken from the image loader's
        // cache.
        Set<String> keys = mCacheBitmaps.keySet();
        for (String key : keys) {
            Bitmap bitmap = mCacheBitmaps.get(key);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mCacheBitmaps.clear();
    }
}
