/*
 * Runs a second database, kept in a file separate from the one DBUtils uses, through ORMLite, with
 * one table for each of ten entity classes. onCreate creates all ten; onUpgrade walks a
 * fall-through switch from the stored version, creating, altering or rebuilding tables step by
 * step. Each entity has a getter that asks ORMLite for its Dao once and caches it in a field, and
 * findAllBook queries one of them by book id. Most SQLException failures are printed and swallowed
 * rather than thrown, so callers must handle null from the getters and from findAllBook.
 */
package com.ixneren.readerapi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixneren.content.aidl.ChapterDownloadTask;
import com.ixneren.readerapi.beans.AppAdMsg;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.BookNoteLoadedState;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.BookmarkChapter;
import com.ixneren.readerapi.beans.LocalDumpNote;
import com.ixneren.readerapi.beans.NotificationMsg;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class DataHelper extends OrmLiteSqliteOpenHelper {
    // name of the database file
    private static final String DATABASE_NAME = "ch_readerv3.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 13;

    /**
     * Each Dao field stays null until its getter's first successful getDao; a failed getDao leaves
     * it null, so the next call tries again.
     */
    private Dao<ShelfItemBook, String> mShelfBookDao = null;
    private Dao<ShelfGroup, Long> mShelfGroupDao = null;
    private Dao<BookmarkChapter, String> mMarkChapters = null;
    private Dao<NotificationMsg, String> mNotification = null;

    private Dao<AppAdMsg, String> mAppAdDao = null;
    private Dao<BookInfoMesg, String> mBookInfotion = null;

    private Dao<BookReadNote, String> mReadNoteDao = null;
    private Dao<BookNoteLoadedState, String> mReadNoteStateDao = null;
    private Dao<LocalDumpNote, String> mLocalUnderLineBlocks = null;

    private Dao<ChapterDownloadTask, Integer> mDownloadTasksDao = null;


    /**
     * There is no singleton here: each new DataHelper is a separate helper opening the same file.
     */
    public DataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // One try covers all ten calls, so an SQLException stops the remaining creations and the
        // later tables are not made; existing tables are left as they are.
        try {
            TableUtils.createTableIfNotExists(connectionSource, ShelfItemBook.class);
            TableUtils.createTableIfNotExists(connectionSource, ShelfGroup.class);
            TableUtils.createTableIfNotExists(connectionSource, BookmarkChapter.class);
            TableUtils.createTableIfNotExists(connectionSource, NotificationMsg.class);

            TableUtils.createTableIfNotExists(connectionSource, AppAdMsg.class);
            TableUtils.createTableIfNotExists(connectionSource, BookInfoMesg.class);

            TableUtils.createTableIfNotExists(connectionSource, BookReadNote.class);
            TableUtils.createTableIfNotExists(connectionSource, BookNoteLoadedState.class);
            TableUtils.createTableIfNotExists(connectionSource, LocalDumpNote.class);

            TableUtils.createTableIfNotExists(connectionSource, ChapterDownloadTask.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.d("DB", "oldVersion:"+oldVersion+" newVersion:"+newVersion);
        // each case falls through to apply all later upgrade steps
        try {
            // Cases fall through, so every step from oldVersion upward runs. For example,
            // oldVersion 4 runs cases 4, 5, 8, 9 to 11 and 12. Values 6 and 7 run from case 8
            // onward.
            switch (oldVersion){
                // Stored versions outside 1 to 12 match no case, so nothing runs for them.
                case 1:
                    TableUtils.createTableIfNotExists(connectionSource, NotificationMsg.class);
                case 2:
                    // An ALTER TABLE throws on a table that already has the column (case 1 makes
                    // t_notification with staytime). Each is caught alone, so later steps still run.
                    try {
                        // The shelf-book Dao is used only as a way to run raw SQL; executeRaw can
                        // target any table, as the t_notification change in case 4 shows.
                        getShelfBookDao().executeRaw("ALTER TABLE 't_shelf_books' ADD COLUMN mBaoyueFlag bool;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 3:
                    TableUtils.createTableIfNotExists(connectionSource, AppAdMsg.class);
                case 4:
                    try {
                        getShelfBookDao().executeRaw("ALTER TABLE 't_notification' ADD COLUMN staytime integer;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 5:
                    TableUtils.createTableIfNotExists(connectionSource, BookInfoMesg.class);
                    TableUtils.createTableIfNotExists(connectionSource, BookReadNote.class);
                    TableUtils.createTableIfNotExists(connectionSource, BookNoteLoadedState.class);
                case 6:
                case 7:
                case 8:
                    TableUtils.createTableIfNotExists(connectionSource, ChapterDownloadTask.class);
                case 9:
                case 10:
                case 11:
                    // ignoreErrors is true, so a missing table does not throw; the table is
                    // recreated empty, so every stored download task is dropped on this path.
                    TableUtils.dropTable(connectionSource, ChapterDownloadTask.class, true);
                    TableUtils.createTableIfNotExists(connectionSource, ChapterDownloadTask.class);
                    TableUtils.createTableIfNotExists(connectionSource, SlideFrameModuleItem.class);
                case 12:
                    // DROP TABLE IF EXISTS runs for every version from 1 to 12 and does not throw
                    // when the table is absent.
                    sqliteDatabase.execSQL("DROP TABLE IF EXISTS t_slide_frame_module");
                    try {
                        getShelfBookDao().executeRaw("ALTER TABLE 't_shelf_books' ADD COLUMN autoBuyNextFlag INTEGER;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            // A failure in a step not wrapped in its own try, such as a TableUtils call or
            // execSQL, lands here and skips every later step; onUpgrade still returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Same lazy pattern as every getter below: ask getDao once, cache the result, and return null
     * when it threw.
     */
    public Dao<NotificationMsg, String> getNotificationDao() {
        if (null == mNotification) {
            try {
                mNotification = getDao(NotificationMsg.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mNotification;
    }

    /**
     * Also used by onUpgrade to run raw ALTER TABLE statements, so it must work before the upgrade
     * finishes.
     */
    public Dao<ShelfItemBook, String> getShelfBookDao() {
        if (null == mShelfBookDao) {
            try {
                mShelfBookDao = getDao(ShelfItemBook.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mShelfBookDao;
    }

    public Dao<ShelfGroup, Long> getShelfGroupDao() {
        if (null == mShelfGroupDao) {
            try {
                mShelfGroupDao = getDao(ShelfGroup.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mShelfGroupDao;
    }


    /**
     * 书签相关
     */
    public Dao<BookmarkChapter, String> getBookMarkChapterDao() {
        if (null == mMarkChapters) {
            try {
                mMarkChapters = getDao(BookmarkChapter.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mMarkChapters;
    }


    public Dao<AppAdMsg, String> getAppAdsDao() {
        if (null == mAppAdDao) {
            try {
                mAppAdDao = getDao(AppAdMsg.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mAppAdDao;
    }

    /**
     * 书籍 相关
     */
    public Dao<BookInfoMesg, String> getBookExpireDao() {
        if (null == mBookInfotion) {
            try {
                mBookInfotion = getDao(BookInfoMesg.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mBookInfotion;
    }

    /**
     * Returns null when the Dao is unavailable or the query throws, and an empty list when no row
     * matches; the string bookId must equal BookInfoMesg's column name.
     */
    public List<BookInfoMesg> findAllBook(String bookid) {
        List<BookInfoMesg> list = null;
        Dao<BookInfoMesg, String> dao = getBookExpireDao();
        if (dao == null) {
            return null;
        }
        try {
            list = dao.queryBuilder().where().eq("bookId", bookid).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    public Dao<BookReadNote, String> getBookReadNoteDao() {
        if (null == mReadNoteDao) {
            try {
                mReadNoteDao = getDao(BookReadNote.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mReadNoteDao;
    }

    public Dao<BookNoteLoadedState, String> getBookReadNoteStateDao() {
        if (null == mReadNoteStateDao) {
            try {
                mReadNoteStateDao = getDao(BookNoteLoadedState.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mReadNoteStateDao;
    }

    public Dao<LocalDumpNote, String> getLocalUnderLineBlockseDao() {
        if (null == mLocalUnderLineBlocks) {
            try {
                mLocalUnderLineBlocks = getDao(LocalDumpNote.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mLocalUnderLineBlocks;
    }

    public Dao<ChapterDownloadTask, Integer> getChapterDownloadTasksDao() {
        if (null == mDownloadTasksDao) {
            try {
                mDownloadTasksDao = getDao(ChapterDownloadTask.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mDownloadTasksDao;
    }

}
