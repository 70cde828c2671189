/*
 * Shows a full-width, bottom-anchored dialog for writing a reply to a comment, with a live count
 * of how many of 140 characters are left. Sending builds a loading dialog first. If the user is
 * logged in, it starts a ReplyCommentTask at once. Otherwise it asks for a login and lets a
 * main-thread Handler, registered with MessageCenter, start the task when a login-success message
 * arrives. The Handler acts only while mLoadingDialog is non-null and showing, so that field marks
 * a pending reply. On success the dialog closes and broadcasts MSG_RV3_UI_REPLY_COMMENT_SUCCESS.
 * Closing always unregisters the Handler.
 */
package com.ixneren.reader.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixneren.reader.emotion.widget.CommentEditView;
import com.ixneren.reader.emotion.widget.EmotionAttachmentElement;
import com.ixneren.reader.emotion.widget.EmotionPanel;
import com.ixneren.reader.emotion.widget.KeyboardListenRelativeLayout;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.widget.DialogUtil;
import com.ixneren.reader.ui.widget.DoWorkTask;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.content.AccountService;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.singlebook.R;

/******************************************
 * 类名: ReplyCommentDialog
 * 注意: 回复评论
 ********************************************/
public class ReplyCommentDialog extends Dialog implements EmotionPanel.OnEmotionClikedListener, KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener {

    private CommentEditView mEditView;

    private TextView mContentWordsTips;

    private String mBookId;

    /**
     * Id of the comment being answered; it is passed to ContentService.replyComment, and each
     * ReplyCommentTask constructor writes it again.
     */
    private String mReplyCommentId;

    private Activity mOwnActivity;

    private KeyboardListenRelativeLayout rootView;

    private DialogInterface.OnDismissListener mDismissListener;

