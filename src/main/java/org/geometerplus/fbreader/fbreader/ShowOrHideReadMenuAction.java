/*
 * Shows or hides the reading menu; the reader's app context must be a ReadActivity, or the cast
 * fails.
 */
package org.geometerplus.fbreader.fbreader;

import com.ixneren.reader.ui.ReadActivity;

public class ShowOrHideReadMenuAction extends FBAction {
	public ShowOrHideReadMenuAction(FBReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	protected void run(Object ... params) {
		ReadActivity activity = (ReadActivity)Reader.getAppContext();
		activity.toggleMenu();
	}
}
