// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

import org.geometerplus.zlibrary.core.application.ZLApplication;

public abstract class ZLAndroidApplication extends Application {
	public abstract void init(ZLApplication application);

	public abstract void setBatteryLevel(int level);

	public static class ZLAndroidApplicationWindow {
		public ZLAndroidApplicationWindow(ZLApplication application) {
		}

		public void setBatteryLevel(int level) {
		}
	}
}
