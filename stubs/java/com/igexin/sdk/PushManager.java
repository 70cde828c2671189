package com.igexin.sdk;

import android.content.Context;

/** Plain stand-in for GeTui push, written from this app's calls: nothing registers, push stays off, tags are not set. */
public class PushManager {
	private static final PushManager sInstance = new PushManager();

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context) {
	}

	public boolean isPushTurnedOn(Context context) {
		return false;
	}

	public void turnOnPush(Context context) {
	}

	public void turnOffPush(Context context) {
	}

	/** Answers a failure code: no tag is set. */
	public int setTag(Context context, Tag[] tags) {
		return -1;
	}
}
