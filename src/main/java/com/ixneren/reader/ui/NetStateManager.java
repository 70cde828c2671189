/*
 * Reports the current connection type on demand, using the same Wi-Fi-then-mobile check as the
 * broadcast receiver but returning a NetState instead of broadcasting. is4GorWifi separately maps
 * a telephony network subtype to a yes/no answer.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

import com.ixneren.readerapi.utils.LogUtil;

public class NetStateManager {

	// 获取当前网络状态
	public static NetState getNetWorkState(Context context)  {
		// NoNet is returned when the connectivity service is missing or when neither Wi-Fi nor
		// mobile is connected.
		NetState state = NetState.NetState_NoNet;
		 ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 if (connectMgr == null) return state;
		 
         NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
         NetworkInfo mobileInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
         NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
     	NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;


         if (wifiState != null) {
         	LogUtil.d("DownloadService", "wifi state112 " + wifiState.name());
         }
         
         if (mobileState != null) {
         	LogUtil.d("DownloadService", "gprs state222 " + mobileState.name());
         }
         
         // Wi-Fi wins when both networks report CONNECTED, so the mobile state matters only when
         // Wi-Fi is absent or disconnected.
         if (wifiState != null && State.CONNECTED == wifiState) {
         	LogUtil.d("DownloadService", "WIFI连接成功..");
         	state = NetState.NetState_WIFI;
         } else if (mobileState != null && State.CONNECTED == mobileState) {
         	LogUtil.d("DownloadService","GPRS连接成功..");
         	// Because this flag is fixed to true, a connected mobile network is always reported as
         	// NetState_4G.
         	boolean isWifior4G = true;
         	state = isWifior4G ? NetState.NetState_4G : NetState.NetState_GPRS;
         }
		return state;
	}
	
	/**
	 * Returns true only for NETWORK_TYPE_LTE; every other listed subtype and any unlisted value
	 * give false. The speed figures beside the cases are comments only and play no part in the
	 * result.
	 */
	public static boolean is4GorWifi(int subType){
		boolean ret = false;
        switch (subType) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            ret = false; // ~ 50-100 kbps
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
            ret = false; // ~ 14-64 kbps
            break;
        case TelephonyManager.NETWORK_TYPE_EDGE:
        	ret = false; // ~ 50-100 kbps
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        	ret = false; // ~ 400-1000 kbps
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        	ret = false; // ~ 600-1400 kbps
            break;
        case TelephonyManager.NETWORK_TYPE_GPRS:
        	ret = false; // ~ 100 kbps
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        	ret = false; // ~ 2-14 Mbps
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
        	ret = false; // ~ 700-1700 kbps
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        	ret = false; // ~ 1-23 Mbps
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        	ret = false; // ~ 400-7000 kbps
            break;
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        	ret = false; // ~ 1-2 Mbps
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        	ret = false; // ~ 5 Mbps
            break;
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        	ret = false; // ~ 10-20 Mbps
            break;
        case TelephonyManager.NETWORK_TYPE_LTE:
        	ret = true; // ~30M
            break;
        default:
        	ret = false;
            break;
    	}
        return ret;
	}
	
	/**
	 * Each constant carries a fixed int code from 0 to 3 in mVal, in declaration order.
	 */
	public static enum NetState {
		NetState_NoNet(0),
		NetState_WIFI(1),
		NetState_GPRS(2), 
		NetState_4G(3);
		
		NetState(int val) {
			this.mVal = val;
		}
		
		private final int mVal;
	}
	
}
