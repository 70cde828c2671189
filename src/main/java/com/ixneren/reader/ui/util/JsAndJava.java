package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixneren.reader.ui.BookCategoryActivity;
import com.ixneren.reader.ui.ChargeActivity;
import com.ixneren.reader.ui.CommentDetailActivity;
import com.ixneren.reader.ui.CommonCommentActivity;
import com.ixneren.reader.ui.MainActivity;
import com.ixneren.reader.ui.MyReadNotesActivity;
import com.ixneren.reader.ui.MyReadSummaryActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.fragment.FrameRightSlideFragment;
import com.ixneren.reader.ui.view.MWebView;
import com.ixneren.reader.ui.view.ReplyCommentDialog;
import com.ixneren.reader.ui.view.SendCommentDialog;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.reader.ui.widget.DialogUtil;
import com.ixneren.reader.ui.widget.addNewBookTask;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.Account;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SimpleBook;
import com.ixneren.readerapi.content.AccountService;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.VersionInfo;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.ixneren.readerapi.utils.FileUtils;
import com.ixneren.readerapi.utils.LogUtil;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.formats.m17k.ChapterReadingPreloader;
import org.json.JSONException;
import org.json.JSONObject;

public class JsAndJava implements Serializable {
	static final String DELIVERED = "SMS_DELIVERED";
	static final String SENT = "SMS_SENT";
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private Handler mChargeHandler;
	private String mCurUrl;
	// the page now in the view, for the bridge calls that only the app's own pages may make
	private volatile String mPageUrl;
	private WebViewController mWebViewController;
	private Handler mMainHandler;
	private int INNER_SHARE = 1;
	private int INNER_UPDATE_VERSION = 2;
	private int INNER_PAGE_CHANGE = 3;
	private int INNER_SMS_ORDER_SUCCE = 4;
	private int INNER_REFRESH_PAGE = 5;
	private int INNER_GOTO_PAY = 6;
	private int INNER_CLOSE_PAY = 7;
	private PaySuccessCallback mPayCallBack;
	private PreDoCallback mPreDoCallback;

	private BroadcastReceiver messageReceiver1, messageReceiver2;

	private Context mContext;
	private String mServerBuffer;;
	private SocialShareUtil mShareUtil;
	private static final long serialVersionUID = 534022995350381242L;

	/**
	 * 用于微信或, ui中webview增加点击拦截，然后回调jsData全部处理回来地址， 直接加载的处理
	 */
	public interface PreDoCallback {
		/**
		 * @param url
		 *            回调的url
		 * @param jsData
		 *            保留回调的数据
		 */
		public void preDo(String url, Object jsData);
	}

	/*
	 * 支付webview，支付成功回调，告知上层用户已经支付成功
	 */
	public interface PaySuccessCallback {
		public void paySuccess(String url);

		public void closePay();

		public void gotoPay(String url, String title);
	}

	public static JsAndJava InstanceForPayCallBack(Context context, WebViewController webViewController,
			Handler mainHandler, PaySuccessCallback callback) {
		JsAndJava jsJava = new JsAndJava(context, webViewController, mainHandler, -1, callback);
		return jsJava;
	}

