/*
 * Shows the push and Wi-Fi settings as pairs of open/close views, where the selected view of each
 * pair marks the stored value. initView reads both values from SystemSettingSharedPreferencesUtils
 * once the views are bound, so mSp must be created first. Each click in onClick sends a
 * StaticsLogService log item, then writes the new value back to the preferences and updates the
 * selection. Push changes are also broadcast through MessageCenter. The clear button runs
 * ClearCacheTask, which clears the WebView cache off the calling path and reports the result with
 * a toast.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.widget.DoWorkTask;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.singlebook.R;

public class SettingsActivity extends AnalyticsSupportedActivity implements View.OnClickListener {
	private SystemSettingSharedPreferencesUtils mSp = null;
	private View mPushOpenView;
	private View mPushCloseView;
	private View mWifiOpenView;
	private View mWifiCloseView;
	private View mClearCache;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context.
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance by finishing the activities above it.
	 */
	public static Intent Instance(Context ctx){
		Intent i = new Intent(ctx,SettingsActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv4_settings_layout);
		
		mSp = new SystemSettingSharedPreferencesUtils(getApplicationContext());
		
		findViewById(R.id.topbar_menu_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPushOpenView = findViewById(R.id.btn_push_open);
		mPushCloseView = findViewById(R.id.btn_push_close);
		mWifiOpenView = findViewById(R.id.btn_wifi_open);
		mWifiCloseView = findViewById(R.id.btn_wifi_close);
		mClearCache = findViewById(R.id.btn_clear);
		mPushOpenView.setOnClickListener(this);
		mPushCloseView.setOnClickListener(this);
		mWifiOpenView.setOnClickListener(this);
		mWifiCloseView.setOnClickListener(this);
		mClearCache.setOnClickListener(this);

		initView();
	}

	private void initView(){
		// Exactly one view of each pair is selected at any time, so the pair acts as a two-way
		// switch; onClick keeps the same rule.
		if(mSp.isPushOpen()){
			mPushCloseView.setSelected(false);
			mPushOpenView.setSelected(true);
		}else{
			mPushCloseView.setSelected(true);
			mPushOpenView.setSelected(false);
		}

		if(mSp.isWifiOpen()){
			mWifiCloseView.setSelected(false);
			mWifiOpenView.setSelected(true);
		}else{
			mWifiCloseView.setSelected(true);
			mWifiOpenView.setSelected(false);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mPushOpenView){
			StaticsLogService.LogItem data = new StaticsLogService.LogItem();
			data.did = "1";
			data.pft = "2002";
			data.pfp = "2—3";
			// The log item is sent on every tap, even when the switch is already in this state.
			StaticsLogService.sendLog(data);
			// The change runs only when the view isn't already selected, so repeated taps on the
			// same side write nothing and broadcast nothing.
			if(!mPushOpenView.isSelected()){
				mPushCloseView.setSelected(false);
				mPushOpenView.setSelected(true);
				mSp.setPushOpen(true);

				Message msg = Message.obtain();
				msg.what = MessageCenter.MSG_RV3_UI_SET_PUSH_OPTION;
				// msg.obj carries the new push state as a boxed Boolean, so observers of
				// MSG_RV3_UI_SET_PUSH_OPTION can cast it directly.
				msg.obj = true;
				MessageCenter.broadcast(msg);
			}
		}else if(v == mPushCloseView){
			StaticsLogService.LogItem data = new StaticsLogService.LogItem();
			data.did = "0";
			data.pft = "2002";
			data.pfp = "2—3";
			StaticsLogService.sendLog(data);
			if(!mPushCloseView.isSelected()){
				mSp.setPushOpen(false);

				Message msg = Message.obtain();
				msg.what = MessageCenter.MSG_RV3_UI_SET_PUSH_OPTION;
				msg.obj = false;
				MessageCenter.broadcast(msg);

				mPushCloseView.setSelected(true);
				mPushOpenView.setSelected(false);
			}
		}else if(v == mWifiOpenView){
			StaticsLogService.LogItem data = new StaticsLogService.LogItem();
			data.did = "1";
			data.pft = "2002";
			data.pfp = "2—4";
			StaticsLogService.sendLog(data);
			// Unlike push, Wi-Fi has no already-selected check and no broadcast; each tap rewrites
			// the preference and the selection.
			mSp.setWifiOpen(true);
			mWifiOpenView.setSelected(true);
			mWifiCloseView.setSelected(false);
		} else if (v == mWifiCloseView){
			StaticsLogService.LogItem data = new StaticsLogService.LogItem();
			data.did = "0";
			data.pft = "2002";
			data.pfp = "2—4";
			StaticsLogService.sendLog(data);
			mSp.setWifiOpen(false);
			mWifiOpenView.setSelected(false);
			mWifiCloseView.setSelected(true);
		} else if(v == mClearCache){
			StaticsLogService.LogItem data = new StaticsLogService.LogItem();
			data.did = "";
			data.pft = "2002";
			data.pfp = "2-5";
			StaticsLogService.sendLog(data);
			// The empty-string argument is ignored, because doWork does not read its params.
			new ClearCacheTask().execute("");
		}
	}
	
	private class ClearCacheTask extends DoWorkTask{
		public ClearCacheTask() {
			super(SettingsActivity.this, "正在清理");
		}
		
		@Override
		protected boolean doWork(Object... params)
				throws ErrorMsgException {
			// Uses the application context, so the task holds no reference to the activity here.
			// doWork returns true unconditionally.
			JsAndJava.clearWebViewCache(getApplicationContext());
			return true;
		}
		@Override
		protected void doSuccess() {
			ToastUtil.showToast(SettingsActivity.this, "清理成功");
		}
		@Override
		protected void doFailed(String tipMsg) {
			ToastUtil.showToast(SettingsActivity.this, "清理成功");
		}
		
	}
}
