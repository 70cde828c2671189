/*
 * Shows a bottom-anchored dialog for posting a new comment on a book, with a star rating, an
 * emotion panel and a choice of at most one share platform. The rating maps to a tip string and to
 * mScore, which SendCommentTask sends along with the comment text. The task first loads the book's
 * info and then posts the comment. On success it shares the book to the chosen platform,
 * broadcasts MSG_RV3_UI_NEW_COMMENT and closes the dialog. The emotion panel opens from its button
 * and closes on a touch in the edit area, on Back, or when the keyboard is reported shown.
 */
package com.ixneren.reader.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixneren.reader.emotion.widget.CommentEditView;
import com.ixneren.reader.emotion.widget.EmotionAttachmentElement;
import com.ixneren.reader.emotion.widget.EmotionPanel;
import com.ixneren.reader.emotion.widget.KeyboardListenRelativeLayout;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SocialShareUtil;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.widget.DoWorkTask;
import com.ixneren.reader.ui.widget.MLinearLayout;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.BookInfo;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.content.AccountService;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.singlebook.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/******************************************
 * 类名: SendCommentDialog
 * 描述: 发表评论弹出框
 ********************************************/
public class SendCommentDialog extends Dialog implements EmotionPanel.OnEmotionClikedListener, KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener {

    private TextView mTxtRatingTip;

    private RatingBar mRatingBar;

    private CommentEditView mEditView;

    private TextView mContentWordsTips;

    private String mBookId;

    private View rootView;

    private EmotionPanel mEmotionPanel;

    /**
     * The share view tapped most recently; the click listener uses it to enforce a single
     * selection.
     */
    private View mLastSelectSharePlatformView;

    private DialogInterface.OnDismissListener mDismissListener;

    private SystemSettingSharedPreferencesUtils mReferenceUtils = null;

    /**
     * Rating from 0 to the number of rating tips, where 0 means no rating. It is read by
     * SendCommentTask at send time.
     */
    private int mScore = 0;
    /**
     * Holds zero or one platform; it is rebuilt on every share click and passed to the share call
     * on success.
     */
    private List<SHARE_MEDIA> medias = new ArrayList<SHARE_MEDIA>();

    public SendCommentDialog(Activity context, String bookId, int myScore, DialogInterface.OnDismissListener listener) {
        super(context, R.style.dialog_noboder);
        mOwnActivity = context;
        mBookId = bookId;
        mScore = myScore;
        mDismissListener = listener;
        mReferenceUtils = new SystemSettingSharedPreferencesUtils(mOwnActivity);
        initView();
    }

    /**
     * Same sizing as the reply dialog: full screen height, display width, bottom-centered. Its
     * setCanceledOnTouchOutside(false) runs after initView and overrides the true set there.
     */
    public static SendCommentDialog Instance(Activity activity, String bookId, int myScore, DialogInterface.OnDismissListener listener) {
        SendCommentDialog dialog = new SendCommentDialog(activity, bookId, myScore, listener);
        dialog.rootView.getLayoutParams().height = GlobalApp.getInstance().getScreenHeight();
        WindowManager windowManager = activity.getWindowManager();
        android.view.Display display = windowManager.getDefaultDisplay();
        android.view.Window window = dialog.getWindow();
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        display.getMetrics(dm);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setWindowAnimations(R.style.rv3_common_dialog_style);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = dm.widthPixels;
        lp.height = dialog.rootView.getLayoutParams().height;

        dialog.rootView.layout(0, 0, dialog.rootView.getMeasuredWidth(), 0);
        window.setAttributes(lp);
        return dialog;
    }

