/*
 * Shows a full-width popup of reader settings (brightness, orientation, page-turn animation,
 * volume-key paging, screen timeout and per-book auto-buy). Each time it is shown, every control
 * is loaded from ReadSettingsSharedPreferencesUtils. User changes are written back right away, and
 * most of them are logged through StaticsLogService. The shared isInit flag is raised whenever the
 * code sets controls itself, so the checked-change listeners skip those changes. The auto-buy row
 * only appears when setShelfBook has supplied a suitable book before showing.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.ixneren.reader.ui.util.ReadSettingsSharedPreferencesUtils;
import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.reader.ui.util.SystemSleepUtils;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.widget.DialogUtil;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.singlebook.R;

import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public class ReadSettingWidget extends PopupWindow {

    private Context mContext;
    /**
     * Settings store that showAtLocation reads from and that the listeners write to.
     */
    private ReadSettingsSharedPreferencesUtils mRssp;
    /**
     * Receives the brightness and auto-buy changes that must take effect in the open reader.
     */
    private ReadMenuWidget.ReadMenuListener mListener;


    private SeekBar mLightSeekBar; // 亮度
    private CheckBox mSysLightCb; // 使用系统默认亮度
    private RadioButton mOriLand, mOriPort; // 屏幕方向
    private RadioButton mPageCurl, mPageSlide, mPageShift, mPageNone; // 翻页动画
    private RadioButton mVolKeyOn, mVolKeyOff; // 音量键翻页
    private RadioButton mKeepOn1, mKeepOn5, mKeepOn10, mKeepOnAlways; // 屏幕常亮

    private View mBuyLayout; // 自动购买布局
    private CheckBox mAutoBuy; // 自动购买

    private ShelfItemBook mBook;

    /**
     * True while controls are being set by code. Every checked-change listener returns at once
     * when it is set, so restoring state does not save preferences, send logs or start a network
     * task.
     */
    private boolean isInit = false;


    /**
     * Builds the popup from the settings layout and attaches all listeners before any state is
     * loaded. Controls get their values only in showAtLocation, not here.
     */
    public ReadSettingWidget(Context context, ReadMenuWidget.ReadMenuListener listener) {
        super(context);

        this.mContext = context;
        this.mListener = listener;

        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));

        mRssp = new ReadSettingsSharedPreferencesUtils(context);

        // 获取view，引入自定义布局
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.rv3_reader_setting_dialog, null);
        this.setContentView(view);

        mLightSeekBar = (SeekBar) view.findViewById(R.id.rv3_reader_light_seekbar);
        mLightSeekBar.setOnSeekBarChangeListener(mLightChangeListener);

        mSysLightCb = (CheckBox) view.findViewById(R.id.read_use_system_default);
        mSysLightCb.setOnCheckedChangeListener(mUseSysLightListener);

        RadioGroup orientationRg = (RadioGroup) view.findViewById(R.id.reader_setting_read_orientation);
        orientationRg.setOnCheckedChangeListener(mOriChangeListener);
        mOriLand = (RadioButton) view.findViewById(R.id.reader_setting_read_landscape);
        mOriPort = (RadioButton) view.findViewById(R.id.reader_setting_read_portait);

        RadioGroup pageRg = (RadioGroup) view.findViewById(R.id.reader_setting_dialog_middle_turnpage_animation_style);
        pageRg.setOnCheckedChangeListener(mPageChangeListener);
        mPageCurl = (RadioButton) view.findViewById(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_page);
        mPageSlide = (RadioButton) view.findViewById(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_slide);
        mPageShift = (RadioButton) view.findViewById(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_vertical);
        mPageNone = (RadioButton) view.findViewById(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_none);

        RadioGroup volKeyRg = (RadioGroup) view.findViewById(R.id.reader_setting_volume_key);
        volKeyRg.setOnCheckedChangeListener(mVolKeyChangeListener);
        mVolKeyOn = (RadioButton) view.findViewById(R.id.reader_setting_volume_key_open);
        mVolKeyOff = (RadioButton) view.findViewById(R.id.reader_setting_volume_key_close);

        RadioGroup keepOnRg = (RadioGroup) view.findViewById(R.id.reader_setting_dialog_middle_screen_protect);
        keepOnRg.setOnCheckedChangeListener(mKeeyOnChangeListener);
        mKeepOn1 = (RadioButton) view.findViewById(R.id.reader_setting_dialog_middle_screen_protect_1_min);
        mKeepOn5 = (RadioButton) view.findViewById(R.id.reader_setting_dialog_middle_screen_protect_5_min);
        mKeepOn10 = (RadioButton) view.findViewById(R.id.reader_setting_dialog_middle_screen_protect_10_min);
        mKeepOnAlways = (RadioButton) view.findViewById(R.id.reader_setting_dialog_middle_screen_protect_none);

        // The row stays hidden until showAtLocation decides, each time, from the current book.
        mBuyLayout = view.findViewById(R.id.rv3_reader_setting_auto_buy_layout);
        mBuyLayout.setVisibility(View.GONE); // 默认不展示

        mAutoBuy = (CheckBox) view.findViewById(R.id.rv3_reader_setting_auto_buy);
        mAutoBuy.setOnCheckedChangeListener(mAutoBuyListener);
    }

    // 发送埋点日志
    private void sendDataLog(String pft, String pfp, String did) {
        // Packs the three values into a fresh LogItem and sends it. Every caller in this class
        // passes "2004" first and a distinct second value per choice.
        StaticsLogService.LogItem data = new StaticsLogService.LogItem();
        data.did = did;
        data.pft = pft;
        data.pfp = pfp;
        StaticsLogService.sendLog(data);
    }

    /**
     * The book's type and auto-buy flag decide the auto-buy row. Null is accepted and hides the
     * row.
     */
    public void setShelfBook(ShelfItemBook book) {
        this.mBook = book;
    }


    /**
     * Refreshes every control from stored settings before the window appears, then delegates to
     * PopupWindow.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics dm = new DisplayMetrics();
            // In landscape the height is three fifths of the display height. The integer division
            // runs first, e.g. 1080 / 5 = 216, then 216 * 3 = 648 pixels.
            setHeight(mContext.getResources().getDisplayMetrics().heightPixels / 5 * 3);
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Raised before any setChecked call below and lowered just before the window shows, so the
        // listeners ignore this whole block.
        isInit = true;

        // 默认亮度
        mSysLightCb.setChecked(mRssp.getAutoReadLight());
        // With system brightness off, the bar shows the stored level. This setProgress is not from
        // the user, so the seek listener does nothing.
        if (!mRssp.getAutoReadLight()) {
            mLightSeekBar.setProgress(((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).ScreenBrightnessLevelOption.getValue());
        }

        // 屏幕方向
        String isLandscape = mRssp.getOrientation();
        // Only the exact landscape string selects landscape; null or any other stored value falls
        // back to portrait.
        if (isLandscape != null && isLandscape.equals("screenOrientationLandscape"))
            mOriLand.setChecked(true);
        else
            mOriPort.setChecked(true);

        // 翻页动画
        ZLView.Animation animation = mRssp.getFlipAnimation();
        // Any animation other than slide, shift or curl selects the no-animation button.
        if (animation == ZLView.Animation.slide) {
            mPageSlide.setChecked(true);
        } else if (animation == ZLView.Animation.shift) {
            mPageShift.setChecked(true);
        } else if (animation == ZLView.Animation.curl) {
            mPageCurl.setChecked(true);
        } else {
            mPageNone.setChecked(true);
        }

        // 音量键翻页
        boolean isFilp = mRssp.getIsKeyFlip();
        if (isFilp)
            mVolKeyOn.setChecked(true);
        else
            mVolKeyOff.setChecked(true);

        // 屏幕常亮
        int sleeptime = mRssp.getSleepTime();
        // Values are milliseconds. A stored value matching no case leaves the group's checked
        // button as it already was.
        switch (sleeptime) {
            case 60 * 1000:
                mKeepOn1.setChecked(true);
                break;
            // No button offers three minutes, so the old value is saved as five minutes and the
            // system sleep time is reapplied before checking the five-minute button.
            case 3 * 60 * 1000: // 3分钟的旧设置自动转换为5分钟
                mRssp.saveSleepTime(5 * 60 * 1000);
                SystemSleepUtils.setSystemSleepTime(mContext);
                mKeepOn5.setChecked(true);
                break;
            case 5 * 60 * 1000:
                mKeepOn5.setChecked(true);
                break;
            case 10 * 60 * 1000:
                mKeepOn10.setChecked(true);
                break;
            // Integer.MAX_VALUE is the always-on value written by the keep-on listener.
            case Integer.MAX_VALUE:
                mKeepOnAlways.setChecked(true);
                break;
        }

        // 自动购买
        if (mBook != null && mBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
            if (mBook.getAutoBuyNextFlag() == 2) { // 不展示自动购买选项
                mBuyLayout.setVisibility(View.GONE);
            } else {
                mBuyLayout.setVisibility(View.VISIBLE);
                mAutoBuy.setChecked(mBook.getAutoBuyNextFlag() == 0);
            }
        } else {
            mBuyLayout.setVisibility(View.GONE);
        }

        isInit = false;

        // 显示窗体
        super.showAtLocation(parent, gravity, x, y);
    }

    /****************************************** 监听 ******************************************/
    // 亮度调节
    private SeekBar.OnSeekBarChangeListener mLightChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser filters out the setProgress call made in showAtLocation. If the
            // system-brightness box was checked, unchecking it here also runs
            // mUseSysLightListener, which saves false and calls useBrightnessAuto(false).
            if (fromUser) {
                mListener.setUseBrightness(progress);
                mSysLightCb.setChecked(false);
                mRssp.saveAutoReadLight(false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Logs only the level where the drag stops, not every step of it.
            sendDataLog("2004", "4-22", Integer.toString(seekBar.getProgress()));
        }
    };

    // 使用系统默认亮度
    private CompoundButton.OnCheckedChangeListener mUseSysLightListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean checked) {
            if (isInit) return;

            // Checking saves and applies automatic brightness and logs it. Unchecking saves and
            // applies manual brightness without a log.
            if (checked) {
                mRssp.saveAutoReadLight(true);
                mListener.useBrightnessAuto(true);
                sendDataLog("2004", "4-23", "");
            } else {
                mRssp.saveAutoReadLight(false);
                mListener.useBrightnessAuto(false);
            }
        }
    };

    // 自动购买下一章
    private CompoundButton.OnCheckedChangeListener mAutoBuyListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isInit) return;

            // A null book or another book type changes nothing. The task reads the checkbox
            // itself, so it sends the state the user just chose; unchecking is also logged.
            if (mBook != null && mBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
                if (!isChecked) sendDataLog("2004", "4-36", "");
                new SetAutoBuyNextTask().execute();
            }
        }
    };

    /**
     * Sends the auto-buy choice to ContentService off the UI thread behind a cancelable loading
     * dialog. On failure or cancel, the box is reset from the book's flag; on success the listener
     * gets the new flag.
     */
    private class SetAutoBuyNextTask extends AsyncTask<Void, Void, Boolean> {

        private DialogUtil.LoadingDialog mProgressDialog = null;
        private String msg;
        /**
         * Set by the dialog's cancel handler. onPostExecute then resets the box again and shows no
         * toast.
         */
        private boolean isCanceled = false;

        @Override
        protected Boolean doInBackground(Void... param) {
            // The box already holds the user's new choice, so this is the value requested.
            boolean isAuto = mAutoBuy.isChecked();
            boolean result = false;
            // When editBookIsAutoBuy throws ErrorMsgException, result stays false and the toast
            // reports failure.
            try {
                ContentService service = new ContentService(mContext);
                result = service.editBookIsAutoBuy(mBook.getBookId(), isAuto);
            } catch (ErrorMsgException e) {
                e.printStackTrace();
                msg = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // The dialog may already have been canceled, and any exception from cancel is
                // swallowed.
                mProgressDialog.cancel();
            } catch (Exception e) {
            }
            // Raised so that resetting the box does not fire mAutoBuyListener and start another
            // task.
            isInit = true;
            // After a cancel the request still ran to the end, but its result is not used here.
            if (isCanceled) {
                mAutoBuy.setChecked(mBook.getAutoBuyNextFlag() == 0);
            } else {
                if (!result) {
                    mAutoBuy.setChecked(mBook.getAutoBuyNextFlag() == 0);
                } else {
                    // Passes 0 when auto-buy is now on and 1 when it is off, matching
                    // showAtLocation, where flag 0 means checked.
                    mListener.changedAutoBuyNext(mAutoBuy.isChecked() ? 0 : 1);
                }
                ToastUtil.showToast(mContext, result ? "设置成功！" : "设置失败！");
            }
            isInit = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = DialogUtil.getLoadingDialog(mContext);
            mProgressDialog.setMessage("正在设置...");
            // Outside touches cannot close the dialog, but setCancelable lets back close it, which
            // runs the cancel handler below.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Resets the box at once under isInit. The background call keeps running, and
                    // onPostExecute resets the box again when it ends.
                    isCanceled = true;
                    isInit = true;
                    mAutoBuy.setChecked(mBook.getAutoBuyNextFlag() == 0);
                    isInit = false;
                }
            });
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }
    }

    // 屏幕方向
    private RadioGroup.OnCheckedChangeListener mOriChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (isInit) return;

            // Saves the string that showAtLocation compares against, then logs the choice.
            switch (checkedId) {
                case R.id.reader_setting_read_landscape:
                    mRssp.saveOrientation("screenOrientationLandscape");
                    sendDataLog("2004", "4-24", "");
                    break;
                case R.id.reader_setting_read_portait:
                    mRssp.saveOrientation("screenOrientationPortrait");
                    sendDataLog("2004", "4-25", "");
                    break;
            }

            // The popup closes after every user change of orientation, whichever id matched.
            dismiss();
        }
    };

    // 翻页动画
    private RadioGroup.OnCheckedChangeListener mPageChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (isInit) return;

            // The page, slide and vertical buttons map to curl, slide and shift. Any other id,
            // including the none button, saves Animation.none.
            switch (checkedId) {
                case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_page:
                    mRssp.saveFlipAnimation(ZLView.Animation.curl);
                    sendDataLog("2004", "4-26", "");
                    break;
                case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_slide:
                    mRssp.saveFlipAnimation(ZLView.Animation.slide);
                    sendDataLog("2004", "4-27", "");
                    break;
                case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_vertical:
                    mRssp.saveFlipAnimation(ZLView.Animation.shift);
                    sendDataLog("2004", "4-28", "");
                    break;
                default:
                    mRssp.saveFlipAnimation(ZLView.Animation.none);
                    sendDataLog("2004", "4-29", "");
                    break;
            }
        }
    };

    // 音量键监听
    private RadioGroup.OnCheckedChangeListener mVolKeyChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (isInit) return;

            // The stored flag is what showAtLocation uses to check the on or off button.
            switch (checkedId) {
                case R.id.reader_setting_volume_key_open:
                    mRssp.saveIsKeyFlip(true);
                    sendDataLog("2004", "4-30", "");
                    break;
                case R.id.reader_setting_volume_key_close:
                    mRssp.saveIsKeyFlip(false);
                    sendDataLog("2004", "4-31", "");
                    break;
            }
        }
    };

    // 屏幕常亮
    private RadioGroup.OnCheckedChangeListener mKeeyOnChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (isInit) return;

            // Timeouts are saved in milliseconds (1, 5 or 10 minutes, or Integer.MAX_VALUE for
            // always on), the exact values showAtLocation matches.
            switch (checkedId) {
                case R.id.reader_setting_dialog_middle_screen_protect_1_min:
                    mRssp.saveSleepTime(60 * 1000);
                    sendDataLog("2004", "4-32", "");
                    break;
                case R.id.reader_setting_dialog_middle_screen_protect_5_min:
                    mRssp.saveSleepTime(5 * 60 * 1000);
                    sendDataLog("2004", "4-33", "");
                    break;
                case R.id.reader_setting_dialog_middle_screen_protect_10_min:
                    mRssp.saveSleepTime(10 * 60 * 1000);
                    sendDataLog("2004", "4-34", "");
                    break;
                case R.id.reader_setting_dialog_middle_screen_protect_none:
                    mRssp.saveSleepTime(Integer.MAX_VALUE);
                    sendDataLog("2004", "4-35", "");
                    break;
            }
            // The saved sleep time is applied after any user change, even when no case matched.
            SystemSleepUtils.setSystemSleepTime(mContext);
        }
    };


}
