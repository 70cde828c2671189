/*
 * Application subclass that builds and holds the app-wide singletons and shared state. onCreate
 * sets up the settings, database helper, image loader and its display options, the cache and
 * notification managers, and starts the background services; other code reaches them through the
 * static getInstance. A stack tracks open activities, so the first push sends a launch log and
 * ExitApp can finish them all. onActResume, onActStop and popActivity drive a small state machine
 * over the static flag and timestamps, logging how long the app stayed in front or in the
 * background, each span as a begin/end JSON pair.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ixneren.reader.settings.BookShelfConfig;
import com.ixneren.reader.ui.AdMsgUpdateSync;
import com.ixneren.reader.ui.DirectoryCacheManager;
import com.ixneren.reader.ui.widget.ShelfDataUtil;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.Account;
import com.ixneren.readerapi.beans.AppFeedsInfo;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.ixneren.readerapi.content.AccountService;
import com.ixneren.readerapi.db.DataHelper;
import com.ixneren.readerapi.entity.VersionInfo;
import com.ixneren.readerapi.network.JSONHandle;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.LogUtil;
import com.ixneren.singlebook.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;
import org.json.JSONObject;

public class GlobalApp extends ZLAndroidApplication {

	// 应用全局状态信息
	private static GlobalApp instance = null;

	/**
	 * Values of mActBackFlag. NONE means no span is being timed, BACK means the app was last
	 * stopped while not in the foreground, and FORCE means it is in front or stayed there. The
	 * flag starts at -1, which equals NONE.
	 */
	private static final int ACT_FLAG_NONE = -1;
	private static final int ACT_FLAG_BACK = 1;
	private static final int ACT_FLAG_FORCE = 2;

	// 用于统计程序后台运行时长、强制运行时长
	private static long mActForceStart = -1; // 缓存程序强制前端启动开始的时间
	private static long mActBackStart = -1; // 缓存程序被切换到后台运行的开始时间
	private static int mActBackFlag = -1; // 缓存某个活动是否被切换到后台

	/**
	 * Stays null until init(ZLApplication) runs; setBatteryLevel checks for that.
	 */
	private ZLAndroidApplicationWindow myMainWindow;

	// 主线程Handler，用于跨线程Ui刷新操作
	private Handler mTabHomeRefreshHandler = null;

	private DataHelper mDataHelper;

	private SystemSettingSharedPreferencesUtils sssp;
	// 书架设置信息
	private BookShelfConfig mShelfSettings;
	private ShelfDataUtil mShelfDataUtil;

	private NotificationManager mNotificationManager;

	private DirectoryCacheManager directoryCacheManager = null;

	ShelfBookPayInfoSync mBookShelfPayInfoSync;

	private AppFeedsInfo mAppFeedsInfo;
	private DisplayImageOptions mAppIconLoadOptions;
	private DisplayImageOptions mCoverImgLoadOptions;

	private DisplayImageOptions mGroupCoverImgLoadOptions;

	private DisplayImageOptions mHeaderCoverLoadOptions;

	private boolean hasInstalledReaderApp = false;

	private Account mAccount;

	private boolean mShelfStated = false;

	private int mScreenWidth, mScreenHeight;// 屏幕宽高像素

	private boolean mNewVersion;// 是否有新版本
	private VersionInfo mVerInfo;// 最新版本信息

	private float mDensity;
	private AdMsgUpdateSync mAdsSync;
	
	/**
	 * getSlideFrameData's lazy load replaces this list with a new one, while setSlideFrameData
	 * fills it in place. A caller holding an earlier reference keeps that older list.
	 */
	private List<List<SlideFrameModuleItem>> mSlideFrameData = new ArrayList<List<SlideFrameModuleItem>>();

	public String chaptercount;

	public String shareType = null;

	boolean isJPushDebug = false;

	private boolean isShowInstallReaderAppTip = false;

	private boolean hasApkFlag = false;
	
	/**
	 * Static, so it is shared by the whole process. It maps a book id to the chapter ids bundled
	 * in assets, and this class only merges into it and never clears it.
	 */
	private static Map<String, List<String>> mAssetBookChpaters = new HashMap<String, List<String>>();

	public GlobalApp() {
		super();
	}

	/**
	 * Activities in the order they were pushed. An empty stack marks the first launch in
	 * pushActivity and the last close in popActivity.
	 */
	private Stack<Activity> mActivityStack = new Stack<Activity>();

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public void setHomeRefreshHandler(Handler refreshHandler) {
		mTabHomeRefreshHandler = refreshHandler;
	}

	public Handler getHomeRefreshHandler() {
		return mTabHomeRefreshHandler;
	}

	/**
	 * 获取状态栏通知
	 */
	public NotificationManager getNotificationManager() {
		return mNotificationManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d("LOGG", "GlobalApp onCreate..");
		// Set first so that getInstance already works for code run later in this method, such as
		// the DirectoryCacheManager built from it.
		setInstance(this);
		sssp = new SystemSettingSharedPreferencesUtils(getApplicationContext());
		mAccount = sssp.getAccount();
		Object cnid = null, cnsubid = null;
		PackageManager packageManager = getPackageManager();
		// Reads the channel ids and the push debug switch from manifest meta-data. If the app's
		// own package cannot be found, start-up is aborted with a RuntimeException.
		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			if (applicationInfo != null
					&& applicationInfo.metaData != null) {
				cnid = applicationInfo.metaData.get("APP_CNID");
				cnsubid = applicationInfo.metaData.get("APP_CNSUBID");
				isJPushDebug = applicationInfo.metaData.getBoolean("JPUSH_DEBUG", false);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(
					"Could not read the name in the manifest file.", e);
		}

		// UrlManager is initialized only when APP_CNID is present in the manifest meta-data.
		if(cnid != null) {
			UrlManager.init(this, cnid.toString(), cnsubid.toString(), getPackageName());
		}
		AccountService.start();

		// Screen size and density are captured once here. setScreenWidth and setScreenHeight can
		// overwrite the size later, but the density stays as read here.
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mDensity = dm.density;

		mDataHelper = OpenHelperManager.getHelper(getApplicationContext(),
				DataHelper.class);
		mShelfSettings = new BookShelfConfig(sssp);
		mShelfDataUtil = new ShelfDataUtil();
		// 加载图片
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// The loader runs below normal thread priority, names disk cache files by MD5, keeps one
		// size per image in memory and serves the newest request first (LIFO). ImageLoader must be
		// initialized before any display call uses the options below.
		ImageLoader.getInstance().init(config);
		// Each option set shows one placeholder for loading, for an empty URI and for failure, and
		// caches in both memory and disk. The cover and group-cover sets are built identically.
		mCoverImgLoadOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.rv3_default_cover_ixneren)
				.showImageForEmptyUri(R.drawable.rv3_default_cover_ixneren)
				.showImageOnFail(R.drawable.rv3_default_cover_ixneren)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		mGroupCoverImgLoadOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.rv3_default_cover_ixneren)
				.showImageForEmptyUri(R.drawable.rv3_default_cover_ixneren)
				.showImageOnFail(R.drawable.rv3_default_cover_ixneren)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		mHeaderCoverLoadOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.rv3_nan1)
		.showImageForEmptyUri(R.drawable.rv3_nan1)
		.showImageOnFail(R.drawable.rv3_nan1)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer()).build();

		mAppIconLoadOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.rv4_app_icon)
				.showImageForEmptyUri(R.drawable.rv4_app_icon)
				.showImageOnFail(R.drawable.rv4_app_icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Stores the current time as the saved timestamp when it is later than what was saved
		// before.
		LocalExpiredDateUtil.init(getApplicationContext());
		// 初始化directoryCache 到global app里
		setDirectoryCacheManager(new DirectoryCacheManager(getInstance()));

		mNotificationManager = new NotificationManager(getApplicationContext());
		mNotificationManager.start();

		// 广告更新
		mAdsSync = new AdMsgUpdateSync(getApplicationContext());
		mAdsSync.start();
		//错误日志收集
		CrashHandler.getInstance().init(getApplicationContext());
	}

	public static void setInstance(GlobalApp instance) {
		GlobalApp.instance = instance;
	}

	/**
	 * Returns null until onCreate has called setInstance.
	 */
	public static GlobalApp getInstance() {
		return instance;
	}
	/**
	 * 返回Global App 里面的 directoryCacheManager
	 */
	public DirectoryCacheManager getDirectoryCacheManager() {
		return directoryCacheManager;
	}

	/**
	 * 初始化 Global App 里面的 directoryCacheManager
	 */
	public void setDirectoryCacheManager(DirectoryCacheManager directoryCacheManager) {
		this.directoryCacheManager = directoryCacheManager;
	}

	@Override
	public void init(ZLApplication application) {
		myMainWindow = new ZLAndroidApplicationWindow(application);
	}

	@Override
	public void setBatteryLevel(int level) {
		// Battery updates that arrive before init has created the window are dropped.
		if (myMainWindow != null) {
			myMainWindow.setBatteryLevel(level);
		}
	}

	// 获取封面加载资源
	public DisplayImageOptions getCoverImgLoadOptions() {
		return mCoverImgLoadOptions;
	}

	public DisplayImageOptions getGroupCoverImgLoadOptions() {
		return mGroupCoverImgLoadOptions;
	}

	public DisplayImageOptions getHeaderCoverLoadOptions() {
		return mHeaderCoverLoadOptions;
	}

	public boolean isShowInstallReaderAppTip() {
		return isShowInstallReaderAppTip;
	}

	public void setShowInstallReaderAppTip(boolean isShowInstallReaderAppTip) {
		this.isShowInstallReaderAppTip = isShowInstallReaderAppTip;
	}

	public boolean isHasInstalledReaderApp() {
		return hasInstalledReaderApp;
	}

	public void setHasInstalledReaderApp(boolean hasInstalledReaderApp) {
		this.hasInstalledReaderApp = hasInstalledReaderApp;
	}

	public void setHasApkFlag(boolean flag) {
		hasApkFlag = flag;
	}

	public boolean HasApkFlag() {
		return hasApkFlag;
	}
	
	public BookShelfConfig getShelfSettings() {
		return mShelfSettings;
	}

	public ShelfDataUtil getShelfDataUtil() {
		return mShelfDataUtil;
	}

	public DataHelper getDataHelper() {
		return mDataHelper;
	}

	public String getChaptercount() {
		return chaptercount;
	}

	public void setChaptercount(String chaptercount) {
		this.chaptercount = chaptercount;
	}

	public void pushActivity(Activity activity) {
		// 首次启动启动日志发送
		if (mActivityStack.isEmpty()) {
			// Runs only when the stack is empty, that is for the first activity since start or
			// since the last one was popped. The log service is therefore started and a launch log
			// sent once per such session.
			StaticsLogService.start();
			StaticsLogService.LogItem data = new StaticsLogService.LogItem();
			data.did = "";
			data.pft = "2003";
			data.pfp = "3-6";
			StaticsLogService.sendLog(data);
		}
		mActivityStack.push(activity);
	}

	public void popActivity(Activity activity) {
		// Removal matches by equals; an activity that is not on the stack leaves it unchanged.
		if (mActivityStack.contains(activity)) {
			mActivityStack.remove(activity);
		}
		// When the last activity leaves while a foreground span is open, that span is logged now,
		// since no later onActStop will close it. The flag then goes to NONE, so the next resume
		// starts a fresh span.
		if (mActivityStack.size() == 0) {
			// 启动的切换到后台的情况
			if (mActBackFlag == ACT_FLAG_FORCE && mActForceStart != -1) {
				sendActOnForceData();
			}
			mActBackFlag = ACT_FLAG_NONE;
		}
	}
	
	public void ExitApp() {
		StaticsLogService.LogItem data = new StaticsLogService.LogItem();
		data.did = "";
		data.pft = "2003";
		data.pfp = "3-7";
		StaticsLogService.sendLog(data);

		// Finishes activities from the most recently pushed down to the first, emptying the stack
		// before the services are shut down.
		while (!mActivityStack.isEmpty()) {
			Activity a = mActivityStack.pop();
			a.finish();
		}

		MessageCenter.clear();

		StaticsLogService.close();
		AccountService.close();
		mAdsSync.destroy();
	}

	public boolean isShelfStated() {
		return mShelfStated;
	}

	public void setShelfStated(boolean shelfStated) {
		this.mShelfStated = shelfStated;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		mScreenWidth = screenWidth;
		LogUtil.d("ZLFile", "ScreenWidth:" + mScreenWidth);
	}

	public float getDensity() {
		return mDensity;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		mScreenHeight = screenHeight;
	}

	public boolean isNewVersion() {
		return mNewVersion;
	}

	public void setNewVersion(boolean newVersion, VersionInfo verInfo) {
		this.mNewVersion = newVersion;
		setVerInfo(verInfo);
	}

	public void resetNewVersionState() {
		this.mNewVersion = false;
		setVerInfo(null);
	}

	public VersionInfo getVerInfo() {
		return mVerInfo;
	}

	public void setVerInfo(VersionInfo verInfo) {
		this.mVerInfo = verInfo;
	}

	public AdMsgUpdateSync getAppAdsSync() {
		return mAdsSync;
	}

	public List<List<SlideFrameModuleItem>> getSlideFrameData() {
		// Loads from the local cache file only while the in-memory list is empty. An empty or
		// unreadable cache leaves the empty list, so the file is read again on the next call.
		if(mSlideFrameData.isEmpty()) {
			String leftFragmentStringData = LocalCacheUtil.get("slide_frame_module_item_data");
			if(!TextUtils.isEmpty(leftFragmentStringData)) {
				mSlideFrameData = JSONHandle.parseSlideFrameModuleItems(leftFragmentStringData);
			}
		}
		return mSlideFrameData;
	}

	/**
	 * Copies into the existing list instead of replacing it. slideFrameData must not be null, as
	 * addAll would throw.
	 */
	public synchronized void setSlideFrameData(List<List<SlideFrameModuleItem>> slideFrameData) {
		this.mSlideFrameData.clear();
		this.mSlideFrameData.addAll(slideFrameData);
	}

	public AppFeedsInfo getAppFeedsInfo() {
		return mAppFeedsInfo;
	}

	public synchronized void setAppFeedsInfo(AppFeedsInfo appFeedsInfo) {
		this.mAppFeedsInfo = appFeedsInfo;
	}

	public DisplayImageOptions getAppIconLoadOptions() {
		return mAppIconLoadOptions;
	}

	public Account getAccount() {
		return mAccount;
	}

	public void setAccount(Account account) {
		this.mAccount = account;
	}

	public void onActResume() {
		// 判断原来状态是否是强制启动，是则不需要重置为强制前端
		if (mActBackFlag == ACT_FLAG_NONE || mActBackFlag == ACT_FLAG_BACK) {
			// From NONE or BACK a new foreground span starts now. From FORCE the earlier start
			// time is kept, so moving between activities does not restart the span.
			mActForceStart = System.currentTimeMillis();
		}
		// Returning from the background closes the background span. Example: stopped at 5000 ms
		// and resumed at 9000 ms logs begintime 5000 and endtime 9000, then clears the back start
		// to -1.
		if (mActBackFlag == ACT_FLAG_BACK) {
			sendActOnBackData();
		}
		mActBackFlag = ACT_FLAG_FORCE;
	}
	
	public void onActStop() {
		// 当程序切到后台时，有两种情况：1. 切到另一个app，2. 切到手机的桌面
		LogUtil.d("hyx at top:", Boolean.toString(isActAtTop()));
		// If the process is not in front, another app or the home screen has taken over: the
		// foreground span is logged and a background span starts. Example: resumed at 1000 and
		// stopped at 5000 logs 1000 to 5000. If the process is still in front, as when one
		// activity stops while another shows, the flag stays FORCE and nothing is logged.
		if (!isActAtTop()) {
			mActBackFlag = ACT_FLAG_BACK;
			mActBackStart = System.currentTimeMillis();
			sendActOnForceData();
		} else {
			mActBackFlag = ACT_FLAG_FORCE;
		}
	}

	private void sendActOnBackData() {
		StaticsLogService.LogItem log = new StaticsLogService.LogItem();
		log.did = "";
		log.pft = "2003";
		// did carries the span as JSON, beginning when the app went to the background and ending
		// now.
		log.did = toTimeJson(mActBackStart, System.currentTimeMillis());
		LogUtil.d("hyx sendActOnBackData:", log.did);
		log.pfp = "3-13";
		StaticsLogService.sendLog(log);
		mActBackStart = -1;
	}

	private void sendActOnForceData() {
		StaticsLogService.LogItem log = new StaticsLogService.LogItem();
		log.pft = "2003";
		log.did = toTimeJson(mActForceStart, System.currentTimeMillis());
		LogUtil.d("hyx sendActOnForceData:", log.did);
		log.pfp = "3-12";
		StaticsLogService.sendLog(log);

		// 重置
		mActForceStart = -1;
	}

	/**
	 * Checks whether this app's process is in the foreground; a null process list counts as not at top.
	 */
	private boolean isActAtTop() {
		ActivityManager actMng = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = actMng.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Only a process whose name equals the package name counts, so any separately
				// named process of this app is ignored.
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& getPackageName().equals(info.processName)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Both times are stored as strings, so start 1000 and end 5000 become begintime "1000" and
	 * endtime "5000".
	 */
	private String toTimeJson(long start, long end) {
		JSONObject json = new JSONObject();
		try {
			json.put("begintime", Long.toString(start));
			json.put("endtime", Long.toString(end));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	public void setAssetsBookChapterIds(Map<String, List<String>> mapData) {
		// A null map is ignored. For a book already present, its chapter list is replaced by the
		// new one, not merged.
		if(mapData != null)
			mAssetBookChpaters.putAll(mapData);
	}
	
	public boolean isBookChapterInAsset(String bookId, String chapterId) {
		List<String> chapters = mAssetBookChpaters.get(bookId);
		// Returns false both when the book has no entry and when the chapter is missing from the
		// book's list.
		return chapters != null ? chapters.contains(chapterId) : false;
	}
	
	public boolean isBookInAsset(String bookId) {
		return mAssetBookChpaters.containsKey(bookId);
	}
}
