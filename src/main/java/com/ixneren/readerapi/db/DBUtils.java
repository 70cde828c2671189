/*
 * Runs a local SQLite database file through SQLiteOpenHelper, reached through one shared helper
 * that getIntstance creates on first use. onCreate builds the bookshelf and bookmark tables from
 * the nested table classes, whose column-name constants give other code the same names. onUpgrade
 * and UpdateDataBase rebuild tables through that same onCreate. createDataBase can instead seed
 * the file by copying a bundled asset over it, but only when opening the file read-only fails. Two
 * check methods report whether a given database handle looks usable for writing or for reading.
 */
package com.ixneren.readerapi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixneren.readerapi.utils.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBUtils extends SQLiteOpenHelper {
    //The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/com.skymobi.reader/databases/";

    /**
     * The one helper getIntstance hands out, created on its first call and kept afterwards; it
     * holds the Context from that first call, and the Context passed to any later call is ignored.
     */
    private static DBUtils instance;
    /**
     * The superclass opens this name, and checkDataBase and copyDataBase resolve it through
     * Context.getDatabasePath, so all three act on the same file.
     */
    public static final String DB_NAME = "SKDB.db";

    /**
     * Passed to SQLiteOpenHelper; opening a stored file whose version is lower runs onUpgrade with
     * the stored version and this value.
     */
    public static final int DB_VERSION = 2;

    private final Context context;
    /**
     * Field initializers run after super() but before the constructor body, so the delegate is
     * built while this.context is still null; each helper gets its own delegate bound to it.
     */
    public BookShelfDelegate bookShelfDelegate = new BookShelfDelegate(DBUtils.this);


    /**
     * SingleInstance
     *
     * @param context
     */
    private DBUtils(Context context) {
        // The constructor is private, so getIntstance is the only way to get a helper; the null
        // factory means default cursors.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(this, "create all tables");
        // Both createTable calls use IF NOT EXISTS, so running onCreate again from the upgrade
        // paths leaves existing tables and their rows alone and adds only missing tables.
        BookShelfTable.createTable(db);
        BookMarkTable.createTable(db);
    }

    public void createMetaData(SQLiteDatabase db) {
        // The statement has no IF NOT EXISTS, so execSQL throws SQLException when android_metadata
        // already exists.
        String sql = "CREATE TABLE android_metadata ('locale' TEXT DEFAULT 'en_US')";
        db.execSQL(sql);
    }

    public void insertMetaData(SQLiteDatabase db) {
        // Each call appends another row; nothing here prevents duplicate rows.
        String sql = "INSERT INTO 'android_metadata' VALUES ('en_US');";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /** 根据版本号的变化，更新数据库  */
        //1  到 2 添加书签数据库
        if (oldVersion == 1 && newVersion == 2) {
            // On every upgrade only onCreate runs, so no column of an existing table changes;
            // going from 1 to 2 adds book_mark and keeps all bookshelf rows.
            onCreate(db);
        }else {
            /** 更新只添加新的表不更改以前的数据 */
			onCreate(db);
		}
    }

    /*********************** database opreator element **************************/
    public static synchronized DBUtils getIntstance(Context context) {
        // The method is synchronized on the class, so the null check and construction happen as
        // one step and concurrent first calls still share one instance.
        if (instance == null)
            instance = new DBUtils(context);
        return instance;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();

        // If the file already opens read-only, nothing is copied, so an existing database and its
        // rows are kept.
        if (dbExist) {
            //do nothing - database already exist
        } else {
            //By calling this method and empty database will be created into the default system path
            // of your application so we are gonna be able to overwrite that database with our database.
            this.getReadableDatabase().close();

            // The readable open and close just above make the helper create the file and run
            // onCreate, so the path exists; the copy then overwrites those bytes with the asset.
            try {

                copyDataBase();

            } catch (IOException e) {

                // The IOException becomes an Error, which is unchecked, so callers catching
                // IOException from this method will not catch it.
                throw new Error("Error copying database");

            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try {
            String myPath = context.getDatabasePath(DB_NAME).getPath();
            // A read-only open succeeds only when a file exists at the path and SQLite can open
            // it; otherwise SQLiteException is thrown and caught below, leaving checkDB null.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            //database does't exist yet.
        }

        if (checkDB != null) {

            // The probe handle is closed at once; only whether the open worked is kept.
            checkDB.close();

        }

        return checkDB != null ? true : false;
    }

    /**
     * Copies the database from the local assets-folder to an output file.
     * This is done by transfering bytestream.
     */
    private void copyDataBase() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open("database.mp3");

        // Path of the database file the helper created above.
        String outFileName = context.getDatabasePath(DB_NAME).getPath();

        //Open the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);


        //transfer bytes from the inputfile to the outputfile

        byte[] buffer = new byte[1024];

        int length;

        // read returns -1 at end of stream, and the loop stops on any count not above 0; each pass
        // moves at most 1024 bytes, so a 3000-byte asset read in full buffers is written as 1024,
        // 1024 and 952.
        while ((length = myInput.read(buffer)) > 0) {

            myOutput.write(buffer, 0, length);

        }


        //Close the streams
        myOutput.flush();

        // The output is flushed and closed before the input; these closes run only if the copy
        // loop finishes without an exception.
        myOutput.close();

        myInput.close();

    }

    /**
     * Locks are only logged here; the result is false only when the handle is not open, so a
     * database locked by another thread still counts as writable.
     */
    public boolean checkOpenDatabaseforWrite(SQLiteDatabase db) {
        boolean bRet = true;
        if (db.isDbLockedByCurrentThread()) {
            LogUtil.d(this, "checkOpenDatabaseforWrite(): database is locked by current thread, it is ok");
        }

        if (db.isDbLockedByOtherThreads()) {
            LogUtil.d(this, "checkOpenDatabaseforWrite(): database is isDbLockedByOtherThreads");
        }

        if (!db.isOpen()) {
            LogUtil.d(this, "checkOpenDatabaseforWrite(): database couldn't be open");
            bRet = false;
        }

        return bRet;
    }

    /**
     * Stricter than the write check: the first condition that matches is logged and any lock, by
     * this thread or another, or a closed handle gives false.
     */
    public boolean checkOpenDatabaseforRead(SQLiteDatabase db) {
        boolean bRet = true;
        if (db.isDbLockedByCurrentThread()) {
            LogUtil.d(this, "checkOpenDatabaseforRead(): database isDbLockedByCurrentThread");
            bRet = false;
        } else if (db.isDbLockedByOtherThreads()) {
            LogUtil.d(this, "checkOpenDatabaseforRead(): database is isDbLockedByOtherThreads");
            bRet = false;
        } else if (!db.isOpen()) {
            LogUtil.d(this, "checkOpenDatabaseforRead(): database couldn't be open");
            bRet = false;
        }

        return bRet;
    }

    /**
     * 更新数据库
     *
     * @param oldVersion
     * @param newVersion
     */
    public void UpdateDataBase(int oldVersion, int newVersion) {

        //1  到 2 添加书签数据库
        if (newVersion == 2 && oldVersion == 1) {
            // The versions come from the caller, not from DB_VERSION; going from 1 to 2 adds only
            // book_mark and keeps the bookshelf rows.
            SQLiteDatabase db = getWritableDatabase();
            BookMarkTable.createTable(db);
        } else if (oldVersion < 9) {
            //增加 book_type 字段  先删除以前的表在 增加新的字段
            SQLiteDatabase db = getWritableDatabase();
            // The old table is dropped first because CREATE TABLE IF NOT EXISTS would otherwise
            // keep its old column layout; all bookshelf rows are lost, while book_mark stays,
            // being IF NOT EXISTS too. For example, (3, 5) takes this branch.
            db.execSQL("drop table IF EXISTS " + BookShelfTable.TABLE_NAME);
            onCreate(db);
        } else {
            // 删除后重新创建表
            SQLiteDatabase db = getWritableDatabase();
            // Any other pair, such as (9, 10), also drops and rebuilds bookshelf with the same
            // result as the branch above.
            db.execSQL("drop table IF EXISTS " + BookShelfTable.TABLE_NAME);
            onCreate(db);
        }
    }


    /**
     * Holds the bookshelf column names as constants and creates the table; FILED_BOOKTYPE maps to
     * column bookclassification and FILED_BOOK_TYPE to booktype, two separate columns.
     */
    public static class BookShelfTable {
        public static final String TABLE_NAME = "bookshelf";
        public static final String FILED_BOOKID = "bookid";
        public static final String FILED_BOOKTYPE = "bookclassification";
        public static final String FILED_BOOKCHANNEL = "bookchannel";
        public static final String FILED_FREECHAPTER = "freechapter";
        public static final String FILED_BOOKPRICE = "bookprice";
        public static final String FILED_BOOKNAME = "bookname";
        public static final String FILED_AUTHORID = "authorId";
        public static final String FILED_AUTHORPENNAME = "authorpanname";
        public static final String FILED_COVERIMAGEURL = "coverimageurl";
        public static final String FILED_LASTUPDATECHAPTERID = "lastupdatechapterid";
        public static final String FILED_LASTUPDATECHAPTERDATE = "lastupdatechapterdate";
        public static final String FILED_CHAPTERCOUNT = "chapterCount";
        public static final String FILED_CREATEDATE = "createdate";
        public static final String FILED_DOWNLOADCHAPTERCNT = "downloadchaptercnt";
        public static final String FILED_UPDATE_CHAPTER_COUNT = "needupdatechaptercount";
        public static final String FILED_ISTEMPADDFLAG = "istempaddflag";// 书籍是否为临时添加到书架
        public static final String FILED_LASTREADCONTENT = "lastreadcontent";
        public static final String FILED_UNREADCHAPTERCOUNT = "unreadchaptercount";//未读章节数量UNREADCHAPTERCOUNT
        public static final String FILED_LASTREADCHAPTERID = "unreadchapterid";//最后阅读的章节UNREADCHAPTERiD
        public static final String FILED_BOOKPATH = "bookpath";//书籍路径
        public static final String FILED_BOOK_TYPE = "booktype";//书籍类型
        public static final String FILED_UPDATE = "isupdate";//是否有更新
        public static final String FILED_LASTREADTIME = "lastreadtime";//LastReadTime
        public static final String FILED_ISAUTOPAY = "isautopay";
        public static final String FILED_HASDOWNLOADCHAPTERCOUNT = "hasdownloadchaptercount";
        public static final String FILED_NEEDDOWNLOADTOTALCHAPTERCOUNT = "needdownloadtotalchaptercount";

        public static void createTable(SQLiteDatabase db) {
            StringBuffer sb = new StringBuffer();
            // The primary key is the autoincrement id; bookid is required but not unique, so one
            // book id can appear in several rows. Column order follows this statement, so
            // hasdownloadchaptercount comes last although its constant is declared earlier.
            sb.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    "(id INTEGER PRIMARY KEY autoincrement," +
                    FILED_BOOKID + " TEXT NOT NULL," +
                    FILED_BOOKTYPE + " TEXT," +
                    FILED_BOOKCHANNEL + " TEXT," +
                    FILED_FREECHAPTER + " INTEGER," +
                    FILED_BOOKPRICE + " INTEGER," +
                    FILED_BOOKNAME + " TEXT," +
                    FILED_AUTHORID + " TEXT," +
                    FILED_AUTHORPENNAME + " TEXT," +
                    FILED_COVERIMAGEURL + " TEXT," +
                    FILED_LASTUPDATECHAPTERID + " TEXT," +
                    FILED_LASTUPDATECHAPTERDATE + " TEXT," +
                    FILED_CHAPTERCOUNT + " TEXT," +
                    FILED_CREATEDATE + " TEXT," +
                    FILED_DOWNLOADCHAPTERCNT + " TEXT," +
                    FILED_UPDATE_CHAPTER_COUNT + " TEXT," +
                    FILED_ISTEMPADDFLAG + " TEXT," +
                    FILED_LASTREADCONTENT + " TEXT," +
                    FILED_UNREADCHAPTERCOUNT + " TEXT," +
                    FILED_LASTREADCHAPTERID + " TEXT," +
                    FILED_BOOKPATH + " TEXT," +
                    FILED_BOOK_TYPE + " TEXT," +
                    FILED_UPDATE + " TEXT," +
                    FILED_LASTREADTIME + " TEXT," +
                    FILED_ISAUTOPAY + " TEXT," +
                    FILED_NEEDDOWNLOADTOTALCHAPTERCOUNT + " INTEGER," +
                    FILED_HASDOWNLOADCHAPTERCOUNT + " INTEGER)");

            String sql = sb.toString();
            db.execSQL(sql);
            // The full statement is logged only after execSQL returns without throwing.
            LogUtil.d(BookShelfTable.class, "onCreate > " + TABLE_NAME + " sql = \n " + sql);
        }
    }

    /**
     * onCreate and both upgrade paths never call this createTable, so the draft table exists only
     * once other code calls it.
     */
    public static class DraftTable {
        /**
         * draftTableName
         * drafttitle
         * draftWorldCount
         * draftSaveDate
         * draftlastUpdateDate
         */

        public static final String TABLE_NAME = "draft";

        public static final String FILED_CONTENT_PATH = "content_path";
        public static final String FILED_DRAFTNAME = "draftname";
        public static final String FILED_WORDCOUNT = "worldcount";
        public static final String FILED_LASTUPDATEDATE = "lastupdatedate";
        public static final String FILED_CREATEDATE = "createdate";

        public static void createTable(SQLiteDatabase db) {
            StringBuffer sb = new StringBuffer();
            // content_path is the primary key and NOT NULL, so each path has at most one draft
            // row, and inserting a path a second time fails on the key.
            sb.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    "(" + FILED_CONTENT_PATH + " TEXT NOT NULL PRIMARY KEY," +
                    FILED_DRAFTNAME + " TEXT," +
                    FILED_WORDCOUNT + " TEXT," +
                    FILED_LASTUPDATEDATE + " TEXT," +
                    FILED_CREATEDATE + " TEXT)");
            String sql = sb.toString();
            db.execSQL(sql);

            LogUtil.d(BookShelfTable.class, "onCreate > " + TABLE_NAME + " sql = \n " + sql);
        }
    }

    /**
     * Holds the bookmark column names and creates book_mark; a bookmark position is kept as
     * paragraph, word and charIdx, all stored as TEXT.
     */
    public static class BookMarkTable {

        public static final String TABLE_NAME = "book_mark";

        public static final String FILED_BOOKNAME = "bookname";
        public static final String FILED_BOOKID = "bookid";
        public static final String FILED_CHAPTERID = "chapterId";
        public static final String FILED_CHATPTER_NAME = "chaptername";
        public static final String FILED_paragraph = "paragraph";
        public static final String FILED_word = "word";
        public static final String FILED_charIdx = "charIdx";
        public static final String FILED_bookMarkContent = "bookMarkContent";
        public static final String FILED_FBBookId = "fbbookId";
        public static final String FILED_userId = "userId";
        public static final String FILED_DATE = "add_date";


        public static void createTable(SQLiteDatabase db) {
            StringBuffer sb = new StringBuffer();
            // As in bookshelf, rows are keyed by an autoincrement id and bookid is required, so
            // one book may have many bookmarks.
            sb.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    "(id INTEGER PRIMARY KEY autoincrement," +
                    FILED_BOOKID + " TEXT NOT NULL," +
                    FILED_BOOKNAME + " TEXT," +
                    FILED_CHAPTERID + " TEXT," +
                    FILED_CHATPTER_NAME + " TEXT," +
                    FILED_paragraph + " TEXT," +
                    FILED_word + " TEXT," +
                    FILED_charIdx + " TEXT," +
                    FILED_FBBookId + " TEXT," +
                    FILED_userId + " TEXT," +
                    FILED_DATE + " TEXT," +
                    FILED_bookMarkContent + " TEXT )");
            String sql = sb.toString();
            // The statement is logged before execSQL, so it still shows when creation throws.
            Log.e("BookMarkTable", " onCreate  sql = \n " + sql);
            db.execSQL(sql);
        }
    }

}
