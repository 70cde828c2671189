package com.ixneren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.reader.util.MessageCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start, not a test: runs the app from its manifest's launcher with the content server
 * stand-in, follows each screen the app opens up to the shelf, prints each screen's texts and
 * saves its screenshot as target/start-N-Screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppServer {
	/** A new process on the device: no message observers left from earlier tests, an SD card. */
	public static Application device() {
		Application app = RuntimeEnvironment.getApplication();
		// Static observers would otherwise survive from earlier tests run in the same process.
		MessageCenter.clear();
		// Storage is mounted so that checks for an SD card pass.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return app;
	}

	/** Starts the activity the manifest resolves intent to. */
	public static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
		// The class comes from the manifest, so implicit intents work too; setup brings the
		// activity to resumed and visible.
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
	}

	/** The next activity the app started, waiting up to millis while the main looper and the clock run. */
	public static Intent next(long millis) throws InterruptedException {
		// Each 50 ms step also sleeps for real, so background threads talking to the server
		// progress; the limit is wall-clock time.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; run(50)) {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null) {
				return i;
			}
		}
		return null;
	}

	/** Lets the main looper and the clock run for about millis. */
	public static void run(long millis) throws InterruptedException {
		// Rounds up to 50 ms steps: 1500 gives 30 steps, 0 gives none.
		for (long i = 0; i < millis; i += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	@Test
	public void start() throws Exception {
		Application app = device();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<?> previous = null;
		for (int n = 1; intent != null; n++) {
			ActivityController<? extends Activity> screen = launch(intent);
			// Only a screen that finished itself is torn down; one still open stays alive behind
			// the next.
			if (previous != null && previous.get().isFinishing()) {
				previous.pause().stop().destroy();
			}
			previous = screen;
			View decor = screen.get().getWindow().getDecorView();
			run(1500);
			String name = screen.get().getClass().getSimpleName();
			System.out.println("== " + n + " " + name);
			print(decor);
			save(decor, new File("target/start-" + n + "-" + name + ".png"));
			intent = next(8000);
			// Ends at MainActivity or when no screen follows; any other screen that starts nothing
			// gets one centre tap and 3 s more.
			if (intent == null && !name.equals("MainActivity")) {
				System.out.println("(tap)");
				tap(decor);
				intent = next(3000);
			}
		}
	}

	private static void print(View v) {
		// Hidden views and everything under them are skipped.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i));
		}
	}

	private static void tap(View decor) {
		long t = SystemClock.uptimeMillis();
		float x = decor.getWidth() / 2f, y = decor.getHeight() / 2f;
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void save(View decor, File png) throws Exception {
		// Measured and laid out at display size first, as the decor may not be laid out yet;
		// NATIVE graphics mode makes the drawing real pixels.
		int w = decor.getResources().getDisplayMetrics().widthPixels, h = decor.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  -> " + png);
	}
}
