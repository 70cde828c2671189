/*
 * Holds the in-memory shelf: the list of ShelfGroups with their books, a derived list of local
 * Epub and Txt books, expired-book records and a key/value parameter map. initWithDefaultGroup
 * fills the groups and registers a main-looper Handler with MessageCenter. MessageCenter messages
 * then add, rename, delete, move and update items in place until close unregisters it. Each
 * handler case that can change which books the groups hold rebuilds the local-book list through
 * upateLocalBooks afterwards. loadShelfData reads books and groups through ORMLite DAOs and puts
 * each book into its group, or into the default group when no loaded group matches. The sort
 * helpers put AppAdMsg items first, AddShelftem last and groups before books.
 */
package com.ixneren.reader.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.AddShelftem;
import com.ixneren.readerapi.beans.AppAdMsg;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.IShelfItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架通信类<br/>
 * <strong>任何改动操作都要记得更新localbook字段 mAllLocalBooks</strong>
 */
public final class ShelfDataUtil {
    /**
     * Bound to the main looper, so every message-driven edit of mAllShelfGroups runs on the UI
     * thread; it receives messages only after initWithDefaultGroup registers it and until close.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageCenter.MSG_RV3_UI_SHELF_ADD_SHELF_ITEM: {
                    // 更新图书信息，单个书籍有可能在书架和分组中移动
                    IShelfItem data = (IShelfItem) msg.obj;
                    // For a group, the old equal entry is dropped and the new object appended, so
                    // the group moves to the end of the list instead of appearing twice.
                    mAllShelfGroups.remove(data);
                    if (data instanceof ShelfGroup) {
                        mAllShelfGroups.add((ShelfGroup) data);
                    } else if (data instanceof ShelfItemBook) {
                        ShelfGroup defaultGroup = ShelfGroup.getDefaultGroup();
                        // Books always land in the default group here; removeBook followed by
                        // addData swaps an existing equal book for the new object.
                        ShelfGroup group = mAllShelfGroups.get(mAllShelfGroups.indexOf(defaultGroup));
                        if (group != null) {
                            group.removeBook((ShelfItemBook) data);
                            group.addData((ShelfItemBook) data);
                        }
                    }

                    upateLocalBooks();
                    break;
                }
                case MessageCenter.MSG_RV3_UI_SHELF_MORDIFY_GROUP_NAME: {
                    // 强制更新单个图书分组信息
                    ShelfGroup data = (ShelfGroup) msg.obj;
                    // Only the name is copied onto the held equal group; the message object itself
                    // is not stored.
                    mAllShelfGroups.get(mAllShelfGroups.indexOf(data)).setName(data.getName());
                    break;
                }
                case MessageCenter.MSG_RV3_UI_SHELF_DELETE_SHELFTIEM: {
                    // msg.obj is an Object[]: index 0 lists groups to remove entirely, index 1
                    // lists groups whose listed books are removed from the held equal group, which
                    // itself stays.
                    Object[] gs = (Object[]) msg.obj;
                    ShelfGroup.getDefaultGroup();
                    List<ShelfGroup> deleteGroups = (List<ShelfGroup>) (gs[0]);
                    List<ShelfGroup> deleteGroupsOnlyClearContent = (List<ShelfGroup>) (gs[1]);
                    if (deleteGroups != null) {
                        mAllShelfGroups.removeAll(deleteGroups);
                    }
                    if (deleteGroupsOnlyClearContent != null) {
                        for (ShelfGroup group : deleteGroupsOnlyClearContent) {
                            // Groups that are not held are skipped.
                            if (mAllShelfGroups.contains(group)) {
                                ShelfGroup rGroup = mAllShelfGroups.get(mAllShelfGroups.indexOf(group));
                                rGroup.removeBooks(group.getData());
                            }
                        }
                    }

                    upateLocalBooks();
                    break;
                }
                case MessageCenter.MSG_RV3_UI_SHELF_MOVE_GROUPS: {
                    // 批量操作
                    Object[] data = (Object[]) msg.obj;
                    List<ShelfGroup> groups = (List<ShelfGroup>) data[0];
                    ShelfGroup destGroup = (ShelfGroup) data[1];
                    for (ShelfGroup group : groups) {
                        ShelfGroup rGroup = mAllShelfGroups.get(mAllShelfGroups.indexOf(group));
                        rGroup.removeBooks(group.getData());
                    }
                    ShelfGroup rGroup = mAllShelfGroups.get(mAllShelfGroups.indexOf(destGroup));
                    rGroup.addData(destGroup.getData());
                    upateLocalBooks();
                    break;
                }
                case MessageCenter.MSG_RV3_UI_SHELF_UPDATE_BOOK_READ_INFO_ITEM: {
                    // 更新最近读的书籍
                    IShelfItem data = (IShelfItem) msg.obj;
                    if (data instanceof ShelfItemBook) {
                        ShelfGroup defaultGroup = ShelfGroup.getDefaultGroup();
                        // Only books in the default group are updated; the held equal book takes
                        // the message's date as its last read date, plus its read percent.
                        List<ShelfItemBook> bookData = mAllShelfGroups.get(mAllShelfGroups.indexOf(defaultGroup)).getData();
                        if (bookData.contains(data)) {
                            ShelfItemBook curData = bookData.get(bookData.indexOf(data));
                            curData.setLastReadDate(data.getDate());
                            curData.setReadPercent(((ShelfItemBook) data).getReadPercent());
                        }
                    }

                    upateLocalBooks();
                    break;
                }
            }
        }
    };

    /**
     * 程序传递数据
     */
    private final Map<String, Object> mParamMaps = new HashMap<String, Object>();
    /**
     * 所有书架上的图书分组信息
     */
    private List<ShelfGroup> mAllShelfGroups = new ArrayList<ShelfGroup>();
    /**
     * 所有的本地书
     */
    private List<ShelfItemBook> mAllLocalBooks = new ArrayList<ShelfItemBook>();
    /**
     * 过期的书信息
     */
    private List<BookInfoMesg> mBookExpiredInfo = new ArrayList<BookInfoMesg>();

