/*
 * Keeps a local ORMLite table of notifications in step with the server and answers lookups from
 * it. start() spins up a worker HandlerThread and posts one sync job. That job fetches the server
 * list, carries each matching entry's clicked flag over when its timestamp is unchanged, replaces
 * all stored rows and prefetches ad images. Click-state writes are queued onto the same thread as
 * messages, so they run after a pending sync. The splash and bookshelf lookups read the table on
 * the caller's thread, so they also work before start() and after destroy().
 */
package com.ixneren.reader.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.NotificationMsg;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotificationManager {
	private Context mContext;
	private Dao<NotificationMsg, String> mDataDao;
	private HandlerThread mWorkThread = null;
	/**
	 * Null until start() and again after destroy(); every sender checks it, so messages sent
	 * outside that window are dropped.
	 */
	private Handler mHandler = null;

	public NotificationManager(Context ctx) {
		mContext = ctx;
		mDataDao = GlobalApp.getInstance().getDataHelper()
				.getNotificationDao();
	}

	/**
	 * Scans all stored rows and returns the first launch-type one that is visible and whose start
	 * is before now and end is after now, both exclusive; a failed query leaves the list empty and
	 * yields null.
	 */
	public synchronized NotificationMsg getSplashNotication() {
		Date curDate = new Date(System.currentTimeMillis());
		
		NotificationMsg msg = null;
		List<NotificationMsg> allMsgs = new ArrayList<NotificationMsg>();
		try {
			allMsgs.addAll(mDataDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for (NotificationMsg m : allMsgs) {
			if(m.getType() == NotificationMsg.Type.lanch_type &&
					m.isVisiable() &&
					m.getStartDate().before(curDate)&&
					m.getEndDate().after(curDate) ){
				msg = m;
				break;
			}
		}
		return msg;
		
	}
			
	/**
	 * Same scan as the splash lookup, but for bookshelf_type rows.
	 */
	public NotificationMsg getBookShelfNotification(){
		Date curDate = new Date(System.currentTimeMillis());
		NotificationMsg msg = null;
		List<NotificationMsg> allMsgs = new ArrayList<NotificationMsg>();
		try {
			allMsgs.addAll(mDataDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for (NotificationMsg m : allMsgs) {
			if(m.getType() == NotificationMsg.Type.bookshelf_type &&
					m.isVisiable() &&
					m.getStartDate().before(curDate)&&
					m.getEndDate().after(curDate) ){
				msg=m;
				break;
			}
		}
		return msg;
	
	}

	private final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			List<NotificationMsg> ns = null;
			try {
				ns = new ContentService(mContext).getNotifications();
			} catch (ErrorMsgException e) {
				e.printStackTrace();
			}
			// A failed request leaves ns null, so the stored table is left untouched.
			if (ns != null) {
				List<NotificationMsg> allmsg = new ArrayList<NotificationMsg>();
				try {
					allmsg.addAll(mDataDao.queryForAll());
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				for(NotificationMsg notification : ns){
					// contains and indexOf pair a fetched entry with its stored copy through
					// NotificationMsg equality.
					if(allmsg.contains(notification)){
						NotificationMsg msg = allmsg.get(allmsg.indexOf(notification));
						if(msg != null ){
							// A changed timestamp counts as new content: the clicked flag resets
							// and the old image is dropped from cache, so the download below
							// fetches the new one.
							if(!msg.getTimeStamp().equals(notification.getTimeStamp())){
								notification.setClicked(false);
								//缓存的图片也干掉
								ImageLoader.getInstance().removeCache(msg.getAdImgUrl(), 
										GlobalApp.getInstance().getScreenWidth(),
										GlobalApp.getInstance().getScreenHeight());
							}else{
								notification.setClicked(msg.isClicked());
							}
						}
					}
				}
				
				try {
					// Every old row is removed before the fetched list is written, so entries the
					// server no longer sends vanish from the table.
					mDataDao.delete(allmsg);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				
				
				for (NotificationMsg msg : ns) {
					try {
						mDataDao.createOrUpdate(msg);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					//去下载图片
					if(msg.getAdImgUrl() != null && !msg.getAdImgUrl().equals("")){
						// The cache key uses the screen size, matching the removeCache call above.
						if(!ImageLoader.getInstance().isDiskCached(msg.getAdImgUrl(), 
								GlobalApp.getInstance().getScreenWidth(),
								GlobalApp.getInstance().getScreenHeight())){
							ImageLoader.getInstance().tryCacheImageToDisk(msg.getAdImgUrl(), 
									GlobalApp.getInstance().getScreenWidth(),
									GlobalApp.getInstance().getScreenHeight());
						}
					}
					
				}
			}
		}
	};

	public void start() {
		mWorkThread = new HandlerThread("t_sync_notification");
		mWorkThread.start();
		if (null != mWorkThread.getLooper()){
			mHandler = new Handler(mWorkThread.getLooper()){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Saves a notification's clicked state. It queues behind the sync job, so a
					// click sent mid-sync is written after the table is rebuilt.
					case 100:
						try {
							mDataDao.createOrUpdate((NotificationMsg)msg.obj);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			};
			mHandler.post(runnable);
		}
	}

	/**
	 * 更新已经点击过的信封
	 * @param msg
	 */
	public void updateNotifactionState(NotificationMsg msg){
		if(mHandler != null ){
			mHandler.sendMessage(Message.obtain(null, 100,msg));
		}
	}
	
	public void updateBookInfotionState(BookInfoMesg msg) {

		if (mHandler != null) {
			if (mHandler != null) {
				mHandler.sendMessage(Message.obtain(null, 200, msg));
			}
		}
	}
	
	/**
	 * Cancels a pending sync and stops the thread. The DAO stays, so a running sync and later
	 * lookups still work.
	 */
	public void destroy(){
		if (mHandler != null) {
			mHandler.removeCallbacks(runnable);
		}
		mHandler = null;
		if (mWorkThread != null) {
			// quit discards messages still queued, so click updates not yet handled are lost.
			mWorkThread.quit();
		}
		mWorkThread = null;
	}
	
	
}