    /**
     * Sizes the dialog after construction: root height equals the screen height from GlobalApp,
     * window width equals the display width, and gravity is bottom-centered. Because it runs after
     * initView, its setCanceledOnTouchOutside(false) overrides the true set there, so dialogs
     * built here ignore outside taps.
     */
    public static ReplyCommentDialog Instance(Activity activity, String bookId, String replyComment, DialogInterface.OnDismissListener listener) {
        ReplyCommentDialog dialog = new ReplyCommentDialog(activity, bookId, replyComment, listener);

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

    public ReplyCommentDialog(Activity context, String bookId, String replyComment, DialogInterface.OnDismissListener listener) {
        super(context, R.style.dialog_noboder);
        mOwnActivity = context;
        mBookId = bookId;
        mReplyCommentId = replyComment;
        mDismissListener = listener;
        initView();
    }

    private void initView() {
        // The layout root must be a KeyboardListenRelativeLayout, because the cast and the
        // keyboard listener registration below depend on it.
        rootView = (KeyboardListenRelativeLayout) LayoutInflater.from(mOwnActivity.getApplicationContext()).inflate(R.layout.rv3_reply_comment_layout, null);
        setContentView(rootView);
        rootView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyComment();
            }
        });
        // Keeps the keyboard hidden on open and resizes the window when it appears, so the send
        // row stays above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootView.setOnKeyboardStateChangedListener(this);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        mEditView = (CommentEditView) rootView.findViewById(R.id.txt_comment_edit);
        // A single builder is shared by the length listener and the initial hint; the listener
        // empties it before rebuilding, so the initial text is not carried over.
        final StringBuilder sb = new StringBuilder();
        mEditView.setOnTextContentLengthChanedListener(new CommentEditView.onContentLengthChanged() {
            @Override
            public void doContentLengthChanged(int length) {
                sb.delete(0, sb.length());
                // Remaining count is 140 minus the current length, floored at 0: 20 characters
                // show 120, and 150 characters show 0 rather than -10.
                int newLength = 140 - length;
                if (newLength < 0) {
                    newLength = 0;
                }
                sb.append("<font color=\"#2f2f2f\">您还可以输入</font><font color=\"#30a1d5\">").append(newLength).append("</font><font color=\"#2f2f2f\">字</font>");
                mContentWordsTips.setText(Html.fromHtml(sb.toString()));
            }

        });
        // Initial hint before any typing shows the full 140.
        sb.append("<font color=\"#2f2f2f\">您还可以输入</font><font color=\"#30a1d5\">").append(140).append("</font><font color=\"#2f2f2f\">字</font>");

        mContentWordsTips = (TextView) rootView.findViewById(R.id.txt_input_tip);
        mContentWordsTips.setText(Html.fromHtml(sb.toString()));

        rootView.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 登录结果通知：成功后继续回复，失败则提示
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A login result is applied only when the loading dialog is showing, which
                // replyComment does only after a successful login request. On success the text is
                // read again from the editor, so edits made during login are sent. On failure the
                // loading dialog is closed and the reply dialog stays open.
                if (msg.what == MessageCenter.MSG_LOGIN_OK) {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        StringBuilder sb = new StringBuilder();
                        StringBuilder shareSb = new StringBuilder();
                        mEditView.getTextLength(sb, shareSb);
                        String content = sb.toString();
                        new ReplyCommentTask(content, mReplyCommentId).execute("");
                    }
                } else if (msg.what == MessageCenter.MSG_LOGIN_FAILED) {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        ToastUtil.showToast(getContext(), "登录失败");
                        mLoadingDialog.dismiss();
                    }
                }
            }
        };

        // Forwards the dismissal to the caller's listener, then unregisters the Handler added at
        // the end of initView, so later login messages cannot start a reply.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDismissListener != null)
                    mDismissListener.onDismiss(dialog);
                MessageCenter.removeObserver(handler);
            }
        });

        // Registered last, after the dismiss listener that removes it is in place.
        MessageCenter.addNewObserver(handler);
    }

    /**
     * Reads the text to send, which getTextLength puts in the first builder. It then replaces any
     * existing loading dialog with a fresh one before choosing between sending now and logging in
     * first.
     */
    private void replyComment() {
        StringBuilder sb = new StringBuilder();
        StringBuilder shareSb = new StringBuilder();
        mEditView.getTextLength(sb, shareSb);
        String content = sb.toString();
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
        mLoadingDialog = null;
        mLoadingDialog = DialogUtil.getLoadingDialog(getContext(), "正在回复..");
        mLoadingDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // An older loading dialog that is dismissed late must not clear the newer one, so
                // the field is reset only when it is still the current dialog.
                if (dialog == mLoadingDialog) {
                    mLoadingDialog = null;
                }
            }
        });
        // When logged in, the reply is sent immediately. When not, nothing is sent here; the
        // Handler sends it on MSG_LOGIN_OK.
        if (AccountUtils.Instance().isLogined()) {
            mLoadingDialog.show();
            new ReplyCommentTask(content, mReplyCommentId).execute("");
        } else {
            // 未登录时先登录，回复在收到登录成功通知后进行
            if (AccountService.Instance().logIn(true)) {
                // The loading dialog is shown only if the login request was accepted. If it stays
                // hidden, the Handler ignores any later login messages.
                mLoadingDialog.show();
            }
        }
    }

    @Override
    public void getSelectedEmotion(EmotionAttachmentElement selectedEmotion) {
        mEditView.addEmotion(selectedEmotion);
    }

    /**
     * Non-null and showing means a reply is in progress or waiting for login; both the Handler and
     * the task callbacks check it.
     */
    private Dialog mLoadingDialog = null;

    @Override
    public void onKeyboardStateChanged(KeyboardListenRelativeLayout.KeyBoardState keyBoardState) {
        if (keyBoardState == KeyboardListenRelativeLayout.KeyBoardState.KEYBOARD_STATE_HIDE) {
        } else if (keyBoardState == KeyboardListenRelativeLayout.KeyBoardState.KEYBOARD_STATE_SHOW) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (keyBoardState == KeyboardListenRelativeLayout.KeyBoardState.KEYBOARD_STATE_INIT) {
        }
    }

    /**
     * Background request for one reply; the outer dialog's book id and activity are used for the
     * call.
     */
    private class ReplyCommentTask extends DoWorkTask {

        private String mContent;

        public ReplyCommentTask(String content, String replyCommentId) {
            super(mOwnActivity, "正在回复..", true);
            mContent = content;
            // This assigns the outer dialog's field, because the task declares no field of that
            // name.
            mReplyCommentId = replyCommentId;
        }

        @Override
        protected boolean doWork(Object... objects) throws ErrorMsgException {
            // Calls the login service again on the worker path before sending the reply.
            AccountService.Instance().logIn();
            return new ContentService(mOwnActivity).replyComment(mBookId, mContent, mReplyCommentId);
        }

        @Override
        protected void doSuccess() {
            ToastUtil.showToast(mOwnActivity, "回复成功");
            // Dismissing here runs the dialog's dismiss listener, which notifies the caller and
            // unregisters the Handler, before the success broadcast goes out.
            ReplyCommentDialog.this.dismiss();
            MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_RV3_UI_REPLY_COMMENT_SUCCESS));
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        }

        @Override
        protected void doFailed(String msg) {
            // On failure only the loading dialog closes; the reply dialog and its text remain so
            // the user can send again.
            ToastUtil.showToast(mOwnActivity, "回复失败");
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        }
    }

}