    /**
     * Copies the given groups into the held list (the list is not kept, its group objects are
     * shared). It rebuilds the local books, which also appends the default group if it is missing,
     * and then starts listening.
     */
    public void initWithDefaultGroup(List<ShelfGroup> groups) {
        this.mAllShelfGroups.clear();
        this.mAllShelfGroups.addAll(groups);
        upateLocalBooks();
        MessageCenter.addNewObserver(mHandler);
    }

    /**
     * mAllLocalBooks, the parameters and the expired info are left as they are.
     */
    public void close() {
        this.mAllShelfGroups.clear();
        MessageCenter.removeObserver(mHandler);
    }

    /**
     * The shared instance is owned by GlobalApp.
     */
    public static ShelfDataUtil Instance() {
        return GlobalApp.getInstance().getShelfDataUtil();
    }

    public void putParams(String key, Object data) {
        mParamMaps.put(key, data);
    }

    /**
     * 提取数据
     * @param key
     * @return
     */
    public Object pickParam(String key) {
        // Removes as it reads, so a second pickParam for the same key returns null.
        return mParamMaps.remove(key);
    }
    public void removeParam(String key) {
        mParamMaps.remove(key);
    }

    public Object getParam(String key) {
        return mParamMaps.get(key);
    }

    /**
     * Appends the default group when no equal group is held and returns the live list, so callers'
     * edits change the held shelf.
     */
    public List<ShelfGroup> getAllShelfGroupsWidthDefault() {
        ShelfGroup defaultGroup = ShelfGroup.getDefaultGroup();
        if (!mAllShelfGroups.contains(defaultGroup)) {
            mAllShelfGroups.add(defaultGroup);
        }
        return mAllShelfGroups;
    }

    public static void sortDataByName(List<? extends IShelfItem> data) {
        Collections.sort(data, new Comparator<IShelfItem>() {
            @Override
            public int compare(IShelfItem lhs, IShelfItem rhs) {
                if (lhs instanceof AppAdMsg)     //广告位放到最前面
                    return -1;
                else if (rhs instanceof AppAdMsg)
                    return 1;
                else if (lhs instanceof AddShelftem)
                    return 1;
                else if (rhs instanceof AddShelftem)
                    return -1;

                // Items of the same kind compare by getPinYinHeadChar; a group compared with a
                // book comes first.
                if ((lhs instanceof ShelfGroup && rhs instanceof ShelfGroup)
                        || (lhs instanceof ShelfItemBook && rhs instanceof ShelfItemBook))
                    return lhs.getPinYinHeadChar().compareTo(rhs.getPinYinHeadChar());
                else if (lhs instanceof ShelfGroup)
                    return -1;
                return 1;
            }
        });
    }

