/*
 * Hosts a web-based store page inside MainActivity. A WebViewController, driven through a
 * JsAndJava bridge, renders the pages, and native top and bottom bars mirror which tab or sub-page
 * the web content is showing. Navigation runs both ways: bottom-bar clicks call setTab and then
 * ask the bridge for the matching page, while the bridge posts messages to msgHandler whose page
 * titles select a tab or switch the top bar into sub-page mode. Loads requested while the bridge
 * is not ready or the fragment is hidden wait in mLoadUrl or mRedirectRoot until
 * getUserVisibleHint replays them. Bottom-sheet dialogs share the mOptionMenuDialog slot, and
 * payment pages are held in mDialog.
 */
package com.ixneren.reader.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.reader.picture.OperPictureActivity;
import com.ixneren.reader.ui.MainActivity;
import com.ixneren.reader.ui.SettingsActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.GsonHelper;
import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.util.LocalCacheUtil;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.reader.ui.widget.WebContentDialog;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.AppFeedsInfo;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SimpleBook;
import com.ixneren.readerapi.content.AccountService;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.network.JSONHandle;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.singlebook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城界面
 * 注意: 此界面是在{@link MainActivity}内部, 此界面内部处理返回键和菜单键, 其他KeyCode不处理
 */
public class FrameRightSlideFragment extends MainActivity.FrameFragmentSupportKeyBack {

    /**
     * The five bottom-bar tabs, numbered 0 to 4 in declaration order. setTab maps each constant to
     * its button and its title text, and the bridge's goto methods receive the same constant.
     */
    public enum BookStoreTab {
        BookStoreTab_Jingpin(0),
        BookStoreTab_PaiHang(1),
        BookStoreTab_Fenlei(2),
        BookStoreTab_MianFei(3),
        BookStoreTab_Me(4),
        ;
        private final int val;

        BookStoreTab(int v) {
            val = v;
        }
    }

    /**
     * Called by SelectBooksForBookSharesAdapter after each selection change. It receives the
     * current selection list and whether every listed book is now selected; the share-books dialog
     * uses it to switch its select-all label.
     */
    public interface onSelectBooksChangedListener {
        void doOnChanged(List<Object> data, boolean isSelectAll);
    }

    /**
     * 书城界面的根布局
     */
    private RelativeLayout mRootView;
    /**
     * 书城界面顶部导航栏
     */
    private View mTopNavBar;

    private TextView mTitle;
    /**
     * Bottom-bar tab buttons. setTab keeps one of them selected at a time, tracked through
     * mLastCheckView.
     */
    private View mBtnJingpin;
    private View mBtnpaiHang;
    private View mBtnFenlei;
    private View mBtnMianFei;
    /**
     * Top-bar buttons. mBtnBack and mBtnShelf are shown alternately: sub-page mode shows back, and
     * primary-tab mode shows the shelf button.
     */
    private View mBtnSearch;
    private View mBtnBack;
    private View mBtnShelf;
    private View mBtnMe;
    /**
     * 上一个选中的底部标签
     */
    private View mLastCheckView;
    /**
     * 显示书城页面
     */
    private WebViewController mWebView;
    /**
     * WebView 需要重新载入的URL
     */
    private String mLoadUrl;
    /**
     * Bridge between the web page and native code, created in initWebView. Almost every navigation
     * in this class goes through it, and onDestroy releases it.
     */
    JsAndJava mJsJava;
    /**
     * 选项菜单窗口
     */
    private Dialog mOptionMenuDialog;
    /**
     * Set by gotoRoot when the bridge is not yet initialized, so that the next visible
     * getUserVisibleHint call returns to the Jingpin index. gotoUrl clears it because a concrete
     * URL takes precedence.
     */
    private boolean mRedirectRoot;
    /**
     * 是否需要重新载入主页WebPage
     */
    private boolean mNeedReloadRootUrl = false;

    /**
     * Holds the payment WebContentDialog. showPayDialog replaces it, and the pay callbacks dismiss
     * it.
     */
    private Dialog mDialog;
    /**
     * Main-looper observer, registered with MessageCenter in onCreate and removed in onDestroy.
     */
    private Handler mHandler;

    /**
     * 免费频道的小红点View
     */
    private View mMianFeiTipView;

