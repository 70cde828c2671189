/*
 * Keeps the current user's name, password, uid and phone in one process-wide object, loaded from a
 * private preferences file when first created and written back whenever a login path succeeds.
 * Password login, device-based fast registration and web-token login each call the server, update
 * these fields and the saved preferences, then set the app's Account and store it through the
 * system settings helper. The logged-in flag lives only in memory, so it starts false in every
 * process even when credentials are stored.
 */
package com.ixneren.readerapi.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.readerapi.beans.Account;
import com.ixneren.readerapi.beans.BookNoteLoadedState;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.network.ConnectUtil;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.JSONHandle;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.AndroidUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;

public class AccountUtils implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static String MODIFY_USER_INFO = "MODIFY_USER_INFO" ;
	public static String SAVED_USER_INFO = "SAVED_USER_INFO" ;
	private static AccountUtils mAccountUtils = null ;
	
	private String userName = "" ;
	private String userPwd = "" ;
	private String email = "" ;
	private int amount = 0 ;
	private boolean isLogin;
	private int uid = -1 ;	
	
	private String telNumber = "";
	private static final String U_NAME = "name";
	private static final String U_PWD = "password";
	private static final String U_UID = "uid";
	private static final String U_TEL = "telephone";
	
	private SharedPreferences mSp;
	
	public static synchronized AccountUtils Instance(){
		if(null == mAccountUtils){
			synchronized(AccountUtils.class){
				mAccountUtils = new AccountUtils();
			}
		}
		return mAccountUtils ;
	}
	
	/**
	 * Missing keys yield null for the strings and -1 for uid, replacing the empty-string defaults
	 * the fields were declared with.
	 */
	private AccountUtils(){
		mSp = GlobalApp.getInstance()
		.getSharedPreferences(SAVED_USER_INFO,Context.MODE_PRIVATE);
		mSp.registerOnSharedPreferenceChangeListener(this);
		userName = mSp.getString(U_NAME, null);
		userPwd = mSp.getString(U_PWD, null);
		uid = mSp.getInt(U_UID, -1);
		telNumber = mSp.getString(U_TEL, null);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key != null && key.equals(U_UID)
				) {
			// Called only when the stored uid has changed: the note states were another account's.
				try{
					// Any failure in the query or delete is swallowed, leaving the old states in
					// place.
					List<BookNoteLoadedState> bs = GlobalApp.getInstance().getDataHelper().getBookReadNoteStateDao().queryForAll();
					GlobalApp.getInstance().getDataHelper().getBookReadNoteStateDao().delete(bs);
				}catch( Exception e ){}
		}
	}
	
	public String getTelNumber() {
		// addresses on the service domain are not real phone numbers
		if(telNumber != null){
			// Only the returned value is filtered; the field itself keeps the raw text.
			if(telNumber.endsWith("bookhost.example")){
				return null;
			}
		}
		return telNumber;
	}

	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	
	public void setUserName(String name){
		this.userName = name ;
	}
	public String getUserName(){
		return this.userName ;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	public String getUserPwd() {
		return this.userPwd ;
	}
	public void setUserPwd(String userPwd){
		this.userPwd = userPwd ;
	}
	
	public void setLogin(boolean isLogin){
		this.isLogin = isLogin ;
	}
	
	public boolean isLogined(){
		return this.isLogin ;
	}
	
	/**
	 * The name argument becomes the account nickname, while easyUserName is what gets stored as
	 * the user name; committing a different uid fires onSharedPreferenceChanged above, which
	 * clears the note states.
	 */
	public void saveUserInfo(String name, String pwd , int uid , String email, String phoneNum , String easyUserName, int level){
		setUserName(easyUserName);
		setUserPwd(pwd);
		setUid(uid);
		setEmail(email);
		setTelNumber(phoneNum);
		
		SharedPreferences.Editor editor = mSp.edit();
		editor.putInt(U_UID, uid);
		editor.putString(U_NAME,getUserName());
		editor.putString(U_PWD, getUserPwd());
		// Stores the filtered number, so a value on the service domain is saved as null.
		editor.putString(U_TEL, getTelNumber());
		editor.commit();				

		Account account = GlobalApp.getInstance().getAccount();
		if (account == null) {
			account = new Account();
		} else {
			// Switching to another uid blanks the old nickname and avatar before the new values
			// are applied.
			if (uid != account.getUid()) {
				account.setNickName("");
				account.setHeadUrl("");
			}
		}
		// A uid of 0, an empty name and a level of 0 or less each leave the account's existing
		// value; login() passes "" and 0, so it only refreshes the uid.
		if (getUid()!=0)
		{
			account.setUid(getUid());
		}
		
		if (!TextUtils.isEmpty(name))
		account.setNickName(name);
		
		if (level > 0){
			account.setLevel(level);
		}
		GlobalApp.getInstance().setAccount(account);

		SystemSettingSharedPreferencesUtils ssp = new SystemSettingSharedPreferencesUtils(
				GlobalApp.getInstance());
		ssp.saveAccount(account);
		
	}
	

	/**
	 * Only the in-memory flag and name are cleared; the saved uid stays, so a later AccountService
	 * login takes the fetch-existing-account branch.
	 */
	public void logout(){
		isLogin = false;
		userName = "";
	}
	
	/**
	 * Any exception is printed and yields null with the login flag untouched, which is why callers
	 * re-check isLogined instead of trusting this call.
	 */
	protected Account getAccountFromServer(){
		Account account=null;
		try {
			account = new ContentService(GlobalApp.getInstance()).getUserAccount();
			GlobalApp.getInstance().setAccount(account);
			SystemSettingSharedPreferencesUtils ssp = new SystemSettingSharedPreferencesUtils(GlobalApp.getInstance());
			ssp.saveAccount(account);
			setLogin(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return account;
	}
	
	public boolean login() throws ErrorMsgException{
		try {
			String url = UrlManager.getLogin(getUserName(), getUserPwd());
			String jsonStr = new ConnectUtil(GlobalApp.getInstance()).get(
						url.toString());
			// On success the same credentials are saved again and the full account is fetched; a
			// false result changes nothing.
			boolean bRet = JSONHandle.parseLoginResponseMsg(jsonStr);
			if (bRet) {
				AccountUtils.Instance().saveUserInfo("", getUserPwd(),getUid(), getEmail(),getTelNumber(),getUserName(),0);
				getAccountFromServer();
			}
			return bRet;
		} catch (JSONException e) {
			throw new ErrorMsgException("网络错误、请稍后重试");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorMsgException("网络错误、稍后重试");
		}
	}
	
	/**
	 * Expects the parsed reply as name, password and uid in that order; a missing third entry
	 * returns false without throwing.
	 */
	protected boolean fastRegister( Context mContext) throws ErrorMsgException{
		boolean success = true ;
		
		try {
			final String imsi = AndroidUtils.getImsi(mContext);
			final String imei = AndroidUtils.getIMEI(mContext);
			
			String url = UrlManager.getFastRegister(imsi, imei);
			String JStr = new ConnectUtil(mContext).get(url);
			String[] result = JSONHandle.parseFastRegisterResponseMsg(JStr);
			if(result != null && result.length >= 3 && result[2] != null){
				setUserName(result[0]);
				setUserPwd(result[1]);
				// A non-numeric uid throws NumberFormatException here, which the final catch turns
				// into a false result instead of an ErrorMsgException.
				setUid(Integer.valueOf(result[2]));
				// The flag is set before the account fetch, so if that fetch returns null the
				// method reports false while isLogined stays true.
				setLogin(true);

				SharedPreferences.Editor editor = mSp.edit();
				editor.putString(U_NAME, getUserName());
				editor.putString(U_PWD, getUserPwd());
				editor.putInt(U_UID,getUid() );
				editor.commit();
				
				Account mAccount = getAccountFromServer();
				if(mAccount == null){
					success =false ;
				}
			}else{
				success = false ;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw new ErrorMsgException("网络错误、稍后重试");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorMsgException("网络错误、稍后重试");
		} catch (JSONException e) {
			throw new ErrorMsgException("网络错误、稍后重试");
		} catch (Exception e) {
			e.printStackTrace();		
			success = false ;
		}
		return success ;
	}
	
	/**
	 * The user lookup runs before the connectivity check, and when offline the method returns
	 * false whatever the lookup found.
	 */
	protected boolean h5login( Context ctx, String token) throws ErrorMsgException{
		UserInfo user = new ContentService(GlobalApp.getInstance()).getUserInfo( token);
		boolean success = true;
		boolean isOnline = AndroidUtils.isOnline(ctx);
		if (isOnline) {
			// A null user while online leaves every field unchanged yet returns true;
			// AccountService ignores the return value and checks isLogined instead.
			if (user != null) {
				setUserName(user.getName());
				setUserPwd(user.getPassword());
				setUid(user.getUid());
				
				setLogin(true);
				
				SharedPreferences.Editor editor = mSp.edit();
				editor.putString(U_NAME, getUserName());
				editor.putString(U_PWD, getUserPwd());
				editor.putInt(U_UID,getUid() );
				editor.commit();
				
				// Builds the Account straight from the token lookup instead of a second server
				// fetch, so its fields match the UserInfo.
				Account mAccount = new Account();
				mAccount.setUid(user.getUid());
				mAccount.setNickName(user.getNickName());
				mAccount.setHeadUrl(user.getHeadUrl());
				mAccount.setLevel(user.getLevel());
				GlobalApp.getInstance().setAccount(mAccount);
				SystemSettingSharedPreferencesUtils ssp = new SystemSettingSharedPreferencesUtils(
						GlobalApp.getInstance());
				ssp.saveAccount(mAccount);
			}
		}else {
			success = false;
		}
		return success;
	}

}
