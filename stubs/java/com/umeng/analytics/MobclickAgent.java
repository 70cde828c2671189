package com.umeng.analytics;

import android.content.Context;

/** Plain stand-in for UMeng analytics, written from this app's calls: nothing is recorded or sent. */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onError(Context context) {
	}
}
