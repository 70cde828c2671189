// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public abstract class FBAndroidAction extends FBAction {
	protected FBAndroidAction(FBReader baseActivity, FBReaderApp fbreader) {
		// FBReader keeps the activity; this stub drops it.
		super(fbreader);
	}
}
