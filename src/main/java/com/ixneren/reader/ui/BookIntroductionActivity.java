package com.ixneren.reader.ui;

import android.os.Bundle;
import android.view.View;

import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.singlebook.R;

/**
 * ixneren://book/$bid 
 * */
public class BookIntroductionActivity extends AnalyticsSupportedActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv3_common_webview_act);
		
		//ixneren://book/123412341
		String scheme = getIntent().getScheme();
		String bookId ;
		if(scheme != null && scheme.equals("ixneren")){
			bookId = getIntent().getDataString().split("/")[3];
			String url = JsAndJava.getUrl(this,UrlManager.getBookDetailUrl())+"&bookid="+bookId;
			MainActivity.gotoBookStore(getApplicationContext(), url);
		}
		
		View mBtnShelf = findViewById(R.id.btn_goto_shelf);
		mBtnShelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBtnShelf.setVisibility(View.GONE);
		
		// The activity finishes whether or not the scheme matched, so its own layout is never
		// used.
		finish();
	}
}
