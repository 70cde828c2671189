package com.ixneren.readerapi.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixneren.reader.ui.NetStateManager;

public class AndroidUtils {

	public static boolean isOnline(Context context) {
		// Every state but NetState_NoNet counts as online.
		return NetStateManager.getNetWorkState(context) != NetStateManager.NetState.NetState_NoNet;
	}

	/** May be null. */
	public static String getImsi(Context context) {
		// Both lookups need the phone-state permission; without it the platform throws
		// SecurityException.
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}

	/** May be null. */
	public static String getIMEI(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
}
