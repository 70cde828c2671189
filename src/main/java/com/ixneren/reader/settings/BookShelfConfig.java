/*
 * Holds the bookshelf display settings. The sort order is read from the settings store under
 * "lastBookOrderKey" and written back there. The grid-mode flag lives only in memory and starts as
 * true.
 */
package com.ixneren.reader.settings;

import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;

public class BookShelfConfig {
	private SystemSettingSharedPreferencesUtils mSettings;
	
	/**
	 * The constructor always overwrites this initial value with the stored order.
	 */
	private BookShelfConfig.OrderType mShelfOrderType = OrderType.OrderType_ByName;//默认
	private boolean mShowGridMode = true;
		
	public BookShelfConfig(SystemSettingSharedPreferencesUtils settings) {
		mSettings = settings;
		// Stored 0 maps to by-name; any other value, including the -1 default passed here, maps to
		// by-read-time.
		int orderType = mSettings.getInt("lastBookOrderKey", -1);
		if (orderType == OrderType.OrderType_ByName.type) {
			mShelfOrderType = OrderType.OrderType_ByName;
		} else {
			mShelfOrderType = OrderType.OrderType_ByReadTime;
		}
	}
	
	public boolean isShowGridMode() {
		return mShowGridMode;
	}
	public void setShowGridMode(boolean showGridMode) {
		this.mShowGridMode = showGridMode;
	}

	public BookShelfConfig.OrderType getShelfOrderType() {
		return mShelfOrderType;
	}
	
	public void setShelfOrderType(BookShelfConfig.OrderType mShelfOrderType) {
		this.mShelfOrderType = mShelfOrderType;
		// Saves the numeric type so the next BookShelfConfig built from the same settings restores
		// this order.
		mSettings.putInt("lastBookOrderKey", mShelfOrderType.type);
	}

	public enum OrderType{
		OrderType_ByName(0),OrderType_ByReadTime(1);
		int type;
		OrderType(int val){
			this.type = val;
		}
	}
}
