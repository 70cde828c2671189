/*
 * Serves a local web page over Wi-Fi so books can be uploaded from another device, and mirrors
 * each upload or deletion onto the bookshelf. onCreate copies the bundled "wifi" assets into the
 * cache on a background thread, then shows the device address and starts the Wi-Fi animation on
 * the main thread. onResume starts a SimpleWebServer on port 8668 over the copied assets and an
 * "uploaded" folder, and onPause stops it. The server's upload and delete callbacks build a
 * ShelfItemBook from the file name and post shelf work through mWorkHandler, which is null while
 * paused, so callbacks arriving then are dropped.
 */
package com.ixneren.reader.ui;

import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.widget.addNewBookTask;
import com.ixneren.reader.ui.widget.doDeleteShelfItemTask;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.singlebook.R;
import com.ixneren.webserver.CopyUtil;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WifiTranslateBookActivity extends AnalyticsSupportedActivity implements SimpleWebServer.OnWifiWebServerListener {

	private TextView mTxtHostAddr;
	private TextView mTxtTip;
	private ImageView mWifiView;
	private SimpleWebServer server;
	/**
	 * Main-thread handler that also acts as a "not paused" flag: onPause clears it and every
	 * poster checks it for null first.
	 */
	private Handler mWorkHandler;
	/**
	 * Port the server listens on and the port shown in the address text, so both stay in step
	 * through this one field.
	 */
	private int port = 8668;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the copy thread starts so the thread has something to post back to when
		// it finishes.
		mWorkHandler = new Handler(getMainLooper());
		setContentView(R.layout.rv3_wifi_translate_book_act);
		findViewById(R.id.title_left_imagebutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WifiTranslateBookActivity.this.finish();
			}
		});
		mTxtHostAddr = (TextView) findViewById(R.id.txt_host_addr);
		mTxtTip = (TextView) findViewById(R.id.txt_tip);
		mWifiView = (ImageView) findViewById(R.id.iv_wifi);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// copy files
				CopyUtil cu = new CopyUtil(getApplicationContext());
				try {
					// If copying fails the error is only printed, and the address is still shown
					// afterwards.
					cu.assetsCopy("wifi", GlobalConstants.CACHE_PATH + "/wifi");
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The handler is null if the activity was paused during the copy, and then the
				// address is never shown.
				if (mWorkHandler != null) {
					mWorkHandler.post(new Runnable() {
						@Override
						public void run() {
							// The copy may finish after the user has left, so UI work is skipped
							// for a closing activity.
							if (WifiTranslateBookActivity.this.isFinishing()) {
								return;
							}
							WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
							// The int holds the IPv4 address with the first octet in the low byte,
							// so bytes are read low to high: 0x0101A8C0 gives 192.168.1.1.
							int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
							// get host ip
							String formatedIpAddress = String.format("%d.%d.%d.%d",
									(ipAddress & 0xff), (ipAddress >> 8 & 0xff),
									(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
							mTxtHostAddr.setText("http://" + formatedIpAddress + ":" + port);
							mTxtHostAddr.setVisibility(View.VISIBLE);
							// The image's drawable must be an AnimationDrawable, or this cast
							// throws.
							AnimationDrawable wifiAnimationDrawable = (AnimationDrawable) mWifiView.getDrawable();
							wifiAnimationDrawable.start();
						}
					});
				}
			}
		}).start();

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			List<File> rootDirs = new ArrayList<>();
			// The copied web assets are the first root, and the upload folder is the second,
			// created here if missing.
			rootDirs.add(new File(GlobalConstants.CACHE_PATH + "/wifi"));
			File cacheDir = new File(GlobalConstants.CACHE_PATH + "/wifi/uploaded");
			if(!cacheDir.exists()){
				cacheDir.mkdirs();
			}
			rootDirs.add(cacheDir);
			// A new server is built on every resume, with this activity registered for its upload
			// and delete callbacks.
			server = new SimpleWebServer(null, port, rootDirs, false, this);
			server.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Restores the handler that onPause cleared, so server callbacks are acted on again.
		if (mWorkHandler == null) {
			mWorkHandler = new Handler(getMainLooper());
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		if (server != null) {
			server.stop();
		}
		// After this, server callbacks and the copy thread's post do nothing until the next
		// resume.
		mWorkHandler = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNewFileUploaded(File file) {
		if (mWorkHandler != null) {
			Message msg = Message.obtain();
			msg.what = 0x1001;
			final ShelfItemBook book = new ShelfItemBook();
			// A name ending in ".txt" in any case is typed as text and loses four characters;
			// anything else is typed EPUB and loses ".epub" only if present. "Book.TXT" gives
			// "Book", and "notes.pdf" stays "notes.pdf" as EPUB.
			String bookName = file.getName();
			IBookbase.BookType bookType = bookName.toLowerCase().endsWith(".txt")
					? IBookbase.BookType.Type_Txt
					: IBookbase.BookType.Type_Epub;
			if (bookType.equals(IBookbase.BookType.Type_Txt)) {
				bookName = bookName.substring(0, bookName.length() - 4);// 去掉.txt
			} else {
				if (bookName.toLowerCase().endsWith(".epub")) {
					bookName = bookName.substring(0, bookName.length() - 5);
				}
			}

			book.setBookType(bookType);
			book.setName(bookName);
			// The absolute path is the book id, which onFileDeleted later uses to find this row.
			book.setBookId(file.getAbsolutePath());
			book.setLastReadDate(System.currentTimeMillis());
			msg.obj = book;

			mWorkHandler.post(new Runnable() {
				@Override
				public void run() {
					// The add task is started on the main thread; success shows a toast with the
					// name, and failure shows nothing.
					new addNewBookTask(WifiTranslateBookActivity.this, book, new addNewBookTask.doAddActionCallBack() {
						@Override
						public void doAddOk(List<ShelfItemBook> addbooks) {
							ToastUtil.showToast(WifiTranslateBookActivity.this, "<<" + book.getName() + ">>上传成功，已添加到书架");
						}

						@Override
						public void doAddError(String errMsg) {
						}
					}, true).execute("");
				}
			});
		}
	}

	@Override
	public void onFileDeleted(File file) {
		if (mWorkHandler != null) {
			final ShelfItemBook book = new ShelfItemBook();
			// Builds the book the same way as onNewFileUploaded so the id, the absolute path,
			// matches the stored row.
			String bookName = file.getName();
			IBookbase.BookType bookType = bookName.toLowerCase().endsWith(".txt")
					? IBookbase.BookType.Type_Txt
					: IBookbase.BookType.Type_Epub;
			if (bookType.equals(IBookbase.BookType.Type_Txt)) {
				bookName = bookName.substring(0, bookName.length() - 4);// 去掉.txt
			} else {
				if (bookName.toLowerCase().endsWith(".epub")) {
					bookName = bookName.substring(0, bookName.length() - 5);
				}
			}

			book.setBookType(bookType);
			book.setName(bookName);
			book.setBookId(file.getAbsolutePath());
			book.setLastReadDate(System.currentTimeMillis());
			mWorkHandler.post(new Runnable() {
				@Override
				public void run() {
					ShelfGroup deleteGroup = ShelfGroup.getDefaultGroup();
					ShelfItemBook dbBook = null;
					try {
						// Looks the row up by its "mBookId" column and uses only the first match;
						// a SQL error is printed and leaves dbBook null, so nothing is deleted.
						List<ShelfItemBook> books = GlobalApp.getInstance().getDataHelper().getShelfBookDao().queryForEq("mBookId", book.getBookId());
						if (!books.isEmpty()) {
							dbBook = books.get(0);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					if (dbBook != null) {
						List<ShelfGroup> deleteGroups = new ArrayList<>();
						deleteGroup.addData(dbBook);
						deleteGroups.add(deleteGroup);
						// The stored row goes into the default group and is passed with false for
						// the flag that BookDeleteDialog sets from its delete-cache toggle.
						doDeleteShelfItemTask.getInstanceForOnlyClearContent(WifiTranslateBookActivity.this, deleteGroups,false).execute("");
					}
				}
			});
		}
	}
}
