/*
 * Full-width popup for changing the reading font size, built from the read_menu_fontstyle layout.
 * Each of the increase and decrease buttons runs an action that saves a step through
 * ReadSettingsSharedPreferencesUtils, passing 2 or 1. The action then reads the size back from the
 * shared ZLTextStyleCollection base style to refresh the label and send a statistics record.
 * showAtLocation refreshes the same label before showing, so the label matches the current size
 * even when no button has been pressed.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixneren.reader.ui.util.ReadSettingsSharedPreferencesUtils;
import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.reader.ui.widget.FontSizeButton;
import com.ixneren.singlebook.R;

import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class ReadFontWidget extends PopupWindow {
	private TextView mValueView;
	private FontSizeButton mBtnIncrease;
	private FontSizeButton mBtnDecrease;
	private ReadSettingsSharedPreferencesUtils mRssp;
	private ZLTextStyleCollection mZlColl;
	
	public ReadFontWidget(Context context) {
		super(context);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
		ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.read_menu_fontstyle, null);
		setContentView(view);
		mRssp = new ReadSettingsSharedPreferencesUtils(context);
		mZlColl = ZLTextStyleCollection.Instance();
		mValueView = (TextView) view.findViewById(R.id.txt_font_tip);
		mBtnIncrease = (FontSizeButton) view.findViewById(R.id.txt_font_increase);
		mBtnDecrease = (FontSizeButton) view.findViewById(R.id.txt_font_decrease);

		mBtnIncrease.setDoAction(new Runnable() {
			@Override
			public void run() {
				mRssp.saveReadFontSize(2);
				// The label shows the size read back from the style collection after the save, not
				// a value computed here.
				ZLTextBaseStyle baseStyle = mZlColl.getBaseStyle();
				mValueView.setText("当前字号：" + baseStyle.getFontSize());
				sendDataLog("2004", "4-20", Integer.toString(baseStyle.getFontSize()));
			}
		});

		mBtnDecrease.setDoAction(new Runnable() {
			@Override
			public void run() {
				mRssp.saveReadFontSize(1);
				ZLTextBaseStyle baseStyle = mZlColl.getBaseStyle();
				mValueView.setText("当前字号：" + baseStyle.getFontSize());
				sendDataLog("2004", "4-20", Integer.toString(baseStyle.getFontSize()));
			}
		});
	}

	/**
	 * 发送数据统计
	 */
	private void sendDataLog(String pft, String pfp, String did) {
		// Both buttons log the same pft "2004" and pfp "4-20", with the resulting font size in
		// did.
		StaticsLogService.LogItem data = new StaticsLogService.LogItem();
		data.did = did;
		data.pft = pft;
		data.pfp = pfp;
		StaticsLogService.sendLog(data);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		ZLTextBaseStyle baseStyle = mZlColl.getBaseStyle();
		mValueView.setText("当前字号：" + baseStyle.getFontSize());
		super.showAtLocation(parent, gravity, x, y);
	}
	

}
