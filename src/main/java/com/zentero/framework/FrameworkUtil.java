/*
 * Returns the active network info from the connectivity service, or null when there is no service
 * or no active network, or when the lookup throws, which is logged.
 */
package com.zentero.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class FrameworkUtil {
	public static NetworkInfo getNetworkInfo(Context context) {
		NetworkInfo networkInfo=null;
        try {
        	ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	if (connectivity != null) {
        	    networkInfo = connectivity.getActiveNetworkInfo();
        	}
		} catch (Exception e) {
			LogUtil.e("FrameworkUtil", "Exception", e);
		}
		return networkInfo;
    }
}
