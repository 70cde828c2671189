package com.igexin.sdk;

import android.content.Context;

/** Plain stand-in for GeTui push, written from this app's calls: nothing registers or arrives, only the on/off switch is kept, tags are not set. */
public class PushManager {
	private static final PushManager sInstance = new PushManager();
	private boolean mOn;

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context) {
	}

	public boolean isPushTurnedOn(Context context) {
		return mOn;
	}

	public void turnOnPush(Context context) {
		mOn = true;
	}

	public void turnOffPush(Context context) {
		mOn = false;
	}

	/** Answers a failure code: no tag is set. */
	public int setTag(Context context, Tag[] tags) {
		return -1;
	}
}
