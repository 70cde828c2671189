/*
 * Builds a bookshelf option bar with two pop-up submenus, one for sort order and one for grid or
 * list display, and forwards the user's choices to the hosting activity. initView stacks the sort
 * submenu, the display submenu, a divider and the main bar vertically, then routes every button to
 * onClick. Each toggle button closes the other submenu before opening its own. The cached order
 * and display mode decide which submenu entry is highlighted when a submenu opens. Back key
 * releases close the open submenu first, then the whole menu.
 */
package com.ixneren.reader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ixneren.reader.settings.BookShelfConfig;
import com.ixneren.reader.settings.BookShelfConfig.OrderType;
import com.ixneren.reader.ui.MainActivity;
import com.ixneren.reader.ui.ShelfGroupContentActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.singlebook.R;

public class ShelfOptionMenuView extends LinearLayout implements View.OnClickListener {
    /**
     * Host activity set through setMainActivity. onClick and onKeyUp act only when it is a
     * MainActivity or ShelfGroupContentActivity, and showShelfOrderModeView dereferences it, so it
     * must be set before that call.
     */
    private Activity mActivity;

    /**
     * Cached display mode and sort order, read from the shelf settings at construction and updated
     * by onClick after each choice. They only decide which submenu entry is marked selected.
     */
    private boolean mIsShowGrid;
    private OrderType mOrderType;
    private BookShelfConfig mSettings;

    private LinearLayout mShelfShowModeView;
    private LinearLayout mShelfOrdeModeView;

    /**
     * Toggle buttons in the main bar. Their selected state follows whether the matching submenu is
     * open, and each hide method clears it.
     */
    private View btnShowMode;
    private View btnOrderMode;
    private View mModeListView;
    private View mModeGridView;
    private View mOrderByNameView;
    private View mOrderByTimeView;
    /**
     * One-pixel line between the submenus and the main bar. Either show method makes it visible
     * and either hide method hides it.
     */
    private View vDivider;

    /**
     * All three constructors run initView, so the view is fully built whether it is inflated from
     * XML or created in code.
     */
    public ShelfOptionMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ShelfOptionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShelfOptionMenuView(Context context) {
        super(context);
        initView();
    }

    public void setMainActivity(Activity act) {
        mActivity = act;
    }

