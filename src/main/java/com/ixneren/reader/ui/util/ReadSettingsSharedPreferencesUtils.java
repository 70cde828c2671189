/*
 * Reads and writes the reader's display settings and applies them to the running FBReaderApp.
 * Plain values go through one SharedPreferences file and a single shared editor, and each save is
 * committed at once. Font size, page-flip animation and auto-pay live in FBReader's own options
 * instead. The per-theme wallpaper, text colour, edge colour and battery-frame tables are static
 * maps, filled in the constructor only when a reader instance exists. Every theme lookup resolves
 * the stored name through getReadThemeName, which falls back to the rice-yellow theme, and setters
 * that change appearance reset and repaint the view widget so the page redraws.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;
import java.util.HashMap;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.ScrollingPreferences;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.util.ZLAndroidColorUtil;

public class ReadSettingsSharedPreferencesUtils {

    /**
     * Sleep times are in milliseconds; SLEEPTIME_NONE is also what getSleepTime returns when
     * nothing valid is stored.
     */
    public static final int SLEEPTIME_NONE = Integer.MAX_VALUE;
    public static final int SLEEPTIME_1 = 1000 * 60;    // 1 min
    public static final int SLEEPTIME_3 = SLEEPTIME_1 * 3;    // 3 min
    public static final int SLEEPTIME_5 = SLEEPTIME_1 * 5;    // 5 min
    public static final int SLEEPTIME_10 = SLEEPTIME_1 * 10;   // 10 min
    public static final String READFLIPANIMATION_NONE = "none";
    public static final String READFLIPANIMATION_FZ = "curl";
    public static final String READFLIPANIMATION_HD = "shift";
    public static final String READFLIPANIMATION_YD = "slide";
    public static final String READFONTSTYLE_JC = "jc";
    public static final String READFONTSTYLE_BZ = "bz";
    public static final String READFONTSTYLE_XD = "xd";
    public static final String KT = "kt.ttf";
    public static final String QY = "qy.ttc";
    public static final String DQHT = "dqht.otf";
    public static final String YH = "yh.ttf";
    public static final String XK = "xk.ttf";
    public static final String ST = "st.ttf";
    /**
     * 壁纸或背景色
     */
    public static final String READWALLPAPER_RICEYELLOW = "book_page_bg.png";
    public static final String READWALLPAPER_GREEN = "book_page_bg3.png";
    public static final String READWALLPAPER_CLASSIC = "book_page_bg1.png";
    public static final String READWALLPAPER_DRAKGREEN = "book_page_bg2.png";
    public static final String READWALLPAPER_PINK = "book_page_bg4.jpg";
    public static final String READWALLPAPER_BLACK = "black.jpg";
    //字体大小
    public static final String READFONTSIZE = "read_fontsize";
    //字体
    public static final String READFONTSTYLE = "read_fontstyle";
    //翻页动画方向
    public static final String READFLIPANIMATION = "read_flipanimation";
    //阅读进度
    public static final String READPROGRESS = "read_progress";
    //屏幕亮度
    public static final String SCREENSTATUS = "screenstatus";
    public static final int FONTSIZE_SMALLER = 1;
    public static final int FONTSIZE_LARGER = 2;
    public static final String FONTFAMILY = "fontfamily";
    /**
     * Preference key holding the chosen theme name, one of the READWALLPAPER_* file names.
     */
    private static final String READWALLPAPER = "read_background";
    private static final String AUTO_READLIGHT = "auto_read_light";
    private static final String isKeyFlip = "iskeyflip";
    private static final String isAutoSubscribe = "isautosubscribe";
    private static final String ORIENTATION = "orientation";
    private static final String SLEEPTIME = "sleeptime";
    /**
     * Static tables keyed by theme name, shared by every instance and filled by registWallpaper.
     */
    private static HashMap<String, String> batteryBgPaths = new HashMap<String, String>();
    private static final int MODE = Context.MODE_PRIVATE;
    private static final String appPrefs = "readsettings";
    /**
     * Values are either a ZLColor for a plain background or a String asset path for an image
     * wallpaper; callers branch on which one they get.
     */
    private static HashMap<String, Object> wallpapers = new HashMap<String, Object>();
    private static HashMap<String, ZLColor> readTextFontColors = new HashMap<String, ZLColor>();
    private static HashMap<String, ZLColor> readTextEdgeFontColors = new HashMap<String, ZLColor>();
    private SharedPreferences sp;
    /**
     * One editor is created up front and reused by every save method.
     */
    private SharedPreferences.Editor editor;
    private FBReaderApp myReader;
    private Context mContext;
    /**
     * Scratch field reused by readStr to hold its result.
     */
    private String getStr;

    /**
     * 构造函数 Context android的上下文
     */
    public ReadSettingsSharedPreferencesUtils(Context ctx) {
        sp = ctx.getSharedPreferences(appPrefs, MODE);
        editor = sp.edit();
        myReader = (FBReaderApp) FBReaderApp.Instance();
        mContext = ctx;
        // Without a reader instance the tables stay as an earlier instance left them, empty if
        // there was none, and theme lookups then return null.
        if (myReader != null) {
            registWallpaper();
        }
    }

    /**
     * Puts the same keys again on each construction, so repeated calls overwrite entries with
     * equal values rather than grow the maps.
     */
    private void registWallpaper() {
        wallpapers.put(READWALLPAPER_RICEYELLOW, new ZLColor(0xF1ECE1));
        wallpapers.put(READWALLPAPER_GREEN, new ZLColor(0xD1E1D5));
        // The classic theme uses an image asset instead of a colour.
        wallpapers.put(READWALLPAPER_CLASSIC, "wallpapers/read_classic_bg.png");
        wallpapers.put(READWALLPAPER_DRAKGREEN, new ZLColor(0x3F5048));
        wallpapers.put(READWALLPAPER_PINK, new ZLColor(0xF2D7D7));
        wallpapers.put(READWALLPAPER_BLACK, new ZLColor(0, 0, 0));

        //阅读界面电量背景框
        batteryBgPaths.put(READWALLPAPER_RICEYELLOW, "read/batterys/rv3_battery_bg_frame_1.png");
        batteryBgPaths.put(READWALLPAPER_GREEN, "read/batterys/rv3_battery_bg_frame_2.png");
        batteryBgPaths.put(READWALLPAPER_CLASSIC, "read/batterys/rv3_battery_bg_frame_3.png");
        batteryBgPaths.put(READWALLPAPER_DRAKGREEN, "read/batterys/rv3_battery_bg_frame_4.png");
        batteryBgPaths.put(READWALLPAPER_PINK, "read/batterys/rv3_battery_bg_frame_5.png");
        batteryBgPaths.put(READWALLPAPER_BLACK, "read/batterys/rv3_battery_bg_night_frame.png");

        //阅读界面主要文字
        readTextFontColors.put(READWALLPAPER_RICEYELLOW, new ZLColor(0x3E3E3E));
        readTextFontColors.put(READWALLPAPER_GREEN, new ZLColor(0x28332B));
        readTextFontColors.put(READWALLPAPER_CLASSIC, new ZLColor(0x3D3A33));
        readTextFontColors.put(READWALLPAPER_DRAKGREEN, new ZLColor(0xCBD9D7));
        readTextFontColors.put(READWALLPAPER_PINK, new ZLColor(0x513939));
        readTextFontColors.put(READWALLPAPER_BLACK, new ZLColor(0x2E2E2E));

        //阅读界面文字描边
        readTextEdgeFontColors.put(READWALLPAPER_RICEYELLOW, new ZLColor(0xFFF1ECE1));
        readTextEdgeFontColors.put(READWALLPAPER_GREEN, new ZLColor(0xD1E1D5));
        readTextEdgeFontColors.put(READWALLPAPER_CLASSIC, new ZLColor(0xDCD8CF));
        readTextEdgeFontColors.put(READWALLPAPER_DRAKGREEN, new ZLColor(0x3F5048));
        readTextEdgeFontColors.put(READWALLPAPER_PINK, new ZLColor(0xF2D7D7));
        readTextEdgeFontColors.put(READWALLPAPER_BLACK, new ZLColor(0x000000));
    }

    public SharedPreferences getSharedPreferences() {
        return sp;
    }

    /**
     * commit writes synchronously and its result is returned here; the other save methods discard
     * it.
     */
    public boolean saveBool(String str, Boolean bl) {
        editor.putBoolean(str, bl);
        return editor.commit();
    }

    public boolean readBool(String str, boolean bl) {
        // The caller supplies the default; the one-argument form below uses false.
        return sp.getBoolean(str, bl);
    }

    public boolean readBool(String str) {
        return sp.getBoolean(str, false);
    }

    public void saveStr(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String readStr(String key) {
        // A value stored under this key with another type makes getString throw; that case, like a
        // missing key, reads as an empty string.
        try {
            getStr = sp.getString(key, "");
        } catch (Exception e) {
            getStr = "";
        }
        return getStr;
    }

    public void register(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sp.registerOnSharedPreferenceChangeListener(listener);
    }

    public void saveInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public int readInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void saveFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    public float readFloat(String key) {
        return sp.getFloat(key, 0);
    }

    public void saveLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public long readLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }


    /**
     * 保存阅读界面的字体大小
     *
     * @param action
     */
    public void saveReadFontSize(int action) {
        ZLTextStyleCollection collection = ZLTextStyleCollection.Instance();
        ZLTextBaseStyle baseStyle = collection.getBaseStyle();
        int newSize = 0;
        // Steps the size by one and keeps it within 16 to 72: at 16 a smaller request stays 16, at
        // 20 a larger one gives 21, and at 72 a larger one stays 72.
        int oldSize = baseStyle.FontSizeOption.getValue();
        if (action == ReadSettingsSharedPreferencesUtils.FONTSIZE_SMALLER) {
            if (oldSize > 16) {
                newSize = oldSize - 1;
            } else {
                newSize = oldSize;
            }
        }
        if (action == ReadSettingsSharedPreferencesUtils.FONTSIZE_LARGER) {
            if (oldSize < 72) {
                newSize = oldSize + 1;
            } else {
                newSize = oldSize;
            }
        }
        // Cached text layout is cleared so the repaint lays pages out at the new size.
        baseStyle.FontSizeOption.setValue(newSize);
        myReader.clearTextCaches();
        myReader.getViewWidget().repaint();
    }

    /**
     * 保存设置中的自动阅读屏幕亮度
     */
    public void saveAutoReadLight(boolean boo) {
        saveBool(AUTO_READLIGHT, boo);
    }

    /**
     * 获取设置中的自动阅读屏幕亮度
     */
    public boolean getAutoReadLight() {
        // Defaults to true when the key was never saved.
        return readBool(AUTO_READLIGHT, true);
    }

    /**
     * 保存阅读界面的背景
     *
     * @param themeName
     */
    public void saveReadWallpaper(String themeName) {
        // The name is stored first because getReadTextColor below reads it back to pick the text
        // colour.
        saveStr(READWALLPAPER, themeName);

        // Choosing a theme also sets the lamp state back to true, so the chosen theme shows
        // instead of the black one.
        saveBool(SCREENSTATUS, true);

        Object bgData = wallpapers.get(themeName);
        // A colour clears any wallpaper image so the background colour shows; a path sets the
        // image instead.
        if (bgData instanceof ZLColor) {
            myReader.getColorProfile().WallpaperOption.setValue("");
            myReader.getColorProfile().BackgroundOption.setValue((ZLColor) bgData);
        } else {
            myReader.getColorProfile().WallpaperOption.setValue((String) bgData);
        }

        myReader.getColorProfile().RegularTextOption.setValue(getReadTextColor());
        myReader.getViewWidget().reset();
        myReader.getViewWidget().repaint();
    }

    /**
     * 获取阅读界面的背景
     */
    public Object getReadWallpaper() {
        // Goes through getReadThemeName, so an invalid stored name yields the rice-yellow
        // background.
        String themeName = getReadThemeName();
        return wallpapers.get(themeName);
    }

    /**
     * 获取阅读界面的字体颜色
     */
    public ZLColor getReadTextColor() {
        return readTextFontColors.get(getReadThemeName());
    }

    /**
     * 返回阅读界面定制描边文字时的描边颜色值
     */
    public int getCurPageReadEdgeColor() {
        // With the lamp on, the current theme's edge colour is used; with it off, the black
        // theme's edge colour is used.
        return getSwitchLamp() ? ZLAndroidColorUtil.rgb(readTextEdgeFontColors.get(getReadThemeName())) : ZLAndroidColorUtil.rgb(readTextEdgeFontColors.get(READWALLPAPER_BLACK));
    }

    /**
     * 获取阅读界面的主题
     */
    public String getReadThemeName() {
        String themeName = readStr(READWALLPAPER);

        // Any value that is empty or is not one of the six theme names, compared ignoring case,
        // becomes the rice-yellow theme; for example, an unset key reads as empty and returns
        // READWALLPAPER_RICEYELLOW.
        if (themeName == null || themeName.equals("") ||
                !(themeName.equalsIgnoreCase(READWALLPAPER_BLACK) ||
                        themeName.equalsIgnoreCase(READWALLPAPER_CLASSIC) ||
                        themeName.equalsIgnoreCase(READWALLPAPER_DRAKGREEN) ||
                        themeName.equalsIgnoreCase(READWALLPAPER_GREEN) ||
                        themeName.equalsIgnoreCase(READWALLPAPER_PINK) ||
                        themeName.equalsIgnoreCase(READWALLPAPER_RICEYELLOW))) {

            themeName = READWALLPAPER_RICEYELLOW;
        }
        return themeName;
    }

    /**
     * 保存夜间模式开关状态
     *
     * @param isFlag
     */
    public void saveSwitchLamp(boolean isFlag) {
        saveBool(SCREENSTATUS, isFlag);
        Object bgData;
        ZLColor textColor;
        // True restores the stored theme's background and text colour. False applies the black
        // theme without changing the stored theme name, so switching back restores the theme.
        if (isFlag) {
            bgData = getReadWallpaper();
            textColor = getReadTextColor();
        } else {
            bgData = wallpapers.get(READWALLPAPER_BLACK);
            textColor = readTextFontColors.get(READWALLPAPER_BLACK);
        }
        if (bgData instanceof ZLColor) {
            myReader.getColorProfile().WallpaperOption.setValue("");
            myReader.getColorProfile().BackgroundOption.setValue((ZLColor) bgData);
        } else {
            myReader.getColorProfile().WallpaperOption.setValue((String) bgData);
        }
        myReader.getColorProfile().RegularTextOption.setValue(textColor);
        myReader.getViewWidget().reset();
        myReader.getViewWidget().repaint();
    }

    /**
     * 获取夜间模式开关状态
     */
    public boolean getSwitchLamp() {
        // Defaults to true, so a fresh install starts on its theme rather than on black.
        return readBool(SCREENSTATUS, true);
    }

    /**
     * 获取阅读界面电量背景框
     */
    public String getBatteryFramePath() {
        String themeName = getReadThemeName();
        return batteryBgPaths.get(themeName);
    }

    /**
     * 保存上次阅读进度
     */
    public void saveReadProgress(int position) {
        saveInt(READPROGRESS, position);
    }

    /**
     * 获取上次阅读进度
     */
    public int getReadProgress() {
        return readInt(READPROGRESS, 0);
    }

    /**
     * 保存手机首选屏幕方向
     */
    public void saveOrientation() {
        // Toggles the orientation: a stored landscape value switches to portrait, and anything
        // else, including the empty value before the first save, switches to landscape.
        if (getOrientation().equals("screenOrientationLandscape")) {
            if (myReader != null) {
                // The orientation string doubles as the reader action id passed to doAction.
                myReader.doAction("screenOrientationPortrait", "");
            }
            saveStr(ORIENTATION, "screenOrientationPortrait");
        } else {
            if (myReader != null) {
                myReader.doAction("screenOrientationLandscape", "");
            }
            saveStr(ORIENTATION, "screenOrientationLandscape");
        }
    }

    /**
     * Unlike the toggle, this stores the given value first and applies it only when a reader
     * exists.
     */
    public void saveOrientation(String orientation) {
        saveStr(ORIENTATION, orientation);
        if (myReader != null) {
            myReader.doAction(orientation, "");
        }
    }


    /**
     * 获取手机首选屏幕方向
     */
    public String getOrientation() {
        return readStr(ORIENTATION);
    }

    /**
     * 保存翻页动画
     */
    public void saveFlipAnimation(ZLView.Animation animation) {
        // Stored in FBReader's scrolling options, not in this preferences file.
        ScrollingPreferences.Instance().AnimationOption.setValue(animation);
        if (myReader != null) {
            myReader.getViewWidget().reset();
            myReader.getViewWidget().repaint();
        }
    }

    /**
     * 获取翻页动画
     */
    public ZLView.Animation getFlipAnimation() {
        return ScrollingPreferences.Instance().AnimationOption.getValue();
    }

    /**
     * 保存翻页动画的方式
     */
    public void saveIsVerticalFlip(boolean boo) {
        ScrollingPreferences.Instance().HorizontalOption.setValue(boo);
        if (myReader != null) {
            myReader.getViewWidget().reset();
            myReader.getViewWidget().repaint();
        }
    }

    /**
     * 获取翻页动画的方式
     */
    public boolean getIsVerticalFlip() {
        // Reads the same HorizontalOption that saveIsVerticalFlip writes.
        return ScrollingPreferences.Instance().HorizontalOption.getValue();
    }

    /**
     * 保存是否音量键翻页
     */
    public void saveIsKeyFlip(boolean boo) {
        if (myReader != null) {
            if (boo) {
                // Volume down scrolls forward and volume up scrolls back, while binding none
                // releases both keys. The preference is saved even when no reader exists.
                myReader.keyBindings().bindKey(KeyEvent.KEYCODE_VOLUME_DOWN, false, "volumeKeyScrollForward");
                myReader.keyBindings().bindKey(KeyEvent.KEYCODE_VOLUME_UP, false, "volumeKeyScrollBackward");
            } else {
                myReader.keyBindings().bindKey(KeyEvent.KEYCODE_VOLUME_UP, false, "none");
                myReader.keyBindings().bindKey(KeyEvent.KEYCODE_VOLUME_DOWN, false, "none");
            }
        }
        saveBool(isKeyFlip, boo);
    }

    /**
     * 获取是否音量键翻页
     */
    public boolean getIsKeyFlip() {
        // Defaults to true when the key was never saved.
        return readBool(isKeyFlip, true);
    }

    /**
     * 保存是否自动订阅
     */
    public void saveIsAutoSubscribe(boolean isAutoPay, String bookId) {
        myReader.IsAutoPayVIPChapter.setValue(true);
    }

    /**
     * 获取是否自动订阅
     */
    public boolean getIsAutoSubscribe() {
        // Reads FBReader's own option, not this preferences file.
        return myReader.IsAutoPayVIPChapter.getValue();
    }

    /**
     * 保存休眠时间
     */
    public void saveSleepTime(int intValue) {
        saveInt(SLEEPTIME, intValue);
    }

    /**
     * 获取休眠时间
     */
    public int getSleepTime() {
        int value = readInt(SLEEPTIME, Integer.MAX_VALUE);
        // Stored values below one minute, including zero or negatives, read as SLEEPTIME_NONE; for
        // example, 30000 gives Integer.MAX_VALUE, while 180000 is returned as it is.
        if (value < SLEEPTIME_1) {
            value = SLEEPTIME_NONE;
        }
        return value;
    }

    public void saveFontFamily(String fontfamilyPath) {
        saveStr(FONTFAMILY, fontfamilyPath);
    }

    public String getFontFamily() {
        return readStr(FONTFAMILY);
    }

    public String getSDPath() {
        File sdDir = null;
        // Returns null when external storage is not mounted.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        return sdDir == null ? null : sdDir.toString();
    }

}