    /**
     * Registers the broadcast observer and inflates the root layout once, keeping it for every
     * later onCreateView. It then reads a load_url extra from the hosting activity's intent, so
     * that initView can open that page after the index page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reacts to app-wide broadcasts. Comment events reload the current web page, but only once
        // the bridge is initialized. A cropped image triggers the avatar-upload success call on
        // the page. Config and feeds updates recompute the red dot on the MianFei button from
        // MainActivity's state.
        mHandler = new Handler(android.os.Looper.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == MessageCenter.MSG_RV3_ACCOUNT_CHANGE) {
                    // 此消息不处理
                } else if (msg.what == MessageCenter.MSG_RV3_UI_NEW_COMMENT || msg.what == MessageCenter.MSG_RV3_UI_REPLY_COMMENT_SUCCESS) {
                    if (mJsJava != null && mJsJava.isInited()) {
                        mJsJava.reload();
                    }
                } else if (msg.what == MessageCenter.MSG_RV3_CROP_IMG_SUCCESS) {
                    // 上传头像
                    mJsJava.jsModifyUserHeaderPicFromLocalSuccess();
                } else if (msg.what == MessageCenter.MSG_APP_CONFIG_DATA_LOADED) {
                    // 界面小红点
                    mMianFeiTipView.setVisibility(!MainActivity.rightSlideFragmentHasRedDot() ? View.GONE : View.VISIBLE);
                } else if (msg.what == MessageCenter.MSG_APP_FEEDS_DATA_UPDATE) {
                    mMianFeiTipView.setVisibility(!MainActivity.rightSlideFragmentHasRedDot() ? View.GONE : View.VISIBLE);
                }
            }
        };
        MessageCenter.addNewObserver(mHandler);

        // The tree is inflated without a parent so it can be built before onCreateView;
        // onCreateView detaches it from any earlier parent before returning it.
        mRootView = (RelativeLayout) getLayoutInflater(savedInstanceState).inflate(R.layout.rv3_book_store_layout, null);

        String loadUrl = getActivity().getIntent().getStringExtra("load_url");
        // An empty extra is treated like a missing one and leaves mLoadUrl null.
        if (null != loadUrl && !loadUrl.equals("")) {
            mLoadUrl = loadUrl;
        }
        initView();
    }

    /**
     * Searches the fragment's own inflated tree, so it only works after mRootView has been set in
     * onCreate.
     */
    private View findViewById(int id) {
        return this.mRootView.findViewById(id);
    }

