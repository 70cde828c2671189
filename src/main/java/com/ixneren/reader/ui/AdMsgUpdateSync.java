/*
 * Keeps the local ad-message table in step with the server on a dedicated background thread and
 * tells the UI which ad to show. start() creates the thread and handler and queues an immediate
 * sync. Each sync replaces the table with the fetched list, broadcasts the first visible in-date
 * ad, and schedules the next sync five minutes later. destroy() cancels pending syncs, quits the
 * thread and drops the DAO. updateNotifactionState only triggers an extra sync once start() has
 * created the handler.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.AppAdMsg;
import com.ixneren.readerapi.beans.NotificationMsg;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.singlebook.R;
import com.j256.ormlite.dao.Dao;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AdMsgUpdateSync{
	private static final int MSG_AUTO_SYNC_DATA = 100;
	private HandlerThread mWorkThread = null;
	private Handler mHandler = null;	
	private Context mContext = null;
	private Dao<AppAdMsg, String> mDataDao;
	private int coverWidth;
	private int coverHeight;
	
	public AdMsgUpdateSync(Context ctx){
		mContext = ctx;
		mDataDao = GlobalApp.getInstance().getDataHelper().getAppAdsDao();
		coverWidth = ctx.getResources().getDimensionPixelOffset(R.dimen.rv3_shelf_cover_width);
		coverHeight = ctx.getResources().getDimensionPixelOffset(R.dimen.rv3_shelf_cover_height);
	}
	
	/**
	 * Scans rows in query order and returns the first visible one whose window strictly contains
	 * the current time. It returns null when none match or when the query throws, since the error
	 * is only logged and the list stays empty.
	 */
	public synchronized AppAdMsg getFirstVisibleAdMsg(){
		Date curDate = new Date(System.currentTimeMillis());
		AppAdMsg msg = null;
		List<AppAdMsg> allMsgs = new ArrayList<AppAdMsg>();
		try {
			allMsgs.addAll(mDataDao.queryForAll());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		for(AppAdMsg m : allMsgs){
			if(m.isVisiable()){
				if(m.getStartDate().before(curDate) && m.getEndDate().after(curDate)){
					msg = m;
					break;
				}
			}
		}
		
		return msg;
	}
	
	
	private void doSyncData(){
		List<AppAdMsg> ads = null;
		try {
			// If the fetch throws, ads stays null and the table is left as it was, so the last
			// cached ads remain.
			ads = new ContentService(mContext).getAppAds();
		} catch (ErrorMsgException e) {
			e.printStackTrace();
		}
		Dao<AppAdMsg, String> dao = mDataDao;
		if(ads != null && dao != null){
			try {
				List<AppAdMsg> allmsg = dao.queryForAll();
				// All existing rows are deleted before inserting, so ads dropped on the server
				// also disappear locally.
				dao.delete(allmsg);
				for(AppAdMsg msg : ads){
					dao.createOrUpdate(msg);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 启动线程进行计划任务
	 */
	public void start(){
		mWorkThread = new HandlerThread("t_sync_app_ads");
		mWorkThread.start();
		// HandlerThread.getLooper() waits until the started thread has prepared its looper.
		if(mWorkThread.getLooper() != null){
			mHandler = new Handler(mWorkThread.getLooper()){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == MSG_AUTO_SYNC_DATA){
						doSyncData();
						//发送消息到主线程更新数据
						Message m = Message.obtain(null, MessageCenter.MSG_RV3_UI_SHELF_UPDATE_APP_AD);
						m.obj = getFirstVisibleAdMsg();
						MessageCenter.broadcast(m);
						// destroy() nulls mHandler, so a sync already running at that moment does
						// not reschedule itself. 5*60*1000 is 300000 ms.
						if(mHandler != null){
							mHandler.sendEmptyMessageDelayed(MSG_AUTO_SYNC_DATA, 5*60*1000);
						}
					}
				}
			};
			mHandler.sendEmptyMessage(MSG_AUTO_SYNC_DATA);
		}
	}
	
	/**
	 * 接收推送信息实时更新状态
	 * @param msg
	 */
	public void updateNotifactionState(NotificationMsg msg){
		if(mHandler != null){
			// Queues an extra sync on the worker thread, handled exactly like a periodic one,
			// including its own five-minute reschedule.
			mHandler.sendMessage(Message.obtain(null,MSG_AUTO_SYNC_DATA, msg));
		}
		
	}
	
	public void destroy(){
		if(mHandler != null){
			mHandler.removeMessages(MSG_AUTO_SYNC_DATA);
		}
		mHandler = null;
		
		if(mWorkThread != null){
			mWorkThread.quit();
		}
		mWorkThread = null;
		
		mDataDao = null;
	}
	
	
	
}
