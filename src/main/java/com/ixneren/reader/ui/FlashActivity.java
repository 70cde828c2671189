/*
 * Runs the launch screen: it binds the chapter download service, handles VIEW deep links that add
 * a book to the shelf (and may start a chapter download or sign in with a token), then picks a
 * startup path. A changed or missing saved version code means first run: doInitAppTask imports
 * bundled books and sidebar config from assets, pads the wait to at least two seconds, then opens
 * the guide screen. Otherwise LoadAppDataTask restores cached sidebar and feed data, posts a
 * version check to a worker thread and posts the shelf jump two seconds later, unless a timed
 * splash ad has taken over. The isFinished flag is set whenever the shelf or ad screen is opened,
 * and the splash ad timer and click handlers check it. A MessageCenter observer sets push tags
 * when MSG_APP_SET_TAG arrives.
 */
package com.ixneren.reader.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.content.aidl.IRemoteService;
import com.ixneren.reader.common.KConstants;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.GsonHelper;
import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.util.LocalCacheUtil;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.AppFeedsInfo;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.NotificationMsg;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.content.AccountService;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.VersionInfo;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.JSONHandle;
import com.ixneren.readerapi.network.NetworkUtil;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.ixneren.readerapi.utils.FileUtils;
import com.ixneren.readerapi.utils.LogUtil;
import com.ixneren.readerapi.utils.Util;
import com.ixneren.singlebook.R;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashActivity extends AnalyticsSupportedActivity {

	/**
	 * Data of the latest launching intent, kept so the service connection callback can replay a
	 * download link that arrived before binding finished.
	 */
	private Uri uri = null;
	IRemoteService mRemoteService;
	/**
	 * On connect, a positive mDownloadChapterCount means a download link was handled while
	 * mRemoteService was still null, so the link is processed again and startDownload2 can now
	 * run.
	 */
	private ServiceConnection mRemoteConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mRemoteService = IRemoteService.Stub.asInterface(service);
			if (mDownloadChapterCount > 0)
				doProcessDownloadAciton(getIntent(), uri);
		}
		public void onServiceDisconnected(ComponentName className) {
			mRemoteService = null;
		}
	};

	/**
	 * Chapters requested by the last download link; reset to 0 only after startDownload2 succeeds,
	 * so a value above 0 marks a download still waiting for the service.
	 */
	private int mDownloadChapterCount;
	private String mhost = "";
	private String token = "";
	/**
	 * Set only for a timed splash ad (adAction 0); LoadAppDataTask then skips its own two-second
	 * shelf jump, because the ad's timer does the jump.
	 */
	private volatile boolean hasShowCustomlizeSplash = false;//是否显示了客户自定义的splash
	private HandlerThread mThread = null;
	private Handler mHandler = null;
	private Handler mGotoHandler;
	/**
	 * Default jump to the shelf, posted on mGotoHandler; the splash ad click handlers and
	 * onDestroy remove it.
	 */
	private Runnable mGotoRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			startShelfActivity();
		}
	};
	
	/**
	 * Registered with MessageCenter in onCreate and removed in onDestroy; it runs on the main
	 * looper and reacts only to MSG_APP_SET_TAG.
	 */
	private Handler mGlobalHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MessageCenter.MSG_APP_SET_TAG){
				setPushTag();
			}
		}
	};
	
	/**
	 * Runs on the HandlerThread from LoadAppDataTask. It compares the installed versionCode with
	 * the server's, stores the sync intervals, then either flags and broadcasts the new version or
	 * resets the flag. Example: installed 40, server 41 gives an update; server 40 does not.
	 */
	private final Runnable checkNewVersionRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			//检查版本更新
			int curVerCode = 1;
			VersionInfo newVersionInfo = null;
			boolean bHasUpdate;
			try
			{
				// If the lookup fails, curVerCode stays 1.
				curVerCode = FlashActivity.this.getPackageManager().getPackageInfo(FlashActivity.this.getPackageName(), 0).versionCode;
			}
			catch (NameNotFoundException e1)
			{
				e1.printStackTrace();
			}
			try
			{
				newVersionInfo = new ContentService(getApplicationContext()).getVersionInfo();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// A failed request leaves newVersionInfo null, which counts as no update.
			if(newVersionInfo == null)
				bHasUpdate = false;
			else{
				Log.d("URL", "newVersionInfo:" + newVersionInfo.versionCode + " curVerCode:" + curVerCode);
				bHasUpdate = curVerCode < newVersionInfo.versionCode;
			}
			
			//获取同步时间
			JSONHandle.SyncConfigData syncConfigData;
			try {
				// sssp is already set, because onCreate creates it before any task starts. The
				// intervals are kept only when the server returns data.
				syncConfigData = new ContentService(getApplicationContext()).getSyncConfigData();
				if (syncConfigData!=null) {
					sssp.setBookExpireInfoSyncIntervalInMinute(syncConfigData.expireDataSyncInterval);
					sssp.setShelfSyncIntervalInMinute(syncConfigData.shelfSyncInterval);
				}
				
			} catch (ErrorMsgException e) {
				e.printStackTrace();
			}
			
			if (bHasUpdate)//有新版本
			{
				GlobalApp.getInstance().setNewVersion(true, newVersionInfo);
				//发出新版本通知
				final VersionInfo dialogInfo = newVersionInfo;
				Message gmsg = Message.obtain();
				gmsg.what = MessageCenter.MSG_NEW_VERSION_TIP;
				gmsg.obj = dialogInfo;
				MessageCenter.broadcast(gmsg);
			}
			else
				GlobalApp.getInstance().resetNewVersionState();
			// Drops the references once the one-shot check ends.
			mHandler = null;
			mThread = null;
		}
	};

	private SystemSettingSharedPreferencesUtils sssp;
	boolean isFirst;
	private int verCode;
	private String verionName = null;
	/**
	 * Reads the version code saved under "verCode1", overwrites it with the current one, and
	 * returns true when the two differ. A fresh install has nothing that parses, so the saved
	 * value is -1 and the result is true. Example: saved "40", installed 41 gives true; the next
	 * launch reads 41 and gives false. sssp must exist before this is called.
	 */
	private boolean checkIsFirstRun(){
		// 0)获取版本号
		int curVerCode = 1;
		try {
			curVerCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// 1)检查版本是否是第一次启动
		String sveVerCode = sssp.readStr("verCode1");
		int curSaveCode = -1;
		try
		{
			curSaveCode = Integer.parseInt(sveVerCode);
		}
		catch (Exception e)
		{
		}
		verCode = curVerCode;
		sssp.saveStr("verCode1", "" + verCode);
		return curVerCode != curSaveCode;
	}

	private void startAndBindDownloadService(){
		// 7)开启及绑定下载Service
		Intent i = new Intent(this.getApplicationContext(), ChapterDownloadManager.class);
		// The service is started as well as bound, so it keeps running after unbindService in
		// onDestroy; BIND_AUTO_CREATE creates it on bind if needed.
		startService(i);
		bindService(i, mRemoteConnection, Context.BIND_AUTO_CREATE);
	}

	private void unBindDownloadService(){
		// 8) unBind下载Service
		if (mRemoteService != null && mRemoteConnection != null)
			unbindService(mRemoteConnection);
	}
	
	/**
	 * Reads bookid, downloadchapterCount, bookName and cover from the link. An unparseable count
	 * keeps the previous value. With a count of 0 or more, the book is written to the shelf
	 * database with createOrUpdate, so repeated links update the same row, and an add broadcast
	 * goes out. Example: a count of 5 before binding saves the book but starts nothing;
	 * onServiceConnected then sees 5, runs this again, calls startDownload2 with 5 and resets to
	 * 0.
	 */
	private void doProcessDownloadAciton(Intent intent , Uri uri){
		String bookId = uri.getQueryParameter("bookid");
		String strChapterCount = uri.getQueryParameter("downloadchapterCount");
		String bookName = uri.getQueryParameter("bookName");
		String cover = uri.getQueryParameter("cover");
		try
		{
			mDownloadChapterCount = Integer.parseInt(strChapterCount);
		}
		catch (Exception e1)
		{
		}
		if (mDownloadChapterCount >= 0)
		{
			// 将item添加到书架数据库
			ShelfItemBook mDownloadBook = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
			mDownloadBook.setBookId(bookId);
			mDownloadBook.setName(bookName);
			mDownloadBook.setLastReadDate(System.currentTimeMillis());
			mDownloadBook.setCover(cover);
			try {
				GlobalApp.getInstance().getDataHelper().getShelfBookDao()
						.createOrUpdate(mDownloadBook);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			Message msg = Message.obtain(null, MessageCenter.MSG_RV3_UI_SHELF_ADD_SHELF_ITEM, mDownloadBook);
			MessageCenter.broadcast(msg);
			// 开始下载章节
			if (mRemoteService != null)
				try {
					mRemoteService.startDownload2(bookId, bookName,
							mDownloadChapterCount);
					mDownloadChapterCount = 0;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Uses the lowercase "bookname" parameter, unlike the download link's "bookName". It only adds
	 * the book to the shelf, and only when bookid is present; no download starts.
	 */
	private void doOfflineRead(Intent intent , Uri uri){
		String bookhId = uri.getQueryParameter("bookid");
		String bookhName = uri.getQueryParameter("bookname");
		String coverh = uri.getQueryParameter("cover");
		if (bookhId != null)
		{
			ShelfItemBook mDownloadBook = new ShelfItemBook(
					IBookbase.BookType.Type_IxneRen);
			mDownloadBook.setBookId(bookhId);
			mDownloadBook.setName(bookhName);
			mDownloadBook.setLastReadDate(System.currentTimeMillis());
			mDownloadBook.setCover(coverh);
			try
			{
				GlobalApp.getInstance().getDataHelper().getShelfBookDao()
						.createOrUpdate(mDownloadBook);
			} catch (SQLException e)
			{
				e.printStackTrace();
			}
			Message msg = Message.obtain(null, MessageCenter.MSG_RV3_UI_SHELF_ADD_SHELF_ITEM, mDownloadBook);
			MessageCenter.broadcast(msg);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Binding comes first, so the connection can arrive while the deep link is still being
		// handled.
		startAndBindDownloadService();
		setContentView(R.layout.flash_act);
		
		//初始化PUSH
		PushManager.getInstance().initialize(this.getApplicationContext());
		MessageCenter.addNewObserver(mGlobalHandler);
		
		// Stays true unless an H5 link carries a token while no one is logged in; in that case
		// logInH5 replaces the normal logIn.
		boolean logInFlag = true;
		Intent intent = getIntent();
		uri = intent.getData();
		if (uri != null) {
			String scheme = uri.getScheme();
			
			token = uri.getQueryParameter("token");
			mhost = uri.getHost();
			String action = intent.getAction();
			// Only VIEW intents are routed. Scheme "androidchineseall" means a download link.
			// Scheme "androidchineseallh5" with host "h5" means an offline-read link.
			if(action != null && action.equals("android.intent.action.VIEW")){
					if (scheme != null
							&& scheme.equals("androidchineseall")) {
						doProcessDownloadAciton(intent,uri);
					}else if (scheme != null
							&& scheme.equals("androidchineseallh5")
							&& mhost.equals("h5")) {
						if (!AccountUtils.Instance().isLogined() && (token != null && !token.equals(""))) {
							AccountService.Instance().logInH5(token);
							logInFlag = false;
						}
						doOfflineRead(intent,uri);
					}
			}
		}
		if(logInFlag){
			AccountService.Instance().logIn();
		}
		sssp = new SystemSettingSharedPreferencesUtils(this);
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onError(this);
		NetworkUtil.checkNetType(this);
		
		// Has to follow the creation of sssp, which it reads, and has to come before initView,
		// which skips the custom splash on first run.
		isFirst = checkIsFirstRun();
		initView();
		// Without an SD card only the dialog is shown, and its button finishes the activity; no
		// startup task runs and no jump is posted.
		if(!Util.sdcardReady(getApplicationContext())){
			AlertDialog sdDialog = new AlertDialog.Builder(this).setMessage("未检测到SD卡,请检查SD卡是否正确插入!").setNegativeButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			}).create();
			sdDialog.show();
		}else if(isFirst){//App第一次登录，清空本地视图接口缓存数据
			// On first run the last sync date and the side-panel zip version are both reset to 0.
			sssp.setLastSyncAppConfigDataDate(0);
			sssp.setLeftFragmentZipVersionCode(0);
			doInitAppTask written = new doInitAppTask();
			written.execute("");
		}else{
			new LoadAppDataTask().execute("");
		}
	}
	
	/**
	 * Builds two push tags, the channel id and the version name. The defaults "3000" and "4.1.1"
	 * apply when the manifest has no meta-data. Result 0 means success and 20001 means too many
	 * tags; either way the outcome is only logged. A missing package raises a RuntimeException.
	 */
	private void setPushTag(){
		final Tag t = new Tag();
		String cnid = "3000";
		String version = "4.1.1";
		try
		{
			ApplicationInfo applicationInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			if (applicationInfo != null
					&& applicationInfo.metaData != null)
			{
				cnid = applicationInfo.metaData.get(
						"APP_CNID").toString();
				version = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
			}

		} catch (NameNotFoundException e)
		{
			throw new RuntimeException(
					"Could not read the name in the manifest file.", e);
		}
		
		LogUtil.e("Push", "setTag cnid:" + version);
		t.setName(cnid);
		
		final Tag t1 = new Tag();
		t1.setName(version);
		
		int result = PushManager.getInstance().setTag(this, new Tag[]{t,t1});
        String text;
        switch (result) {
            case 0:
                text = "设置标签成功" + UrlManager.CNID;
                break;

            case 20001:
                text = "设置标签失败，tag数量过大";
                break;

            default:
                text = "设置标签失败，setTag异常";
                break;
        }
        LogUtil.e("Push", "setTag result:" + text);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		uri = intent.getData();
		if (uri != null) {
			String scheme = uri.getScheme();
			token = uri.getQueryParameter("token");
			mhost = uri.getHost();
			String action = intent.getAction();
			if (action != null && action.equals("android.intent.action.VIEW")) {
					if (scheme != null
							&& scheme.equals("androidchineseall")) {
						doProcessDownloadAciton(intent,uri);
					}else if (scheme != null
							&& scheme.equals("androidchineseallh5")
							&& mhost.equals("h5")) {
						if (!AccountUtils.Instance().isLogined() && (token != null && !token.equals(""))) {
							AccountService.Instance().logInH5(token);
						}
						doOfflineRead(intent,uri);
					}
			}
		}
	}
	
	/**
	 * Shows the version name, with " v3.3.1" as the fallback. On non-first launches, if the splash
	 * notification's ad image is disk-cached at screen size, the image becomes the root background
	 * and the logo, info and version views are hidden.
	 */
	private void initView(){
		TextView txtVersion = (TextView) findViewById(R.id.txt_version);
		verionName = " v3.3.1";
		try
		{
			verionName = " v " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + " ";
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		txtVersion.setText(verionName);
		final NotificationMsg msg = GlobalApp.getInstance().getNotificationManager().getSplashNotication();
		if(!isFirst && msg != null 
				&& ImageLoader.getInstance().isDiskCached(msg.getAdImgUrl(), GlobalApp.getInstance().getScreenWidth(), GlobalApp.getInstance().getScreenHeight())){
			//App之前启动过显示自定义推广图
			final Bitmap bmp = ImageLoader.getInstance().getCacheBitmap(msg.getAdImgUrl(), GlobalApp.getInstance().getScreenWidth(), GlobalApp.getInstance().getScreenHeight());
			if(bmp != null && !bmp.isRecycled()){
				View vAppInfo = findViewById(R.id.v_app_info);
				vAppInfo.setVisibility(View.GONE);
				findViewById(R.id.logo).setVisibility(View.GONE);
				final View root = findViewById(R.id.root);
				txtVersion.setVisibility(View.GONE);
				BitmapDrawable drawable = new BitmapDrawable(bmp);
				root.setBackgroundDrawable(drawable);
				// adAction 0 means the ad stays for getStayTime seconds and a tap opens the shelf
				// plus the ad page. adAction 1 only handles taps, so the default two-second jump
				// from LoadAppDataTask still fires.
				if(msg.getAdAction() == 0){//停留指定秒数后自动进入书架，点击则打开广告
					hasShowCustomlizeSplash = true;
					//设置一个停留的时长
					stayTime = msg.getStayTime() * 1000;
					// Stays under 500 ms become 1000 ms. Example: 0 s gives 1000 ms and 3 s gives
					// 3000 ms.
					if(stayTime < 500){
						stayTime = 1000;
					}
					//先取消之前的Runnable，以免产生跳转无效应
					if(mGotoHandler != null){
						mGotoHandler.removeCallbacks(mGotoRunnable);
					}else{
						mGotoHandler = new Handler(getMainLooper());
					}
					final Runnable autoJumpRunnable = new Runnable()
					{
						@Override
						public void run()
						{
							if(mGotoHandler != null){
								mGotoHandler.removeCallbacks(mGotoRunnable);	
							}
							// Skips the shelf if a tap already opened it.
							if(!isFinished){
								isFinished = true;
								startShelfActivity();
							}
						}
					};
					root.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if(!isFinished){
								if(mGotoHandler != null){
									mGotoHandler.removeCallbacks(mGotoRunnable);
									mGotoHandler.removeCallbacks(autoJumpRunnable);
								}
								// The shelf is started before the ad page, so the ad page opens
								// above the shelf.
								startShelfActivity();
								isFinished = true;
								if(msg.getAdUrl() != null && !msg.getAdUrl().equals(""))
								{
									// 清空webview cache
									JsAndJava.clearWebViewCache(getApplicationContext());
									startActivity(CommonWebViewActivity.Instance(getApplicationContext(), JsAndJava.getUrlForMoreParams(getApplicationContext(),msg.getAdUrl())));
								}
							}
						}
					});
					mGotoHandler = new Handler(Looper.getMainLooper());
					mGotoHandler.postDelayed(autoJumpRunnable, stayTime);
					
				}else if(msg.getAdAction() == 1){//点击直接跳转广告界面
					hasShowCustomlizeSplash = false;
					root.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if(!isFinished){
								if(mGotoHandler != null){
									mGotoHandler.removeCallbacks(mGotoRunnable);
								}
								// With an ad URL the ad page opens and this activity finishes
								// without opening the shelf. Without one, the tap goes to the
								// shelf.
								if (msg.getAdUrl() != null && !msg.getAdUrl().equals(""))
								{
									JsAndJava.clearWebViewCache(getApplicationContext());
									startActivity(CommonWebViewActivity.Instance(getApplicationContext(), JsAndJava.getUrlForMoreParams(getApplicationContext(),msg.getAdUrl())));
									finish();
									isFinished = true;
								}else{
									startShelfActivity();
									isFinished = true;
								}
							}
						}
					});
				}
			}
		}
	}
		
	/**
	 * Every path to the main screen goes through here; it finishes the splash and marks it done.
	 */
	public void startShelfActivity(){
		startActivity(MainActivity.Instance(getApplicationContext()));
		finish();
		isFinished = true;
	}

	@Override
	protected void onDestroy(){
		// unBindDownloadService only unbinds if the connection has already been made.
		unBindDownloadService();
		MessageCenter.removeObserver(mGlobalHandler);
		if(mGotoHandler != null){
			mGotoHandler.removeCallbacks(mGotoRunnable);
		}
		mGotoHandler = null;
		super.onDestroy(); 
	}

	@Override
	public void onPause() {
	    super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * Ad stay time in milliseconds; -1 until a timed splash ad sets it.
	 */
	long stayTime = -1;
	private volatile boolean isFinished = false;
	/**
	 * The empty override makes the back key do nothing on this screen.
	 */
	@Override  
	public void onBackPressed(){
	}    
	
	/**
	 * Lists "book_data" in assets and treats each entry not ending in ".json" as a book directory,
	 * mapping it to the names of the files inside. An IOException or an empty folder yields an
	 * empty map.
	 */
	private Map<String, List<String>> readAssetBookChapterIds(){
		Map<String, List<String>> mAssetBookChpaters = new HashMap<String, List<String>>();
		AssetManager assets = getAssets();
		try {
			String[] books = assets.list("book_data");
			if (books!=null) {
				for (String b : books) {
					if(b.endsWith(".json")){
						
					}else{
						String[] cpts = assets.list("book_data/"+b);
						if (cpts!=null) {
							List<String> chapters = new ArrayList<String>();
							for (String c : cpts) {
								chapters.add(c);
							}
							mAssetBookChpaters.put(b, chapters);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mAssetBookChpaters;
	}

	/**
	 * First-run setup, started only from the isFirst branch of onCreate.
	 */
	class doInitAppTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(String... params){
			// The asset chapter ids are published before the import, on both startup paths.
			Map<String, List<String>> assetsData =  readAssetBookChapterIds();
			GlobalApp.getInstance().setAssetsBookChapterIds(assetsData);
			if(isFirst)// 1 保存数据到书架数据库
			{
				PackBookData cpackData = null;
				String strPackData = null;
				try {
					// pack_data.json is parsed into PackBookData. Each listed book is saved to the
					// shelf, and its asset folder is copied to BOOK_PATH/<bookId>. An exception
					// stops the remaining books.
					strPackData = FileUtils.readStringFromBuffer(getAssets().open("book_data/pack_data.json"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				if(strPackData != null)
					cpackData = GsonHelper.json2Bean(strPackData, PackBookData.class);
				
				if(cpackData != null){//批量导入预置书籍
					try {
						for (int i = 0; i < cpackData.data.size(); i++) {
							
							GlobalApp.getInstance().getDataHelper().getShelfBookDao().createOrUpdate(cpackData.data.get(i));
							FileUtils.copyAssetsData(getApplicationContext(), "book_data/"+cpackData.data.get(i).getBookId(), GlobalConstants.BOOK_PATH+"/"+cpackData.data.get(i).getBookId() , "dir.ski");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				//加载SlideFrame数据
				String strJson = FileUtils.readAssetsJsonFile(FlashActivity.this.getApplicationContext(),"app_cfg/sideset.json");
				if(strJson != null){
					List<List<SlideFrameModuleItem>> data = JSONHandle.parseSlideFrameModuleItems(strJson);
					LocalCacheUtil.save("slide_frame_module_item_data", strJson);
					GlobalApp.getInstance().setSlideFrameData(data);
				}
				
				// One preset book is built as JSON from the KConstants values, with cover
				// "<id>.jpg" and the current time as last read time. Its assets are copied from a
				// top-level folder named by its id. Any failure here is ignored.
				String []bookInfo = {"{\"mGroupId\":-1,"+"\"mType\":\"Type_IxneRen\","+"\"mBookName\":\""+KConstants.preBookName+"\","+"\"mReadPercent\":0,"+"\"mAuthorName\":\""+KConstants.preAuthorName+"\","+"\"mCoverUrl\":\""+KConstants.preBookId+".jpg\","
						+"\"mNewChapterCnt\":0,"+"\"mLastReadTime\":"+System.currentTimeMillis()+","+"\"mBookId\":\""+KConstants.preBookId+"\","
						+"\"mBaoyueFlag\":false}"};
				Gson gson = new Gson();
				try {
					for (int i = 0; i < bookInfo.length; i++) {
						ShelfItemBook con =gson.fromJson(bookInfo[i], ShelfItemBook.class);
						GlobalApp.getInstance().getDataHelper().getShelfBookDao().createOrUpdate(con);
						FileUtils.copyAssetsData(getApplicationContext(), con.getBookId(), GlobalConstants.BOOK_PATH+"/"+con.getBookId() , "dir.ski");
					}
				} catch (Exception e) {
				}

				long tick = System.currentTimeMillis();
				boolean isOnline = AndroidUtils.isOnline(FlashActivity.this);
				if (!isOnline) {
					String info = "没有网络连接、请检查手机网络设置。";
					// AsyncTask's default onProgressUpdate does nothing, so this message is not
					// shown.
					publishProgress("0",info);
				}
				// The splash lasts at least two seconds from tick. Example: a 300 ms online check
				// means a further 1700 ms of sleep. The import time before tick is not counted.
				long t = System.currentTimeMillis() - tick;
				if (t < 2000L) {
					try {
						Thread.sleep(2000L-t);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// 清空webview cache
			JsAndJava.clearWebViewCache(FlashActivity.this);
			// On first run the guide screen opens instead of the shelf; the version check and the
			// timed jump are not scheduled on this path.
			if(isFirst){
				startActivity(FirstGuideActivity.Instance(getApplicationContext()));
				finish();
			}else{
				startShelfActivity();
			}
		}
	}

	/**
	 * Gson target for pack_data.json; the field name data has to match the JSON key.
	 */
	static class PackBookData {
		List<ShelfItemBook> data = new ArrayList<ShelfItemBook>();
	}

	/**从缓存或者assets读取首页数据*/
	private class LoadAppDataTask extends AsyncTask<String, String, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... params)
		{
			Map<String, List<String>> assetsData =  readAssetBookChapterIds();
			GlobalApp.getInstance().setAssetsBookChapterIds(assetsData);
			List<List<SlideFrameModuleItem>> data = new ArrayList<List<SlideFrameModuleItem>>();
			// 1)读取本地缓存数据
			String dataString = LocalCacheUtil.get("slide_frame_module_item_data");
			// 本地没有数据，就读取assets数据
			if(TextUtils.isEmpty(dataString)){
				dataString = FileUtils.readAssetsJsonFile(FlashActivity.this.getApplicationContext(),"app_cfg/sideset.json");
			}
			LogUtil.d("devuser at sign >", "LocalCacheUtil string = " + dataString);
			data = JSONHandle.parseSlideFrameModuleItems(dataString);
			LogUtil.d("devuser at sign >", "LocalCacheUtil data = " + data);
			LocalCacheUtil.save("slide_frame_module_item_data", dataString);
			GlobalApp.getInstance().setSlideFrameData(data);
			
			//加载AppFeedsInfo缓存数据
			String appFeesInfoStr = LocalCacheUtil.get("app_feeds_info_data");
			if(!TextUtils.isEmpty(appFeesInfoStr)){
				AppFeedsInfo feedsInfo = GsonHelper.json2Bean(appFeesInfoStr, AppFeedsInfo.class);
				if(feedsInfo != null){
					GlobalApp.getInstance().setAppFeedsInfo(feedsInfo);
				}
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			mThread = new HandlerThread("t_check_update_thread");
			mThread.start();
			if (mThread.getLooper() != null)
			{
				mHandler = new Handler(mThread.getLooper());
				mHandler.postDelayed(checkNewVersionRunnable, 2000l);
			}
			
			// The default jump is skipped only for a timed splash ad, whose own timer opens the
			// shelf.
			if(!hasShowCustomlizeSplash){
				mGotoHandler = new Handler(Looper.getMainLooper());
				mGotoHandler.postDelayed(mGotoRunnable, 2000l);
			}
		}
	}
}