    /**
     * Goes through getActivity(), so it needs the fragment to be attached to an activity.
     */
    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Unregisters the observer first, so that no broadcast reaches the handler after the bridge
     * has been destroyed.
     */
    @Override
    public void onDestroy() {
        MessageCenter.removeObserver(mHandler);
        // 释放资源
        mJsJava.destroy();
        super.onDestroy();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // The web view and the bridge must exist before the click listeners and the initial
        // navigation below, because all of them call mJsJava.
        initWebView();

        mTopNavBar = findViewById(R.id.v_book_store_top_nav_bar);

        mTitle = (TextView) findViewById(R.id.topbar_title);

        mBtnJingpin = findViewById(R.id.btn_jingpin);
        mBtnJingpin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                setTab(BookStoreTab.BookStoreTab_Jingpin);
                mJsJava.gotoBookStoreIndex(BookStoreTab.BookStoreTab_Jingpin);
            }
        });

        mBtnpaiHang = findViewById(R.id.btn_paihang);
        mBtnpaiHang.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                setTab(BookStoreTab.BookStoreTab_PaiHang);
                mJsJava.gotoPaiHang(BookStoreTab.BookStoreTab_PaiHang);
            }
        });

        mBtnFenlei = findViewById(R.id.btn_fenlei);

        mMianFeiTipView = findViewById(R.id.iv_xm_tip);
        // Initial red-dot state. Later changes arrive as MSG_APP_CONFIG_DATA_LOADED or
        // MSG_APP_FEEDS_DATA_UPDATE broadcasts, which the handler from onCreate handles.
        mMianFeiTipView.setVisibility(MainActivity.rightSlideFragmentHasRedDot() ? View.VISIBLE : View.GONE);

        mBtnFenlei.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                setTab(BookStoreTab.BookStoreTab_Fenlei);
                mJsJava.gotoFenLei(BookStoreTab.BookStoreTab_Fenlei);
            }
        });
        mBtnMianFei = findViewById(R.id.btn_mianfei);
        // Besides switching the tab, this clears the free-channel red-dot flag in the shared
        // AppFeedsInfo and saves it as JSON under the app_feeds_info_data key. It then broadcasts
        // an update so that every observer, including this fragment's handler, recomputes the dot.
        mBtnMianFei.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                setTab(BookStoreTab.BookStoreTab_MianFei);
                mJsJava.gotoMianFei(BookStoreTab.BookStoreTab_MianFei);

                AppFeedsInfo afi = GlobalApp.getInstance().getAppFeedsInfo();
                if (null != afi) {
                    afi.setFreeChannelRedDotFlag(false);
                    String jsonData = GsonHelper.bean2Json(afi);
                    LocalCacheUtil.save("app_feeds_info_data", jsonData);
                }

                // The broadcast is sent even when no feeds info exists, so observers still refresh
                // from the current state.
                Message msg = Message.obtain();
                msg.what = MessageCenter.MSG_APP_FEEDS_DATA_UPDATE;
                MessageCenter.broadcast(msg);
            }
        });
        mBtnMe = findViewById(R.id.btn_me);
        mBtnMe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                setTab(BookStoreTab.BookStoreTab_Me);
                mJsJava.gotoAccountCenter();
            }
        });
        mBtnSearch = findViewById(R.id.topbar_search);
        mBtnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the search URL in the current web view without changing the selected tab.
                // The title the page reports later through msgHandler decides the bar state.
                mJsJava.gotoUrl(UrlManager.getSearchUrl(getApplicationContext()));
            }
        });

        mBtnBack = findViewById(R.id.topbar_menu_back);
        // Sends a synthetic ACTION_UP back event to the activity's onKeyUp, so this button and the
        // hardware back key follow the same handling path.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // 模拟返回键
                getActivity().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mBtnShelf = findViewById(R.id.topbar_menu_left);
        // Acts only when the host is a MainActivity; in any other host the click does nothing.
        mBtnShelf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                final Activity activity = getActivity();
                if (null != activity && activity instanceof MainActivity) {
                    MainActivity ctx = (MainActivity) activity;
                    ctx.doShowShelf();
                }
            }
        });

        // Both branches load the Jingpin index and then, if a load_url extra was given, go on to
        // that page. The branch for a user who is not logged in starts a login first.
        if (AccountUtils.Instance().isLogined()) {
            mJsJava.gotoBookStoreIndex(BookStoreTab.BookStoreTab_Jingpin);
            if (mLoadUrl != null && !mLoadUrl.equals("")) {
                mJsJava.gotoUrl(mLoadUrl);
                mNeedReloadRootUrl = false;
            }
        } else {
            AccountService.Instance().logIn();
            mJsJava.gotoBookStoreIndex(BookStoreTab.BookStoreTab_Jingpin);
            if (mLoadUrl != null && !mLoadUrl.equals("")) {
                mJsJava.gotoUrl(mLoadUrl);
                mNeedReloadRootUrl = false;
            }
        }
        // Selects the Jingpin tab last, so the bars start in primary-tab mode. The title message
        // of a page loaded from load_url may then switch them.
        setTab(BookStoreTab.BookStoreTab_Jingpin);
    }

    /**
     * 重置主页导航栏UI状态,<br />
     * 进入主页tab时候被调用
     */
    private void resetNavBarPrimaryPageState(boolean resetTopBarState) {
        mBtnShelf.setVisibility(View.VISIBLE);
        mBtnBack.setVisibility(View.GONE);
        // The background changes only when the previous or the new tab is Me, which is exactly
        // when setTab passes true. For example, Me to PaiHang restores rv4_nav_bar_bg, and PaiHang
        // to Me sets rv3_account_user_bg.
        if (resetTopBarState) {
            if (mLastCheckView == mBtnMe) {
                mTopNavBar.setBackgroundResource(R.drawable.rv3_account_user_bg);
            } else {
                mTopNavBar.setBackgroundResource(R.drawable.rv4_nav_bar_bg);
            }
        }
    }

    /**
     * 重置子页面导航栏UI状态,<br />
     * 进入子页面时候被调用
     */
    private void resetNavBarSubPageState() {
        // Switches to sub-page mode: the back button replaces the shelf button, and the bar takes
        // the ordinary background even if the Me tab was selected.
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnShelf.setVisibility(View.GONE);
        // The web view must be removed before it is re-added, because ViewGroup.addView rejects a
        // child that already has a parent.
        mRootView.removeView(mWebView);
        // NavigationBarColor
        mTopNavBar.setBackgroundResource(R.drawable.rv4_nav_bar_bg);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.v_book_store_top_nav_bar);
        lp.addRule(RelativeLayout.ABOVE, R.id.v_book_store_bottom_nav_bar);
        mRootView.addView(mWebView, 1, lp);
    }

    /**
     * 初始化WebView
     */
    void initWebView() {
        // Creates the bridge with msgHandler for page-to-native messages and mPaySuccessCallback
        // for payment commands. Both are field initializers, so they already exist when onCreate
        // reaches this call.
        mWebView = (WebViewController) findViewById(R.id.v_book_store_web_view);
        mJsJava = JsAndJava.InstanceForPayCallBack(getActivity(), mWebView, this.msgHandler, mPaySuccessCallback);
    }

    @Override
    public boolean onBackKeyPressed() {
        // The bridge gets the first chance at the back key. If it declines and mNeedReloadRootUrl
        // is set, the press returns to the Jingpin index once and clears the flag. Otherwise false
        // is returned, so the host can handle back itself.
        boolean consumed = true;
        if (!mJsJava.onBackPressed()) {
            if (mNeedReloadRootUrl) {
                mNeedReloadRootUrl = false;
                setTab(BookStoreTab.BookStoreTab_Jingpin);
                mJsJava.gotoBookStoreIndex(BookStoreTab.BookStoreTab_Jingpin);
            } else {
                consumed = false;
            }
        }
        return consumed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back and menu keys are handled, and every other key returns false. The menu key
        // always reports consumed, whether it opens or closes the menu.
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            consumed = onBackKeyPressed();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) { // MenuKey
            if (mOptionMenuDialog != null && mOptionMenuDialog.isShowing()) {
                mOptionMenuDialog.dismiss();
            } else {
                // A new menu dialog is built only when the slot is empty, and its dismiss listener
                // empties the slot again. Because of that, every menu press after a dismissal
                // builds a fresh dialog.
                if (mOptionMenuDialog == null) {
                    mOptionMenuDialog = showOptionMenuDialog();
                    mOptionMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mOptionMenuDialog = null;
                        }
                    });
                    mOptionMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            boolean consumed = false;
                            // A menu key pressed while the dialog has focus goes to the dialog,
                            // not to the fragment. The dialog therefore closes itself on
                            // ACTION_DOWN, which keeps the menu key working as a toggle.
                            if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                                dialog.dismiss();
                                consumed = true;
                            }
                            return consumed;
                        }
                    });
                }
                mOptionMenuDialog.show();
            }
            consumed = true;
        }
        return consumed;
    }

    /**
     * Shows the given title and switches the bars to sub-page mode. The bottom tab that was last
     * selected stays highlighted.
     */
    public void gotoSubPage(String itemName) {
        mTitle.setText(itemName);
        resetNavBarSubPageState();
    }

    /**
     * lastTabIsMe must be read before mLastCheckView is replaced, because the background reset
     * depends on leaving the Me tab as well as on entering it.
     */
    public void setTab(BookStoreTab tabId) {
        boolean lastTabIsMe = false;
        if (mLastCheckView == mBtnMe) {
            lastTabIsMe = true;
        }
        if (mLastCheckView != null) {
            mLastCheckView.setSelected(false);
        }

        switch (tabId) {
            case BookStoreTab_Fenlei:
                mLastCheckView = mBtnFenlei;
                mTitle.setText("分类");
                break;
            case BookStoreTab_Jingpin:
                mLastCheckView = mBtnJingpin;
                mTitle.setText("精品");
                break;
            case BookStoreTab_MianFei:
                mLastCheckView = mBtnMianFei;
                mTitle.setText("限免");
                break;
            case BookStoreTab_PaiHang:
                mLastCheckView = mBtnpaiHang;
                mTitle.setText("排行");
                break;
            case BookStoreTab_Me:
                mLastCheckView = mBtnMe;
                mTitle.setText("我的");
                break;
        }
        // The switch assigns a button for each of the five constants, so the newly chosen tab is
        // always the one highlighted here.
        mLastCheckView.setSelected(true);
        // Passes true only when leaving or entering Me, so moves between the other tabs keep the
        // current top-bar background.
        resetNavBarPrimaryPageState(lastTabIsMe || mLastCheckView == mBtnMe);
    }

    /**
     * 设置页签
     *
     * @param tabPage
     */
    public void JSInterfaceSetTab(BookStoreTab tabPage) {
        setTab(tabPage);
    }

    /**
     * WebPage设置导航栏状态<br>
     * title从第二层页面开始显示
     *
     * @param title
     */
    public void JSInterfacesetTitleName(String title) {
        gotoSubPage(title);
    }

    /**
     * Receives bridge messages on the looper of the thread that constructs the fragment, because
     * the no-argument Handler binds to the current looper. what 1 carries a page title, 2 a head
     * id, and 5 asks for the avatar source sheet. 6 opens the shelf-book picker, and 7 and 8 carry
     * JSON book lists to choose from.
     */
    public Handler msgHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 根据页面标题设置页签, 其他标题进入子页面
                String tab = (String) msg.obj;
                // A null title and the titles 精品, 男频, 女频 and 出版物 all select the Jingpin tab. For
                // example, a page titled 排行 selects PaiHang, 错误提示 leaves the bars unchanged, and
                // any unlisted title, such as a book name, enters sub-page mode showing that
                // title.
                if (tab == null || tab.equals("精品") || tab.equals("男频") || tab.equals("女频") || tab.equals("出版物")) {
                    setTab(BookStoreTab.BookStoreTab_Jingpin);
                } else if (tab.equals("排行")) {
                    setTab(BookStoreTab.BookStoreTab_PaiHang);
                } else if (tab.equals("分类")) {
                    setTab(BookStoreTab.BookStoreTab_Fenlei);
                } else if (tab.equals("免费") || tab.equals("限免")) {
                    setTab(BookStoreTab.BookStoreTab_MianFei);
                } else if (tab.equals("我的") || tab.equals("个人中心")) {
                    setTab(BookStoreTab.BookStoreTab_Me);
                } else if (tab.equals("错误提示")) {
                    // 404页面
                } else {
                    gotoSubPage(tab);
                }
            } else if (msg.what == 2) {
                // 选择头像背景
                int headId = msg.arg1;
                JSInterfaceShowSelectHeadBgDialog(headId);
            } else if (msg.what == 5) {
                showSelectHeadDialog();
            } else if (msg.what == 6) {
                // 创建书单推荐的图书
                List<ShelfItemBook> books = null;
                try {
                    // Only shelf books of type Type_IxneRen are listed. If the query fails, it
                    // is logged and no dialog is shown.
                    books = GlobalApp.getInstance().getDataHelper().getShelfBookDao().queryForEq("mType", IBookbase.BookType.Type_IxneRen);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != books) {
                    showSelectBooksForShareBooksDialog("选择书架图书", books);
                }
            } else if (msg.what == 7) {
                // 创建书单推荐的的图书
                List<SimpleBook> searchBooks = null;
                try {
                    // A parse failure is swallowed and leaves searchBooks null, so no dialog
                    // opens. A null msg.obj also ends up in the catch, through the toString call.
                    searchBooks = JSONHandle.parseSimpleBooks(msg.obj.toString());
                } catch (Exception e) {
                }
                if (null != searchBooks) {
                    showSelectBooksForShareBooksDialog("选择添加图书", searchBooks);
                }
            } else if (msg.what == 8) {
                // 创建推荐书架
                List<SimpleBook> searchBooks = null;
                try {
                    // Same parsing as message 7, but the result opens the single-choice recommend
                    // picker instead of the multi-select one.
                    searchBooks = JSONHandle.parseSimpleBooks(msg.obj.toString());
                } catch (Exception e) {
                }
                if (null != searchBooks) {
                    showRecommendBookShelfDialog(searchBooks);
                }
            }
        }

    };
    /**
     * 支付回调接口,需要此UI响应的支付命令
     */
    JsAndJava.PaySuccessCallback mPaySuccessCallback = new JsAndJava.PaySuccessCallback() {
        // Navigates only while a payment dialog is held. A null or empty URL just closes the
        // dialog without navigating.
        @Override
        public void paySuccess(String url) {
            if (mDialog != null) {
                mDialog.dismiss();

                if (null != url && url.length() > 0) {
                    mJsJava.gotoUrl(url);
                }
            }
        }

        // The title argument is not passed on, so the payment dialog always opens with an empty
        // title.
        @Override
        public void gotoPay(String url, String title) {
            // 开启支付
            showPayDialog(url, "");
        }

        @Override
        public void closePay() {
            // 关闭支付
            if (null != mDialog && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };

    /**
     * Dismisses whatever dialog currently occupies the shared mOptionMenuDialog slot: the menu, a
     * book picker or the avatar sheet. That dialog's dismiss listener then empties the slot.
     */
    private void hidePopUpWindow() {
        if (mOptionMenuDialog != null && mOptionMenuDialog.isShowing()) {
            mOptionMenuDialog.dismiss();
        }
    }

    /**
     * 显示选项菜单
     */
    private Dialog showOptionMenuDialog() {
        // Builds the bottom menu with refresh, settings and exit entries but does not show it.
        // onKeyUp attaches the dismiss and key listeners and then shows it.
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rv3_bookstore_option_menu_layout, null);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action closes the menu before acting, so the menu is gone before a new
                // activity starts or the app exits.
                int id = v.getId();
                if (id == R.id.rv3_bookstore_refresh) {
                    hidePopUpWindow();
                    mJsJava.reload();
                } else if (id == R.id.rv3_settings) {
                    hidePopUpWindow();
                    startActivity(SettingsActivity.Instance(getApplicationContext()));
                } else if (id == R.id.rv3_exit) {
                    hidePopUpWindow();
                    GlobalApp.getInstance().ExitApp();
                }
            }
        };
        // 刷新
        v.findViewById(R.id.rv3_bookstore_refresh).setOnClickListener(l);
        // 设置
        v.findViewById(R.id.rv3_settings).setOnClickListener(l);
        // 退出
        v.findViewById(R.id.rv3_exit).setOnClickListener(l);

        // Cancelable by back and by touching outside. Either way the dismiss listener set in
        // onKeyUp empties the slot.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_noboder);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);

        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window window = dialog.getWindow();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        WindowManager.LayoutParams lp = window.getAttributes();
        window.setWindowAnimations(R.style.rv3_common_dialog_style);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        // Shown as a full-width bottom sheet: the width is the display width in pixels, and the
        // height is a fixed dimension resource.
        lp.width = dm.widthPixels;
        lp.height = getResources().getDimensionPixelSize(R.dimen.rv3_bookstore_option_menu_height);
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * 用户通过网页点击选择头像
     */
    public void JSInterfaceShowSelectHeadBgDialog(int headId) {
    }

    /**
     * 用户选择了一个头像后,回调通知服务端
     *
     * @param headId
     */
    public void JSCallBackInterfaceSetHeadBg(int headId) {
        // Reports the chosen head id back to the page through the bridge.
        mJsJava.jaModifyUserIconSuccess(headId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the same view tree on every call. If the tree is still attached from an earlier
        // creation, all children of its old parent are removed without a layout pass, so it can be
        // attached again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }

        return mRootView;
    }

    /**
     * Closes any previous payment dialog before creating a new WebContentDialog that reports back
     * through mPaySuccessCallback. The dismiss listener does nothing, so mDialog keeps referring
     * to the dialog after it closes.
     */
    public void showPayDialog(String url, String title) {
        dismissDialog();

        mDialog = WebContentDialog.Instance(getActivity(), url, title, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        }, mPaySuccessCallback);
        mDialog.show();
    }

    /**
     * mDialog is not cleared here, so later null checks in the pay callbacks still see the last
     * dialog.
     */
    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * 显示页面, 页面不可见时先保存, 可见时再载入
     *
     * @param url 需要显示的页面
     */
    public void gotoUrl(String url) {
        // Loads now only when the bridge is ready and the fragment is visible; otherwise the URL
        // waits in mLoadUrl. The getUserVisibleHint call in this condition can itself first replay
        // an older pending URL or root redirect. A pending root redirect is dropped in both
        // branches.
        if (mJsJava != null && mJsJava.isInited() && getUserVisibleHint()) {
            mJsJava.gotoUrl(url);
            mLoadUrl = null;
        } else {
            mLoadUrl = url;
        }
        mRedirectRoot = false;

    }

    @Override
    public boolean getUserVisibleHint() {
        // Overridden so that querying the hint replays deferred navigation whenever the bridge is
        // initialized and the fragment is visible. A pending URL wins over a root redirect, and
        // both are cleared afterwards, so each deferred request runs only once. For example,
        // gotoRoot before initialization sets mRedirectRoot, and the first visible query
        // afterwards selects Jingpin and loads the index.
        boolean isVisible = super.getUserVisibleHint();
        if (mJsJava.isInited() && isVisible) {
            if (mLoadUrl != null && !mLoadUrl.equals("")) {
                mJsJava.gotoUrl(mLoadUrl);
            } else if (mRedirectRoot) {
                setTab(BookStoreTab.BookStoreTab_Jingpin);
                mJsJava.gotoBookStoreIndex(BookStoreTab.BookStoreTab_Jingpin);
            }
            mRedirectRoot = false;
            mLoadUrl = null;
        }
        return isVisible;
    }

    /**
     * 回到书城首页, 未初始化时延后跳转
     */
    public void gotoRoot() {
        // With the bridge ready, the index loads at once; otherwise the redirect waits for
        // getUserVisibleHint.
        if (mJsJava != null && mJsJava.isInited()) {
            setTab(BookStoreTab.BookStoreTab_Jingpin);
            mRedirectRoot = false;
            mJsJava.gotoBookStoreIndex(BookStoreTab.BookStoreTab_Jingpin);
        } else {
            mRedirectRoot = true;
        }
        // Any pending URL is dropped in both branches, so a later visibility check goes to the
        // index and not to an older URL.
        mLoadUrl = null;
    }

    /**
     * 打开选择图书Dialog
     *
     * @param searchBooks
     */
    private void showRecommendBookShelfDialog(final List<SimpleBook> searchBooks) {
        // Closes the dialog in the shared slot and any payment dialog before opening a
        // single-choice list. Tapping a row closes this sheet and hands that book to the page
        // through the bridge.
        hidePopUpWindow();
        dismissDialog();
        View v = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.rv3_select_recommend_books_for_share_books_dialog_layout, null);
        ListView contentListView = (ListView) v.findViewById(R.id.content_view);
        final SelectRecommendBooksAdapter adapter = new SelectRecommendBooksAdapter(getApplicationContext(), searchBooks);
        contentListView.setAdapter(adapter);
        AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hidePopUpWindow();
                dismissDialog();
                SimpleBook book = adapter.getItem(position);
                if (null != book) {
                    if (null != mJsJava) {
                        mJsJava.jsSetRecommendShareBookResult(book);
                    }
                }
            }
        };
        contentListView.setOnItemClickListener(l);

        TextView txtTitle = (TextView) v.findViewById(R.id.txt_title);
        txtTitle.setText("选择添加图书");
        adapter.notifyDataSetChanged();

        // Built the same way as the option menu, a cancelable full-width bottom sheet, but sized
        // from the screen height.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_noboder);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);

        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window window = dialog.getWindow();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        WindowManager.LayoutParams lp = window.getAttributes();
        window.setWindowAnimations(R.style.rv3_common_dialog_style);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        lp.width = dm.widthPixels;
        // 65% of the screen height reported by GlobalApp; for example, 1920 px gives 1248 px.
        lp.height = (int) (GlobalApp.getInstance().getScreenHeight() * 0.65f);
        window.setAttributes(lp);
        // Kept in the shared slot so that hidePopUpWindow can find it. The dismiss listener
        // empties the slot again.
        mOptionMenuDialog = dialog;
        mOptionMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mOptionMenuDialog = null;
            }
        });
        mOptionMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // The back key on ACTION_DOWN closes the sheet and consumes the key, so the key
                // goes no further.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mOptionMenuDialog.dismiss();
                    consumed = true;
                }
                return consumed;
            }
        });
        mOptionMenuDialog.show();
    }

    /**
     * Multi-select picker used both for shelf books (ShelfItemBook) and for parsed search results
     * (SimpleBook). The select-all label is kept in step through onSelectBooksChangedListener, and
     * OK hands the selection, converted to SimpleBook, to the page.
     */
    private void showSelectBooksForShareBooksDialog(String title, final List<?> searchBooks) {
        hidePopUpWindow();
        dismissDialog();
        View v = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.rv3_select_books_for_share_books_dialog_layout, null);
        ListView contentListView = (ListView) v.findViewById(R.id.content_view);
        final TextView txtSelectAll = (TextView) v.findViewById(R.id.btn_selectAll);
        final SelectBooksForBookSharesAdapter adapter = new SelectBooksForBookSharesAdapter(getApplicationContext(), searchBooks, new onSelectBooksChangedListener() {
            @Override
            public void doOnChanged(List<Object> data, boolean isSelectAll) {
                // The label reads 反选 when every listed book is selected and 全选 otherwise.
                txtSelectAll.setText(isSelectAll ? "反选" : "全选");
            }
        });
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.doSelectOnUnSelectAll();
            }
        };
        contentListView.setAdapter(adapter);

        TextView txtTitle = (TextView) v.findViewById(R.id.txt_title);
        txtTitle.setText(title);

        txtSelectAll.setOnClickListener(l);
        // OK closes the sheet first. An empty selection is still reported, as an empty list.
        v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopUpWindow();
                dismissDialog();
                if (null != mJsJava) {
                    mJsJava.jsSetCreateShareBooksResult(adapter.getSelectedBooks());
                }
            }
        });
        adapter.notifyDataSetChanged();

        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_noboder);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);

        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window window = dialog.getWindow();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        WindowManager.LayoutParams lp = window.getAttributes();
        window.setWindowAnimations(R.style.rv3_common_dialog_style);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        lp.width = dm.widthPixels;
        // Same 65% screen-height sizing as the recommend picker.
        lp.height = (int) (GlobalApp.getInstance().getScreenHeight() * 0.65f);
        window.setAttributes(lp);
        mOptionMenuDialog = dialog;
        mOptionMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mOptionMenuDialog = null;
            }
        });
        mOptionMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mOptionMenuDialog.dismiss();
                    consumed = true;
                }
                return consumed;
            }
        });
        mOptionMenuDialog.show();
    }

    /**
     * Same effect as tapping the Me tab.
     */
    public void gotoAccout() {
        setTab(BookStoreTab.BookStoreTab_Me);
        mJsJava.gotoAccountCenter();
    }

    /**
     * 选择推荐的适配器
     */
    public static class SelectRecommendBooksAdapter extends BaseAdapter {

        /**
         * Keeps the caller's list reference; getCount and getItem read it directly, and each row
         * shows the book name and author name.
         */
        private List<SimpleBook> mData;
        private LayoutInflater inflater;
        private Context mCtx;

        public SelectRecommendBooksAdapter(Context ctx, List<SimpleBook> searchBooks) {
            super();
            this.mData = searchBooks;
            this.mCtx = ctx;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public SimpleBook getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView: a ViewHolder is created and tagged once per inflated row, and
         * every call rebinds it to the book at the given position. The LayoutInflater is created
         * lazily from the context passed to the constructor.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            getItem(position);
            if (null == convertView) {
                if (null == inflater) {
                    inflater = LayoutInflater.from(mCtx);
                }
                convertView = inflater.inflate(R.layout.rv3_select_recommend_book_for_book_shares_list_item_layout, null);
                ViewHolder vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();
            vh.setData(getItem(position));
            return convertView;
        }

        private class ViewHolder {
            TextView txtBookName;
            TextView txtAuthorName;
            SimpleBook mData;

            public ViewHolder(View view) {
                txtBookName = (TextView) view.findViewById(R.id.txt_book_name);
                txtAuthorName = (TextView) view.findViewById(R.id.txt_author_name);
            }

            /**
             * Rebinding overwrites both text fields, so a recycled row never shows stale text.
             */
            public void setData(SimpleBook data) {
                mData = data;
                SimpleBook book = data;
                txtBookName.setText(book.book_name);
                txtAuthorName.setText(data.author_name);
            }
        }
    }

    /**
     * 选择书架的适配器
     */
    public static class SelectBooksForBookSharesAdapter extends BaseAdapter {

        /**
         * mData is the caller's list of SimpleBook or ShelfItemBook items. mSelectedData holds the
         * chosen items in the order they were chosen, with membership tested by equals, and every
         * ViewHolder of this adapter reads and writes it.
         */
        private List<?> mData;
        private LayoutInflater inflater;
        private Context mCtx;
        /**
         * 选中的list
         */
        private List<Object> mSelectedData = new ArrayList<Object>();
        /**
         * 选中回调
         */
        private onSelectBooksChangedListener listener;

        public SelectBooksForBookSharesAdapter(Context ctx, List<?> searchBooks, onSelectBooksChangedListener listener) {
            super();
            this.mData = searchBooks;
            this.listener = listener;
            this.mCtx = ctx;
        }

        /**
         * Toggles between selecting all and selecting none. If every listed item is already
         * selected, the selection is cleared. Otherwise, listed items are first removed from the
         * selection and then all are appended, so no item appears twice. For example, with three
         * books and one selected, the result is all three, each once, and the listener is told
         * true.
         */
        public void doSelectOnUnSelectAll() {
            boolean isReverseSelectState = false;
            // With an empty list containsAll is true, so a press clears the selection and reports
            // false.
            if (mSelectedData.containsAll(this.mData)) {
                // attention: 此处需要判断所有的数据size,同时判断每个数据都存在; so 优先用containsAll
                mSelectedData.clear();
                isReverseSelectState = false;
            } else {
                mSelectedData.removeAll(this.mData);
                mSelectedData.addAll(mData);
                isReverseSelectState = true;
            }
            if (null != listener) {
                listener.doOnChanged(mSelectedData, isReverseSelectState);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            getItem(position);
            if (null == convertView) {
                if (null == inflater) {
                    inflater = LayoutInflater.from(mCtx);
                }
                convertView = inflater.inflate(R.layout.rv3_select_book_for_book_shares_list_item_layout, null);
                ViewHolder vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();
            vh.setData(getItem(position));
            return convertView;
        }

        /**
         * The element type is decided by the first selected item alone, and the whole list is
         * converted on that basis; shelf items are converted through getSimpleBook. An empty
         * selection, or a first item of any other type, yields an empty list, never null.
         */
        public List<SimpleBook> getSelectedBooks() {

            List<SimpleBook> data = null;
            if (mSelectedData.isEmpty()) {
                data = new ArrayList<SimpleBook>();
            } else {
                // Selection order is kept, so the first entry is the item chosen earliest, or the
                // first listed item after select-all.
                Object obj = mSelectedData.get(0);
                if (obj instanceof SimpleBook) {
                    data = new ArrayList<SimpleBook>();
                    for (Object o : mSelectedData) {
                        data.add((SimpleBook) o);
                    }
                } else if (obj instanceof ShelfItemBook) {
                    data = new ArrayList<SimpleBook>();
                    for (Object o : mSelectedData) {
                        data.add(((ShelfItemBook) o).getSimpleBook());
                    }
                } else {
                    data = new ArrayList<SimpleBook>();
                }
            }
            return data;
        }

        private class ViewHolder {
            TextView txtBookName;
            ImageView ivRadio;
            Object mData;

            public ViewHolder(View view) {
                txtBookName = (TextView) view.findViewById(R.id.txt_book_name);
                ivRadio = (ImageView) view.findViewById(R.id.iv_radio);
                // The listener is attached once per row view and reads the holder's mData, which
                // setData updates each time the row is recycled. Adding an item reports whether
                // all listed items are now selected. Removing one always reports false, since at
                // least one item is then unselected.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mData) {
                            if (!mSelectedData.contains(mData)) {
                                mSelectedData.add(mData);
                                if (null != listener) {
                                    listener.doOnChanged(mSelectedData, mSelectedData.containsAll(SelectBooksForBookSharesAdapter.this.mData));
                                }
                            } else {
                                mSelectedData.remove(mData);
                                if (null != listener) {
                                    listener.doOnChanged(mSelectedData, false);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            /**
             * Items of any other type are still stored for clicks, but they leave the row's text
             * and radio state as they were last bound.
             */
            public void setData(Object data) {
                mData = data;
                if (data instanceof SimpleBook) {
                    SimpleBook book = (SimpleBook) data;
                    txtBookName.setText(book.book_name);
                    ivRadio.setSelected(mSelectedData.contains(book));
                } else if (data instanceof ShelfItemBook) {
                    ShelfItemBook book = (ShelfItemBook) data;
                    txtBookName.setText(book.getName());
                    ivRadio.setSelected(mSelectedData.contains(book));
                }
            }
        }
    }

    /**
     * Bottom sheet offering the camera or the photo album. Each choice closes the sheet and starts
     * OperPictureActivity in the matching mode. Unlike the book pickers, this leaves any payment
     * dialog open.
     */
    private void showSelectHeadDialog() {
        hidePopUpWindow();

        View v = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.rv3_import_local_pic_layout, null);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.rv3_txt_take_photo) {
                    hidePopUpWindow();
                    startActivity(OperPictureActivity.instanceForTakePhoto(getActivity()));
                } else if (id == R.id.rv3_txt_import_local_ablum) {
                    hidePopUpWindow();
                    startActivity(OperPictureActivity.instanceForLocalPicture(getActivity()));
                }
            }
        };
        // 拍照上传
        v.findViewById(R.id.rv3_txt_take_photo).setOnClickListener(l);
        // 本地相册
        v.findViewById(R.id.rv3_txt_import_local_ablum).setOnClickListener(l);

        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_noboder);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);

        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window window = dialog.getWindow();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        WindowManager.LayoutParams lp = window.getAttributes();
        window.setWindowAnimations(R.style.rv3_common_dialog_style);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        lp.width = dm.widthPixels;
        // The height comes from a dimension resource, not from the 65% screen share the book
        // pickers use.
        lp.height = getResources().getDimensionPixelSize(R.dimen.rv3_account_import_local_pic_dialog_height);
        window.setAttributes(lp);
        mOptionMenuDialog = dialog;
        mOptionMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mOptionMenuDialog = null;
            }
        });
        mOptionMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Like the option menu, this sheet closes on the menu key. Back is left to the
                // dialog's default cancel, which applies because the dialog is cancelable.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mOptionMenuDialog.dismiss();
                    consumed = true;
                }
                return consumed;
            }
        });
        mOptionMenuDialog.show();
    }


}
