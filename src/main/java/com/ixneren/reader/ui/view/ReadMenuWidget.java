/*
 * Builds the reader's overlay menu: a top bar with back, title, buy and more buttons, and a bottom
 * row of five items built from MenuItemView records. show() fills in the book and sets the buy
 * button, the more button and the update dot on the catalog item, while hide() or a tap on the
 * dismiss area makes the menu GONE. Each bottom item and the more button lazily create their own
 * popup. The popup opened last is kept in mShowingPopu, so the next click or hide() can dismiss it
 * first. Actions that leave this view go to the ReadMenuListener, which must be set before any
 * click, and most actions also send a statistics log.
 */
package com.ixneren.reader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.singlebook.R;

import java.util.ArrayList;
import java.util.List;

public class ReadMenuWidget extends LinearLayout implements View.OnClickListener {

    /**
     * Action ids stored in each MenuItemView; they must stay distinct because ItemClickListener
     * switches on them and show() finds the catalog item by ACTION_CATA.
     */
    private static final int ACTION_CATA = 0;
    private static final int ACTION_PROGRESS = 0x01;
    private static final int ACTION_STYLE = 0x02;
    private static final int ACTION_FONT = 0x03;
    private static final int ACTION_SETTING = 0x04;

    /**
     * Used only for measuring, to place the more popup vertically against the top bar.
     */
    private View mTopBarView;

    private View mBuyView;
    private View mMenuView;

    private TextView mTitleView;
    private ShelfItemBook mBook;

    private LinearLayout mItemLayout;
    private List<MenuItemView> mMainItems;

    private ReadSettingWidget mSettingWidget;
    private ReadProgressWidget mProgressWidget;
    private ReadStylesWidget mStyleWidget;
    private ReadFontWidget mFontWidget;
    private ReadMoreWidget mMoreWidget;
    private ImageView mMoreView;
    private PopupWindow mShowingPopu;
    /**
     * Passed through to the more popup, where a non-null permit adds the comment entry.
     */
    private ContentService.UserCommentPermit mUserCommntPerimt;

    private ReadMenuListener mListener;

    public ReadMenuWidget(Context context) {
        super(context);
        initView();
    }

    public ReadMenuWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ReadMenuWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Set in initView before initMainMenus runs, which needs it to inflate each item row.
     */
    private LayoutInflater mInflater;

