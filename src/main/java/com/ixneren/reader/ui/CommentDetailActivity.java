/*
 * Shows one comment's detail page in a web view and lets the user reply to it. onCreate reads the
 * launch data from the intent built by Instance, registers a MessageCenter observer, builds the
 * JsAndJava bridge in initView and then loads the URL. The bridge reports page titles through
 * msgJsHandler and payment events through mPaySuccessCallback, which shares mDialog with
 * showPayDialog. New-comment and reply-success notifications, and a successful result for request
 * code 100, reload the page until onDestroy unregisters the observer and releases the bridge.
 */
package com.ixneren.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.view.ReplyCommentDialog;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.reader.ui.widget.WebContentDialog;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.singlebook.R;

public class CommentDetailActivity extends AnalyticsSupportedActivity implements View.OnClickListener{
	private String 			mLoadUrl;
	private String bookTip;
	private String userTip;
	private boolean			isUserPermit;
	private boolean			isBookPermit;
	private String            mBookId;
	private TextView            mTitle;
	private JsAndJava           mJsJava;
	private String              mCommentId;
	private Handler             mHandler;
	private Dialog mDialog;
	/**
	 * Packs the launch data as string extras; the two permit flags stay strings and are turned
	 * into booleans in onCreate, so a caller passes "0" to deny and anything else, including null,
	 * to allow.
	 */
	public static Intent Instance(Context ctx , 
			String bookId,
			String recommentId,
			String url,
			String isUserPermit,
			String userTip,
			String isBookPermit,
			String bookTip){
		Intent intent = new Intent(ctx, CommentDetailActivity.class);
		intent.putExtra("load_url", url);
		intent.putExtra("bookId", bookId);
		intent.putExtra("comment_id", recommentId);
		intent.putExtra("user_tip", userTip);
		intent.putExtra("book_tip", bookTip);
		intent.putExtra("is_user_permit", isUserPermit);
		intent.putExtra("is_book_permit", isBookPermit);
		return intent;
	}
	
	private void setTitleName(String name){
		mTitle.setText(name);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.rv3_common_comment_layout);
		mLoadUrl  = getIntent().getStringExtra("load_url");
		Log.d("URL", "load url:" + mLoadUrl);
		mCommentId = getIntent().getStringExtra("comment_id");
		mBookId = getIntent().getStringExtra("bookId");
		userTip = getIntent().getStringExtra("user_tip");
		bookTip = getIntent().getStringExtra("book_tip");
		String strPermit = getIntent().getStringExtra("is_user_permit");
		// Only an explicit "0" denies: "0" gives false, while "1", any other text or a missing
		// extra gives true.
		isUserPermit = strPermit == null || !strPermit.equals("0");
		strPermit = getIntent().getStringExtra("is_book_permit");
		isBookPermit = strPermit == null || !strPermit.equals("0");
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// reload the page on these MessageCenter notifications
				if (msg.what == MessageCenter.MSG_RV3_UI_NEW_COMMENT || 
						msg.what == MessageCenter.MSG_RV3_UI_REPLY_COMMENT_SUCCESS) {
					// The null and isInited checks keep a notification from reloading a bridge
					// that onDestroy has released or that has not finished setting up.
					if (mJsJava != null && mJsJava.isInited()) {
						mJsJava.reload();
					}
				}
			}
		};
		MessageCenter.addNewObserver(mHandler);
		initView();
		// Must follow initView, because that is where mJsJava is created.
		mJsJava.gotoUrl(mLoadUrl);
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.txt_title);
		WebViewController mWebView = (WebViewController) findViewById(R.id.web_view);
		// The bridge sends title changes to msgJsHandler and payment events to
		// mPaySuccessCallback; both are field initialisers, so they already exist when initView
		// runs.
		mJsJava = JsAndJava.InstanceForPayCallBack(this, mWebView, msgJsHandler ,mPaySuccessCallback);
		findViewById(R.id.title_back_imagebutton).setOnClickListener(
				this);
		findViewById(R.id.btn_goto_store)
		.setOnClickListener(this);

		TextView txtReplyComment = (TextView)findViewById(R.id.btn_new_comment);
		txtReplyComment.setText("回复");
		txtReplyComment
		.setOnClickListener(this);
		// Disabled when the user lacks permission; onClick still repeats both permission checks
		// before opening the reply dialog.
		txtReplyComment.setEnabled(isUserPermit);
	}

	@Override
	public void onBackPressed() {
		// The bridge gets the first chance to handle back; the activity's own back handling runs
		// only when the bridge declines or has already been released.
		if(mJsJava==null||!mJsJava.onBackPressed()){
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering first stops MessageCenter from delivering to the handler, and setting
		// mJsJava to null makes any message already queued fall through the handler's null check.
		MessageCenter.removeObserver(mHandler);
		if(mJsJava!=null)
			mJsJava.destroy();
		mJsJava = null;
		super.onDestroy();
	}
	
	public void showPayDialog(
			String payUrl,
			String title){
		// Only one payment dialog is kept: a showing one is dismissed before mDialog is replaced.
		if(mDialog!=null&&mDialog.isShowing()){
			mDialog.dismiss();
		}
		mDialog = WebContentDialog.Instance(this, payUrl, title, 
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
					}
				}, 
				mPaySuccessCallback
				);
		mDialog.show();
	}

	private Handler msgJsHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			// Message code 1 carries the page title as a String in obj; other codes are ignored.
			if(msg.what == 1)
			{
				String title = (String)msg.obj;
				CommentDetailActivity.this.setTitleName(title);
			}
		}
	};
	
	JsAndJava.PaySuccessCallback mPaySuccessCallback = new JsAndJava.PaySuccessCallback()
	{
		@Override
		public void paySuccess(String backUrl) {
			// Dismisses the payment dialog and, for a non-empty backUrl, loads it in the bridge; a
			// null or empty backUrl leaves the current page, and nothing happens if no dialog was
			// ever created.
			if(mDialog!=null){
				mDialog.dismiss();
				if(backUrl!=null&&backUrl.length()>0){
					mJsJava.gotoUrl(backUrl);
				}
			}
		}

		@Override
		public void gotoPay(String payUrl, String title) {
			// The title argument is not forwarded; the dialog opens with an empty title.
			showPayDialog(payUrl, "");
		}

		@Override
		public void closePay() {
				
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_imagebutton:
			this.onBackPressed();
			break;
		case R.id.btn_new_comment:
			// User permission is checked before book permission, so when both are denied only
			// userTip is shown; the reply dialog opens only when both are allowed.
			if (!isUserPermit) {
				ToastUtil.showToast(this, userTip);
			}else if (!isBookPermit) {
				ToastUtil.showToast(this, bookTip);
			}else gotoNewComment();
			break;
			
		case R.id.btn_goto_store:
			MainActivity.gotoShelf(getApplicationContext());
			break;
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request code 100 reloads; every result is still passed on
		// to the superclass.
		if (resultCode == RESULT_OK && requestCode == 100) {
			mJsJava.reload();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Dialog mCommonDialog = null;
	private void gotoNewComment(){
		// As with mDialog, a still-showing reply dialog is dismissed before a new one for this
		// book and comment replaces it.
		if(mCommonDialog!=null&&mCommonDialog.isShowing()){
			mCommonDialog.dismiss();
		}
		mCommonDialog = ReplyCommentDialog.Instance(this,
				mBookId,
				mCommentId, 
				new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		}
		);
		mCommonDialog.show();
	}
}
