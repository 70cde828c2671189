/*
 * Shows a web page in a WebViewController run through a JsAndJava bridge. The URL comes from the
 * "target" query parameter of a custom-scheme VIEW intent or from the start_url extra, and extra
 * parameters are added when the URL lacks "version=". The bridge posts Messages to msgHandler,
 * which sets the title, opens a bottom menu for choosing a photo source, or shows book-picking
 * sheets whose choices go back to the page through bridge calls. Pay pages open in a separate
 * mDialog, which the PaySuccessCallback closes. initView must run before any gotoUrl, because it
 * is what creates mJsJava.
 */
package com.ixneren.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.reader.picture.OperPictureActivity;
import com.ixneren.reader.ui.fragment.FrameRightSlideFragment;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.reader.ui.widget.WebContentDialog;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SimpleBook;
import com.ixneren.readerapi.network.JSONHandle;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.singlebook.R;

import java.util.List;

/**
 * 通用网页浏览页面，支持通过 chineseallweb:// 协议的 target 参数打开网页
 *
 * 网页地址后需要增加version=XX信息，缺少时自动补充参数
 */
public class CommonWebViewActivity extends AnalyticsSupportedActivity {
    private View mBtnBack;
    private View mBtnShelf;
    private TextView mTitle;
    /**
     * Last URL handed to the bridge, after any parameters were added.
     */
    private String mUrl;
    /**
     * When true, leaving the page with back also opens the shelf. It is set from the
     * goto_shelf_on_back extra or by a custom-scheme launch.
     */
    private boolean mGotoFrameActivity = false;
    /**
     * The pay dialog. It is kept apart from mOptionMenuDialog so that dismissDialog and
     * hidePopUpWindow close different windows.
     */
    private Dialog mDialog;
    /**
     * The bottom sheet currently built by one of the show methods. Each show method sets its
     * dismiss listener to reset this field to null.
     */
    private Dialog mOptionMenuDialog;
    /**
     * Created in initWebView. Every page load and every result sent back to the page goes through
     * it.
     */
    JsAndJava mJsJava;


    /**
     * NEW_TASK lets a non-activity context such as the application start this screen. CLEAR_TOP
     * removes activities stacked above an existing instance in the task.
     */
    public static Intent Instance(Context ctx, String url) {
        Intent intent = new Intent(ctx, CommonWebViewActivity.class);
        intent.putExtra("start_url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Same as the two-argument form, plus the flag that onCreate copies into mGotoFrameActivity.
     */
    public static Intent Instance(Context ctx, String url, boolean goShelf) {
        Intent intent = new Intent(ctx, CommonWebViewActivity.class);
        intent.putExtra("start_url", url);
        intent.putExtra("goto_shelf_on_back", goShelf);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rv3_common_webview_act);
        // The extra is read before initView so the flag holds even if the scheme branch below does
        // not run.
        mGotoFrameActivity = getIntent().getBooleanExtra("goto_shelf_on_back", false);
        // Must come before any gotoUrl, because initView assigns mJsJava through initWebView.
        initView();

        Intent intent = getIntent();
        // Only VIEW intents whose scheme matches the literal below load anything in this branch. A
        // VIEW intent with any other scheme leaves the page blank.
        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.VIEW")) {//urlScheme
            String scheme = intent.getScheme();
            if (scheme != null && scheme.equals("chineseallweb")) {
                mUrl = intent.getData().getQueryParameter("target");
                // A missing target, or one UrlManager.isOwnUrl rejects, closes the activity before
                // anything loads.
                if (mUrl == null || !UrlManager.isOwnUrl(mUrl)) {
                    finish();
                    return;
                }
                // The check is a plain substring test, so a URL already carrying "version="
                // anywhere is loaded unchanged and the parameters are not added twice.
                if(!mUrl.contains("version=")){
                    mUrl = JsAndJava.getUrlForMoreParams(getApplicationContext(),mUrl);
                }
                mJsJava.gotoUrl(mUrl);
                // A scheme launch arrives from outside the app's screens, so back is sent to the
                // shelf.
                mGotoFrameActivity = true;
            }
        } else {
            // The path for intents built by Instance.
            mUrl = getIntent().getStringExtra("start_url");
            Log.d("URL", "" + mUrl);
            if(!mUrl.contains("version=")){
                mUrl = JsAndJava.getUrlForMoreParams(getApplicationContext(),mUrl);
            }
            mJsJava.gotoUrl(mUrl);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored first so the else branch's getIntent call reads the new start_url and not the old
        // one.
        setIntent(intent);

        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.VIEW")) {//urlScheme
            String scheme = intent.getScheme();
            if (scheme != null && scheme.equals("chineseallweb")) {
                mUrl = intent.getData().getQueryParameter("target");
                if (mUrl == null || !UrlManager.isOwnUrl(mUrl)) {
                    // Unlike onCreate, a rejected target only returns, and the current page stays
                    // on screen.
                    return;
                }
                if(!mUrl.contains("version=")){
                    mUrl = JsAndJava.getUrlForMoreParams(getApplicationContext(),mUrl);
                }
                mJsJava.gotoUrl(mUrl);
                mGotoFrameActivity = true;
            }
        } else {
            mUrl = getIntent().getStringExtra("start_url");
            if(!mUrl.contains("version=")){
                mUrl = JsAndJava.getUrlForMoreParams(getApplicationContext(),mUrl);
            }
            mJsJava.gotoUrl(mUrl);
        }
    }