    /**
     * Wires every click to onClick, including taps on the menu's own area, then builds the bottom
     * items; initMainMenus must come last because it uses mInflater and mItemLayout found here.
     */
    private void initView() {
        setOnClickListener(this);
        mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.read_menu_gridview, this);
        View backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        findViewById(R.id.dissmiss_view).setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.txt_title);
        mBuyView = findViewById(R.id.btn_buy);
        mBuyView.setOnClickListener(this);
        mMoreView = (ImageView) findViewById(R.id.btn_more);
        mMoreView.setOnClickListener(this);
        mMenuView = findViewById(R.id.menu_layout);
        mItemLayout = (LinearLayout) findViewById(R.id.menu_main_item_layout);
        mTopBarView = findViewById(R.id.rv3_read_top_bar);
        initMainMenus();
    }

    /**
     * 初始化item
     */
    private void initMainMenus() {
        // The order of these adds is the left-to-right order of the bottom row.
        mMainItems = new ArrayList<MenuItemView>();
        mMainItems.add(new MenuItemView(ACTION_CATA, "\u76ee\u5f55",
                R.drawable.rv3_read_menu_item_dir_selector));
        mMainItems.add(new MenuItemView(ACTION_PROGRESS, "\u8fdb\u5ea6",
                R.drawable.rv3_read_menu_item_progress_selector));
        mMainItems.add(new MenuItemView(ACTION_STYLE, "\u98ce\u683c",
                R.drawable.rv3_read_menu_item_style_selector));
        mMainItems.add(new MenuItemView(ACTION_FONT, "\u5b57\u4f53",
                R.drawable.rv3_read_menu_item_font_selector));
        mMainItems.add(new MenuItemView(ACTION_SETTING, "\u8bbe\u7f6e",
                R.drawable.rv3_read_menu_item_settings_selector));
        RelativeLayout layout = null;
        for (MenuItemView item : mMainItems) {
            // Inflated with no parent, so the row's layout params come only from the addView call
            // below.
            layout = (RelativeLayout) mInflater.inflate(R.layout.read_menu_gridview_item, null);
            item.iconView = (ImageView) layout.findViewById(R.id.item_image);
            item.iconView.setImageResource(item.imgResId);
            item.pointView = (ImageView) layout.findViewById(R.id.iv_point);
            item.pointView.setVisibility(View.GONE);
            item.titleView = (TextView) layout.findViewById(R.id.item_text);
            item.titleView.setText(item.title);

            // Width 0 with weight 1 gives every row an equal share, for example a 1080 px wide
            // layout splits into five 216 px items, ignoring padding.
            mItemLayout.addView(layout, mItemLayout.getChildCount(), new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            // Each row gets its own listener bound to its record, so the click knows the action
            // without looking at view ids.
            layout.setOnClickListener(new ItemClickListener(item));
        }
    }

    public void setReadMenuListener(ReadMenuListener listener) {
        this.mListener = listener;
    }

    /**
     * Makes the menu visible and stores the book and permit for the popups. With a null book the
     * buy and more buttons are hidden and the title and update dot keep their earlier state.
     */
    public void show(ShelfItemBook book, boolean hasUpdateChapterFlag, boolean isShowBuyBtn,
                     ContentService.UserCommentPermit userCommentPermit) {
        setVisibility(View.VISIBLE);
        this.mBook = book;
        this.mUserCommntPerimt = userCommentPermit;
        // Logged on every call, even when the menu was already visible.
        sendDataLog("2004", "4-1", "");
        if (book != null) {
            // Only the catalog item carries the update dot; the flag turns it on or off on each
            // show.
            for (MenuItemView item : mMainItems) {
                if (item.actionId == ACTION_CATA) {
                    if (hasUpdateChapterFlag) {
                        item.pointView.setVisibility(View.VISIBLE);
                    } else {
                        item.pointView.setVisibility(View.GONE);
                    }
                }
            }
            mTitleView.setText(book.getName());
            // mBook was assigned from book just above, so this check is the same as
            // book.getBookType(). Only Type_IxneRen books can show buy and more; for them the
            // buy button also depends on isShowBuyBtn.
            if (mBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
                // INVISIBLE rather than GONE keeps the button's space, so the top bar layout does
                // not shift.
                mBuyView.setVisibility(isShowBuyBtn ? View.VISIBLE : View.INVISIBLE);
                mMoreView.setVisibility(View.VISIBLE);
            } else {
                mBuyView.setVisibility(View.INVISIBLE);
                mMoreView.setVisibility(View.INVISIBLE);
            }
        } else {
            mBuyView.setVisibility(View.INVISIBLE);
            mMoreView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Based on visibility alone; hide() sets GONE, so any state other than VISIBLE counts as not
     * showing.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Also closes the tracked popup so no panel stays on screen after the menu is gone.
     */
    public void hide() {
        setVisibility(GONE);
        if (mShowingPopu != null && mShowingPopu.isShowing()) {
            mShowingPopu.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click first closes the open popup, so after the click at most the popup it opens is
        // visible.
        if (mShowingPopu != null && mShowingPopu.isShowing()) {
            mShowingPopu.dismiss();
        }
        switch (v.getId()) {
            case R.id.btn_back:
                mListener.finish();
                break;
            case R.id.dissmiss_view:
                hide();
                break;
            case R.id.btn_buy:
                // 2004-4-2
                sendDataLog("2004", "4-2", "");
                mListener.buy();
                break;
            case R.id.btn_more:
                // Created once and reused; the dismiss listener is attached only at creation.
                if (mMoreWidget == null) {
                    mMoreWidget = new ReadMoreWidget(getContext(), mListener);
                    mMoreWidget.setOnDismissListener(mMoreWidgetDismissListener);
                }
                if (!mMoreWidget.isShowing()) {
                    // 2004-4-4
                    sendDataLog("2004", "4-4", "");
                    setOpenAni();
                    // Hands over the current book and permit before showing, which rebuilds the
                    // popup's item list.
                    mMoreWidget.setShelfBook(mBook, mUserCommntPerimt);
                    // measure(0, 0) asks for the unconstrained size, giving heights even before
                    // layout. With a 96 px top bar and a 48 px button, y = (96 - 48) / 2 + 10 =
                    // 34.
                    mTopBarView.measure(0, 0);
                    mMoreView.measure(0, 0);
                    int y = (mTopBarView.getMeasuredHeight() - mMoreView.getMeasuredHeight()) / 2 + 10;
                    mMoreWidget.showAsDropDown(mMoreView, 0, y);
                    // Tracked so the next click or hide() can dismiss it.
                    mShowingPopu = mMoreWidget;
                }
                break;
        }
    }

    /**
     * Runs on every dismissal, whether from an item tap, an outside tap or hide(), and plays the
     * animation that swaps the more icon back.
     */
    private PopupWindow.OnDismissListener mMoreWidgetDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setClosenAni();
        }
    };

    /**
     * Shared by the four bottom panels; clears the highlight on every item when any of them
     * closes.
     */
    private PopupWindow.OnDismissListener mMenuDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            for (MenuItemView item : mMainItems) {
                item.iconView.setSelected(false);
                item.titleView.setSelected(false);
            }
        }
    };

    /**
     * Highlights the item with the given action and clears all others, so at most one item looks
     * selected.
     */
    private void chageMenuIemOpenStatus(int actionid) {
        for (MenuItemView item : mMainItems) {
            if (actionid == item.actionId) {
                item.iconView.setSelected(true);
                item.titleView.setSelected(true);
            } else {
                item.iconView.setSelected(false);
                item.titleView.setSelected(false);
            }
        }
    }

    /**
     * One instance per bottom row, holding that row's record.
     */
    class ItemClickListener implements OnClickListener {

        private MenuItemView mItem;

        public ItemClickListener(MenuItemView item) {
            this.mItem = item;
        }

        @Override
        public void onClick(View v) {
            // The context must be an Activity; its decor view is the parent for the bottom panels.
            Activity act = (Activity) getContext();
            if (mShowingPopu != null && mShowingPopu.isShowing()) {
                mShowingPopu.dismiss();
            }
            switch (mItem.actionId) {
                case ACTION_CATA: // 目录
                    // 2004-4-9
                    sendDataLog("2004", "4-9", "");
                    mListener.showCataLog();
                    break;
                case ACTION_PROGRESS: // 进度
                    // Without a book the progress item does nothing, not even the highlight.
                    if (mBook != null) {
                        if (mProgressWidget == null) {
                            mProgressWidget = new ReadProgressWidget(getContext());
                            mProgressWidget.setOnDismissListener(mMenuDismissListener);
                        }
                        if (!mProgressWidget.isShowing()) {
                            // 2004-4-10
                            sendDataLog("2004", "4-10", "");
                            mShowingPopu = mProgressWidget;
                            // Bottom gravity with the menu's measured height as y offset places
                            // the panel just above the bottom menu.
                            mProgressWidget.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, mMenuView.getMeasuredHeight());
                        }
                        // Runs even when the panel was already showing, so the highlight always
                        // matches the tapped item.
                        chageMenuIemOpenStatus(mItem.actionId);
                    }
                    break;
                case ACTION_STYLE: // 风格
                    if (mStyleWidget == null) {
                        mStyleWidget = new ReadStylesWidget(getContext());
                        mStyleWidget.setOnDismissListener(mMenuDismissListener);
                    }
                    if (!mStyleWidget.isShowing()) {
                        // 2004-4-12
                        sendDataLog("2004", "4-12", "");
                        mShowingPopu = mStyleWidget;
                        mStyleWidget.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, mMenuView.getMeasuredHeight());
                    }
                    chageMenuIemOpenStatus(mItem.actionId);
                    break;
                case ACTION_FONT: // 字体
                    if (mFontWidget == null) {
                        mFontWidget = new ReadFontWidget(getContext());
                        mFontWidget.setOnDismissListener(mMenuDismissListener);
                    }
                    if (!mFontWidget.isShowing()) {
                        // 2004-4-19
                        sendDataLog("2004", "4-19", "");
                        mShowingPopu = mFontWidget;
                        mFontWidget.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, mMenuView.getMeasuredHeight());
                    }
                    chageMenuIemOpenStatus(mItem.actionId);
                    break;
                case ACTION_SETTING: // 设置
                    if (mSettingWidget == null) {
                        mSettingWidget = new ReadSettingWidget(getContext(), mListener);
                        mSettingWidget.setOnDismissListener(mMenuDismissListener);
                    }
                    if (!mSettingWidget.isShowing()) {
                        // 2004-4-21
                        sendDataLog("2004", "4-21", "");
                        mShowingPopu = mSettingWidget;
                        // The book is handed over on each opening, so the panel always reflects
                        // the book from the latest show().
                        mSettingWidget.setShelfBook(mBook);
                        mSettingWidget.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, mMenuView.getMeasuredHeight());
                    }
                    chageMenuIemOpenStatus(mItem.actionId);
                    break;
            }
        }

    }

    /**
     * Record for one menu entry, shared with ReadMoreWidget. The view fields are filled by
     * initMainMenus in this class, while checked is read only by ReadMoreWidget's adapter.
     */
    public static class MenuItemView {
        public int actionId;
        public String title;
        public int imgResId;
        public ImageView iconView;
        public TextView titleView;
        public ImageView pointView;
        public boolean checked;

        public MenuItemView(int actionId, String title, int imgResId) {
            this.actionId = actionId;
            this.title = title;
            this.imgResId = imgResId;
        }
    }

    /**
     * Packs the two event codes and the id into one LogItem and sends it; every caller here passes
     * an empty id.
     */
    private void sendDataLog(String pft, String pfp, String did) {
        StaticsLogService.LogItem data = new StaticsLogService.LogItem();
        data.did = did;
        data.pft = pft;
        data.pfp = pfp;
        StaticsLogService.sendLog(data);
    }

    /**
     * Callbacks implemented by the host. This class calls finish, buy and showCataLog itself and
     * hands the listener to the more and setting popups for the rest.
     */
    public interface ReadMenuListener {
        public void setUseBrightness(int value);

        public void useBrightnessAuto(boolean userAuto);

        public void finish();

        public void buy();

        public void daShang();

        public void comment();

        public void share();

        public void mark();

        public void showCataLog();

        public void changedAutoBuyNext(int toWhere);

    }

    /**
     * Animates the more button as its popup opens; the icon switches to the close drawable only
     * when the animation ends, and the linear interpolator keeps the motion at a constant rate.
     */
    private void setOpenAni() {
        Animation mAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_read_setting_more_open);
        mAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMoreView.setImageResource(R.drawable.selector_btn_read_setting_more_close);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        LinearInterpolator lin = new LinearInterpolator();
        mAnim.setInterpolator(lin);
        mMoreView.startAnimation(mAnim);
    }

    /**
     * Mirror of setOpenAni, run from the popup's dismiss listener; it switches the icon back to
     * the open drawable when the animation ends.
     */
    private void setClosenAni() {
        Animation mAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_read_setting_more_close);
        mAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMoreView.setImageResource(R.drawable.selector_btn_read_setting_more_open);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        LinearInterpolator lin = new LinearInterpolator();
        mAnim.setInterpolator(lin);
        mMoreView.startAnimation(mAnim);
    }
}