    public static void sortDataByDate(List<? extends IShelfItem> data) {
        Collections.sort(data, new Comparator<IShelfItem>() {
            @Override
            public int compare(IShelfItem lhs, IShelfItem rhs) {
                if (lhs instanceof AppAdMsg)     //广告位放到最前面
                    return -1;
                else if (rhs instanceof AppAdMsg)
                    return 1;
                else if (lhs instanceof AddShelftem)
                    return 1;
                else if (rhs instanceof AddShelftem)
                    return -1;

                // Larger getDate first: dates 300, 100, 200 sort to 300, 200, 100.
                if ((lhs instanceof ShelfGroup && rhs instanceof ShelfGroup)
                        || (lhs instanceof ShelfItemBook && rhs instanceof ShelfItemBook))
                    return lhs.getDate() > rhs.getDate() ? -1 : (lhs.getDate() == rhs.getDate() ? 0 : 1);
                else if (lhs instanceof ShelfGroup)
                    return -1;
                return 1;
            }
        });
    }

    /**
     * 加载书架数据
     * @return
     */
    public List<ShelfGroup> loadShelfData() {
        // ShelfGroup 分组数据
        // ShelfItemBook 分组图书数据
        Dao<ShelfItemBook, String> bookDao = GlobalApp.getInstance().getDataHelper().getShelfBookDao();
        Dao<ShelfGroup, Long> groupDao = GlobalApp.getInstance().getDataHelper().getShelfGroupDao();
        List<ShelfItemBook> mBooks = null;
        List<ShelfGroup> mGroups = null;
        // A SQLException leaves one or both lists null; they become empty below. If the book query
        // fails, the result is just the default group. If only the group query fails, every book
        // goes to the default group.
        try {
            mBooks = bookDao.queryForAll();
            mGroups = groupDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (mBooks == null) {
            mBooks = new ArrayList<ShelfItemBook>();
        }
        if (mGroups == null) {
            mGroups = new ArrayList<ShelfGroup>();
        }
        ShelfGroup defaultGroup = ShelfGroup.getDefaultGroup();
        // The probe's id is set to each book's group id so that indexOf finds the equal loaded
        // group.
        ShelfGroup idxGroup = new ShelfGroup();
        for (ShelfItemBook book : mBooks) {
            idxGroup.setId(book.getGroupId());
            if (mGroups.contains(idxGroup)) {
                mGroups.get(mGroups.indexOf(idxGroup)).addData(book);
            } else {
                defaultGroup.addData(book);
            }
        }
        // The default group is appended last and holds every book whose group id matched no loaded
        // group.
        mGroups.add(defaultGroup);

        return mGroups;
    }

    /**
     * 更新本地图书<br/>
     * 请记得在每次更新{@link com.ixneren.reader.ui.widget.ShelfDataUtil#mAllShelfGroups} 时候调用
     */
    private void upateLocalBooks() {
        // Rebuilt from scratch each time; only Epub and Txt books count as local, so IxneRen books
        // never appear here.
        mAllLocalBooks.clear();
        // May append the default group to mAllShelfGroups as a side effect.
        List<ShelfGroup> allGroups = getAllShelfGroupsWidthDefault();
        for (ShelfGroup group : allGroups) {
            List<ShelfItemBook> children = group.getData();
            for (ShelfItemBook book : children) {
                if (book.getBookType() == IBookbase.BookType.Type_Epub ||
                        book.getBookType() == IBookbase.BookType.Type_Txt)
                    mAllLocalBooks.add(book);
            }
        }
    }

    /**
     * Returns the live list, which is replaced in place on every rebuild.
     */
    public List<ShelfItemBook> getAllLocalBooks() {
        return mAllLocalBooks;
    }

    /**
     * 获取图书所在分组
     * @param book
     * @return
     */
    public synchronized ShelfGroup getShelfGroup(ShelfItemBook book) {
        // The default group serves as a probe with the book's group id; if no held group equals
        // it, indexOf gives -1 and get throws.
        ShelfGroup group = ShelfGroup.getDefaultGroup();
        group.setId(book.getGroupId());
        return mAllShelfGroups.get(mAllShelfGroups.indexOf(group));
    }

    public void putSyncShelfDataParam(List<ShelfGroup> groups) {
        putParams("sync_shelf_group", groups);
    }
    public List<ShelfGroup> getSyncShelfDataParam() {
        // Returns null when nothing is stored under "sync_shelf_group" or the value is not a List;
        // the entry stays in place, and element types are not checked.
        Object param = getParam("sync_shelf_group");
        if (param != null && param instanceof List) {
            return (List<ShelfGroup>) param;
        }
        return null;
    }

    public List<BookInfoMesg> getBookExpiredInfo() {
        return mBookExpiredInfo;
    }

    public void loadBookExpiredInfo() {
        // Replaced wholesale by the rows whose isClicked column is false; on SQLException the list
        // stays empty.
        mBookExpiredInfo.clear();
        try {
            mBookExpiredInfo.addAll(GlobalApp.getInstance().getDataHelper().getBookExpireDao().queryForEq("isClicked", false));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
