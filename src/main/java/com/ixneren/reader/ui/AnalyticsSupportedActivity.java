/*
 * Base activity for the screens. It keeps each instance on GlobalApp's activity stack from
 * onCreate to onDestroy and stores the screen size in pixels on every create. It also reports
 * resume and pause to MobclickAgent, and resume and stop to GlobalApp.
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixneren.reader.ui.util.GlobalApp;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsSupportedActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalApp.getInstance().pushActivity(this);
		getWindowManager();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics	dm = new DisplayMetrics();
		display.getMetrics(dm);
		GlobalApp.getInstance().setScreenWidth(dm.widthPixels);
		GlobalApp.getInstance().setScreenHeight(dm.heightPixels);
	}

	@Override
	protected void onDestroy() {
		// The activity is removed from the stack before the framework tears it down.
		GlobalApp.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override 
	public void onPause() {
		super.onPause();
		try {
			// Any error from the pause report is swallowed, so it cannot break onPause.
			MobclickAgent.onPause(this);
		} catch (Exception e) { 
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalApp.getInstance().onActStop();
	}

	@Override 
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		GlobalApp.getInstance().onActResume();
	}
}