    /**
     * Connects the title-bar buttons and the web view. The shelf button is hidden, so its listener
     * only takes effect if something shows the button again.
     */
    private void initView() {
        mBtnBack = findViewById(R.id.title_left_imagebutton);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the bridge can handle back before the activity
                // closes.
                onBackPressed();
            }
        });

        mBtnShelf = findViewById(R.id.title_right_button);
        mBtnShelf.setVisibility(View.GONE);
        mBtnShelf.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             MainActivity.gotoShelf(getApplicationContext());
                                             finish();
                                         }
                                     }

        );

        initWebView();

        mTitle = (TextView) findViewById(R.id.txt_title);
    }

    /**
     * Given both to the bridge and to each pay dialog, so either can report the outcome of a
     * payment.
     */
    JsAndJava.PaySuccessCallback mPaySuccessCallback = new JsAndJava.PaySuccessCallback() {

        @Override
        public void paySuccess(String url) {
            // A success report arriving while no pay dialog is showing is ignored, and no
            // navigation happens.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                // A null or empty url only closes the dialog. Any other url is then loaded in the
                // main page.
                if (url != null && url.length() > 0) {
                    mJsJava.gotoUrl(url);
                }
            }
        }

        @Override
        public void gotoPay(String url, String title) {
            // The title argument is dropped, and the dialog opens with an empty title.
            showPayDialog(url, "");
        }

        @Override
        public void closePay() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };

    void initWebView() {
        WebViewController webView = (WebViewController) findViewById(R.id.web_view);
        // mPaySuccessCallback and msgHandler are field initializers, so both already exist when
        // onCreate reaches this call.
        mJsJava = JsAndJava.InstanceForPayCallBack(this, webView, msgHandler, mPaySuccessCallback);
    }

    @Override
    public void onBackPressed() {
        // The bridge returning false means it did not handle back. Only then does the activity
        // close, opening the shelf first when the flag is set.
        if (!mJsJava.onBackPressed()) {
            if (mGotoFrameActivity) {
                MainActivity.gotoShelf(getApplicationContext());
            }
            finish();
        }
    }

    public void setTitleName(String titleName) {
        mTitle.setText(titleName);
    }

    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * messages are handled on that thread's Looper. Codes 2, the crop failure and the crop
     * back-press are accepted but do nothing.
     */
    public Handler msgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) { // 更新标题
                String title = null;
                // A null obj leaves the current title unchanged.
                if (msg.obj == null) {
                    title = null;
                } else {
                    title = (String) msg.obj;
                }
                if (title != null) {
                    setTitleName(title);

                }
            } else if (msg.what == 2) {
            } else if (msg.what == 5) { // 更换头像
                showSelectHeadDialog();
            } else if (msg.what == 7) {
                List<SimpleBook> mBooks = null;
                // msg.obj must be the JSON text of a book list. A parse failure, or a null obj
                // that throws here, leaves mBooks null, and no dialog appears.
                try {
                    mBooks = JSONHandle.parseSimpleBooks(msg.obj.toString());
                }catch (Exception e){

                }
                if(mBooks != null){
                        showSelectBooksForShareBooksDialog("选择添加图书",mBooks);
                }
            } else if (msg.what == 6) {
                List<ShelfItemBook> mBooks = null;
                try{
                    // Loads the shelf books whose mType equals the IxneRen book type. A database
                    // error is logged, and no dialog is shown.
                    mBooks =GlobalApp.getInstance().getDataHelper().getShelfBookDao().queryForEq("mType",IBookbase.BookType.Type_IxneRen);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(mBooks != null){
                    showSelectBooksForShareBooksDialog("选择书架图书",mBooks);
                }
            }
            else if(msg.what == 8){
                List<SimpleBook> mBooks = null;
                try {
                    mBooks = JSONHandle.parseSimpleBooks(msg.obj.toString());
                }catch (Exception e){

                }
                // Unlike codes 6 and 7, this list opens the single-choice sheet.
                if(mBooks != null){
                    showRecommendBookShelfDialog(mBooks);
                }
            }
            else if (msg.what == MessageCenter.MSG_RV3_CROP_IMG_SUCCESS) { // 照片导入完成
                // Tells the page that the new avatar picture is ready.
                mJsJava.jsModifyUserHeaderPicFromLocalSuccess();
            } else if (msg.what == MessageCenter.MSG_RV3_CROP_IMG_FAILED) {
            } else if (msg.what == MessageCenter.MSG_RV3_CROP_IMG_BACK_PRESSED) {
            }
        }
    };

    /**
     * Closes any earlier pay dialog first, so mDialog refers to at most one open pay window. Its
     * dismiss listener is empty, so mDialog still refers to the dialog after it closes, which is
     * why every use checks isShowing.
     */
    public void showPayDialog(String payUrl,String title) {
        dismissDialog();
        mDialog = WebContentDialog.Instance(this, payUrl,title,new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

            }
        }, mPaySuccessCallback);
        mDialog.show();
    }
    public void dismissDialog(){
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }



    /**
     * Replaces any open sheet with a menu of two options: taking a photo or importing a local
     * picture. Each option closes the menu before starting OperPictureActivity.
     */
    private void showSelectHeadDialog() {
        hidePopUpWindow();
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rv3_import_local_pic_layout, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rv3_txt_take_photo:
                        hidePopUpWindow();
                        startActivity(OperPictureActivity.instanceForTakePhoto(CommonWebViewActivity.this));
                        break;
                    case R.id.rv3_txt_import_local_ablum:
                        hidePopUpWindow();
                        startActivity(OperPictureActivity.instanceForLocalPicture(CommonWebViewActivity.this));
                        break;
                }
            }
        };

        View btntmp = view.findViewById(R.id.rv3_txt_take_photo);
        btntmp.setOnClickListener(listener);
        btntmp = view.findViewById(R.id.rv3_txt_import_local_ablum);
        btntmp.setOnClickListener(listener);

        // Cancelable, including by a touch outside, so tapping outside closes the menu and fires
        // the dismiss listener.
        Dialog builder = new Dialog(this, R.style.dialog_noboder);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setContentView(view);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        Window window = builder.getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);

        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
        window.setWindowAnimations(R.style.rv3_common_dialog_style);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The sheet spans the full display width and is pinned to the bottom. Its height comes
        // from a dimension resource, not from the screen size.
        lp.width = dm.widthPixels; // 宽度
        lp.height = getResources().getDimensionPixelSize(R.dimen.rv3_account_import_local_pic_dialog_height);
        window.setAttributes(lp);

        mOptionMenuDialog = builder;
        mOptionMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                // Resetting the field means hidePopUpWindow and onKeyDown treat the menu as gone.
                mOptionMenuDialog = null;

            }
        });
        mOptionMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean eatKey = false;
                // Only the MENU key is consumed, on its down event. Other keys return false, so
                // BACK falls through to the dialog's normal cancel.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mOptionMenuDialog.dismiss();
                    eatKey = true;
                }
                return eatKey;
            }
        });

        mOptionMenuDialog.show();
    }

    /**
     * The field is reset by the dismiss listener, not here.
     */
    private void hidePopUpWindow() {
        if (mOptionMenuDialog != null && mOptionMenuDialog.isShowing()) {
            mOptionMenuDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eatKey = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mOptionMenuDialog != null && mOptionMenuDialog.isShowing()) {
                hidePopUpWindow();
                eatKey = true;
            }
        }
        if (!eatKey) {
            eatKey = super.onKeyDown(keyCode, event);
        }
        return eatKey;
    }

    @Override
    protected void onDestroy() {
        // The bridge is released before the activity finishes being destroyed.
        mJsJava.destroy();
        super.onDestroy();
    }
    /**
     * Single-choice sheet. Tapping a row closes both dialogs and sends that book to the page.
     */
    private void showRecommendBookShelfDialog(List<SimpleBook> searchBooks) {
        hidePopUpWindow();
        dismissDialog();

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rv3_select_recommend_books_for_share_books_dialog_layout, null);

        ListView contentListView = (ListView) view.findViewById(R.id.content_view);
        final FrameRightSlideFragment.SelectRecommendBooksAdapter adapter = new FrameRightSlideFragment.SelectRecommendBooksAdapter(getApplicationContext(), searchBooks);
        contentListView.setAdapter(adapter);

        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hidePopUpWindow();
                dismissDialog();
                SimpleBook selected = adapter.getItem(position);
                // The list is only sent when the adapter returns a book for the tapped position.
                if(selected != null && mJsJava != null){
                    mJsJava.jsSetRecommendShareBookResult(selected);
                }
            }
        });

        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtTitle.setText("选择添加图书");
        adapter.notifyDataSetChanged();

        Dialog builder = new Dialog(this, R.style.dialog_noboder);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setContentView(view);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        Window window = builder.getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();

        window.setWindowAnimations(R.style.rv3_common_dialog_style);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = dm.widthPixels;
        // 65% of the screen height that GlobalApp reports. For example, 1920 pixels gives
        // (int)(1920 * 0.65) = 1248.
        float h =  0.65f;
        lp.height = (int) (GlobalApp.getInstance().getScreenHeight() * h);
        window.setAttributes(lp);

        mOptionMenuDialog = builder;

        mOptionMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                mOptionMenuDialog = null;
            }
        });

        mOptionMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean eatKey = false;

                // BACK is consumed on its down event after closing the sheet, so the dialog's own
                // cancel does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                  {
                        mOptionMenuDialog.dismiss();
                    }
                    eatKey = true;
                }
                return eatKey;
            }
        });

        mOptionMenuDialog.show();
    }


    /**
     * Multi-select sheet. It takes List<?> because message 7 passes SimpleBook items and message 6
     * passes ShelfItemBook items. The caller's action text becomes the title.
     */
    private void showSelectBooksForShareBooksDialog(String action, List<?> shelfItemBooks) {
        hidePopUpWindow();
        dismissDialog();

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rv3_select_books_for_share_books_dialog_layout, null);

        ListView contentListView = (ListView) view.findViewById(R.id.content_view);
        final TextView txtSelectAll = (TextView)view.findViewById(R.id.btn_selectAll);
        final FrameRightSlideFragment.SelectBooksForBookSharesAdapter adapter = new FrameRightSlideFragment.SelectBooksForBookSharesAdapter(getApplicationContext(), shelfItemBooks,new FrameRightSlideFragment.onSelectBooksChangedListener() {
            @Override
            public void doOnChanged(List<Object> selectedList,boolean isAllSelected) {
                // The label offers the opposite action: once every book is selected it shows the
                // invert text, and otherwise the select-all text.
                txtSelectAll.setText(isAllSelected?"反选":"全选");
            }
        });

        View.OnClickListener clickListenerOnUpdate = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter flips between selecting and clearing all rows, then reports the
                // change through doOnChanged.
                adapter.doSelectOnUnSelectAll();
            }
        };
        contentListView.setAdapter(adapter);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtTitle.setText(action);
        txtSelectAll.setOnClickListener(clickListenerOnUpdate);


        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Pressing OK closes the sheet and sends whatever the adapter holds as selected,
                // even if nothing is selected.
                hidePopUpWindow();
                dismissDialog();
                if (mJsJava != null) {
                    mJsJava.jsSetCreateShareBooksResult(adapter.getSelectedBooks());
                }
            }

        });

        adapter.notifyDataSetChanged();

        Dialog builder = new Dialog(this, R.style.dialog_noboder);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setContentView(view);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        Window window = builder.getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值

        window.setWindowAnimations(R.style.rv3_common_dialog_style);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = dm.widthPixels; // 宽度
        float h = 0.65f;
        // The same 65% height as the recommend sheet.
        lp.height = (int) (GlobalApp.getInstance().getScreenHeight() * h);
        window.setAttributes(lp);

        mOptionMenuDialog = builder;
        mOptionMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                mOptionMenuDialog = null;
            }
        });

        mOptionMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean eatKey = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Guards the dismiss call, because the dismiss listener may already have
                        // reset the field to null.
                        if (mOptionMenuDialog != null && mOptionMenuDialog.isShowing()) {
                            mOptionMenuDialog.dismiss();
                        }
                    eatKey = true;
                }
                return eatKey;
            }
        });

        mOptionMenuDialog.show();
    }
}
