/*
 * Shows a full-width popup holding five reading-background buttons and one night button, spaced
 * evenly across the screen width. Each background button carries its wallpaper file name as its
 * tag. A click saves that name and highlights the matching button, while the night button stores
 * the lamp flag as false and clears the others. showAtLocation restores the selection from stored
 * settings each time the popup opens.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettingsSharedPreferencesUtils;
import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.singlebook.R;

public class ReadStylesWidget extends PopupWindow implements View.OnClickListener {

    private View mRiceyellowView, mGreenView, mNightView, mClassicView, mDrakgreenView,mPinkView;
    private ReadSettingsSharedPreferencesUtils mRssp;

    /**
     * Holds only the background buttons, without the night button, so the loops can select or
     * clear them by tag.
     */
    private View[] mCtrlArray;

    public ReadStylesWidget(Context context) {
        super(context);

        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));

        // 获取view，引入自定义布局
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.read_menu_style, null);
        this.setContentView(view);

        mRiceyellowView = view.findViewById(R.id.btn_riceyellow);
        mRiceyellowView.setTag("book_page_bg.png");
        mRiceyellowView.setOnClickListener(this);

        mGreenView = view.findViewById(R.id.btn_green);
        mGreenView.setTag("book_page_bg3.png");
        mGreenView.setOnClickListener(this);

        mNightView = view.findViewById(R.id.btn_night);
        mNightView.setTag("screenstatus");
        mNightView.setOnClickListener(this);

        mClassicView = view.findViewById(R.id.btn_classic);
        mClassicView.setTag("book_page_bg1.png");
        mClassicView.setOnClickListener(this);

        mDrakgreenView = view.findViewById(R.id.btn_drakgreen);
        mDrakgreenView.setTag("book_page_bg2.png");
        mDrakgreenView.setOnClickListener(this);

        mPinkView = view.findViewById(R.id.btn_pink);
        mPinkView.setOnClickListener(this);
        mPinkView.setTag("book_page_bg4.jpg");


        mCtrlArray = new View[]{mRiceyellowView, mGreenView, mClassicView, mDrakgreenView,mPinkView};

        mRssp = new ReadSettingsSharedPreferencesUtils(context);

        // 按屏幕宽度平均分配按钮间距
        final int screenWidth = GlobalApp.getInstance().getScreenWidth();
        final int count = view.getChildCount();
        int availableWidth = 0;
        View tmp = null;
        for (int i = 0; i < count; i++) {
            tmp = view.getChildAt(i);
            // measure(0, 0) passes unspecified specs, so each child reports its natural width.
            tmp.measure(0, 0);
            availableWidth += tmp.getMeasuredWidth();
        }
        // If the children together are wider than the screen, space becomes negative.
        final int space = (screenWidth - availableWidth) / (count + 1);
        for (int i = 0; i < count; i++) {
            tmp = view.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tmp.getLayoutParams();
            // Children without layout params get wrap-content params so the margins can still be
            // set.
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.leftMargin = space;

            if (i != count - 1) {
                lp.rightMargin = 0;
            } else {
                lp.rightMargin = space;
            }
            tmp.setLayoutParams(lp);
        }

    }

    @Override
    public void onClick(View view) {
        // Every view wired to this handler has a string tag set in the constructor. The night tag
        // is handled on its own; every other tag is a wallpaper name.
        String tag = view.getTag().toString();

        if ("screenstatus".equals(tag)) {
            mNightView.setSelected(true);
            // Night is stored as the lamp flag set to false, which showAtLocation reads back as
            // night.
            mRssp.saveSwitchLamp(false);

            for (View iv : mCtrlArray) {
                iv.setSelected(false);
            }

            // 日志统计
            sendDataLog("2004", "4-18", "");
        } else {
            mNightView.setSelected(false);

            // Saves the tag as the wallpaper, then selects only the button with the same tag and
            // logs that choice.
            mRssp.saveReadWallpaper(tag);
            for (View iv : mCtrlArray) {
                if (tag.equals(iv.getTag())) {
                    iv.setSelected(true);

                    // 日志统计
                    sendDataLog(tag);

                } else {
                    iv.setSelected(false);
                }
            }
        }
    }

    /**
     * Maps each wallpaper tag to its own second log value. A tag matching none of them sends
     * nothing.
     */
    private void sendDataLog(String viewTag) {
        if ("book_page_bg.png".equals(viewTag)) {
            sendDataLog("2004", "4-13", "");
        }
        if ("book_page_bg3.png".equals(viewTag)) {
            sendDataLog("2004", "4-14", "");
        }
        if ("book_page_bg1.png".equals(viewTag)) {
            sendDataLog("2004", "4-15", "");
        }
        if ("book_page_bg2.png".equals(viewTag)) {
            sendDataLog("2004", "4-16", "");
        }
        if ("book_page_bg4.jpg".equals(viewTag)) {
            sendDataLog("2004", "4-17", "");
        }
    }

    // 发送埋点日志
    private void sendDataLog(String pft, String pfp, String did) {
        StaticsLogService.LogItem data = new StaticsLogService.LogItem();
        data.did = did;
        data.pft = pft;
        data.pfp = pfp;
        StaticsLogService.sendLog(data);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // A false lamp flag means night. The night button is selected and false is saved again.
        // Otherwise the stored theme name is saved back as the wallpaper, and the button whose tag
        // equals it is selected.
        boolean isNightMode = mRssp.getSwitchLamp() == false;
        if (!isNightMode) {
            mNightView.setSelected(false);

            String readStyleSettings = mRssp.getReadThemeName();
            mRssp.saveReadWallpaper(readStyleSettings);
            for (View iv : mCtrlArray) {
                // A theme name that matches no tag leaves every background button unselected.
                iv.setSelected(readStyleSettings.equals(iv.getTag()));
            }
        } else {
            mRssp.saveSwitchLamp(false);
            mNightView.setSelected(true);
            for (View v : mCtrlArray) {
                v.setSelected(false);
            }
        }

        // 显示窗体
        super.showAtLocation(parent, gravity, x, y);
    }
}