	public static JsAndJava InstanceForPredo(Context ctx, WebViewController webViewCtrl, final TextView textView,
			PreDoCallback predoCallback) {
		JsAndJava jsJava = new JsAndJava(ctx, webViewCtrl, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_SET_TITLE) {
					String s = msg.obj == null ? null : (String) msg.obj;
					if (s != null) {
						textView.setText(s);
					}
				}
			}
		}, WebSettings.LOAD_DEFAULT, predoCallback);
		return jsJava;
	}

	private JsAndJava(Context context, WebViewController webViewController, Handler mainHandler, int cache,
			PaySuccessCallback payCallback) {
		mContext = context;
		mWebViewController = webViewController;
		this.mMainHandler = mainHandler;
		this.mPayCallBack = payCallback;
		this.mPreDoCallback = null;
		initWebView(cache);
	}

	private JsAndJava(Context context, WebViewController webViewController, Handler mainHandler, int cache,
			PreDoCallback predoCallback) {
		mContext = context;
		mWebViewController = webViewController;
		this.mMainHandler = mainHandler;
		this.mPayCallBack = null;
		this.mPreDoCallback = predoCallback;
		initWebView(cache);
	}

	void initWebView(int cache) {
		MWebView mWebView = mWebViewController.getWebView();
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		WebSettings set = mWebView.getSettings();
		// 屏蔽保存密码提示
		set.setSavePassword(false);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				LogUtil.d("URL", "url:" + url);
				if (url.contains("bs/reshai?") || url.contains("bs/reqiu?")) {
					view.clearHistory();
				}

				WebBackForwardList mWebBackForwardList = view.copyBackForwardList();
				LogUtil.d("NET", "History " + url + "$$$$$$$");
				for (int i = 0; i < mWebBackForwardList.getCurrentIndex(); i++) {
					LogUtil.d("NET", "i:" + i + " url:" + mWebBackForwardList.getItemAtIndex(i).getOriginalUrl());
				}
				LogUtil.d("NET", "History " + url + "++++++");
				if (url.contains("bs/fajiangbs?")) {
					int id = -1;
					for (int i = 0; i < mWebBackForwardList.getCurrentIndex(); i++) {
						String originalUrl = mWebBackForwardList.getItemAtIndex(i).getOriginalUrl();
						if (originalUrl != null) {
							if (originalUrl.equals(url)) {
								id = i;
								break;
							}
						}
					}
					if (id >= 0) {
						int steps = mWebBackForwardList.getCurrentIndex() - id;
						view.goBackOrForward(-steps);
						return true;
					}
				}

				if (url.startsWith("sms:")) {
					String[] array = url.replace("sms:", "").replace("?body=", ",").split(",");
					sendSMS(array[0], array[1]);
				} else if (mPreDoCallback != null) {
					mPreDoCallback.preDo(url, null);
				} else {
					view.post(new Runnable() {
						@Override
						public void run() {
							view.loadUrl(url);
						}
					});
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mPageUrl = url;
				if (AndroidUtils.isOnline(mContext)) {
					if (AccountUtils.Instance().isLogined()) {
						MWebView mWebView = mWebViewController.getWebView();
						// 设置webview的图片不去加载，
						mWebView.getSettings().setBlockNetworkImage(true);
					} else {
						mWebViewController.getWebView();
						AccountService.Instance().logIn();
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				MWebView mWebView = mWebViewController.getWebView();
				mWebView.getSettings().setBlockNetworkImage(false);
				String title = view.getTitle();
				title = title == null ? "" : title;
				if (url != null && !url.endsWith("web/nonetwork.html")) {
					Message msg = new Message();
					msg.what = INNER_PAGE_CHANGE;
					msg.obj = title;
					msgHandler.sendMessage(msg);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (failingUrl.indexOf("http") != -1) {
					mCurUrl = failingUrl;
				}
				gotoNoNetWork();
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (mWebViewController != null) {
					mWebViewController.setProgressBar(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				title = title == null ? "标题" : title;
				if (title.indexOf(" ") > -1) {
					title = title.split(" ")[0];
				}
				if (title.indexOf("网站接入") > -1) {
					title = "微博登录";
				}

				String url = view.getUrl();
				if (url != null && !url.endsWith("web/nonetwork.html")) {
					Message msg = new Message();
					msg.what = INNER_PAGE_CHANGE;
					msg.obj = title;
					msgHandler.sendMessage(msg);
				}
			}
		});
		mWebView.addJavascriptInterface(this, "stub");

		initWebViewCache(cache);

		messageReceiver1 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				try {
					if (pd.isShowing()) {
						pd.dismiss();
					}
				} catch (Exception e) {
				}
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					ToastUtil.showToast(mContext, "\n  支付失败  \n");
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					ToastUtil.showToast(mContext, "\n  支付失败  \n");
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					ToastUtil.showToast(mContext, "\n  支付失败  \n");
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					ToastUtil.showToast(mContext, "\n  支付失败  \n");
					break;
				}
			}
		};
		messageReceiver2 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				try {
					if (pd.isShowing()) {
						pd.dismiss();
					}
				} catch (Exception e) {
				}
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Message msg = new Message();
					msg.what = INNER_SMS_ORDER_SUCCE;
					msgHandler.sendMessage(msg);
					break;
				case Activity.RESULT_CANCELED:
					ToastUtil.showToast(mContext, "请求失败");
					break;
				}
			}
		};
		mContext.registerReceiver(messageReceiver1, new IntentFilter(SENT));
		mContext.registerReceiver(messageReceiver2, new IntentFilter(DELIVERED));
		initChargeMessageHandle();
		mWebView.inited(true);
	}

	private void initChargeMessageHandle() {
		mChargeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageCenter.MSG_FINISHED_DOWNLOAD_TASK://当下载状态改变的时候，通知下载书籍的刷新界面
					String[] params = (String[]) msg.obj;
					if(mWebViewController!=null){
						DownloadState state=new DownloadState();
						state.bookId=params[0];
						state.state="0";
						mWebViewController.loadWebUrl("javascript:jsCheckDownloadStateByClient(" + state.toString() + ")");
					}
					break;
				case MessageCenter.MSG_RV3_CHARGE_OK:

					long address = msg.arg1;
					LogUtil.d(this, "mMainHandler.hashCode()=" + mMainHandler.hashCode());
					if (address == mMainHandler.hashCode()) {//将此支付成功的消息处理用地址进行筛选，防止同时两个webview界面同时都进行支付成功处理
						reload();
					}
					break;
				}
			}
		};
		MessageCenter.addNewObserver(mChargeHandler);
		LogUtil.d(this, "initChargeMessageHandle");
	}

	public void setWebViewCache(int cache) {
		MWebView mWebView = mWebViewController.getWebView();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setCacheMode(cache);
	}

	public static final int MSG_SET_TITLE = 0x0001;

	public static final int MSG_MODIFY_USER_PIC_BEGIN = 2;
	public static final int MSG_GOTO_PAY = 3;
	public static final int MSG_GOTO_PAY_OK = 4;
	/**
	 * 更换用户头像
	 */
	public static final int MSG_MODIFY_USER_PIC_FROM_LOCAL_BEGIN = 5;

	public static final int MSG_OPEN_DIALOG_IMPORT_SHELF_BOOKS_FOR_CREATE_SHARE_BOOKS = 6;
	public static final int MSG_OPEN_DIALOG_IMPORT_SEARCH_BOOKS_FOR_CREATE_SHARE_BOOKS = 7;
	public static final int MSG_OPEN_DIALOG_RECOMMEND_BOOKS_FROM_SEARCH_BOOKS = 8;

	@JavascriptInterface
	public void jsReader(String bookId, String chapterId, String bookName, String author, String authorId,
			String coverUrl) {

		Intent intent = Js2Ja_setReadActivityIntent(bookId, chapterId, bookName, 1, author, authorId, coverUrl);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void jsOpenBrowser(String loadurl) {
		Uri uri = Uri.parse(loadurl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void JsNewComment(String bookId, String myScore) {
		int iScore = 0;
		try {
			iScore = Integer.valueOf(myScore);
		} catch (Exception ex) {

		}
		SendCommentDialog.Instance((Activity) mContext, bookId, iScore, null).show();
	}

	@JavascriptInterface
	public void jsDoReplyComment(String bookId, String commentId) {
		ReplyCommentDialog.Instance((Activity) mContext, bookId, commentId, null).show();
	}

	@JavascriptInterface
	public void JsShowCommentDetail(String bookId, String commentId, String myScore, String url, String isBookPermit,
			String isUserPermit, String bookTip, String userTip) {
		mContext.startActivity(CommentDetailActivity.Instance(mContext, bookId, commentId, url, isUserPermit, userTip,
				isBookPermit, bookTip));
	}

	@JavascriptInterface
	public void JsShowCommentScreen(String bookId, String myScore, String url, String isBookPermit, String isUserPermit,
			String bookTip, String userTip) {
		int iScore = 0;
		try {
			iScore = Integer.valueOf(myScore);
		} catch (Exception ex) {

		}
		mContext.startActivity(CommonCommentActivity.Instance(mContext, bookId, iScore, url, isUserPermit, userTip,
				isBookPermit, bookTip));
	}

	@JavascriptInterface
	public void jsReaderForDetail(String bookId, String chapterId, String bookName, String author, String authorId,
			String coverUrl) {
		Intent intent = Js2Ja_setReadActivityIntent(bookId, chapterId, bookName, 0, author, authorId, coverUrl);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void jsUserInfo(String param) {
		Ja2Js_SetUserInfo();
	}


	@JavascriptInterface
	public void jsDownLoadNewVersion(final String url, final String type) {
		if (type != null && !type.equals("")) {
			int value = Integer.valueOf(type);
			if (value == 0) {
				ToastUtil.showToast(mContext, "已是最新版本");
			}else{
				if(url != null && !url.equals("") && !url.equals("0")){
					Js2Ja_downLoadVersion(url, type);
				}else{
					ToastUtil.showToast(mContext, "已是最新版本");
				}
			}
		} else {
			ToastUtil.showToast(mContext, "已是最新版本");
		}
	}

	@JavascriptInterface
	public void jsModifyUserPic(String curIconId) {
		int iconId = 0;
		if (curIconId != null && curIconId.length() != 0) {
			iconId = Integer.valueOf(curIconId).intValue();
		}

		if (mMainHandler != null) {
			Message msg1 = Message.obtain();
			msg1.what = MSG_MODIFY_USER_PIC_FROM_LOCAL_BEGIN;
			msg1.arg1 = iconId;
			mMainHandler.sendMessage(msg1);
		}
	}

	@JavascriptInterface
	public void jsSetUserLoginInfo(String uid, String name, String pwd, String tel, String email) {
		LogUtil.d(this, "JsAndJava jsSetUserLoginInfo name=" + name + " uid=" + uid);
	}

	@JavascriptInterface
	public void jsSetUserInfoV2(String params) {
		LogUtil.d(this, "jsSetUserInfoV2:" + params);
		if (!TextUtils.isEmpty(params) && UrlManager.isOwnUrl(mPageUrl)) {
			try {
				JSONObject json = new JSONObject(params);
				int uid = json.optInt("uid");
				String nickName = json.optString("nickName");
				String userName = json.optString("userName");
				String pwd = json.optString("pwd");
				String tel = json.optString("tel");
				String email = json.optString("email");
				int level = json.optInt("level");
				AccountUtils.Instance().saveUserInfo(nickName, pwd, uid, email, tel, userName, level);
				MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_RV3_ACCOUNT_CHANGE));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置用户信息（头像，昵称，用户等级）
	 */
	@JavascriptInterface
	public void jsSetAccountInfo(String uid, String userNickName, String level, String headUrl) {
		LogUtil.d("Account", "uid:" + uid + "account1 url:" + headUrl + " level:" + level + " nickName:"
				+ userNickName);
		Account account = new Account();
		account.setHeadUrl(headUrl);
		account.setLevel(Integer.parseInt(level));
		account.setNickName(userNickName);

		int u = 0;
		try {
			u = Integer.parseInt(uid);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		account.setUid(u);
		SystemSettingSharedPreferencesUtils ssp = new SystemSettingSharedPreferencesUtils(GlobalApp.getInstance());
		ssp.saveAccount(account);
		GlobalApp.getInstance().setAccount(account);
		MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_RV3_ACCOUNT_CHANGE));
	}


	@JavascriptInterface
	public void jsDiSanFangShare(String bookId, String bookName, String bookCover) {
		ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
		book.setBookId(bookId);
		book.setName(bookName);
		book.setCover(bookCover);
		Message msg = new Message();
		msg.what = INNER_SHARE;
		msg.obj = book;
		msgHandler.sendMessage(msg);
	}

	@JavascriptInterface
	public void jsDownloadChapters(String bookId, String bookName) {
		Js2Ja_beginDownloadChapter(bookId, bookName);
	}

	@JavascriptInterface
	public void jsSetting() {
		if (Build.VERSION.SDK_INT > 10) {
			mContext.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		} else {
			mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	@JavascriptInterface
	public void jsRefreshButton() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mWebViewController.loadWebUrl(mCurUrl);
			}
		});
	}

	@JavascriptInterface
	public void jsRefresh(String url) {
		Message msg = new Message();
		msg.what = INNER_REFRESH_PAGE;
		msg.obj = url;
		msgHandler.sendMessage(msg);
	}

	@JavascriptInterface
	public void jsGotoBookStore(String param) {
		gotoBookStore(null);
	}

	@JavascriptInterface
	public void jsGotoBaoYueZhuanQu(String url) {
		gotoBaoYueZhuanQu();
		((Activity) mContext).finish();
	}

	@JavascriptInterface
	public void jsJavaAlert(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(mContext, msg);
			}
		});
	}

	@JavascriptInterface
	public void jsGotoPay(final String url, final String title) {
		Message msgOther = new Message();
		msgOther.what = INNER_GOTO_PAY;
		msgOther.obj = url;
		if (msgHandler != null) {
			msgHandler.sendMessage(msgOther);
		}
	}

	@JavascriptInterface
	public void jsClosePay() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (msgHandler != null) {
					msgHandler.sendEmptyMessage(INNER_CLOSE_PAY);
				}
			}
		});
	}

	@JavascriptInterface
	public void jsGotoAccountCenter(String param) {
		gotoAccountCenter(param);
		if (!((Activity) mContext instanceof MainActivity)) {
			((Activity) mContext).finish();
		}
	}

	@JavascriptInterface
	public void jsSetServerBuffer(String param) {
		mServerBuffer = param;
	}

	@JavascriptInterface
	public void jsClearServerBuffer() {
		mServerBuffer = "";
	}

	public void jsCallPreDownloadChapter(String bookId) {
		ChapterReadingPreloader.doPreloadBookReadingResource(mContext, bookId);
	}

	@JavascriptInterface
	public void jsAddShelf(final String bookId, final String bookName, final String coverUrl) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
				book.setBookId(bookId);
				book.setName(bookName);
				book.setCover(coverUrl);
				book.setLastReadDate(System.currentTimeMillis());
				new addNewBookTask(mContext, book).execute("");
			}
		});
	}

	@JavascriptInterface
	public void jsCharge(String hwuid, String uid, String productName, String productPrice, String productDesc,
			String callBackUrl) {
		// 进行支付的操作，或者单纯的打开Activity
		LogUtil.d(this, "mCallBackUrl=" + callBackUrl);
		String testChargeURL = "http://test.example/bookv3/buy/buydz?cnid=3055&bookid=277067&uid=000000&chapterid=426263&imsi=000000000000000&imei=000000000000000&cnsubid=1&umeng=qihoosingleV3&version=3.2.1&oscode=19&model=MI%25204W&other=a";
		Intent intent = ChargeActivity.InstanceForCharge(mContext, testChargeURL, mMainHandler.hashCode());
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void jsChargeForAccount(String hwuid, String uid, String productName, String productPrice,
			String productDesc, String callBackUrl) {

	}

	@JavascriptInterface
	public void jaModifyUserIconSuccess(int iconId) {
		Ja2Js_modifyUserPicSuccess(iconId);

	}

	@JavascriptInterface
	public void Js2Ja_downLoadVersion(String url, String type) {
		VersionInfo info = new VersionInfo();
		info.url = url;
		info.type = Integer.valueOf(type);

		Message msg = new Message();
		msg.what = INNER_UPDATE_VERSION;
		msg.obj = info;
		msgHandler.sendMessage(msg);
	}

	@JavascriptInterface
	private Intent Js2Ja_setReadActivityIntent(String bookId, String chapterId, String bookName, int source,
			String author, String authorId, String coverUrl) {
		ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
		book.setBookId(bookId);
		book.setName(bookName);
		book.setAuthorId(authorId);
		book.setAuthorName(author);

		Chapter chapter = new Chapter();
		chapter.setId(chapterId);

		Intent intent;
		if (source == 0) {
			// 从书架进入
			intent = ReadActivity.InstanceForShelf(mContext, book);
		} else {
			// 从目录进入
			jsRefresh("");
			intent = ReadActivity.InstanceForDirectory(mContext, book, chapter);
		}
		return intent;
	}

	@JavascriptInterface
	private void Js2Ja_beginDownloadChapter(String bookId, String bookName) {
		ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
		book.setBookId(bookId);
		book.setName(bookName);
		Intent intent = BookCategoryActivity.InstanceForBookDownload(mContext, book);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void Ja2Js_modifyUserPicSuccess(int iconId) {
		String url = getUrl(mContext, UrlManager.getZwyhHostUrl() + "/user!user.xhtml");
		String urlnew = url + "&icon=" + iconId;
		mWebViewController.loadWebUrl(urlnew);
	}

	@JavascriptInterface
	public void Ja2Js_SetUserInfo() {
		LogUtil.d(this, "Ja2Js_SetUserInfo is called");
		PackageManager pm = mContext.getPackageManager();
		String value = "";
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(this.mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			PackageManager manager = mContext.getPackageManager(); // 获取包管理器
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			String uid = AccountUtils.Instance().getUid() + "";
			String name = AccountUtils.Instance().getUserName();
			String pwd = AccountUtils.Instance().getUserPwd();
			String cnid = UrlManager.CNID;
			String cnsubid = UrlManager.CNSUBID;
			String imei = AndroidUtils.getIMEI(mContext);
			String imsi = AndroidUtils.getImsi(mContext);
			String tel = AccountUtils.Instance().getTelNumber();
			String email = AccountUtils.Instance().getEmail();
			String version = info.versionName;
			String versionCode = info.versionCode + "";
			String packname = "" + appInfo.packageName;
			String umeng = appInfo.metaData.getString("UMENG_CHANNEL");
			String oscode = "" + Build.VERSION.SDK_INT;
			String model = "" + Build.MODEL;
			Boolean debug = appInfo.metaData.getBoolean("IS_DEBUG");
			if (debug) {
				umeng += "-test";
			}
			String vcode = info.versionCode + "";
			String p1 = "'userid':\"" + uid + "\"";
			String p2 = "'username':\"" + name + "\"";
			String p3 = "'password':\"" + pwd + "\"";
			String p4 = "'cnid':\"" + cnid + "\"";
			String p5 = "'imei':\"" + imei + "\"";
			String p6 = "'imsi':\"" + imsi + "\"";
			String p7 = "'tel':\"" + tel + "\"";
			String p8 = "'email':\"" + email + "\"";
			String p9 = "'version':\"" + version + "\"";
			String p10 = "'vercode':\"" + versionCode + "\"";
			String p11 = "'packname':\"" + packname + "\"";
			String p12 = "'umeng':\"" + umeng + "\"";
			String p13 = "'cnsubid':\"" + cnsubid + "\"";
			String p14 = "'oscode':\"" + oscode + "\"";
			String p15 = "'model':\"" + model + "\"";
			String p16 = "'other':\"a\"";
			String p17 = "'buffer':\"" + mServerBuffer + "\"";
			String p18 = "'vcode':\"" + vcode + "\"";
			value = "{" + p1 + "," + p2 + "," + p3 + "," + p4 + "," + p5 + "," + p6 + "," + p7 + "," + p8 + "," + p9
					+ "," + p10 + "," + p11 + "," + p12 + "," + p13 + "," + p14 + "," + p15 + "," + p16 + "," + p17
					+ "," + p18 + "}";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			value = "{'error':error}";

		}
		try {
			value = new String(value.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mWebViewController.loadWebUrl("javascript:loginByClient(" + value + ")");
	}

	private void Js2Ja_DoShare(String bookId, String bookName, String coverurl, Activity activity) {
		if (mShareUtil == null) {
			mShareUtil = new SocialShareUtil(activity);
		}
		ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
		book.setBookId(bookId);
		book.setName(bookName);
		mShareUtil.doShare(book, coverurl);
	}

	@JavascriptInterface
	public void jsDoShare(final String weiXinTitle, final String weiXinContent, final String weixinImgUrl,
			final String qqTitle, final String qqContent, final String qqImgUrl, final String sinaTitle,
			final String sinaContent, final String sinaImgUrl, final String smsContent, final String contentUrl) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mShareUtil == null) {
					mShareUtil = new SocialShareUtil((Activity) mContext);
				}
				LogUtil.d("SHARE", "weiXinTitle:" + weiXinTitle);
				mShareUtil.doShare(weiXinTitle, weiXinContent, weixinImgUrl, qqTitle, qqContent, qqImgUrl, sinaTitle,
						sinaContent, contentUrl, sinaImgUrl, smsContent);
			}
		});
	}


	public static String getMacAddress(Context context) {
		String macAddress = "000000000000";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			macAddress = tm != null ? tm.getDeviceId() : macAddress;
			WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
			if (null != info && !TextUtils.isEmpty(info.getMacAddress())) {
				macAddress = macAddress + info.getMacAddress().replace(":", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAddress;
	}

	public static String getUrl(final Context context, String dstUrl) {
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			PackageManager manager = context.getPackageManager(); // 获取包管理器
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String uid = AccountUtils.Instance().getUid() + "";
			String cnid = UrlManager.CNID + "";
			String cnsubid = UrlManager.CNSUBID + "";
			String imei = AndroidUtils.getIMEI(context) + "";
			String imsi = AndroidUtils.getImsi(context) + "";
			String version = info.versionName + "";
			String packname = "" + appInfo.packageName;
			String umeng = "" + appInfo.metaData.getString("UMENG_CHANNEL");
			String oscode = "" + Build.VERSION.SDK_INT;
			String model = "" + Build.MODEL;
			String mac = getMacAddress(context) + "";
			Boolean debug = appInfo.metaData.getBoolean("IS_DEBUG");
			if (debug) {
				umeng += "-test";
			}
			String channelId = cnid;
			String platform = "android";
			String vcode = info.versionCode + "";
			String appname = "zwsc";
			String backUrl = "";

			try {
				StringBuilder builder = new StringBuilder();
				builder.append("cnid=").append(cnid).append("&cnsubid=").append(cnsubid).append("&umeng=").append(umeng)
						.append("&version=").append(version).append("&imei=").append(imei).append("&imsi=")
						.append(imsi).append("&uid=").append(uid).append("&packname=").append(packname)
						.append("&oscode=").append(oscode).append("&model=")
						.append(URLEncoder.encode(model, "UTF-8")).append("&other=a").append("&vcode=")
						.append(vcode).append("&channelId=").append(channelId).append("&mac=")
						.append(URLEncoder.encode(mac, "UTF-8")).append("&platform=").append(platform)
						.append("&appname=").append(URLEncoder.encode(appname, "utf-8"));
				String param = builder.toString();
				if (dstUrl.indexOf("?") < 0) {
					dstUrl += "?";
				} else {
					dstUrl += "&";
				}
				dstUrl += param;
				backUrl = dstUrl;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return backUrl;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getUrlForMoreParams(final Context context, String dstUrl) {
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			PackageManager manager = context.getPackageManager(); // 获取包管理器
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String uid = AccountUtils.Instance().getUid() + "";
			String cnid = UrlManager.CNID + "";
			String cnsubid = UrlManager.CNSUBID + "";
			String imei = AndroidUtils.getIMEI(context) + "";
			String imsi = AndroidUtils.getImsi(context) + "";
			String version = info.versionName + "";
			String packname = "" + appInfo.packageName;
			String umeng = "" + appInfo.metaData.getString("UMENG_CHANNEL");
			String oscode = "" + Build.VERSION.SDK_INT;
			String model = "" + Build.MODEL;
			String mac = getMacAddress(context) + "";
			Boolean debug = appInfo.metaData.getBoolean("IS_DEBUG");
			if (debug) {
				umeng += "-test";
			}
			String channelId = cnid;
			String platform = "android";
			String vcode = info.versionCode + "";
			String appname = "zwsc";
			String backUrl = "";
			try {
				StringBuilder builder = new StringBuilder();
				builder.append(dstUrl).append(dstUrl.contains("?") ? "&" : "?").append("cnid=").append(cnid)
						.append("&cnsubid=").append(cnsubid).append("&umeng=").append(umeng).append("&version=")
						.append(version).append("&imei=").append(imei).append("&imsi=").append(imsi).append("&uid=")
						.append(uid).append("&packname=").append(packname).append("&oscode=").append(oscode)
						.append("&model=").append(URLEncoder.encode(model, "UTF-8")).append("&other=a")
						.append("&vcode=").append(vcode).append("&channelId=").append(channelId).append("&mac=")
						.append(URLEncoder.encode(mac, "UTF-8")).append("&platform=").append(platform)
						.append("&appname=").append(URLEncoder.encode(appname, "utf-8"));
				backUrl = builder.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return backUrl;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";

		}
	}

	/**
	 * 加载无网络提示页面
	 */
	public void gotoNoNetWork() {
		String url = "file:///android_asset/web/nonetwork.html";
		mWebViewController.loadWebUrl(url);
	}

	/**
	 * 加载用户信息页面
	 */
	public void gotoAccountCenter() {
		clearHistory();
		// 账号
		String url = getUrl(mContext, UrlManager.getZwyhHostUrl() + "/user!info.xhtml");

		mWebViewController.loadWebUrl(url);// 用户中心
	}

	/**
	 * 跳转值支付成功页面
	 */
	public void gotoOrderSuccessful() {
		String url = getUrl(mContext, UrlManager.getZwyhHostUrl() + "/pay!orderSucc.xhtml");

		mWebViewController.loadWebUrl(url);
	}

	/**
	 * 跳转书城
	 *
	 * @param url
	 *            可为空
	 */
	public void gotoBookStore(final String url) {
		clearHistory();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (((Activity) mContext) instanceof MainActivity) {
					MainActivity mainActivity = (MainActivity) mContext;
					mainActivity.gotoBookStore();
				} else {
					MainActivity.gotoBookStore(mContext, url);
					((Activity) mContext).finish();
				}
			}
		});
	}

	/**
	 * 跳转到包月专区
	 */
	public void gotoBaoYueZhuanQu() {
		String url = getUrl(mContext, UrlManager.getZwscHostUrl() + "/book!by.xhtml");
		MainActivity.gotoBookStore(mContext, url);
	}

	/**
	 * 跳转用户中心
	 *
	 * @param url
	 *            可为空
	 */
	public void gotoAccountCenter(String url) {
		clearHistory();
		if (((Activity) mContext) instanceof MainActivity) {
			gotoAccountCenter();
			jsRefresh("");
		} else {
			MainActivity.gotoAccount(mContext);
		}
	}

	/**
	 * 加载书城首页
	 */
	public void gotoBookStoreIndex(FrameRightSlideFragment.BookStoreTab tag) {
		clearHistory();
		String url = getUrl(mContext, UrlManager.getZwscHostUrl() + "/book!index.xhtml");
		mWebViewController.loadWebUrl(url);
	}

	/**
	 * 加载排行Tab
	 */
	public void gotoPaiHang(FrameRightSlideFragment.BookStoreTab tag) {
		clearHistory();
		String url = getUrl(mContext, UrlManager.getZwscHostUrl() + "/book!ph.xhtml");
		mWebViewController.loadWebUrl(url);// 排行
	}

	/**
	 * 加载分类Tab
	 */
	public void gotoFenLei(FrameRightSlideFragment.BookStoreTab tag) {
		clearHistory();
		String url = getUrl(mContext, UrlManager.getZwscHostUrl() + "/book!fl.xhtml");
		mWebViewController.loadWebUrl(url);
	}

	/**
	 * 加载免费Tab
	 */
	public void gotoMianFei(FrameRightSlideFragment.BookStoreTab tag) {
		clearHistory();
		String url = getUrl(mContext, UrlManager.getZwscHostUrl() + "/bookv3/xmbd");
		mWebViewController.loadWebUrl(url);         // 免费
	}

	/**
	 * 加载搜索页
	 */
	public void gotoSouSuo(FrameRightSlideFragment.BookStoreTab tag) {
		clearHistory();
		String url = getUrl(mContext, UrlManager.getZwscHostUrl() + "/book!toSearch.xhtml");
		mWebViewController.loadWebUrl(url);
	}

	/**
	 * 返回键监听
	 *
	 * @return 是否拦截了返回键
	 */
	public boolean onBackPressed() {
		boolean isIntercept = true;
		MWebView mWebView = mWebViewController.getWebView();
		String title = mWebView.getTitle();
		if (mWebView.canGoBack()) {
			LogUtil.d("JsAndJava", "JsAndJava it is can go back");
			if (title == null || (title.equals("分类") || title.equals("免费") || title.equals("限免") ||
					title.equals("排行") || title.equals("搜索"))) {
				gotoBookStoreIndex(FrameRightSlideFragment.BookStoreTab.BookStoreTab_Jingpin);
			} else if (title.equals("重磅") || title.equals("男频") || title.equals("女频") || title.equals("出版物")
					|| title.equals("精品")) {
				mWebView.stopLoading();
				LogUtil.d(this, "是精品了");
				isIntercept = false;
			} else {
				WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
				// 判断数据刷新还是图书列表
				String url = mWebBackForwardList.getCurrentItem().getOriginalUrl();
				if (url != null && (url.contains("bs/sbsDetail?") || url.contains("bs/tbsDetail?"))) {
					int id = -1;
					for (int i = 0; i < mWebBackForwardList.getCurrentIndex(); i++) {
						String originalUrl = mWebBackForwardList.getItemAtIndex(i).getOriginalUrl();
						if (originalUrl != null) {
							if (originalUrl.contains("bs/mybsList?")) {
								id = i;
								break;
							} else if (originalUrl.contains("bs/reshai?")) {
								id = i;
							} else if (originalUrl.contains("bs/reqiu?")) {
								id = i;
							}
						}
					}
					if (id >= 0) {
						int steps = mWebBackForwardList.getCurrentIndex() - id;
						mWebView.goBackOrForward(-steps);
						return isIntercept;
					}
				}

				String curUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex()).getUrl();

				if (curUrl != null && (curUrl.contains("qq.com") || curUrl.contains("weibo.com"))) {
					clearAllHistory();
					gotoAccountCenter();
				} else if (curUrl != null && curUrl.endsWith("web/nonetwork.html")) {
					if (mWebView.canGoBackOrForward(-2)) {
						mWebView.goBackOrForward(-2);
					} else {
						isIntercept = false;
					}
				} else {
					String historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1)
							.getUrl();
					if (historyUrl != null && (historyUrl.contains("alipay!order.xhtml")
							|| historyUrl.contains("rdo!order.xhtml"))) {
						// 上一页是支付下单页时跳过它
						if (mWebView.canGoBackOrForward(-2)) {
							mWebView.goBackOrForward(-2);
						} else {
							mWebView.goBack();
						}
					} else {
						{
							mWebView.goBack();
						} // goBack()表示返回WebView的上一页面
					}
				}
			}
		} else {
			mWebView.stopLoading();
			isIntercept = false;
		}
		return isIntercept;
	}

	public void reload() {
		MWebView mWebView = mWebViewController.getWebView();
		mWebView.reload();
	}

	public void gotoUrl(String url) {
		mWebViewController.loadWebUrl(url);
	}


	private void clearAllHistory() {
		if (mWebViewController != null) {
			if (mWebViewController.getWebView() != null) {
				mWebViewController.getWebView().clearHistory();
				mWebViewController.getWebView().clearCache(true);
			}
		}

		LogUtil.d("JsAndJava", "clearAllHistory: is called");
	}

	public void clearHistory() {
	}

	public void destroy() {
		MWebView mWebView = mWebViewController.getWebView();
		mWebView.stopLoading();
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (Exception ex) {

			}
		}
		if (messageReceiver1 != null) {
			mContext.unregisterReceiver(messageReceiver1);
		}
		if (messageReceiver2 != null) {
			mContext.unregisterReceiver(messageReceiver2);
		}
		if (mChargeHandler != null) {
			MessageCenter.removeObserver(mChargeHandler);
		}
	}

	public Handler msgHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INNER_SHARE) {
				ShelfItemBook book = (ShelfItemBook) msg.obj;
				Js2Ja_DoShare(book.getBookId(), book.getName(), book.getFullCover(), (Activity) mContext);
			} else if (msg.what == INNER_UPDATE_VERSION) {
				VersionInfo info = (VersionInfo) msg.obj;
				UpdateUtil.showUpdateDialog((Activity) mContext, info);
			} else if (msg.what == INNER_PAGE_CHANGE) {
				// 应该通知主界面了
				if (mMainHandler != null) {
					Message msgOther = new Message();
					msgOther.what = MSG_SET_TITLE;
					msgOther.obj = msg.obj;
					mMainHandler.sendMessage(msgOther);
				}

			} else if (msg.what == INNER_SMS_ORDER_SUCCE) {
				gotoOrderSuccessful();
			} else if (msg.what == INNER_REFRESH_PAGE) {
				LogUtil.d(this, "handleMessage mCurUrl=" + mCurUrl);
				if (mPayCallBack != null) {
					mPayCallBack.paySuccess((String) msg.obj);
				}
			} else if (msg.what == INNER_GOTO_PAY) {
				if (mPayCallBack != null) {
					String url = (String) msg.obj;
					mPayCallBack.gotoPay(url, "");
				}
			} else if (msg.what == INNER_CLOSE_PAY) {
				if (mPayCallBack != null) {
					mPayCallBack.closePay();
				}
			}
		};
	};

	DialogUtil.LoadingDialog pd = null;

	private void sendSMS(String phoneNumber, String message) {
		pd = DialogUtil.getLoadingDialog(mContext);
		pd.setMessage("正在提交支付请求..");
		// ---sent to the receiver m_phone---
		PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent(SENT), 0);

		// ---handle the delivery event---
		PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0, new Intent(DELIVERED), 0);

		// ---Get the SmsManager instance and call the sendTextMessage---
		SmsManager sms = SmsManager.getDefault();
		LogUtil.d(this, "发送给：" + phoneNumber + "内容：" + message);
		sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
		pd.show();
	}

	private void initWebViewCache(int cache) {
		MWebView mWebView = mWebViewController.getWebView();
		setWebViewCache(cache);

		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);

		String cacheDirPath = mContext.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
		LogUtil.d(this, "webcache=" + APP_CACAHE_DIRNAME);
		mWebView.getSettings().setDatabasePath(cacheDirPath);
		mWebView.getSettings().setAppCachePath(cacheDirPath);// 设置App Cache缓存路径
		mWebView.getSettings().setAppCacheEnabled(true);// 启用App Cache功能
	}

	public static void clearWebViewCache(Context context) {

		// 清除数据库
		try {
			context.deleteDatabase("webview.db");
			context.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// WebView 缓存文件
		String appCacheDir = context.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;

		String webviewCacheDir = context.getCacheDir().getAbsolutePath() + "/webviewCache";

		// 删除缓存文件
		FileUtils.deletfDirectory(webviewCacheDir);
		FileUtils.deletfDirectory(appCacheDir);
	}

	public boolean isInited() {
		return mWebViewController.getWebView().isInited();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mShareUtil != null) {
			return mShareUtil.onKeyDown(keyCode, event);
		}
		return false;
	}

	@JavascriptInterface
	public void jsCheckDownloadState(String bookId) {
		LogUtil.d("URL", "jsCheckDownloadState:" + bookId);
		DownloadState state = new DownloadState();
		state.bookId = bookId;
		state.state = MainActivity.jsCheckDownloadState(bookId) + "";
		mWebViewController.loadWebUrl("javascript:jsCheckDownloadStateByClient(" + state.toString() + ")");
	}

	@JavascriptInterface
	public void jsStartDownload(final String bookId, final String bookName) {
		jsStartDownload(bookId,bookName,"true","");
	}

	@JavascriptInterface
	public void jsStartDownloadV2(String params) {
		try {
			JSONObject json = new JSONObject(params);
			final String bookId = json.optString("bookId");
			final String bookName = json.optString("bookName");
			final String author = json.optString("author");
			boolean outdown = json.optBoolean("outdown");
			if(outdown){
				//如果是外网，检查是否在书架里面，如果在则不下载，不在里面才下载
				boolean isExist = false;
				try {
					isExist = GlobalApp.getInstance().getDataHelper().getShelfBookDao().idExists(bookId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(!isExist){
					jsStartDownload(bookId,bookName,"true",author);
				}
			}else{
				jsStartDownload(bookId,bookName,"true",author);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void jsStartDownload(final String bookId, final String bookName, final String isShowTip) {
		jsStartDownload(bookId,bookName,isShowTip,"");
	}

	@JavascriptInterface
	public void jsStartDownload(final String bookId, final String bookName, final String isShowTip,final String author) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isShowTip != null && isShowTip.equals("true")) {
					ToastUtil.showToast(mContext, "开始下载...");
				}
				LogUtil.d("DownloadService", "jsStartDownload:" + Thread.currentThread().getName());
				boolean isExist = false;
				try {
					isExist = GlobalApp.getInstance().getDataHelper().getShelfBookDao().idExists(bookId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(isExist){
					DownloadState state=new DownloadState();
					state.bookId=bookId;
					state.state="0";
					mWebViewController.loadWebUrl("javascript:jsCheckDownloadStateByClient(" + state.toString() + ")");
				}
				String cover = UrlManager.getBookCoverImg(null,bookId);
				MainActivity.jsStartDownload(bookId, bookName, cover,author);
			}
		});
	}

	@JavascriptInterface
	public void jsPauseDownload(String bookId) {
		LogUtil.d("DownloadSerivce", "jsPauseDownload:" + bookId);
		MainActivity.jsPauseDownload(bookId);
	}

	@JavascriptInterface
	public void jsResumeDownload(String bookId) {
		LogUtil.d("DownloadSerivce", "jsResumeDownload:" + bookId);
		MainActivity.jsResumeDownload(bookId);
	}

	@JavascriptInterface
	public void jsBookInShelf(String bookId) {
		DownloadState state = new DownloadState();
		state.bookId = bookId;
		try {
			state.state = GlobalApp.getInstance().getDataHelper().getShelfBookDao().idExists(bookId) ? "0" : "1";
		} catch (Exception e) {
			e.printStackTrace();
			state.state = "1";
		}
		mWebViewController.loadWebUrl("javascript:jsBookInShelfStateByClient(" + state.toString() + ")");
	}

	/**
	 * 打开总结页面
	 */
	@JavascriptInterface
	public void jsOpenMyReadSummay() {
		mContext.startActivity(MyReadSummaryActivity.Instance(mContext));
	}

	/** 打开我的读书笔记 */
	@JavascriptInterface
	public void jsOpenMyReadNotes(String bookId, String bookName, String author, String authorId) {
		ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
		book.setBookId(bookId);
		book.setName(bookName);
		book.setAuthorId(authorId);
		book.setAuthorName(author);
		mContext.startActivity(MyReadNotesActivity.Instance(mContext, book));
	}

	/**
	 * 打开对话框，让用户选择，是手机拍照，相册，还是系统图片选择
	 */
	@JavascriptInterface
	public void jsOpenSelectUserHeadPicDialojsUserInfog() {
		if (mMainHandler != null) {
			Message msg1 = Message.obtain();
			msg1.what = MSG_MODIFY_USER_PIC_FROM_LOCAL_BEGIN;
			mMainHandler.sendMessage(msg1);
		}
	}

	/**
	 * 上传图片之后，相当于修改了用户头像， 因此需要重新加载一下用户中心页面
	 */
	@JavascriptInterface
	public void jsModifyUserHeaderPicFromLocalSuccess() {
		mWebViewController.getWebView();
		String url = getUrl(mContext, UrlManager.getZwyhHostUrl() + "/user!info.xhtml?modifyImgFlag=1");
		mWebViewController.loadWebUrl(url);
	}



	/** 用户选择自己书架上的书籍，创建个人分享书单 */
	@JavascriptInterface
	public void jsOpenSelectShelfBooksForCreateShareBooks() {
		if (mMainHandler != null) {
			Message msg1 = Message.obtain();
			msg1.what = MSG_OPEN_DIALOG_IMPORT_SHELF_BOOKS_FOR_CREATE_SHARE_BOOKS;
			mMainHandler.sendMessage(msg1);
		}
	}

	/** 用户选择在线书城搜索展示的书籍，创建个人分享书单 */
	@JavascriptInterface
	public void jsOpenSelectSearchedBooksForCreateShareBooks(String strJson) {
		if (mMainHandler != null) {
			Message msg1 = Message.obtain();
			msg1.what = MSG_OPEN_DIALOG_IMPORT_SEARCH_BOOKS_FOR_CREATE_SHARE_BOOKS;
			msg1.obj = strJson;
			mMainHandler.sendMessage(msg1);
		}
	}

	/** 设置导入之后的结果 */
	@JavascriptInterface
	public void jsSetCreateShareBooksResult(List<SimpleBook> books) {
		String json = new Gson().toJson(books);
		mWebViewController.loadWebUrl("javascript:addsBsBooks('{\"book_data\":" + json + "}')");
	}

	@JavascriptInterface
	public void jsOpenRecommendBooksFromSearchBooksForDialog(String strJson){
		if(mMainHandler!=null){
			Message msg1 = Message.obtain();
			msg1.what = MSG_OPEN_DIALOG_RECOMMEND_BOOKS_FROM_SEARCH_BOOKS;
			msg1.obj = strJson;
			mMainHandler.sendMessage(msg1);
		}
	}

	@JavascriptInterface
	public void jsSetRecommendShareBookResult(SimpleBook book){
		List<SimpleBook> books = new ArrayList<SimpleBook>();
		books.add(book);
		String json = new Gson().toJson(books);
		mWebViewController.loadWebUrl("javascript:jsSetRecommendShareBookResult('{\"book_data\":" + json + "}')");
	}


	private class DownloadState {
		String bookId;// 书籍ID
		String state;// 0 在书架 1不在书架

		@Override
		public String toString() {
			String str = "{'bookId':\"" + bookId + "\",'state':\"" + state + "\"}";
			String s = "";
			try {
				s = new String(str.getBytes("utf-8"));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return s;
		}
	}
}
