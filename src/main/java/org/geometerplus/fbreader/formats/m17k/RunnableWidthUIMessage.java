/*
 * Base for background runnables that may need to report a message. It keeps an optional activity;
 * when one is set, text is posted to that activity's UI thread and display errors are swallowed,
 * and with no activity nothing is shown.
 */
package org.geometerplus.fbreader.formats.m17k;

import android.app.Activity;

import org.geometerplus.android.util.UIUtil;

public abstract class RunnableWidthUIMessage implements Runnable {
	public RunnableWidthUIMessage(Activity context) {
		mWorkActivity = context;
	}
	public RunnableWidthUIMessage() {
		mWorkActivity = null;
	}
	final Activity mWorkActivity;
	final protected void showToastMessageOnUiThread(final String toastMessage) {
		if (mWorkActivity != null) {
			mWorkActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						UIUtil.showMessageText(mWorkActivity, toastMessage);
					} catch (Throwable e) {
					}
				}
			});
		}
	}

}
