/*
 * Switches the system screen-off timeout to the reader's configured sleep time and later puts back
 * the value it replaced. The first call to setSystemSleepTime saves the system value, later calls
 * keep it, and restoreSleepTime writes it back.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;
import android.provider.Settings;

public class SystemSleepUtils {
    /**
     * -1 until the first setSystemSleepTime call reads the real timeout.
     */
    private static int SLEEPTIME = -1;
    /**
     * The system value is captured only once, so later calls do not save the app's own timeout as
     * the one to restore.
     */
    private static boolean isGetedInit = false;
    private static boolean isFlag  = true;

    /**
     * 恢复系统休眠时间
     */
    public static void restoreSleepTime(Context context) {
        // isFlag is false once reading the setting failed, and then no value is written back.
        if (isFlag) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, SLEEPTIME);
        }
    }

    /**
     * 设置系统休眠时间
     */
    public static void setSystemSleepTime(Context context) {
        try {
            if (!isGetedInit) {
                SLEEPTIME = Settings.System
                        .getInt(context.getContentResolver(),
                                Settings.System.SCREEN_OFF_TIMEOUT);
                isGetedInit = true;
            }
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    new ReadSettingsSharedPreferencesUtils(context).getSleepTime());
        } catch (Settings.SettingNotFoundException e) {
            isFlag = false;
            e.printStackTrace();
        }
    }

}
