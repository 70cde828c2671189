/*
 * Turns connectivity broadcasts into MessageCenter messages. On a connectivity change it reads and
 * logs the Wi-Fi and mobile NetworkInfo states, then broadcasts one of the message types. Wi-Fi is
 * checked before mobile, and anything other than a connected Wi-Fi or mobile network is reported
 * as no network.
 */
package com.ixneren.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Message;

import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.utils.LogUtil;

public class NetStateBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * The same string as the platform's connectivity-change action; broadcasts with any other
	 * action are ignored.
	 */
	public static String NET_CHANGE_ACTION="android.net.conn.CONNECTIVITY_CHANGE";
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(NET_CHANGE_ACTION)) {
            ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo can return null for a network type the device lacks, so each state is
            // null-checked before use.
            NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
        	NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;

            if (wifiState != null) {
            	LogUtil.d("DownloadService", "wifi state " + wifiState.name());
            }
            
            if (mobileState != null) {
            	LogUtil.d("DownloadService", "gprs state " + mobileState.name());
            }
            
            if (wifiState != null && State.CONNECTED == wifiState) {
            	LogUtil.d("DownloadService", "WIFI连接成功..");
            	MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_NET_STATE_CHANGE_TO_4G_WIFI));
            } else if (mobileState != null && State.CONNECTED == mobileState) {
            	// With this flag fixed to true, a connected mobile network sends the same message
            	// as Wi-Fi, and the GPRS message is never chosen.
            	boolean isWifior4G = true;
            	LogUtil.d("DownloadService","GPRS连接成功.."+(isWifior4G?"4G":"GPRS"));
            	MessageCenter.broadcast(Message.obtain(null, isWifior4G ?
            		MessageCenter.MSG_NET_STATE_CHANGE_TO_4G_WIFI : MessageCenter.MSG_NET_STATE_CHANGE_TO_GPRS));
            }
            else {
            	MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_NET_STATE_CHANGE_NO_NET));
            	LogUtil.d("DownloadService", "无网络..");
            }
        }
    }

}
