// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.android.util;

import android.app.Activity;

import com.ixneren.reader.ui.util.ToastUtil;

public abstract class UIUtil {
	/**
	 * Runs action on a new thread, then postAction (if any) on the activity's UI thread.
	 */
	public static void runWithMessage(final Activity activity, String resourceKey, final Runnable action,
			final Runnable postAction, boolean minPriority) {
		// Unlike FBReader, shows no progress message.
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				action.run();
				if (postAction != null) {
					activity.runOnUiThread(postAction);
				}
			}
		});
		if (minPriority) {
			thread.setPriority(Thread.MIN_PRIORITY);
		}
		thread.start();
	}

	public static void showMessageText(Activity activity, String text) {
		ToastUtil.showToast(activity, text);
	}
}
