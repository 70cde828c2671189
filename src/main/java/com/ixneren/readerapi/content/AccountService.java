/*
 * Runs account login on a single background looper thread and reports the outcome through
 * MessageCenter broadcasts. The process-wide instance is created lazily, and start() must run
 * before logIn or logInH5, because until then there is no handler and requests are dropped. Each
 * request becomes a Message whose arg1 flags whether UI listeners get the login notices, and the
 * worker does one of three things through AccountUtils: reuse the stored uid, register a new
 * device account, or sign in with a web token.
 */
package com.ixneren.readerapi.content;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.network.ErrorMsgException;

public class AccountService {
	
	private Handler mWorkHandler;
	private HandlerThread mWorkThread;
	private static AccountService instance;
	private static final int MSG_ACCOUNT_LOGIN = 256;
	private static final int MSG_ACCOUNT_LOGIN_H5 = 257;
	private AccountService(){
		instance = this;
	}
	
	private void startWork(){
		// Quitting a still-running thread first means calling start() twice leaves one live
		// looper, not two.
		if (null != mWorkThread && mWorkThread.isAlive()) {
			mWorkThread.quit();
		}

		mWorkThread = null;
		mWorkThread = new HandlerThread("t_account_work", HandlerThread.MIN_PRIORITY);
		mWorkThread.start();
		mWorkHandler = new Handler(mWorkThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==MSG_ACCOUNT_LOGIN) {
					
					if(AccountUtils.Instance().isLogined()){
						if (msg.arg1 == 1) {
							MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_LOGIN_OK));
						}
					}else{
						AccountUtils accountUtil = AccountUtils.Instance();
						try {
							// A positive uid means credentials were saved earlier, so only the
							// account is fetched; otherwise the device registers a new account.
							if (accountUtil.getUid() > 0) {
								accountUtil.getAccountFromServer();
							} else {
								accountUtil.fastRegister(GlobalApp.getInstance());
							}
						} catch (ErrorMsgException e) {
							e.printStackTrace();
							if (msg.arg1 == 1) {
								MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_LOGIN_FAILED));
							}
						}
						// Re-checked rather than trusted from the calls above, because
						// getAccountFromServer catches its own errors and sets the login flag only
						// when the fetch succeeds.
						if (AccountUtils.Instance().isLogined()) 
						{
							if (msg.arg1 == 1) {
								MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_LOGIN_OK));
							}
							new SystemSettingSharedPreferencesUtils(GlobalApp.getInstance());
							Message msg1 = Message.obtain();
							// The account-change broadcast goes out on every successful login,
							// whatever arg1 says.
							msg1.what = MessageCenter.MSG_RV3_ACCOUNT_CHANGE;
							MessageCenter.broadcast(msg1);
						}
					}
				}else if (msg.what==MSG_ACCOUNT_LOGIN_H5){
					if(AccountUtils.Instance().isLogined()){
						if (msg.arg1 == 1) {
							MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_LOGIN_OK));
						}
					}else{
						// logInH5 never sets arg1, and Message.obtain() hands it back as 0, so on
						// this path the OK notices are skipped while the failure and
						// account-change broadcasts are still sent.
						String token = msg.obj != null ? msg.obj.toString() : null;
						if (token != null) {
							try {
								AccountUtils.Instance()
										.h5login(
												GlobalApp.getInstance(),
												token);
							} catch (ErrorMsgException e) {
								e.printStackTrace();
								MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_LOGIN_FAILED));
							}
						}

						
						if (AccountUtils.Instance().isLogined()) {
							if (msg.arg1 == 1) {
								MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_LOGIN_OK));
							}
							Message msg1 = Message.obtain();
							msg1.what = MessageCenter.MSG_RV3_ACCOUNT_CHANGE;
							MessageCenter.broadcast(msg1);
						}
					}
				}
			}
		};
	}
	public void logIn(){
		logIn(false);
	}

	/**
	 * Returns false and queues nothing when start() has not created the handler yet.
	 */
	public boolean logIn(boolean notifiyUI) {
		boolean result=true;
		if (null != mWorkHandler) {
			Message msg=Message.obtain();
			msg.arg1=notifiyUI?1:0;
			msg.what=MSG_ACCOUNT_LOGIN;
			mWorkHandler.sendMessage(msg);
		}else{
			result=false;
		}
		return result;
	}
	
	public void logInH5(String token){
		if (null != mWorkHandler) {
			Message msg=Message.obtain();
			msg.what=MSG_ACCOUNT_LOGIN_H5;
			msg.obj=token;
			mWorkHandler.sendMessage(msg);
		}
	}

	private void stopWork(){
		if (mWorkHandler != null) {
			mWorkHandler.removeMessages( MSG_ACCOUNT_LOGIN);
			mWorkHandler.removeMessages(MSG_ACCOUNT_LOGIN_H5);
		}
		if (null != mWorkThread )
		{
			mWorkThread.quit();
		}
		mWorkThread = null;
	}
	
	public static synchronized AccountService Instance(){
		if (null == instance) {
			instance = new AccountService();
		}
		return instance;
	}
	
	/**
	 * After this, Instance() builds a fresh object with no handler, so start() must be called
	 * again before logins work.
	 */
	public static synchronized void close(){
		Instance().stopWork();
		instance = null;
	}
	
	public static void start(){
		Instance().startWork();
	}

	
}
