/*
 * Process-wide message bus built on Handler: observers register a Handler, and broadcast hands
 * each of them its own copy of a Message. On first broadcast it checks whether it runs in the
 * process named after the package; if not, it also packs the message into a serializable
 * IPCMessage and sends it as a system broadcast, which MessageReceiver turns back into a Message
 * and broadcasts again on the receiving side. Every method touching the static observer list holds
 * the class lock. The int constants are the what codes shared by senders and observers.
 */
package com.ixneren.reader.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageCenter {
	public static final int MSG_UI_BASE = 512;
	public static final int MSG_NEW_VERSION_TIP = 1025;
	public static final int MSG_ADD_SHELF = MSG_UI_BASE+1;
	public static final int MSG_UPDATE_SHELF_BOOK = MSG_UI_BASE+2;
	public static final int MSG_NEW_DOWNLOAD_TASK = MSG_UI_BASE + 3;
	public static final int MSG_UPDATE_DOWNLOAD_STATE = MSG_UI_BASE + 4;
	public static final int MSG_FINISHED_DOWNLOAD_TASK = MSG_UI_BASE + 5;
	public static final int MSG_FINISHED_DOWNLOAD_TASK_FAILED = MSG_UI_BASE + 6;
	
	/**用户修改头像：第一步：开始修改头像*/
	public static final int MSG_MODIFY_USER_PIC_BEGIN = MSG_UI_BASE + 769;
	/**用户修改头像：第二步：结束修改头像*/
	public static final int MSG_MODIFY_USER_PIC_END = MSG_UI_BASE + 770;
	/**分享*/
	public static final int MSG_STATICTIS_SHARE_MSG = MSG_UI_BASE+ 259 ;
	/**书签统计*/
	public static final int MSG_STATICTIS_FAVORITE_MSG = MSG_UI_BASE + 258;
	/**（阅读器）点击区域统计*/
	public static final int MSG_STATICTIS_CLICK_MSG = MSG_UI_BASE + 257;
	/**启动*/
	public static final int MSG_STATICTIS_QIDONG_MSG =MSG_UI_BASE + 260;
	final public static int MSG_STATICTIS_TUICHU_MSG =MSG_UI_BASE + 261;
	public static final int MSG_URL_REWRITE = MSG_UI_BASE + 771;
	
	public static final int MSG_PAY_BASE = 256;
	/**充值成功的消息*/
	public static final int MSG_RV3_CHARGE_OK = MSG_UI_BASE+7;
	public static final int MSG_RV3_CROP_IMG_SUCCESS = MSG_UI_BASE+8;
	public static final int MSG_RV3_CROP_IMG_FAILED = MSG_UI_BASE+9;
	/** 当从截图窗口点击后退时发一条消息告诉主更改界面按钮的显示*/
	public static final int MSG_RV3_CROP_IMG_BACK_PRESSED = MSG_UI_BASE+16;
			
	/**
	 * Codes here are offsets from this base, but some below are literals, e.g. 4113 equals
	 * MSG_RV3_UI_SHELF_BASE + 17, so a new code must be checked against both forms to avoid
	 * reusing a value.
	 */
	private static final int MSG_RV3_UI_SHELF_BASE = 4096;
	public static final int MSG_RV3_UI_SHELF_ADD_SHELF_ITEM = MSG_RV3_UI_SHELF_BASE + 1;
	public static final int MSG_RV3_UI_SHELF_MORDIFY_GROUP_NAME = MSG_RV3_UI_SHELF_BASE + 2;
	public static final int MSG_RV3_UI_SHELF_DELETE_SHELFTIEM = MSG_RV3_UI_SHELF_BASE + 3;
	public static final int MSG_RV3_UI_SHELF_MOVE_GROUPS = MSG_RV3_UI_SHELF_BASE + 5;
	public static final int MSG_RV3_UI_SHELF_WIFI_ADD_NEW_BOOK = MSG_RV3_UI_SHELF_BASE + 6;
	public static final int MSG_RV3_UI_SHELF_WIFI_MODY_BOOK = MSG_RV3_UI_SHELF_BASE + 7;
	public static final int MSG_RV3_UI_SHELF_UPDATE_BOOK_READ_INFO_ITEM = MSG_RV3_UI_SHELF_BASE + 8;
	public static final int MSG_RV3_UI_SHELF_SYNC_SUCCESS = MSG_RV3_UI_SHELF_BASE + 9;
	public static final int MSG_RV3_UI_SHELF_SYNC_FAILED = MSG_RV3_UI_SHELF_BASE + 10;
	public static final int MSG_RV3_UI_SHELF_SYNC_STOPED = MSG_RV3_UI_SHELF_BASE + 11;
	
	public static final int MSG_RV3_UI_SHELF_SYNC_NO_UPDATE = MSG_RV3_UI_SHELF_BASE + 13;
	public static final int MSG_RV3_UI_SHELF_MANUAL_SYNC_NO_UPDATE=MSG_RV3_UI_SHELF_BASE+14;

	/**
	 * 有新的评论了
	 */
	public static final int MSG_RV3_UI_NEW_COMMENT = 4113;
	
	/**
	 * 评论回复成功了
	 */
	public static final int MSG_RV3_UI_REPLY_COMMENT_SUCCESS = 4114;
	/**
	 * 正版过期提醒 重置正版过期信息同步时间
	 */
	public static final int MSG_RV3_UI_RESET_SHELF_PAYINFO_LAST_SYNC_DATE = MSG_RV3_UI_SHELF_BASE + 19;

	/**
	 * 正版过期提醒 同步正版信息成功
	 */
	public static final int MSG_RV3_UI_SHELF_SYNC_PAYINFO_SUCCESS = MSG_RV3_UI_SHELF_BASE + 20;
	
	/**
	 * 手动同步成功了，结束同步动画并弹出toast
	 */
	public static final int MSG_RV3_UI_SHELF_SYNC_MANUAL_SUCCESS=MSG_RV3_UI_SHELF_BASE+21;
	
	/**
	 * 更新我的书架界面广告按钮
	 */
	public static final int MSG_RV3_UI_SHELF_UPDATE_APP_AD = MSG_RV3_UI_SHELF_BASE + 22;
	
	/**当账号变化时(即登录或注销时)，通知主界面做相关的更新*/
	public static final int MSG_RV3_ACCOUNT_CHANGE = 4119;
	
	/**设置Wifi下载开关*/
	public static final int MSG_RV3_UI_SET_WIFI_OPTION = 4111; 
	
	/**设置Push开关*/
	public static final int MSG_RV3_UI_SET_PUSH_OPTION = 4112; 
	
	public static final int MSG_RV3_UI_READ_ADD_BOOK_NOTE = MSG_RV3_UI_SHELF_BASE + 25;
	
	public static final int MSG_RV3_UI_READ_DELETE_BOOK_NOTE = MSG_RV3_UI_SHELF_BASE + 26;
	
	public static final int MSG_RV3_UI_READ_UPADTE_BOOK_NOTE = MSG_RV3_UI_SHELF_BASE + 27;
	
	/**登录成功*/
	public static final int MSG_LOGIN_OK = 4125;
	/**登录失败*/
	public static final int MSG_LOGIN_FAILED = 4126;
	
	
	
	/**APP基础消息*/
	public static final int MSG_RV4_APP_BASE = 0X3000;
	
	/**
	 * 从服务器获取appconfig数据成功
	 */
	public static final int MSG_APP_CONFIG_DATA_LOADED = MSG_RV4_APP_BASE + 1;
	
	/**
	 * 从服务器获取feeds数据成功
	 */
	public static final int MSG_APP_FEEDS_DATA_UPDATE = MSG_RV4_APP_BASE + 2;
	
	/**
	 * 将标签名称同步到服务器成功
	 */
	public static final int MSG_APP_SET_TAG = MSG_RV4_APP_BASE + 3;
	
	/**
	 * 系统基础消息
	 */
	public static final int MSG_RV4_SYS_BASE = 0X2000;
	
	/**
	 * 过期书籍同步信息成功
	 */
	public static final int MSG_BOOK_EXPIRED_INFO_SYNC_OK = 4124;
	
	/**
	 * 网络状态变化：切换到移动网络或wifi
	 */
	public static final int MSG_NET_STATE_CHANGE_TO_4G_WIFI = MSG_RV4_SYS_BASE + 1;

	public static final int MSG_NET_STATE_CHANGE_TO_GPRS = MSG_RV4_SYS_BASE + 2;

	public static final int MSG_NET_STATE_CHANGE_NO_NET = MSG_RV4_SYS_BASE + 3;
	
	/**
	 * mInited is set first, so this runs once; a null process name, which getCurProcessName
	 * returns when no entry matches, makes equalsIgnoreCase false and selects IPC mode.
	 */
	private static void init(Context ctx) {
		mInited = true;
		String processName = getCurProcessName(ctx);
		String packageName=GlobalApp.getInstance().getPackageName();
		mLocalSendMode = packageName.equalsIgnoreCase(processName);
	}
	
	/**返回当前进程名称，找不到时返回null*/
	static String getCurProcessName(Context context) {
		// Scans the processes reported by ActivityManager for the entry whose pid equals this
		// process's pid.
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * True when running in the process named like the package; then messages go only to local
	 * Handlers.
	 */
	private static boolean mLocalSendMode;
	
	private static boolean mInited=false;

	/**
	 * A Handler already registered is ignored, so each observer gets one copy per broadcast; it
	 * stays in the list until removeObserver or clear.
	 */
	public static synchronized void addNewObserver(Handler h) {
		if (!observerHandler.contains(h)) {
			observerHandler.add(h);
		}
	}
	
	public static synchronized void removeObserver(Handler h) {
		observerHandler.remove(h);
	}
	
	/**
	 * Holds the class lock while sending, so add and remove calls wait until every observer has
	 * been posted to.
	 */
	public static synchronized void broadcast(Message msg) {
		if(!mInited){
			init(GlobalApp.getInstance());
		}
		// In IPC mode msg.obj must be null or Serializable, otherwise the cast in IPCMessage.get
		// throws.
		if(!mLocalSendMode){
			Intent intent=new Intent();
			IPCMessage ipcMsg = IPCMessage.get(msg);
			intent.setAction("com.ixneren.singlebook.broadcast");
			intent.putExtra("msg_data", ipcMsg);
			GlobalApp.getInstance().sendBroadcast(intent);
		}
		LogUtil.d("DownloadService", "handlerSize:"+observerHandler.size());
		// Message.obtain(msg) makes a fresh copy for each Handler, since one Message instance can
		// be queued only once; the original msg is never sent here.
		for (Handler handler : observerHandler) {
			Message im = Message.obtain(msg);
			im.setTarget(handler);
			handler.sendMessage(im);
		}
	}

	private static List<Handler> observerHandler = new ArrayList<Handler>();

	public static synchronized void clear() {
		observerHandler.clear();
	}

	public static class MessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds a Message from the extra and re-enters broadcast, so local observers in the
			// receiving process get it like any other message.
			IPCMessage msg = (IPCMessage) intent.getSerializableExtra("msg_data");
			broadcast(IPCMessage.getMessge(msg));
		}
	}
	
	/**
	 * Carries only what, arg1, arg2 and obj, so a Bundle set with setData or a replyTo does not
	 * cross processes.
	 */
	public static final  class IPCMessage implements Serializable{
		private static final long serialVersionUID = -335293772706863493L;
		private Serializable obj;
		private int arg1;
		private int arg2;
		private int what;
		private static IPCMessage get(Message msg){
			IPCMessage ipcmsg = new IPCMessage();
			ipcmsg.obj = (Serializable) msg.obj;
			ipcmsg.arg1 = msg.arg1;
			ipcmsg.arg2 = msg.arg2;
			ipcmsg.what = msg.what;
			return ipcmsg;
		}
		private static Message getMessge(IPCMessage ipcMsg){
			Message msg = Message.obtain();
			msg.what= ipcMsg.what;
			msg.arg1 = ipcMsg.arg1;
			msg.arg2 = ipcMsg.arg2;
			msg.obj = ipcMsg.obj;
			return msg;
		}
	
	}
}