    private void initView() {
        rootView = LayoutInflater.from(mOwnActivity.getApplicationContext()).inflate(R.layout.rv3_new_comment_layout, null);
        // Pans rather than resizes the window when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(rootView);
        MLinearLayout edit_root= (MLinearLayout) rootView.findViewById(R.id.edit_root);
        edit_root.setOnPreDoDownTouchEvent(new MLinearLayout.OnPreDoDownTouchEvent() {
            @Override
            public void doTouchDown() {
                // A touch-down anywhere in the edit area closes an open emotion panel.
                if(mEmotionPanel.getVisibility() == View.VISIBLE)
                    mEmotionPanel.setVisibility(View.GONE);
            }
        });

        // 分享平台单选：再次点击取消选中
        android.view.View.OnClickListener clk = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Single-choice toggle. Tapping the current view flips it. Tapping another view
                // clears the previous one and flips the new one. So tapping WeChat, then Qzone,
                // leaves only Qzone selected, and tapping Qzone again leaves none.
                if (view == mLastSelectSharePlatformView) {
                    view.setSelected(!view.isSelected());
                } else {
                    if (mLastSelectSharePlatformView != null)
                        mLastSelectSharePlatformView.setSelected(false);
                    view.setSelected(!view.isSelected());
                }
                mLastSelectSharePlatformView = view;
                SHARE_MEDIA mediaType = (SHARE_MEDIA) view.getTag();
                // medias follows the tapped view: its tag when it ends up selected, empty
                // otherwise.
                if (view.isSelected()) {
                    medias.clear();
                    medias.add(mediaType);
                } else {
                    medias.clear();
                }
            }
        };
        View v = rootView.findViewById(R.id.iv_wechat);
        v.setTag(SHARE_MEDIA.WEIXIN);
        v.setOnClickListener(clk);
        v = rootView.findViewById(R.id.iv_cicle);
        v.setTag(SHARE_MEDIA.WEIXIN_CIRCLE);
        v.setOnClickListener(clk);
        v = rootView.findViewById(R.id.iv_qzone);
        v.setTag(SHARE_MEDIA.QZONE);
        v.setOnClickListener(clk);
        v = rootView.findViewById(R.id.iv_sina);
        v.setTag(SHARE_MEDIA.SINA);
        v.setOnClickListener(clk);
        v = rootView.findViewById(R.id.iv_qweibo);
        v.setTag(SHARE_MEDIA.TENCENT);
        v.setOnClickListener(clk);
        // The stored flag sets only the view's selected look; medias and
        // mLastSelectSharePlatformView change only on clicks.
        v.setSelected(mReferenceUtils.readBool(SHARE_MEDIA.TENCENT.name()));//按保存的设置恢复选中状态
        v = rootView.findViewById(R.id.iv_sms);
        v.setTag(SHARE_MEDIA.SMS);
        v.setOnClickListener(clk);
        v.setSelected(mReferenceUtils.readBool(SHARE_MEDIA.SMS.name()));
        v = rootView.findViewById(R.id.iv_qq);
        v.setTag(SHARE_MEDIA.QQ);
        v.setOnClickListener(clk);
        v.setSelected(mReferenceUtils.readBool(SHARE_MEDIA.QQ.name()));
        rootView.findViewById(R.id.btn_send).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendComment();
            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mEditView = (CommentEditView) rootView.findViewById(R.id.txt_comment_edit);

        mContentWordsTips = (TextView) rootView.findViewById(R.id.txt_input_tip);

        rootView.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mEmotionPanel = (EmotionPanel) rootView.findViewById(R.id.v_emotion_panel);
        mBtnEmotion = rootView.findViewById(R.id.btn_emoji);
        mBtnEmotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus() can be null when nothing has focus; the resulting exception is
                // swallowed so the panel still toggles.
                try {
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(SendCommentDialog.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {

                }
                if (mEmotionPanel.getVisibility() == View.VISIBLE)
                    mEmotionPanel.setVisibility(View.GONE);
                else
                    mEmotionPanel.setVisibility(View.VISIBLE);
            }
        });
        mEmotionPanel.setOnEmotionClikedListener(this);
        mTxtRatingTip = (TextView) rootView.findViewById(R.id.txt_rate_tip);
        mRatingTips = mOwnActivity.getResources().getStringArray(R.array.rv3_rating_tips);
        mRatingBar = (RatingBar) rootView.findViewById(R.id.rating_bar);
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The star value becomes a zero-based tip index, clamped into the array. A rating
                // of 3.0 gives index 2, shows the third tip and sets mScore to 3.
                int iRate = (int) rating;
                iRate -= 1;
                mTxtRatingTip.setVisibility(View.VISIBLE);
                if (iRate < 0) {
                    iRate = 0;
                } else if (iRate >= mRatingTips.length) {
                    iRate = mRatingTips.length - 1;
                }
                mTxtRatingTip.setText(mRatingTips[iRate]);
                mScore = iRate + 1;
            }
        });
        // The initial score goes through the same clamping. A non-positive score hides the tip and
        // resets to 0. A score above the tip count shows the last tip, but mScore itself is not
        // lowered.
        if (mScore <= 0) {
            mScore = 0;
            mTxtRatingTip.setVisibility(View.GONE);
        } else {
            mTxtRatingTip.setVisibility(View.VISIBLE);
            int iRate = mScore - 1;
            if (iRate < 0) {
                iRate = 0;
            } else if (iRate >= mRatingTips.length) {
                iRate = mRatingTips.length - 1;
            }
            mTxtRatingTip.setText(mRatingTips[iRate]);
        }
        mRatingBar.setRating(mScore);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDismissListener != null)
                    mDismissListener.onDismiss(dialog);
            }
        });

        // Starts a login when the dialog is built. Unlike the reply dialog, sending does not wait
        // for a login message.
        AccountService.Instance().logIn();
    }

    /**
     * The first builder from getTextLength holds the comment text that is posted; each tap of send
     * starts a new task.
     */
    private void doSendComment() {
        StringBuilder sb = new StringBuilder();
        StringBuilder shareSb = new StringBuilder();
        mEditView.getTextLength(sb, shareSb);
        String content = sb.toString();
        new SendCommentTask(content, shareSb.toString()).execute("");
    }

    private View mBtnEmotion;

    @Override
    public void getSelectedEmotion(EmotionAttachmentElement selectedEmotion) {
        mEditView.addEmotion(selectedEmotion);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open emotion panel and consumes the key; only a second Back reaches
        // the default Dialog handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mEmotionPanel.getVisibility() == View.VISIBLE) {
                mEmotionPanel.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private class SendCommentTask extends DoWorkTask {

        private String mContent;

        private BookInfo mBookInfo;

        public SendCommentTask(String content, String shareContent) {
            super(mOwnActivity, "正在发送..");
            mContent = content;
        }

        @Override
        protected boolean doWork(Object... objects) throws ErrorMsgException {
            // Book info is loaded before posting, and a null result returns false without sending
            // the comment. The info supplies the name and brief used in the share after success.
            mBookInfo = new ContentService(getContext()).getBookInfo(mBookId);
            if (mBookInfo == null)
                return false;
            // mScore is the outer field as it stands when this runs on the worker, not a copy
            // taken at click time.
            return new ContentService(mOwnActivity).sendComment(mBookId, mContent, mScore);
        }

        @Override
        protected void doSuccess() {
            // Sharing runs only when book info was loaded. The cover URL is built from the book
            // id, and medias is passed even when no platform is chosen.
            if (mBookInfo != null) {
                ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
                book.setBookId(mBookId);
                book.setName(mBookInfo.getBookName());
                book.setCover(UrlManager.getBookCoverImg(null, mBookId));
                SocialShareUtil util = new SocialShareUtil(mOwnActivity, false);
                util.directShareBook(book, mBookInfo.getShortBrief(), medias);
            }
            ToastUtil.showToast(mOwnActivity, "发表成功");
            MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_RV3_UI_NEW_COMMENT));
            // The dismissal comes after the broadcast and notifies the caller's listener through
            // the dismiss listener set in initView.
            SendCommentDialog.this.dismiss();
        }

        @Override
        protected void doFailed(String msg) {
            // Failure leaves the dialog open with its text and rating, so the user can try again.
            ToastUtil.showToast(mOwnActivity, "发表失败，稍后重试!");
        }
    }

    private Activity mOwnActivity;

    /**
     * Tip strings for each star level, loaded from resources in initView. Their length bounds the
     * clamped index.
     */
    private String[] mRatingTips;

    @Override
    public void onKeyboardStateChanged(KeyboardListenRelativeLayout.KeyBoardState keyBoardState) {
        if (keyBoardState == KeyboardListenRelativeLayout.KeyBoardState.KEYBOARD_STATE_HIDE) {
        } else if (keyBoardState == KeyboardListenRelativeLayout.KeyBoardState.KEYBOARD_STATE_SHOW) {
            // Hiding the panel is posted to the main looper, so it runs after the current keyboard
            // callback and the panel and keyboard are not shown together.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mEmotionPanel.setVisibility(View.GONE);
                }
            });
        } else if (keyBoardState == KeyboardListenRelativeLayout.KeyBoardState.KEYBOARD_STATE_INIT) {
        }
    }
}