    private void initView() {
        // ARGB colour: black at alpha 0xCC, about 80% opaque.
        this.setBackgroundColor(0xCC000000);
        mSettings = GlobalApp.getInstance().getShelfSettings();
        mOrderType = mSettings.getShelfOrderType();
        // When no order is stored, sorting falls back to read time, so showShelfOrderModeView
        // always has a value to compare.
        if (mOrderType == null)
            mOrderType = OrderType.OrderType_ByReadTime;
        mIsShowGrid = mSettings.isShowGridMode();

        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the layout params passed to addView below set the size.
        // Both submenus use the same height dimension.
        mShelfShowModeView = (LinearLayout) inflater.inflate(R.layout.rv4_shelf_show_mode_layout, null);
        mShelfOrdeModeView = (LinearLayout) inflater.inflate(R.layout.rv4_shelf_order_mode_layout, null);
        vDivider = new View(getContext());
        // White at alpha 0x19, about 10% opaque, one pixel high across the full width.
        vDivider.setBackgroundColor(0x19ffffff);
        vDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        // Child order fixes the vertical stacking: sort submenu on top, then the display submenu,
        // the divider, and the main bar last.
        this.addView(mShelfOrdeModeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.rv3_shelf_order_menu_height)));
        this.addView(mShelfShowModeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.rv3_shelf_order_menu_height)));
        this.addView(vDivider);

        View optionViewRoot = inflater.inflate(R.layout.rv3_shelf_option_menu_layout, null);
        this.addView(optionViewRoot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.rv3_shelf_option_menu_height)));

        // These lookups search the children added above, so they must come after the addView calls
        // or they return null.
        btnShowMode = findViewById(R.id.rv3_shelf_show_mode);
        btnOrderMode = findViewById(R.id.rv3_shelf_sort);
        findViewById(R.id.rv3_shelf_book_mgr).setOnClickListener(this);
        findViewById(R.id.rv3_shelf_refresh).setOnClickListener(this);
        mOrderByNameView = findViewById(R.id.txt_order_by_book_name);
        mOrderByNameView.setOnClickListener(this);
        mOrderByTimeView = findViewById(R.id.txt_order_by_read_time);
        mOrderByTimeView.setOnClickListener(this);

        mModeGridView = findViewById(R.id.txt_mode_grid);
        mModeGridView.setOnClickListener(this);
        mModeListView = findViewById(R.id.txt_mode_list);
        mModeListView.setOnClickListener(this);
        btnShowMode.setOnClickListener(this);
        btnOrderMode.setOnClickListener(this);
        findViewById(R.id.rv3_shelf_group_mgr).setOnClickListener(this);
        // Both submenus start hidden, and both toggle buttons start unselected.
        hideOrderModeChildMenuLayout();
        hideShowModeChildMenuLayout();
    }

    /**
     * Opens the display submenu and highlights grid or list from mIsShowGrid. It does not hide the
     * sort submenu; onClick does that first.
     */
    public void showShelfModeView() {
        vDivider.setVisibility(VISIBLE);
        mShelfShowModeView.setVisibility(VISIBLE);
        if (mIsShowGrid) {
            mModeGridView.setSelected(true);
            mModeListView.setSelected(false);
        } else {
            mModeGridView.setSelected(false);
            mModeListView.setSelected(true);
        }
    }

    /**
     * Opens the sort submenu and highlights the entry matching mOrderType. Any value other than
     * by-read-time highlights the by-name entry.
     */
    public void showShelfOrderModeView() {
        vDivider.setVisibility(VISIBLE);
        mShelfOrdeModeView.setVisibility(View.VISIBLE);
        if (OrderType.OrderType_ByReadTime.equals(mOrderType)) {
            mOrderByTimeView.setSelected(true);
            mOrderByNameView.setSelected(false);
        } else {
            mOrderByTimeView.setSelected(false);
            mOrderByNameView.setSelected(true);
        }
        AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.rv3_common_dialog_enter);
        this.mShelfOrdeModeView.clearAnimation();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Closes one layer per back release, innermost first: the sort submenu, then the display
        // submenu, then the whole menu through MainActivity. While the menu is visible the key is
        // consumed even when the host is not a MainActivity. Otherwise it goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (this.mShelfOrdeModeView.getVisibility() == VISIBLE) {
                hideOrderModeChildMenuLayout();
                return true;
            } else if (this.mShelfShowModeView.getVisibility() == VISIBLE) {
                hideShowModeChildMenuLayout();
                return true;
            } else if (getVisibility() == VISIBLE) {
                if (this.mActivity instanceof MainActivity) {
                    ((MainActivity) this.mActivity).hideOptionMenu();
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean isShowing() {
        return (getVisibility() == VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Book management, refresh and group management close both submenus before calling the
        // host. Refresh and group management are forwarded only to MainActivity.
        switch (v.getId()) {
            case R.id.rv3_shelf_book_mgr:
                hideOrderModeChildMenuLayout();
                hideShowModeChildMenuLayout();
                if (this.mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).gotoBookMgr();
                } else if (mActivity instanceof ShelfGroupContentActivity) {
                    ((ShelfGroupContentActivity) mActivity).gotoBookMgr();
                }
                break;
            case R.id.rv3_shelf_refresh:
                hideOrderModeChildMenuLayout();
                hideShowModeChildMenuLayout();
                if (this.mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).doRefreshShelf();
                }
                break;

            case R.id.rv3_shelf_show_mode:
                // Each tap on this toggle sends the log item, whether the tap opens or closes the
                // submenu.
                StaticsLogService.LogItem data = new StaticsLogService.LogItem();
                data.did = "";
                data.pft = "2001";
                data.pfp = "1—14";
                StaticsLogService.sendLog(data);
                // The other submenu is hidden first because its hide method also hides the
                // divider. Showing this submenu afterwards turns the divider back on; reversing
                // the order would leave the divider hidden.
                hideOrderModeChildMenuLayout();
                // Flips the toggle: one tap selects it and opens the submenu, the next deselects
                // it and closes the submenu.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    showShelfModeView();
                } else {
                    hideShowModeChildMenuLayout();
                }
                break;
            case R.id.rv3_shelf_sort:
                // Same order as the display toggle: hiding the display submenu first lets
                // showShelfOrderModeView show the divider again.
                hideShowModeChildMenuLayout();
                v.setSelected(!v.isSelected());
                StaticsLogService.LogItem data2 = new StaticsLogService.LogItem();
                data2.did = "";
                data2.pft = "2001";
                data2.pfp = "1—11";
                StaticsLogService.sendLog(data2);
                if (v.isSelected()) {
                    showShelfOrderModeView();
                } else {
                    hideOrderModeChildMenuLayout();
                }
                break;
            case R.id.rv3_shelf_group_mgr:
                hideOrderModeChildMenuLayout();
                hideShowModeChildMenuLayout();
                if (this.mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).gotoGroupMgr();
                }
                break;

            case R.id.txt_order_by_book_name:
                // A sort choice closes the sort submenu and tells the host to re-sort. It then
                // records the choice, so the next opening highlights it.
                hideOrderModeChildMenuLayout();
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).doShelfOrderByName();
                } else if (mActivity instanceof ShelfGroupContentActivity) {
                    ((ShelfGroupContentActivity) mActivity).doShelfOrderByName();
                }
                mOrderType = OrderType.OrderType_ByName;
                break;
            case R.id.txt_order_by_read_time:
                hideOrderModeChildMenuLayout();
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).doShelfOrderByReadTime();
                } else if (mActivity instanceof ShelfGroupContentActivity) {
                    ((ShelfGroupContentActivity) mActivity).doShelfOrderByReadTime();
                }
                mOrderType = OrderType.OrderType_ByReadTime;
                break;
            case R.id.txt_mode_grid:
                // A display choice works the same way for grid or list mode, recording the result
                // in mIsShowGrid.
                hideShowModeChildMenuLayout();
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).doShowShelfInGridMode();
                } else if (mActivity instanceof ShelfGroupContentActivity) {
                    ((ShelfGroupContentActivity) mActivity).doShowShelfInGridMode();
                }
                mIsShowGrid = true;
                break;
            case R.id.txt_mode_list:
                hideShowModeChildMenuLayout();
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).doShowShelfInListMode();
                } else if (mActivity instanceof ShelfGroupContentActivity) {
                    ((ShelfGroupContentActivity) mActivity).doShowShelfInListMode();
                }
                mIsShowGrid = false;
                break;
        }
    }

    /**
     * Each hide method also hides the divider and deselects its toggle button, so a later show
     * call has to make the divider visible again.
     */
    private void hideOrderModeChildMenuLayout() {
        mShelfOrdeModeView.setVisibility(GONE);
        btnOrderMode.setSelected(false);
        vDivider.setVisibility(GONE);
    }

    private void hideShowModeChildMenuLayout() {
        mShelfShowModeView.setVisibility(GONE);
        btnShowMode.setSelected(false);
        vDivider.setVisibility(GONE);
    }
}
