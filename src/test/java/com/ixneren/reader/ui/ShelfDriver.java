package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.AppServer;
import com.ixneren.AppStart;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.widget.addNewBookTask;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.content.AccountServiceTest;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the shelf screen tests: the content server from before the app starts, a fresh shelf
 * database per test, and driving the screens as a person would (finding texts, tapping them).
 */
abstract class ShelfDriver extends AppServer {

	/**
	 * Runs once per class before any app starts, so no ORMLite helper left in the static slot by
	 * an earlier class in the same JVM is reused.
	 */
	@BeforeClass
	public static void noHelper() {
		OpenHelperManager.setHelper(null);
	}

	@Before
	public void device() {
		AppStart.device();
	}

	/** The ORMLite helper is static and kept open by each app: dropped, the next app opens a database of its own. */
	@After
	public void freshDatabase() {
		OpenHelperManager.setHelper(null);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		AccountServiceTest.waitFor(done);
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Null when no toast was shown. A toast whose view is a TextView carries its text there,
		// and any other toast is read through the shadow.
		return t == null ? null : t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static void waitForToast(String text) throws Exception {
		// Only the latest toast is compared, so an earlier toast with the same text satisfies the
		// wait at once.
		waitFor(() -> text.equals(toast()));
	}

	static ShelfItemBook book(IBookbase.BookType type, String id, String name) {
		ShelfItemBook b = new ShelfItemBook(type);
		b.setBookId(id);
		b.setName(name);
		return b;
	}

	/** The shelf as the app opens it, after adding books the way the app adds them. */
	static MainActivity open(ShelfItemBook... books) throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class, MainActivity.Instance(GlobalApp.getInstance())).setup().get();
		for (ShelfItemBook b : books) {
			// The task runs in the background. Waiting for each name before adding the next makes
			// the adds happen one at a time, in the given order.
			new addNewBookTask(a, b).execute("");
			waitFor(() -> find(a, b.getName()) != null);
		}
		return a;
	}

	/** The shown TextView saying text on a screen (an Activity or a Dialog), or null. */
	static TextView find(Object screen, String text) {
		// A screen that is neither an Activity nor a Dialog throws ClassCastException.
		return find(screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
				: ((Dialog) screen).getWindow().getDecorView(), text);
	}

	private static TextView find(View v, String text) {
		// A hidden view hides its whole subtree, so the search stops there and finds only what the
		// user could see.
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		// The search is depth first with children in order, so when a text shows twice the first
		// one in that order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	static TextView see(Object screen, String text) {
		TextView t = find(screen, text);
		assertNotNull(text, t);
		return t;
	}

	static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps (or long-presses) what shows text: the nearest view taking it, or else its list item. */
	static void tap(Object screen, String text, boolean longPress) {
		View v = see(screen, text);
		// Climbs from the text to the nearest ancestor that handles the tap. It also stops at a
		// direct child of an AdapterView, because list rows are tapped through the list's item
		// listeners.
		while (!(longPress ? v.isLongClickable() : v.hasOnClickListeners()) && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.getParent() instanceof AdapterView && !(longPress ? v.isLongClickable() : v.hasOnClickListeners())) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			if (longPress) {
				// The listener is called directly; a list without one throws NullPointerException.
				list.getOnItemLongClickListener().onItemLongClick(list, v, pos, 0);
			} else {
				list.performItemClick(v, pos, 0);
			}
		} else if (longPress) {
			v.performLongClick();
		} else {
			v.performClick();
		}
		// Runs what the tap posted to the main looper before the test looks again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(Object screen, String text) {
		tap(screen, text, false);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The screen the app started last, which must be of type. */
	static Intent started(Class<? extends Activity> type) throws Exception {
		// A null from AppStart.next fails here rather than later at getComponent.
		Intent it = AppStart.next(1000);
		assertNotNull(it);
		assertEquals(type.getName(), it.getComponent().getClassName());
		return it;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T show(Class<T> type) throws Exception {
		// The screen is built from the very intent the app sent, so it gets the same extras it
		// would get in the app.
		return (T) Robolectric.buildActivity(type, started(type)).setup().get();
	}
}
