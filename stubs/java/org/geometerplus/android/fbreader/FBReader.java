// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

/**
 * Base of the reading screen: makes the FBReaderApp (whose view widget the subclass places in its
 * layout) and stores the reading position when the screen pauses.
 */
public class FBReader extends Activity {
	protected FBReaderApp myFBReaderApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myFBReaderApp = new FBReaderApp(this);
		((ZLAndroidApplication) getApplication()).init(myFBReaderApp);
		addOrientationAction("screenOrientationPortrait", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		addOrientationAction("screenOrientationLandscape", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void addOrientationAction(String actionId, final int orientation) {
		myFBReaderApp.addAction(actionId, new FBAction(myFBReaderApp) {
			@Override
			protected void run(Object... params) {
				setRequestedOrientation(orientation);
			}
		});
	}

	@Override
	protected void onPause() {
		if (myFBReaderApp.Model != null) {
			myFBReaderApp.Model.Book.storePosition(myFBReaderApp.BookTextView.getStartCursor());
		}
		super.onPause();
	}
}
