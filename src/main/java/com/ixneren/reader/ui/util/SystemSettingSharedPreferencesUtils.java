/*
 * Wraps one private SharedPreferences file in typed getters and setters for app settings, sync
 * timestamps, guide flags and the signed-in account. One Editor is created per instance and every
 * setter commits synchronously, so a value can be read back as soon as its setter returns. Most
 * getters supply their own default for a missing key: sync times read as 0, the shelf sync
 * interval as 60 minutes and the expiry sync interval as one day. The account is stored as Gson
 * JSON, with an empty string meaning none.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixneren.readerapi.beans.Account;
import com.google.gson.Gson;

import org.geometerplus.zlibrary.core.util.ZLColor;

public class SystemSettingSharedPreferencesUtils {
    private static final String appPrefs = "17kAppPrefs";
    private static final int MODE = Context.MODE_PRIVATE;

    private SharedPreferences sp;
    /**
     * One editor serves every setter; commit() writes to disk before returning, and only saveBool
     * passes its success result back.
     */
    private SharedPreferences.Editor editor;
    /**
     * readStr stores its result here before returning; nothing else in the class reads it.
     */
    private String getStr;

    public SystemSettingSharedPreferencesUtils(Context ctx) {
        sp = ctx.getSharedPreferences(appPrefs, MODE);
        editor = sp.edit();
    }

    public SharedPreferences getSharedPreferences() {
        return sp;
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws a NullPointerException.
     */
    public boolean saveBool(String key, Boolean clBool) {
        editor.putBoolean(key, clBool);
        return editor.commit();
    }

    public boolean readBool(String key, boolean _default) {
        return sp.getBoolean(key, _default);
    }

    public boolean readBool(String key) {
        return sp.getBoolean(key, false);
    }

    /**
     * Unlike readBool, a missing key counts as true here.
     */
    public boolean isLoadPicCover(String str) {
        return sp.getBoolean(str, true);
    }

    public void saveStr(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String readStr(String key) {
        try {
            // getString throws ClassCastException when the key holds another type; the catch turns
            // that, like a missing key, into "".
            getStr = sp.getString(key, "");
        } catch (Exception e) {
            getStr = "";
        }
        return getStr;
    }

    public void register(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sp.registerOnSharedPreferenceChangeListener(listener);
    }

    public static final ZLColor zlColor = null;

    public static final String isFirstRunKey = "firstRun";
    public static final String userTokenId = "userTokenId";
    public static final String lastUpdateShelfDateKey = "lastUpdateShelfDateKey";
    public static final String lastBookOrderKey = "lastBookOrderKey";
    public static final String localLastReadBookName = "localLastReadBookNameKey";
    public static final String shelfLastReadBookName = "shelfLastReadBookNameKey";
    public static final String pushSettingKey = "pushSettingKey";
    public static final String needAddToShelfBookIdsKey = "needAddToShelfBookIdsKey";
    public static final String downloadingStatus = "downloadingFlag";
    public static final String downLoadStatus = "downloadStatusFlag";
    public static final String selectedKey = "selected";
    public static final String isStartFromShelfActivityKey = "startActivityKey";
    public static final String downloadBookCoverKey = "isCheckedCover";

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }
    public int getInt(String key,int defaultVal) {
        return sp.getInt(key, defaultVal);
    }

    public void putFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    public float getFloat(String key) {
        return sp.getFloat(key, 0);
    }

    public String getUserLoginName() {
        return readStr("userName");
    }

    public void saveUserLoginName(String strName) {
        saveStr("userName", strName == null ? "" : strName);
    }

    public void saveLong(String key, long val) {
        editor.putLong(key, val);
        editor.commit();
    }

    public long readLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public boolean isWifiOpen() {
        return readBool("is_wifi_open_v3", false);
    }

    public void setWifiOpen(boolean isWifiOpen) {
        saveBool("is_wifi_open_v3", isWifiOpen);
    }

    public boolean isPushOpen() {
        return readBool("is_push_open_v3", true);
    }

    public void setPushOpen(boolean isWifiOpen) {
        saveBool("is_push_open_v3", isWifiOpen);
    }

    public long getLastSyncDate() {
        return readLong("last_sync_date_v3", 0);
    }

    /**
     * Minutes, not milliseconds: ShelfBookPayInfoSync multiplies by 60,000, so the default 60
     * becomes one hour.
     */
    public long getShelfMinSyncIntervalInMinute() {
        return readLong("min_shelf_sync_interval", 60);
    }

    public long getBookExpiredInfoMinSyncIntervalInMinute() {
        // 24 * 60 = 1440 minutes, so the default is one day.
        return readLong("min_book_expired_sync_interval", 24 * 60);
    }

    public long getBookExpiredInfoLastSyncDate() {
        return readLong("book_expired_date_last_sync_date", 0);
    }

    public void setShelfSyncIntervalInMinute(long date) {
        saveLong("min_shelf_sync_interval", date);
    }

    public void setBookExpireInfoLastSyncDate(long date) {
        saveLong("book_expired_date_last_sync_date", date);
    }

    public void setBookExpireInfoSyncIntervalInMinute(long date) {
        saveLong("min_book_expired_sync_interval", date);
    }

    public void setLastSyncDate(long date) {
        saveLong("last_sync_date_v3", date);
    }

    public long getLastOverduesync() {
        return readLong("last_over_date_v3", 0);
    }

    public void setLastOverduesync(long date) {
        saveLong("last_over_date_v3", date);
    }

    public boolean hasShowBookStoreGuide() {
        return readBool("is_show_bookstore_guide", false);
    }

    public void setShowBookStoreGuide(boolean val) {
        saveBool("is_show_bookstore_guide", val);
    }

    public boolean hasShowBookShelfGuide() {
        return readBool("is_show_bookshelf_guide", false);
    }

    public void setShowBookShelfGuide(boolean val) {
        saveBool("is_show_bookshelf_guide", val);
    }

    public boolean hasShowReadGuide() {
        return readBool("is_show_read_guide", true);
    }

    public void setShowReadGuide(boolean val) {
        saveBool("is_show_read_guide", val);
    }

    public void setLastSyncPayInfoDate(long date) {
        Log.e("Sync1", "setLastSyncPayInfoDate:" + date);
        saveLong("last_sync_pay_info_date_v3", date);
    }

    public long getLastSyncPayInfoDate() {
        // A missing key returns 0, so the first elapsed-time check after install always passes.
        long data = readLong("last_sync_pay_info_date_v3", 0);
        return data;
    }

    public ZLColor getLastSelectPopUpColor() {
        // The color is stored as its toString() text and rebuilt with ZLColor.parse.
        String strColor = readStr("last_select_pop_up_color");
        if (strColor != null) {
            return ZLColor.parse(strColor);
        }

        return null;
    }

    public void saveLastSelectPopUpColor(ZLColor clr) {
        // clr must not be null, since toString() is called on it.
        saveStr("last_select_pop_up_color", clr.toString());
    }



    public long getLastSyncAppConfigDataDate() {
        return readLong("last_sync_app_config_data_date", 0);
    }

    public void setLastSyncAppConfigDataDate(long date) {
        saveLong("last_sync_app_config_data_date", date);
    }


    /**
     * 获取账户信息
     *
     * @return
     */
    public Account getAccount() {
        String strJson = readStr("account_json");
        // An empty string means no saved account; JSON that fails to parse also yields null.
        if (strJson != null && !strJson.equals("")) {
            try {
                Account act = new Gson().fromJson(strJson, Account.class);
                return act;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void saveAccount(Account account) {
        // A null account is stored as "", which getAccount reads back as null.
        saveStr("account_json", account == null ? "" : new Gson().toJson(account));
    }


    /**
     * 是否第一次使用
     *
     * @return
     */
    public boolean isLeftFragmentGuideView() {
        return readBool("is_left_fragment_guide_view", true);
    }

    public boolean isMainFragmentGuideView() {
        return readBool("is_main_fragment_guide_view", true);
    }

    public void setIsMainFragmentGuideView(boolean val) {
        saveBool("is_main_fragment_guide_view", val);
    }

    public boolean isRightFragmentGuideView() {
        return readBool("is_right_fragment_guide_view", true);
    }

    public void setIsLeftFragmentGuideView(boolean val) {
        saveBool("is_left_fragment_guide_view", val);
    }

    public void setIsRightFragmentGuideView(boolean val) {
        saveBool("is_right_fragment_guide_view", val);
    }

    public void setLeftFragmentZipVersionCode(int val){
        putInt("is_left_fragment_zip_version_code", val);

    }
    public int getLeftFragmentZipVersionCode(){
        int is_left_fragment_zip_version_code = getInt("is_left_fragment_zip_version_code");
        // A missing key reads as 0 and is reported as 100; a stored 105 returns 105, and an
        // explicitly stored 0 also comes back as 100.
        return is_left_fragment_zip_version_code == 0? 100 : getInt("is_left_fragment_zip_version_code");
    }
}
