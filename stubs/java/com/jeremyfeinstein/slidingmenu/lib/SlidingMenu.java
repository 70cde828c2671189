package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SlidingMenu library (the app's fork), written from this app's calls: the content
 * with a left and a right menu laid over it, one shown at a time; a horizontal drag opens or closes.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	public interface OnStartScrolledListener {
		void onStartScroll();
	}

	private View mMenu;
	private View mSecondary;
	private View mShowing;
	private int mBehindOffset;
	private OnOpenedListener mOpenedListener;
	private OnOpenListener mSecondaryOpenListener;
	private OnClosedListener mClosedListener;
	private OnStartScrolledListener mStartScrollListener;
	private final List<Rect> mIgnoredRects = new ArrayList<Rect>();
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragDone;
	private boolean mTapCloses;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenu(int layoutId) {
		mMenu = addMenu(layoutId);
		setMargins(mMenu, 0, mBehindOffset);
	}

	public void setSecondaryMenu(int layoutId) {
		mSecondary = addMenu(layoutId);
	}

	private View addMenu(int layoutId) {
		View v = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		// hidden menus stay laid out, so their views have bounds when a menu opens
		v.setVisibility(INVISIBLE);
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return v;
	}

	private void setMargins(View menu, int left, int right) {
		if (menu != null) {
			LayoutParams lp = (LayoutParams) menu.getLayoutParams();
			lp.leftMargin = left;
			lp.rightMargin = right;
			menu.requestLayout();
		}
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		setMargins(mMenu, 0, offset);
	}

	public void setRightMenuOffset(int offset) {
		setMargins(mSecondary, offset, 0);
	}

	/**
	 * The mode is ignored and both menus can always open; SlidingMenu limits them by mode.
	 */
	public void setMode(int mode) {
	}

	/**
	 * No shadow is drawn here, unlike in SlidingMenu.
	 */
	public void setShadowDrawable(int resId) {
	}

	public void setSecondaryShadowDrawable(int resId) {
	}

	public void setShadowWidth(int width) {
	}

	/**
	 * Ignored: any horizontal drag counts here, while SlidingMenu uses touch mode to decide where
	 * a drag may start.
	 */
	public void setTouchModeAbove(int mode) {
	}

	public void setTouchModeBehind(int mode) {
	}

	public void setOnOpenedListener(OnOpenedListener l) {
		mOpenedListener = l;
	}

	public void setSecondaryOnOpenListner(OnOpenListener l) {
		mSecondaryOpenListener = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		mClosedListener = l;
	}

	public void setStartScrollListener(OnStartScrolledListener l) {
		mStartScrollListener = l;
	}

	public void addIgnoredRectForBehind(Rect r) {
		mIgnoredRects.add(r);
	}

	public void clearIgnoredViews() {
		mIgnoredRects.clear();
	}

	public boolean isMenuShowing() {
		return mShowing != null && mShowing == mMenu;
	}

	public boolean isSecondaryMenuShowing() {
		return mShowing != null && mShowing == mSecondary;
	}

	public void showMenu() {
		show(mMenu);
	}

	public void showSecondaryMenu() {
		show(mSecondary);
	}

	public void showContent() {
		show(null);
	}

	public void toggle() {
		show(mShowing == null ? mMenu : null);
	}

	private void show(View menu) {
		if (menu == mShowing) {
			return;
		}
		if (mShowing != null) {
			mShowing.setVisibility(INVISIBLE);
		}
		mShowing = menu;
		if (menu == null) {
			if (mClosedListener != null) {
				mClosedListener.onClosed();
			}
			return;
		}
		menu.setVisibility(VISIBLE);
		if (menu == mSecondary && mSecondaryOpenListener != null) {
			mSecondaryOpenListener.onOpen();
		}
		// "opened" is told once pending work (fragment transactions, first layout) has run
		post(new Runnable() {
			@Override
			public void run() {
				if (mOpenedListener != null && mShowing != null) {
					mOpenedListener.onOpened();
				}
			}
		});
	}

	private boolean onTouch(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mDragDone = false;
			if (mShowing != null) {
				for (Rect r : mIgnoredRects) {
					if (r.contains((int) x - mShowing.getLeft(), (int) y - mShowing.getTop())) {
						mDragDone = true;
					}
				}
			}
			// a tap on the content beside an open menu closes it
			mTapCloses = mShowing != null && (x < mShowing.getLeft() || x > mShowing.getRight());
			return mTapCloses;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mDownX;
			if (!mDragDone && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(y - mDownY)) {
				mDragDone = true;
				mTapCloses = false;
				if (mStartScrollListener != null) {
					mStartScrollListener.onStartScroll();
				}
				if (mShowing == null) {
					show(dx > 0 ? mMenu : mSecondary);
				} else if ((dx > 0) == (mShowing == mSecondary)) {
					show(null);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTapCloses) {
				show(null);
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return onTouch(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		onTouch(e);
		return true;
	}
}
