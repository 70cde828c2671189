/*
 * Stores and reads the two kinds of book kept in one SQLite table, "bookshelf", which the column
 * booktype tells apart. Rows with booktype '0' are built from and read back into ShelfBook. Rows
 * with booktype '1' are built from and read back into LocalBook, and a local file is identified by
 * its path. Every write gets a writable database from DBUtil, checks it, and runs inside a
 * transaction, while reads map cursor rows through getBookValues or getLocalBookValues. Failures
 * are swallowed, so callers get null, an empty list, 0 or false, or a write that silently did
 * nothing.
 */
package com.ixneren.readerapi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixneren.readerapi.entity.IBook;
import com.ixneren.readerapi.entity.LocalBook;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BookShelfDelegate {

	/**
	 * Set once by the constructor, this helper supplies the databases and the open checks that
	 * every method relies on.
	 */
	private DBUtils DBUtil = null;

	public BookShelfDelegate(DBUtils dBHelper) {
		DBUtil = dBHelper;
	}
	

	
	/**
	 * Removes every booktype '0' row and leaves local rows in place. It returns silently if no
	 * writable database can be obtained.
	 */
	public void clear17KShelfBooks(){
		String sql = "delete from bookshelf where booktype='0'";
		LogUtil.d(this, "delBookById sql = "+sql);
		SQLiteDatabase db = null;
		try {
			db = DBUtil.getWritableDatabase();
		} catch (Exception e) {
			return;
		}
		if (!DBUtil.checkOpenDatabaseforWrite(db)) {
			return;
		}
		// setTransactionSuccessful is reached only when execSQL does not throw, so endTransaction
		// either commits the delete or rolls it back.
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLException sqle) {
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	
	
	/**
	 * bookid is filled with the path, so a local row's id equals its path. delBookById and
	 * queryBookById do not filter by booktype, so a path passed to them as an id matches a local
	 * row.
	 */
	private ContentValues constructContentValues(LocalBook shelfBook){
		
		ContentValues cv = new ContentValues();
		cv.put("bookid", shelfBook.getBookpath());
		cv.put("bookname", shelfBook.getBookname());
		cv.put("bookpath", shelfBook.getBookpath());
		cv.put("lastreadcontent", shelfBook.getLastReadContent());
		cv.put("createdate", shelfBook.getStrAddDate());
		cv.put("booktype", "1");
		cv.put("lastreadtime",shelfBook.getStrLastReadTime());
		return cv;
	}
	
	/**
	 * Columns absent from getLocalBookValues are written here only for booktype '0'. The two flags
	 * are stored as the text "true" or "false", which getBookValues turns back into booleans with
	 * Boolean.parseBoolean.
	 */
	private ContentValues constructContentValues(ShelfBook shelfBook){
		
		ContentValues cv = new ContentValues();
		cv.put("bookid", shelfBook.getBookId());
		cv.put("bookclassification", shelfBook.getBookType());
		cv.put("bookchannel", shelfBook.getBookchannel());
		cv.put("freechapter", shelfBook.getFreeChapterCount());
		cv.put("bookprice", shelfBook.getBookPrice());
		cv.put("bookname", shelfBook.getBookName());
		cv.put("authorId", shelfBook.getAuthorId());
		cv.put("authorpanname", shelfBook.getAuthorPenname());		
		cv.put("coverimageurl", shelfBook.getCoverImageUrl());
	    cv.put("lastupdatechapterid", shelfBook.getLastUpdateChapterId());	    
		cv.put("lastupdatechapterdate", shelfBook.getLastUpdateChapterDate());
		cv.put("chapterCount",shelfBook.getChapterCount());
		cv.put("createdate", shelfBook.getCreateDate());
		cv.put("downloadchaptercnt", shelfBook.getHasDownloadedDownloadChapterCount());
		cv.put("needupdatechaptercount", shelfBook.getUdpateChapterCount());
		// The flag is stored as the text form of isTempFlag(), and clearTempShelfBooks deletes
		// only the rows whose text is exactly 'true'.
		cv.put("istempaddflag", shelfBook.isTempFlag()+"");
		cv.put("lastreadcontent", shelfBook.getLastReadContent());
		cv.put("unreadchaptercount", shelfBook.getUnReadChapterCount());		
		cv.put("unreadchapterid", shelfBook.getLastReadChapterId());
		cv.put("booktype", "0");
		cv.put("lastreadtime",shelfBook.getStrLastReadTime());
		cv.put("isautopay",shelfBook.isAutoPay()?"true":"false");
		cv.put("isupdate",shelfBook.isUpdate()?"true":"false");
		return cv;
	}
	
	/**
	 * getBook filters on booktype '0', so a local row with this id gives false here, while
	 * queryBookById would give true.
	 */
	public boolean isExistShelfBook(String book_id){
		return getBook(book_id) != null;
	}
	
	/**
	 * Removes both online and local rows.
	 */
	public void clearBooks() {
		String sql = "delete from bookshelf";
		LogUtil.d(this, "delBookById sql = "+sql);
		SQLiteDatabase db = null;
		try {
			db = DBUtil.getWritableDatabase();
		} catch (Exception e) {
			return;
		}
		if (!DBUtil.checkOpenDatabaseforWrite(db)) {
			return;
		}
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.endTransaction();
	}
	
	/**
	 * All the inserts share one transaction, so an exception thrown part way rolls back the whole
	 * batch. SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so
	 * such a row is skipped without a rollback. An empty list commits nothing.
	 */
	public void insertShelfBooks(List<ShelfBook> shelfBooks){
		
		SQLiteDatabase db = null;
		try {
			db = DBUtil.getWritableDatabase();
		} catch (Exception e) {
			return;
		}
		if (!DBUtil.checkOpenDatabaseforWrite(db)) {
			return;
		}
		db.beginTransaction();
		try {
			
			for(ShelfBook shelfBook:shelfBooks){
				
				 ContentValues cv = constructContentValues(shelfBook);
				 db.insert("bookshelf", null, cv);
			}
			db.setTransactionSuccessful();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Returns the first booktype '1' row with this path. It returns null when there is no match,
	 * when the database cannot be opened, or when the query fails.
	 */
	public LocalBook getLocalBookByPath(String bookPath) {

		String sql = "select * from bookshelf where bookpath= ? and booktype='1'";
		SQLiteDatabase sd = null;
		Cursor c = null;
		LocalBook sb = null;
		try {
			sd = DBUtil.getReadableDatabase();
		} catch (Exception e) {
			return sb;
		}
		if (!DBUtil.checkOpenDatabaseforRead(sd)) {
			return sb;
		}
		try {
			c = sd.rawQuery(sql, new String[]{String.valueOf(bookPath)});
			// The break means only the first matching row is read.
			while (c.moveToNext()) {
				sb = getLocalBookValues(c);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return sb;
	
	}
	
	
	/**
	 * Overwrites every column of the booktype '0' row with this bookid with the values from
	 * constructContentValues, so a getter that returns null writes NULL into its column. If no row
	 * matches, nothing is inserted.
	 */
	private void execUpdateBookShelf(ShelfBook shelfBook) {
		SQLiteDatabase db = null;
		try {
			db = DBUtil.getWritableDatabase();
		} catch (Exception e) {
			return;
		}
		if (!DBUtil.checkOpenDatabaseforWrite(db)) {
			return;
		}
		db.beginTransaction();
		try {
			ContentValues cv = constructContentValues(shelfBook);
			db.update("bookshelf", cv, "bookid=? and booktype='0'", new String[]{String.valueOf(shelfBook.getBookId())});
			db.setTransactionSuccessful();

			LogUtil.d(this, "updateBookShelf successfully");
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return;
	}
	
	/**
	 * There is no booktype filter, so a local row whose bookid, which is its path, equals book_id
	 * is deleted too.
	 */
	public void delBookById(String book_id) {
		String sql = "delete from bookshelf where bookid = ?";
		LogUtil.d(this, "delBookById sql = "+sql);
		SQLiteDatabase db = null;
		try {
			db = DBUtil.getWritableDatabase();
		} catch (Exception e) {
			return;
		}
		if (!DBUtil.checkOpenDatabaseforWrite(db)) {
			return;
		}
		db.beginTransaction();
		try {
			db.execSQL(sql, new Object[]{String.valueOf(book_id)});
			db.setTransactionSuccessful();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Inserts without calling isExistShelfBook first. To change an existing row, callers use
	 * updateBook instead.
	 */
	public void insertBook(ShelfBook shelfBook) {
		SQLiteDatabase db = null;
		try {
			db = DBUtil.getWritableDatabase();
		} catch (Exception e) {
			return;
		}
		if (!DBUtil.checkOpenDatabaseforWrite(db)) {
			return;
		}
		db.beginTransaction();
		try {
			ContentValues cv = constructContentValues(shelfBook);
			db.insert("bookshelf", null, cv);
			db.setTransactionSuccessful();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
		return;
	}
	
	/**
	 * Inserts a booktype '1' row from the local book's fields, in its own transaction.
	 */
	public void insertBook(LocalBook shelfBook) {
		SQLiteDatabase db = null;
		try {
			db = DBUtil.getWritableDatabase();
		} catch (Exception e) {
			return;
		}
		if (!DBUtil.checkOpenDatabaseforWrite(db)) {
			return;
		}
		db.beginTransaction();
		try {
			ContentValues cv = constructContentValues(shelfBook);
			db.insert("bookshelf", null, cv);
			db.setTransactionSuccessful();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return;
	}
	
	/**
	 * Reads rows of both types, and since the loop keeps overwriting bookId, the last matching
	 * row's id is returned. The result is null when there is no match or when any error occurs.
	 */
	public String getLastBookIdByLastCreateDate(String last_create_date) {

		String sql = "select bookid from bookshelf where createdate = ?";
		SQLiteDatabase sd = null;
		Cursor c = null;
		String bookId = null;
		try {
			sd = DBUtil.getReadableDatabase();
		} catch (Exception e) {
			return bookId;
		}
		if (!DBUtil.checkOpenDatabaseforRead(sd)) {
			return bookId;
		}
		try {
			c = sd.rawQuery(sql, new String[]{String.valueOf(last_create_date)});
			while (c.moveToNext()) {
				bookId = c.getString(c.getColumnIndexOrThrow("bookid"));
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return bookId;
	}

	/**
	 * The cursor must sit on a row that has all the online columns. getColumnIndexOrThrow throws
	 * IllegalArgumentException if one is missing, and every caller catches that.
	 */
	private ShelfBook getBookValues(Cursor c){
		
		ShelfBook item = new ShelfBook();
		  item.setBookId(c.getString(c.getColumnIndexOrThrow("bookid")));
          item.setBookType(c.getString(c.getColumnIndexOrThrow("bookclassification")));
          item.setBookchannel(c.getString(c.getColumnIndexOrThrow("bookchannel")));
          item.setFreeChapterCount(c.getInt(c.getColumnIndexOrThrow("freechapter")));
          item.setBookPrice(c.getDouble(c.getColumnIndexOrThrow("bookprice")));
          item.setBookName(c.getString(c.getColumnIndexOrThrow("bookname")));
          item.setAuthorId(c.getString(c.getColumnIndexOrThrow("authorId")));
          item.setAuthorPenname(c.getString(c.getColumnIndexOrThrow("authorpanname")));

          item.setCoverImageUrl(c.getString(c.getColumnIndexOrThrow("coverimageurl")));
          item.setLastUpdateChapterId(c.getString(c.getColumnIndexOrThrow("lastupdatechapterid")));
          // Both dates are read as numbers and stored as decimal strings.
          item.setLastUpdateChapterDate(c.getLong(c.getColumnIndexOrThrow("lastupdatechapterdate"))+"");  
          item.setChapterCount(c.getString(c.getColumnIndexOrThrow("chapterCount")));
          item.setCreateDate(c.getLong(c.getColumnIndexOrThrow("createdate"))+"");
          item.setUdpateChapterCount(c.getString(c.getColumnIndexOrThrow("needupdatechaptercount")));
          item.setTempFlag(c.getString(c.getColumnIndexOrThrow("istempaddflag")));
          item.setLastReadContent(c.getString(c.getColumnIndexOrThrow("lastreadcontent")));
          item.setUnReadChapterCount(c.getString(c.getColumnIndexOrThrow("unreadchaptercount")));
          item.setLastReadChapterId(c.getString(c.getColumnIndexOrThrow("unreadchapterid")));
          // A null or empty value becomes "0", and an unparsable value such as "12a" leaves
          // lastReadTime at 0.
          String strLastReadTime = c.getString(c.getColumnIndex("lastreadtime"));
          if(strLastReadTime==null||strLastReadTime.equals("")){
          	strLastReadTime="0";
          }
          long lastReadTime=0l;
          try{
          	lastReadTime = Long.parseLong(strLastReadTime);
          }catch(Exception e){}
          item.setLastReadTime(lastReadTime);
          // parseBoolean gives true only for "true" in any letter case, so null or any other text
          // gives false.
          String strIsAutoPay = c.getString(c.getColumnIndexOrThrow("isautopay"));
          item.setAutoPay(Boolean.parseBoolean(strIsAutoPay));
          String strIsUpdate = c.getString(c.getColumnIndexOrThrow("isupdate"));
          item.setUpdate(Boolean.parseBoolean(strIsUpdate));
          
          return item;
	}
	
	/**
	 * Reads only name, add date, path, last read content and last read time. bookid is not read,
	 * because local books are identified by their path.
	 */
	private LocalBook getLocalBookValues(Cursor c){
		
			LocalBook item = new LocalBook();
			item.setBookname(c.getString(c.getColumnIndexOrThrow("bookname")));
			item.setStrAddDate(c.getString(c.getColumnIndexOrThrow("createdate")));
			item.setBookpath(c.getString(c.getColumnIndexOrThrow("bookpath")));
			item.setLastReadContent(c.getString(c.getColumnIndexOrThrow("lastreadcontent")));
			
			String strLastReadTime = c.getString(c.getColumnIndex("lastreadtime"));
	        if(strLastReadTime==null||strLastReadTime.equals("")){
	        	strLastReadTime="0";
	        }
	        long lastReadTime=0l;
	        try{
	        	lastReadTime = Long.parseLong(strLastReadTime);
	        }catch(Exception e){}
			item.setLastReadTime(lastReadTime);
			
			return item;
	}
	
	/**
	 * Returns a page of the whole shelf, with both types mixed, ordered by lastreadtime from
	 * newest to oldest.
	 */
	public List<IBook> getBooks(int startPos,int recordCount){
		
		List<IBook> shelfBooks = new ArrayList<IBook>();
		
		String sql = "select * from bookshelf order by lastreadtime desc";
		LogUtil.d(this, "getL17KShelfBooks sql = \n" + sql);
		Cursor c = null;
		try {
			SQLiteDatabase databaseRead = DBUtil.getReadableDatabase();
			c = databaseRead.rawQuery(sql, null);
			// startPos is clamped to the range -1 to count. moveToPosition returns false for -1
			// and for count, so both of those give an empty list. For example, with 5 rows,
			// startPos 2 and recordCount 2, the rows at positions 2 and 3 are returned and the
			// loop breaks when record reaches 2. A recordCount of 0 gives an empty list.
			if(startPos<-1){startPos=-1;}else if(startPos>c.getCount()){startPos=c.getCount();}
			   int record=0;	
	           if(c.moveToPosition(startPos)){			 
	             do{
	            	 if(record>=recordCount)break;
	                 // '0' is mapped as an online book, and any other value, null included, is
	                 // mapped as a local book.
	                 String type = (c.getString(c.getColumnIndex("booktype")));
					  if(type!=null&&type.equals("0")){
						  shelfBooks.add(getBookValues(c));
					  }else{
						  shelfBooks.add(getLocalBookValues(c));
					  }
	                 record++;
	             }while(c.moveToNext());
	         }
		} catch(SQLiteException ex){
			ex.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return shelfBooks;
		
	}

	
	/**
	 * Returns every booktype '1' row in the order the table returns them, or an empty list on
	 * error. It calls no open check before the query.
	 */
	public List<LocalBook> getLocalBooks() {
		LogUtil.d(this, "get17KShelfBooks()");
		List<LocalBook> shelfBooks = new ArrayList<LocalBook>();
		String sql = "select * from bookshelf where booktype='1'";
		LogUtil.d(this, "getL17KShelfBooks sql = \n" + sql);
		Cursor c = null;
		
		try {
			SQLiteDatabase databaseRead = DBUtil.getReadableDatabase();
			c = databaseRead.rawQuery(sql, null);
			while (c.moveToNext()) {
				LocalBook item = getLocalBookValues(c);
				shelfBooks.add(item);

			}
		} catch(SQLiteException ex){
			ex.printStackTrace();
		}catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return shelfBooks;
	}
	
	/**
	 * Returns every booktype '0' row in the order the table returns them, or an empty list on
	 * error.
	 */
	public List<ShelfBook> get17KShelfBooks() {
		LogUtil.d(this, "get17KShelfBooks()");
		List<ShelfBook> shelfBooks = new ArrayList<ShelfBook>();
		String sql = "select * from bookshelf where booktype='0'";
		LogUtil.d(this, "getL17KShelfBooks sql = \n" + sql);
		Cursor c = null;
		
		try {
			SQLiteDatabase databaseRead = DBUtil.getReadableDatabase();
			c = databaseRead.rawQuery(sql, null);
			while (c.moveToNext()) {
				  ShelfBook item = getBookValues(c);
				shelfBooks.add(item);

			}
		} catch(SQLiteException ex){
			ex.printStackTrace();
		}catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return shelfBooks;
	}
	
	/**
	 * Returns the first booktype '0' row with this id, or null when there is no match or when any
	 * exception occurs.
	 */
	public ShelfBook getBook(String bookId) {
		String SQL = "select * from bookshelf where bookid=? and booktype='0'";
		ShelfBook book = null;
		SQLiteDatabase databaseRead;
		Cursor c = null;
		try {
			databaseRead = DBUtil.getReadableDatabase();
			c = databaseRead.rawQuery(SQL, new String[]{String.valueOf(bookId)});
			while (c.moveToNext()) {
				 book = getBookValues(c);
				break;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return book;
	}
	
	/**
	 * Matches on bookid with booktype '0'. All columns are rewritten, as described for
	 * execUpdateBookShelf.
	 */
	public void updateBook(ShelfBook book) {
		execUpdateBookShelf(book);
	}
	
	/**
	 * Matches on bookpath with no booktype filter, and the values set booktype '1' and bookid to
	 * the path. Any row with this path therefore becomes a local row.
	 */
	public void updateBook(LocalBook book) {
		 SQLiteDatabase db = null;
			try {
				db = DBUtil.getWritableDatabase();
			} catch (Exception e) {
				return;
			}
		 if (!DBUtil.checkOpenDatabaseforWrite(db)) {
				return;
			}
			db.beginTransaction();
			try {
				ContentValues cv = constructContentValues(book);
				db.update("bookshelf", cv, "bookpath=?", new String[]{String.valueOf(book.getBookpath())});
				db.setTransactionSuccessful();

				LogUtil.d(this, "updat Local successfully");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		 
	}
	
	/**
	 * A count(*) query always yields one row, so moveToFirst and getInt(0) read the count. The
	 * method returns 0 if the database cannot be opened or the query fails.
	 */
	public int getShelfBookCount() {
		String SQL = "select count(*) from bookshelf where booktype='0'";
		SQLiteDatabase sd = null;
		Cursor c = null;
		int count = 0;
		try {
			sd = DBUtil.getWritableDatabase();
		} catch (Exception e) {
			return count;
		}
		if (!DBUtil.checkOpenDatabaseforWrite(sd)) {
			return count;
		}
		try {
			c = sd.rawQuery(SQL, null);
			c.moveToFirst();
			count = c.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
	
		return count;
	}
	//获取本地与在线数量
	public int getBookCount() {
		// Returns 0 if the database cannot be opened or the query fails, the same as
		// getShelfBookCount.
		String SQL = "select count(*) from bookshelf";
		SQLiteDatabase sd = null;
		Cursor c = null;
		int count = 0;
		try {
			sd = DBUtil.getWritableDatabase();
		} catch (Exception e) {
			return count;
		}
		if (!DBUtil.checkOpenDatabaseforWrite(sd)) {
			return count;
		}
		try {
			c = sd.rawQuery(SQL, null);
			c.moveToFirst();
			count = c.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
	
		return count;
	}
	
	/**
	 * Deletes only local rows with this path. Online rows are untouched even if their bookid
	 * equals the path.
	 */
	public void delBookByBookPath(String bookPath) {
		String sql = "delete from bookshelf where bookpath = ? and booktype='1'";
		 SQLiteDatabase db = null;
			try {
				db = DBUtil.getWritableDatabase();
			} catch (Exception e) {
				return;
			}
			if (!DBUtil.checkOpenDatabaseforWrite(db)) {
				return;
			}
			db.beginTransaction();
			try {
				db.execSQL(sql, new Object[]{String.valueOf(bookPath)});
				db.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		
	}
	
	
	
	// 清理临时书架书籍
	public void clearTempShelfBooks() {
		
		 // Deletes only online rows whose flag text is 'true'. constructContentValues(LocalBook)
		 // never sets istempaddflag, so local rows are not matched.
		 SQLiteDatabase db = null;
		try {
			db = DBUtil.getWritableDatabase();
		} catch (Exception e) {
			return;
		}
		
		if (!DBUtil.checkOpenDatabaseforWrite(db)) {
			return;
		}
		String sql = "delete from bookshelf where istempaddflag='true' and booktype='0'";
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		
	}

	/**
	 * An aggregate over no rows still yields one row holding NULL, so the result is null when
	 * there are no booktype '0' rows. It is also null on error.
	 */
	public String getMinShelfBookCreateDate(){
		String SQL = "select min(createdate) from bookshelf where booktype='0'";
		SQLiteDatabase databaseRead = null;
		Cursor c = null;

		String createDate = null;
        try {
        	databaseRead = DBUtil.getReadableDatabase();
			c = databaseRead.rawQuery(SQL, null);
			while (c.moveToNext()) {
				createDate = c.getString(0);
			    break;
			}
		} catch (Exception e1) {
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}	
		return createDate;
	}
	
/**
 * Like getMinShelfBookCreateDate, it returns null when there are no booktype '0' rows or on error.
 */
public String getMaxShelfBookCreateDate(){
		
		String SQL = "select max(createdate) from bookshelf where booktype='0'";
		SQLiteDatabase databaseRead = null;
		Cursor c = null;

		String createDate = null;
        try {
        	databaseRead = DBUtil.getReadableDatabase();
			c = databaseRead.rawQuery(SQL, null);
			while (c.moveToNext()) {
				createDate = c.getString(0);
			    break;
			}
		} catch (Exception e1) {
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}	
		return createDate;
		
	}

    /**
     * Matches rows of either type. The result is true only if the last matching row's bookid is
     * non-null and non-empty. Because local rows store their path as bookid, passing a path also
     * matches.
     */
    public boolean queryBookById(String book_id){
    	String sql = "select bookid from bookshelf where bookid = ?";
		SQLiteDatabase sd = null;
		Cursor c = null;
		String book_id_tmp = null;
		try {
			sd = DBUtil.getReadableDatabase();
		} catch (Exception e) {
			return false;
		}
		if (!DBUtil.checkOpenDatabaseforRead(sd)) {
			return false;
		}
		try {
			c = sd.rawQuery(sql, new String[]{String.valueOf(book_id)});
			while (c.moveToNext()) {
				book_id_tmp = c.getString(c.getColumnIndexOrThrow("bookid"));
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}

		return (book_id_tmp != null && !book_id_tmp.equals(""));
    }

}
