// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.core.application;

import android.app.Activity;

import java.util.HashMap;

import org.geometerplus.zlibrary.core.view.ZLView;

public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	private final Activity myActivity;
	private final HashMap<String, ZLAction> myActions = new HashMap<String, ZLAction>();

	protected ZLApplication(Activity activity) {
		ourInstance = this;
		myActivity = activity;
	}

	public Activity getAppContext() {
		return myActivity;
	}

	public abstract ZLView getCurrentView();

	public void addAction(String actionId, ZLAction action) {
		myActions.put(actionId, action);
	}

	public void doAction(String actionId, Object... params) {
		final ZLAction action = myActions.get(actionId);
		if (action != null) {
			// Runs it unchecked; FBReader first requires the action enabled.
			action.run(params);
		}
	}

	public static abstract class ZLAction {
		protected abstract void run(Object... params);
	}
}
