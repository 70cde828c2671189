// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A panel over the reading view: added hidden to the root layout; shown with setVisibility.
 */
public class PopupWindow extends LinearLayout {
	public enum Location {
		Bottom, Floating
	}

	public PopupWindow(Activity activity, FrameLayout root, Location location, boolean showStatusBar) {
		super(activity);
		setVisibility(GONE);
		root.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				location == Location.Bottom ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER));
	}

	public void hide() {
		setVisibility(GONE);
	}
}
