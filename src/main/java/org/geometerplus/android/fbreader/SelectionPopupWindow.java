/*
 * Positions a popup next to the reader's text selection each time it is about to draw. It prefers
 * a spot above the selection, then one below, and otherwise centers it on screen.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.utils.LogUtil;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class SelectionPopupWindow extends PopupWindow {
	private int winWidth;
	private int winHeight;

	public SelectionPopupWindow(Activity activity, FrameLayout layout,
			PopupWindow.Location location, boolean showStatusBar) {
		super(activity, layout, location, showStatusBar);

		final ViewTreeObserver vto = this.getViewTreeObserver();
		// Measured size is known only at layout, so placement is done in onPreDraw and not in the
		// constructor.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				winWidth = SelectionPopupWindow.this.getMeasuredWidth();
				winHeight = SelectionPopupWindow.this.getMeasuredHeight();
				LogUtil.d("ZLFile", "winWidth:" + winWidth + " winHeight:"
						+ winHeight);
				// Before the first measure the size is 0, and no placement is tried.
				if (winWidth > 0 && winHeight > 0) {
					FBReaderApp m = (FBReaderApp) FBReaderApp.Instance();
					ZLTextView t = m.getTextView();
					int startY = t.getSelectionStartY();
					int endY = t.getSelectionEndY();
					int screenH = GlobalApp.getInstance().getScreenHeight();

					LogUtil.d("ZLFile", "startY:" + startY + " endY:" + endY
							+ " screenHeight:" + screenH);

					FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) SelectionPopupWindow.this
							.getLayoutParams();
					// The old values are kept so the change check below can compare them.
					int gravity = p.gravity, topMargin = p.topMargin;
					// 优先显示在选区上方，其次下方，都放不下则居中
					if ((startY - (winHeight + 20)) >= 20) {
						p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
						p.topMargin = startY - (winHeight + 20);
						p.bottomMargin = 0;
					} else {
						if (((endY + 20) + winHeight + 20) <= screenH) {
							p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
							p.bottomMargin = 0;
							p.topMargin = endY + 20;
						} else {
							p.topMargin = 0;
							p.bottomMargin = 0;
							p.gravity = Gravity.CENTER;
						}
					}
					// Laid out again only when the placement moved; else every draw would ask for another layout.
					if (p.gravity != gravity || p.topMargin != topMargin) {
						SelectionPopupWindow.this.setLayoutParams(p);
					}
				}
				// Returning true lets the current draw go ahead.
				return true;
			}
		});
	}

	@Override
	public void hide() {
		super.hide();
	}

}
