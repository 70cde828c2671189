/*
 * Shows a web page of more books for one book id inside an embedded web view driven by a JsAndJava
 * bridge, and runs pay flows in a separate web-content dialog. The bridge's pay callbacks and
 * showPayDialog share the mDialog field. gotoPay opens the dialog. paySuccess closes it and may
 * move the main page to a new URL. closePay only closes it. Back presses go to the bridge first.
 */
package com.ixneren.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.reader.ui.widget.WebContentDialog;
import com.ixneren.singlebook.R;

public class MoreBookActivity extends AnalyticsSupportedActivity {
	private String mBookId;
	private Dialog mDialog;
	JsAndJava mJsJava;

	/**
	 * Builds the launch intent. The "book_id" and "book_name" extras are read back in onCreate,
	 * and CLEAR_TOP brings an existing instance forward by clearing the activities above it.
	 */
	public static Intent Instance(Context ctx, String bookId, String title) {
		Intent intent = new Intent(ctx, MoreBookActivity.class);
		intent.putExtra("book_id", bookId);
		intent.putExtra("book_name", title);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv3_more_book_act);
		mBookId = getIntent().getStringExtra("book_id");
		String title = getIntent().getStringExtra("book_name");
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText(title);
		findViewById(R.id.title_left_imagebutton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		initWebView();
	}

	void initWebView() {
		WebViewController webView = (WebViewController) findViewById(R.id.web_view);
		// mJsJava must be assigned before onBackPressed can run, because that method dereferences
		// it without a null check.
		mJsJava = JsAndJava.InstanceForPayCallBack(this, webView, null,
				new JsAndJava.PaySuccessCallback() {
					@Override
					public void paySuccess(String url) {
						// The main page only navigates when a pay dialog is actually showing. A
						// success callback with no open dialog does nothing, even if it carries a
						// URL.
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
							if (url != null &&url.length()>0) {
								mJsJava.gotoUrl(url);
							}
						}
					}

					@Override
					public void gotoPay(String url, String title) {
						// The dialog is always opened with an empty title; the title argument from
						// the page is not passed on.
						showPayDialog(url, "");
					}

					@Override
					public void closePay() {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				});

		// The list page URL is the value returned by getUrl with the book id and the fixed type,
		// phId and share values concatenated onto it.
		mJsJava.gotoUrl(JsAndJava.getUrl(getApplicationContext(),
				"http://store.example/book!list.xhtml")
				+ "&bookId=" + mBookId + "&type=10&phId=147&share=1");
	}

	@Override
	public void onBackPressed() {
		// The bridge gets the press first. Default back handling, which finishes the activity,
		// runs only when the bridge returns false.
		if (!mJsJava.onBackPressed()) {
			super.onBackPressed();
		}
	}

	public void showPayDialog(String payUrl, String title) {
		// Any earlier dialog is closed before mDialog is replaced, so at most one pay dialog is
		// open at a time.
		dismissDialog();
		mDialog = WebContentDialog.Instance(MoreBookActivity.this, payUrl,
				title, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				}, new JsAndJava.PaySuccessCallback() {
					@Override
					public void paySuccess(String url) {
						// Inside the dialog only payment success does anything, and it closes the
						// dialog. The dialog's own gotoPay and closePay callbacks are empty.
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}

					@Override
					public void gotoPay(String url, String title) {

					}

					@Override
					public void closePay() {

					}
				});
		mDialog.show();
	}

	public void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
