/*
 * Shows the user's local bookshelf as a list or a grid, hosts a left and a right sliding menu (the
 * right one holds the book store and account pages), and gives other code static entry points into
 * a bound chapter download service. onCreate reads the shelf settings, binds the download service,
 * registers two broadcast receivers and two main-thread handlers with MessageCenter, then builds
 * the sliding menu, the list view and the notice bar. LoadTask then reads the shelf groups in the
 * background and fills mData. mData is the one list both adapters draw from; each handler case
 * that changes it re-sorts through orderBookData and redraws through refreshDataSet. The static
 * js* helpers reach the live activity through the static instance field and return a fixed
 * fallback value when it is null, and onDestroy undoes the bindings and registrations.
 */
package com.ixneren.reader.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.content.aidl.IRemoteService;
import com.ixneren.reader.settings.BookShelfConfig;
import com.ixneren.reader.ui.dialog.AddNewBookDialog;
import com.ixneren.reader.ui.dialog.BaseBottomDialog;
import com.ixneren.reader.ui.dialog.BookDetailDialog;
import com.ixneren.reader.ui.dialog.GroupDetailDialog;
import com.ixneren.reader.ui.fragment.FrameLeftSlideFragment;
import com.ixneren.reader.ui.fragment.FrameRightSlideFragment;
import com.ixneren.reader.ui.util.AppConfigDataSyncService;
import com.ixneren.reader.ui.util.BookInfoSyncService;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.util.ShelfBookPayInfoSync;
import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.util.UpdateUtil;
import com.ixneren.reader.ui.view.ShelfOptionMenuView;
import com.ixneren.reader.ui.widget.AutoTextView;
import com.ixneren.reader.ui.widget.DialogUtil;
import com.ixneren.reader.ui.widget.DoWorkTask;
import com.ixneren.reader.ui.widget.ShelfDataUtil;
import com.ixneren.reader.ui.widget.ShelfGridModeAdapter;
import com.ixneren.reader.ui.widget.ShelfListAdapter;
import com.ixneren.reader.ui.widget.WebContentDialog;
import com.ixneren.reader.ui.widget.addNewBookTask;
import com.ixneren.reader.util.DateFormatUtil;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.AddShelftem;
import com.ixneren.readerapi.beans.AppAdMsg;
import com.ixneren.readerapi.beans.AppFeedsInfo;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.IShelfItem;
import com.ixneren.readerapi.beans.NotificationMsg;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.ixneren.readerapi.content.AccountService;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.VersionInfo;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ConnectUtil;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.LogUtil;
import com.ixneren.singlebook.R;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Extends the sliding-menu activity, so the shelf is the above content and the two slide fragments
 * are the behind and secondary menus; it is also the click listener for the two top-bar menu
 * buttons.
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {
    private ImageView mFloatButtonOptionMenu;
    private LinearLayout mOptionMenuRootView;
    private ShelfOptionMenuView mOptionMenuView;
    private BookShelfConfig mSettings = null;
    /**
     * Shared by both adapters and changed by the handlers and LoadTask. Its layout is an optional
     * AppAdMsg first, then the add-book placeholder, then the loose books of the default group and
     * one entry per non-default ShelfGroup.
     */
    private final List<IShelfItem> mData = new ArrayList<IShelfItem>();
    private Handler mHandler = null;
	/**
	 * Set in onCreate and not cleared in this class; the static download helpers and
	 * checkChapterDownloading reach the activity only through it.
	 */
	private static MainActivity instance;
	/**
	 * Null until onServiceConnected delivers the binder and again after a disconnect, so every
	 * download helper checks it before calling.
	 */
	IRemoteService mRemoteService;

    //BroadcastReceiver
    private BroadcastReceiver mReceiver;
    private ListView mListView;
    /**
     * Current sort order; changeShelfOrderType compares a requested order against it to decide
     * whether a sort is needed.
     */
    private BookShelfConfig.OrderType mOrderType;
    private Dialog mCommonDialog;
	private ShelfGridModeAdapter mGridAdapter;
	private ShelfListAdapter mListAdapter;
	/**
	 * Requested display mode; changeShowMode keeps it and the stored grid-mode setting equal.
	 */
	private boolean mIsShowGrid;
	private AutoTextView mNoticeText;
	private View mLeftSlideViewRedDot;
	private View mRightSlideRedDot;

	/**
	 * Converts the raw binder into the IRemoteService proxy when the bind made in
	 * bindDownloadService completes, and drops it on disconnect.
	 */
	private ServiceConnection mRemoteConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mRemoteService = IRemoteService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mRemoteService = null;
		}
	};
	/**
	 * Time of the last shelf-level back press, reset to 0 on exit; onKeyUp measures the two-second
	 * double press against it.
	 */
	private long mLastKeyBackPressedTime;
    private SlidingMenu mSlidingMenu;
    private FrameLeftSlideFragment mLeftSlideFragment ;
    private FrameRightSlideFragment mRightSlideFragment ;
    private View mBtnLeftSlideMenu;
    private View mBtnRightSlideMenu;
    /**
     * Scroll offsets recorded by ScrollList when scrolling stops; changeShowMode resets both to 0
     * when the mode switches.
     */
    private int scrolledX = 0;
	private int scrolledY = 0;
	
	private AbsListView.OnScrollListener ScrollList = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only the idle state is recorded, so intermediate positions during a fling never
			// overwrite the offsets.
			if(scrollState == SCROLL_STATE_IDLE){
				scrolledX = view.getScrollX();
				scrolledY = view.getScrollY();
				
			}
			
		}
	};



	private View mAdNotice;
	/**
	 * False until the first changeShowMode call, which forces an adapter to be installed even when
	 * the requested mode equals mIsShowGrid.
	 */
	private boolean mListViewInited = false;
	NetStateBroadcastReceiver mNetStateReceiver;

    /**
     * BIND_AUTO_CREATE creates the service when needed; the binder arrives later through
     * mRemoteConnection, so download calls made before then fall through their null checks.
     */
    private void bindDownloadService(){
		Intent intent = new Intent(getApplicationContext(), ChapterDownloadManager.class);
        bindService(intent, mRemoteConnection, Context.BIND_AUTO_CREATE);
    }

    private void unBindAndStopDownloadService(){
    	// Unbinds only when a binder was received; stopService is called in either case.
    	if(mRemoteService!=null && mRemoteConnection != null){
    		unbindService(mRemoteConnection);
    	}
        Intent intent = new Intent(getApplicationContext(), ChapterDownloadManager.class);
        stopService(intent);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mSettings = GlobalApp.getInstance().getShelfSettings();
		mOrderType = mSettings.getShelfOrderType();
		// A missing stored order falls back to read-time order; changeShelfOrderType calls equals
		// on mOrderType, so it must not stay null.
		if(mOrderType==null){
			mOrderType = BookShelfConfig.OrderType.OrderType_ByReadTime;
		}
		mIsShowGrid = mSettings.isShowGridMode();

		AppConfigDataSyncService.start();

        bindDownloadService();
		
		GlobalApp.getInstance().setShelfStated(true);
		
        // One receiver listens for the app's own broadcast action and the other for network
        // changes; both are unregistered in onDestroy.
        mReceiver = new MessageCenter.MessageReceiver();
        registerReceiver(mReceiver, new IntentFilter("com.ixneren.singlebook.broadcast"));
        mNetStateReceiver = new NetStateBroadcastReceiver();
        registerReceiver(mNetStateReceiver, new IntentFilter(NetStateBroadcastReceiver.NET_CHANGE_ACTION));
        // Handles app-level messages on the main thread: a network switch logs in again, a feeds
        // update refreshes the red dots, the push option turns push on or off, the tag message
        // sets push tags, and the reset message stores 0 as the last pay-info sync date.
        mHandler = new Handler(Looper.getMainLooper()){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case MessageCenter.MSG_NET_STATE_CHANGE_TO_4G_WIFI:
				case MessageCenter.MSG_NET_STATE_CHANGE_TO_GPRS:
					// Both connected states, 4G/wifi and GPRS, lead to the same log-in call.
					AccountService.Instance().logIn();
					break;
				case MessageCenter.MSG_APP_FEEDS_DATA_UPDATE:
					setRetDotState();
					break;

				case MessageCenter.MSG_RV3_UI_SET_PUSH_OPTION:
					// msg.obj must be a Boolean, because a null would fail on unboxing. True (push set
					// open in the settings) turns push on and false turns it off, each only when needed.
					boolean saving_model = (Boolean)msg.obj;
					if(!saving_model){
						if(PushManager.getInstance().isPushTurnedOn(getApplicationContext())){
							PushManager.getInstance().turnOffPush(getApplicationContext());
						}
					}else{
						if(!PushManager.getInstance().isPushTurnedOn(getApplicationContext())){
							PushManager.getInstance().turnOnPush(getApplicationContext());
						}
					}
					break;

				case MessageCenter.MSG_APP_SET_TAG:
					setPushTag();
					break;
				
				case MessageCenter.MSG_RV3_UI_RESET_SHELF_PAYINFO_LAST_SYNC_DATE:
					SystemSettingSharedPreferencesUtils ssp = new SystemSettingSharedPreferencesUtils(getApplicationContext());
					ssp.setLastSyncPayInfoDate(0L);
					break;
				}
			}
        	
        };

        // Registers with MessageCenter; the matching removeObserver call is in onDestroy.
        MessageCenter.addNewObserver(mHandler);
        GlobalApp.getInstance().pushActivity(this);
		
		setContentView(R.layout.center_frame);

        mFloatButtonOptionMenu = (ImageView) findViewById(R.id.rv4_btn_option_menu);
        // Toggles the option menu from its current visibility; nothing happens if the menu view
        // was not found.
        mFloatButtonOptionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOptionMenuView != null) {
                    if (mOptionMenuView.isShowing()) {
                                hideOptionMenu();
                            } else {
                                showOptionMenu();
                            }
                        }
                    }
                });


		mLeftSlideViewRedDot = findViewById(R.id.iv_left_tip);
		mRightSlideRedDot = findViewById(R.id.iv_right_tip);

		mBtnLeftSlideMenu = findViewById(R.id.topbar_menu_left);
		mBtnRightSlideMenu = findViewById(R.id.topbar_menu_right);
		mBtnLeftSlideMenu.setOnClickListener(this);
		mBtnRightSlideMenu.setOnClickListener(this);

        mOptionMenuRootView = (LinearLayout) findViewById(R.id.v_option_menu_root);
		mOptionMenuView = (ShelfOptionMenuView) findViewById(R.id.v_shelf_option_menu);
		// Gives the option menu a reference back to this activity.
		mOptionMenuView.setMainActivity(MainActivity.this);

		// initSlidingMenu must run before the intent handling below, which uses mSlidingMenu and
		// mRightSlideFragment; init builds the list, the notice bar and the shelf handler and
		// starts LoadTask.
		initSlidingMenu();
		init();
		setRetDotState();

		SystemSettingSharedPreferencesUtils ssp = new SystemSettingSharedPreferencesUtils(getApplicationContext());

		Intent intent = getIntent();
		String showSubMenuMode = intent.getStringExtra("show_sub_menu");
		// "left", "right" and "account" open their menu. Any other value, or no extra at all, closes
		// an open menu and may show the first-run guide.
		if(showSubMenuMode != null && (showSubMenuMode.equals("left") || showSubMenuMode.equals("right") || showSubMenuMode.equals("account"))){
			// The right menu opens the book store, at the lanch_param URL when one was put into
			// the intent.
			if(showSubMenuMode.equals("right")){
				String url = intent.getStringExtra("lanch_param");
				gotoBookStore(url);
			}else{
				if(showSubMenuMode.equals("left")){
					if(!mSlidingMenu.isMenuShowing()){
						mSlidingMenu.showMenu();
					}else{
						mSlidingMenu.showContent();
					}
				}else if(showSubMenuMode.equals("account")){
					// Fragment commits in initSlidingMenu are asynchronous; running them now
					// attaches the right fragment before gotoAccount calls into it.
					getSupportFragmentManager().executePendingTransactions();
					gotoAccount();
				}
			}
		}else{
			if(mSlidingMenu.isSecondaryMenuShowing() || mSlidingMenu.isMenuShowing()){
				mSlidingMenu.toggle();
			}
			// The flag is cleared before the guide is shown, so the guide appears on one launch
			// only; tapping it hides it.
			if(ssp.isMainFragmentGuideView()){
				ssp.setIsMainFragmentGuideView(false);
				final View vGuidView = findViewById(R.id.v_main_guide);
				vGuidView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vGuidView.setVisibility(View.GONE);
					}
				});
				vGuidView.setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.v_main_guide).setVisibility(View.GONE);
			}
			
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String showSubMenuMode = intent.getStringExtra("show_sub_menu");
		if(showSubMenuMode != null && (showSubMenuMode.equals("left") || showSubMenuMode.equals("right") || showSubMenuMode.equals("account"))){
			if(showSubMenuMode.equals("right")){
				String url = intent.getStringExtra("lanch_param");
				gotoBookStore(url);
			}else{
				if(showSubMenuMode.equals("left")){
					if(!mSlidingMenu.isMenuShowing()){
						mSlidingMenu.showMenu();
					}else{
						mSlidingMenu.showContent();
					}
				}else if(showSubMenuMode.equals("account")){
					gotoAccount();
				}
			}
		}else{
			if(mSlidingMenu.isSecondaryMenuShowing() || mSlidingMenu.isMenuShowing()){
				mSlidingMenu.toggle();
			}
		}
	}

	
	/**
	 * Each dot is shown or hidden by its matching static check, so both reflect the current feeds
	 * info and slide-frame data.
	 */
	private void setRetDotState() {
		mLeftSlideViewRedDot.setVisibility(leftSlideFragmentHasRedDot()?View.VISIBLE:View.GONE);
		mRightSlideRedDot.setVisibility(rightSlideFragmentHasRedDot()?View.VISIBLE:View.GONE);
	}

	/**
	 * Tags push delivery with two names: the APP_CNID manifest meta-data value and the app's
	 * version name, falling back to the defaults below when the application has no meta-data.
	 */
	private void setPushTag() {
		Tag t = new Tag();
		String cnid = "3000";
		String version = "4.1.1";
		try {
			ApplicationInfo applicationInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
			    cnid = applicationInfo.metaData.get("APP_CNID").toString();
			    version = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				}

		} catch (PackageManager.NameNotFoundException e) {
		    // The app's own package not being found is turned into an unchecked failure.
		    throw new RuntimeException( "Could not read the name in the manifest file.", e);
		}
		LogUtil.e("Push", "setTag cnid:"+version);
		t.setName(cnid);
		Tag t1 = new Tag();
		t1.setName(version);
		
        int result = PushManager.getInstance().setTag(MainActivity.this, new Tag[]{t, t1});
        String text="";
        // Results 0 and 20001 each get their own log text and any other value a generic failure
        // text; the result is only logged and changes nothing else.
        switch (result) {
            case 0:
                text = "设置标签成功"+UrlManager.CNID;
                break;
            case 20001:
                text = "设置标签失败，tag数量过大";
                break;
            default:
                text = "设置标签失败，setTag异常";
                break;
        }
		LogUtil.e("Push", "setTag result:"+text);
	}

	/**
	 * True when the feeds info flags the message center; otherwise true when any slide-frame item
	 * asks for a red dot. The outer list is copied first so the loops run over a snapshot of it.
	 * For example, data [[a (no dot), b (dot)], [c]] breaks at b and returns true.
	 */
	public static boolean leftSlideFragmentHasRedDot() {
		AppFeedsInfo appInfo = GlobalApp.getInstance().getAppFeedsInfo();
		List<List<SlideFrameModuleItem>> data = GlobalApp.getInstance().getSlideFrameData();
		List<List<SlideFrameModuleItem>> dataCopy = new ArrayList<List<SlideFrameModuleItem>>();
		if(data != null){
			dataCopy.addAll(data);
		}
		boolean tipFlag = false;
		if(appInfo != null && appInfo.isMsgCenterRedDotFlag()){
			tipFlag = true;
		}
		if(data != null && !tipFlag){
            for(List<SlideFrameModuleItem> list : dataCopy){
                for(SlideFrameModuleItem item : list){
                	// Once tipFlag is true it stays true, so the break leaves the inner list and
                	// the later lists cannot reset the result.
                	tipFlag = (tipFlag || item.isShowRedDot());
                	if(tipFlag){
                		break;
                	}
                }
            }
		}
		return tipFlag;
	}
	
	/**
	 * True only when the free-channel flag is set and the current time lies strictly between the
	 * parsed start and end times. With a start of 10:00:00 and an end of 12:00:00, 11:00 gives
	 * true and exactly 12:00:00 gives false.
	 */
	public static boolean rightSlideFragmentHasRedDot() {
		AppFeedsInfo appInfo = GlobalApp.getInstance().getAppFeedsInfo();
		if(appInfo != null && appInfo.isFreeChannelRedDotFlag()){
			Date startDate = DateFormatUtil.parse(appInfo.getFreeChannelStartTime(),"yyyy-MM-dd HH:mm:ss");
			Date endDate = DateFormatUtil.parse(appInfo.getFreeChannelEndTime(),"yyyy-MM-dd HH:mm:ss");
			Date d = new Date(System.currentTimeMillis());
			if(d.before(endDate) && d.after(startDate)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the menu, restarts its enter animation on the root view, and switches the floating
	 * button to its close image; hideOptionMenu reverses this without an animation.
	 */
	public void showOptionMenu() {
		mOptionMenuView.setVisibility(View.VISIBLE);
		Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rv3_common_dialog_enter);
		mOptionMenuRootView.clearAnimation();
		mOptionMenuRootView.startAnimation(ani);
        mFloatButtonOptionMenu.setImageResource(R.drawable.rv4_shelf_close_option_menu_selector);
	}

	public void hideOptionMenu() {
		mOptionMenuView.setVisibility(View.GONE);
        mFloatButtonOptionMenu.setImageResource(R.drawable.rv4_shelf_open_option_menu_selector);
	}

	
	/**
	 * The notice bar starts hidden and is shown only when the feeds info has a non-empty notice
	 * list; it needs mAdNotice, which init finds before calling this.
	 */
	private void initNoticeView() {
		mNoticeText = (AutoTextView)findViewById(R.id.at_notice);
		mAdNotice.setVisibility(View.GONE);
		AppFeedsInfo info = GlobalApp.getInstance().getAppFeedsInfo();
		if(info != null){
			List<AppFeedsInfo.ShelfNotice> notices = info.getShelfNoticesData();
			if(notices != null && !notices.isEmpty()){
				mNoticeText.setData(notices);
				mAdNotice.setVisibility(View.VISIBLE);
			}else{
				mAdNotice.setVisibility(View.GONE);
			}
			setRetDotState();
		}
	}

	private void init() {
		mAdNotice = findViewById(R.id.v_notice);
		// Main-thread handler that keeps mData in step with shelf, download, ad and sync events;
		// each case that changes mData re-sorts and redraws the adapter.
		mShelfDataHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case MessageCenter.MSG_NEW_DOWNLOAD_TASK:
				case MessageCenter.MSG_BOOK_EXPIRED_INFO_SYNC_OK:
					// orderBookData(false) passes the current order, so no sort happens here; only
					// the adapter redraws.
					orderBookData(false);
					refreshDataSet();
					break;
				case MessageCenter.MSG_RV3_UI_SHELF_UPDATE_APP_AD:
					AppAdMsg admsg = (AppAdMsg)msg.obj;
					// Every AppAdMsg item is removed, then the new ad, if any, is put at index 0;
					// a null ad only removes the old ones.
					List<IShelfItem> deleteObjs = new ArrayList<IShelfItem>();
					synchronized(mData){
						for(IShelfItem item : mData){
							if(item instanceof AppAdMsg){
								deleteObjs.add(item);
							}
						}
						mData.removeAll(deleteObjs);
						if(admsg != null){
							mData.add(0, admsg);
						}
					}
					orderBookData(true);
					refreshDataSet();
					
					break;
					
				case MessageCenter.MSG_APP_CONFIG_DATA_LOADED:{
					// The message object is an Object[] whose first element is the feeds info; the
					// notice logic is the same as in initNoticeView.
					AppFeedsInfo info = (AppFeedsInfo)(((Object[])msg.obj)[0]);
					if(info != null){
						List<AppFeedsInfo.ShelfNotice> notices = info.getShelfNoticesData();
						if(notices != null && !notices.isEmpty()){
							mNoticeText.setData(notices);
							mAdNotice.setVisibility(View.VISIBLE);
						}else{
							mAdNotice.setVisibility(View.GONE);
						}
						setRetDotState();
					}
					break;
				}

				case MessageCenter.MSG_RV3_UI_SHELF_SYNC_SUCCESS:
				case MessageCenter.MSG_RV3_UI_SHELF_SYNC_PAYINFO_SUCCESS:
				case MessageCenter.MSG_RV3_UI_SHELF_SYNC_MANUAL_SUCCESS:{
					// Rebuilds mData from the sync result in the same order LoadTask uses. A null
					// result leaves the shelf unchanged, and in that case a manual sync gets
					// neither its dialog dismissal nor its toast.
					List<ShelfGroup> syncGroups = ShelfDataUtil.Instance().getSyncShelfDataParam();
					if(syncGroups != null){
						ShelfDataUtil.Instance().initWithDefaultGroup(syncGroups);
						synchronized (mData) {
							mData.clear();
							AppAdMsg msg1 = GlobalApp.getInstance().getAppAdsSync().getFirstVisibleAdMsg();
							if(msg1 != null){
								mData.add(msg1);
							}
							IShelfItem book = AddShelftem.getAddNewBookItem();
							mData.add(book);
							List<ShelfGroup> allShelfGroups = ShelfDataUtil.Instance().getAllShelfGroupsWidthDefault();
							for(ShelfGroup group : allShelfGroups){
								if(group.isDefaultGroup()){
									mData.addAll(group.getData());
								}else{
									mData.add(group);
								}
							}
						}
						orderBookData(true);
						refreshDataSet();
						// Only the manual sync closes the loading dialog that doRefreshShelf
						// opened, together with the option menu.
						if(msg.what == MessageCenter.MSG_RV3_UI_SHELF_SYNC_MANUAL_SUCCESS){
							hidePopUpWindow();
							hideOptionMenu();
							ToastUtil.showToast(MainActivity.this, "刷新完成!");
						}
					}
					break;
				}
				case MessageCenter.MSG_UPDATE_DOWNLOAD_STATE:
					refreshDataSet();
					break;
				case MessageCenter.MSG_FINISHED_DOWNLOAD_TASK:{
					// The object is a String[] whose element 1 is the book name; removeMessages
					// drops queued messages with the same what and the same array object, so one
					// finished task yields one toast.
					String[] param = (String[])msg.obj;
					removeMessages(MessageCenter.MSG_FINISHED_DOWNLOAD_TASK,msg.obj);
					LogUtil.d("DownloadService", "finish download task ok:"+param[1]);
					ToastUtil.showToast(MainActivity.this, "《"+param[1]+"》下载完成");
					orderBookData(false);
					refreshDataSet();
					break;
				}
				case MessageCenter.MSG_FINISHED_DOWNLOAD_TASK_FAILED:{
					String[] param = (String[])msg.obj;
					// For a failed task, element 1 of the array is shown directly as the toast
					// text.
					ToastUtil.showToast(MainActivity.this, param[1]);
					orderBookData(false);
					refreshDataSet();
					break;
				}
				case MessageCenter.MSG_NEW_VERSION_TIP:
					// The update dialog is shown only when the shelf guide is not pending and no
					// dialog is open; otherwise the message is dropped without resetting the
					// new-version state.
					if(!(new SystemSettingSharedPreferencesUtils(getApplicationContext()).hasShowBookShelfGuide()) && (mCommonDialog==null || !mCommonDialog.isShowing())){
						GlobalApp.getInstance().resetNewVersionState();
						UpdateUtil.showUpdateDialog(MainActivity.this,(VersionInfo)msg.obj);
					}
					break;
				case MessageCenter.MSG_RV3_UI_SHELF_MANUAL_SYNC_NO_UPDATE:{
					// Closes the manual-sync loading dialog.
					hidePopUpWindow();
					ToastUtil.showToast(MainActivity.this, "无更新哦!");
					break;
				}
				case MessageCenter.MSG_RV3_UI_SHELF_ADD_SHELF_ITEM:{
					IShelfItem newItem = (IShelfItem)msg.obj;
					// The item is removed from the top level and, for a book, from every group in
					// mData before being appended, so a book moved back to the shelf appears once.
					mData.remove(newItem);
					if(newItem instanceof ShelfItemBook){
						for(IShelfItem item : mData){
							if(item instanceof ShelfGroup){
								((ShelfGroup)item).removeBook((ShelfItemBook)newItem);
							}
						}
					}
					mData.add(newItem);
					orderBookData(true);
					refreshDataSet();
					break;
				}
				case MessageCenter.MSG_RV3_UI_SHELF_MORDIFY_GROUP_NAME:{
					ShelfGroup data = (ShelfGroup)msg.obj;
					// The group in the message may be a different object; name and date are copied
					// onto the equal group held in mData, which is the one the adapters draw.
					if(mData.contains(data)){
						ShelfGroup item = (ShelfGroup)mData.get(mData.indexOf(data));
						item.setName(data.getName());
						item.setDate(data.getDate());
						orderBookData(true);
						refreshDataSet();
					}
					break;
				}
				case MessageCenter.MSG_RV3_UI_SHELF_DELETE_SHELFTIEM: {
					Object[] gs = (Object[])msg.obj;
					ShelfGroup defaultGroup = ShelfGroup.getDefaultGroup();
					List<ShelfGroup> deleteGroups = (List<ShelfGroup>)gs[0];					//删除该分组
					List<ShelfGroup> deleteGroupsOnlyClearContent = (List<ShelfGroup>)gs[1];	//只清空分组内的书

					// Groups in the first list are removed from mData as whole entries.
					if(deleteGroups != null){
						mData.removeAll(deleteGroups);
					}
					
					if(deleteGroupsOnlyClearContent != null){
						for(ShelfGroup item : deleteGroupsOnlyClearContent){
							if(mData.contains(item)){
								ShelfGroup g = (ShelfGroup)mData.get(mData.indexOf(item));
								g.removeBooks(item.getData());
							}
						}
						// The default group's books sit loose at the top level, so emptying it
						// means removing those books from mData itself.
						if(deleteGroupsOnlyClearContent.contains(defaultGroup)){
							mData.removeAll(deleteGroupsOnlyClearContent.get(deleteGroupsOnlyClearContent.indexOf(defaultGroup)).getData());
						}
					}
					
					orderBookData(true);
					refreshDataSet();
					break;
				}
				case MessageCenter.MSG_RV3_UI_SHELF_MOVE_GROUPS: {
					Object[] msgData = (Object[])msg.obj;
					List<ShelfGroup> srcData = (List<ShelfGroup>)msgData[0];	//移出书的分组
					ShelfGroup destGroup = (ShelfGroup)msgData[1];				//目标分组
					
					// Books of the default group are taken out of mData directly; books of the
					// other source groups are removed from their group entries in mData.
					for(ShelfGroup group : srcData){
						if(group.isDefaultGroup()){
							mData.removeAll(group.getData());
						}else{
							if(mData.contains(group)){
								ShelfGroup rGroup = (ShelfGroup)mData.get(mData.indexOf(group));
								rGroup.removeBooks(group.getData());
							}
						}
					}
					
					// Moved books become top-level entries for the default group, or are appended
					// to the matching group entry; a destination group not found in mData receives
					// nothing.
					if(destGroup.isDefaultGroup()){
						mData.addAll(destGroup.getData());
					}else{
						if(mData.contains(destGroup)){
							ShelfGroup rGroup = (ShelfGroup)mData.get(mData.indexOf(destGroup));
							rGroup.addData(destGroup.getData());
						}
					}
					
					orderBookData(true);
					refreshDataSet();
					break;
				}
				case MessageCenter.MSG_RV3_UI_SHELF_UPDATE_BOOK_READ_INFO_ITEM: {
					ShelfItemBook data = (ShelfItemBook)msg.obj;
					if(mData.contains(data)){
						ShelfItemBook curData = (ShelfItemBook)mData.get(mData.indexOf(data));
						curData.setLastReadDate(data.getDate());
						curData.setReadPercent(data.getReadPercent());
						curData.setNewChapterCount(data.getNewChapterCount());
					}else{
						// A probe ShelfGroup carrying only the book's group id is passed to
						// contains and indexOf to find the group that holds the book.
						ShelfGroup group = new ShelfGroup();
						group.setId(data.getGroupId());
						if(mData.contains(group)){
							ShelfGroup group1 = (ShelfGroup)mData.get(mData.indexOf(group));
							if(group1.getData().contains(data)){
								ShelfItemBook curData = group1.getData().get(group1.getData().indexOf(data));
								curData.setLastReadDate(data.getDate());
								curData.setReadPercent(data.getReadPercent());
								curData.setNewChapterCount(data.getNewChapterCount());
							}
						}
					}
					orderBookData(true);
					refreshDataSet();
					break;
				}
				}
			}
		};
		// The new-version message is broadcast only after the shelf handler is registered, so that
		// handler can receive it.
		MessageCenter.addNewObserver(mShelfDataHandler);
		if(GlobalApp.getInstance().isNewVersion()){
			Message msg = Message.obtain(null, MessageCenter.MSG_NEW_VERSION_TIP, GlobalApp.getInstance().getVerInfo());
			MessageCenter.broadcast(msg);
		}
		// The list view and notice bar are set up before LoadTask, which fills mData
		// asynchronously and then redraws.
		initListView();
		initNoticeView();
		new LoadTask().execute("");
	}

	/**
	 * 初始化ListView以及Adapter
	 * 
	 */
	private void initListView() {
		// Both adapters are built on the same mData list, so switching modes needs no data copy.
		mListView = (ListView) findViewById(R.id.v_content_list);
		mListAdapter = new ShelfListAdapter(mData, getApplicationContext());
		mGridAdapter = new ShelfGridModeAdapter(mData, this);
		mListView.setOnScrollListener(ScrollList);

		changeShowMode(mIsShowGrid);
		// Passes the current order without forcing, so nothing is sorted here.
		changeShelfOrderType(mOrderType,false);
		refreshDataSet();


	}
	
	private void changeShowMode(boolean isGridMode) {
		// Runs on the first call and afterwards only when the mode actually changes; the choice is
		// also saved in the shelf settings.
		if(!mListViewInited || (mIsShowGrid != isGridMode)){
			mListViewInited = true;
			scrolledX=0;
			scrolledY=0;
			mIsShowGrid = isGridMode;
			mSettings.setShowGridMode(isGridMode);
			if (mIsShowGrid) {
				// The grid adapter handles its own item clicks, so the list's listeners are
				// cleared and the selector is made transparent.
				mListView.setDivider(null);
				mListView.setAdapter(mGridAdapter);
				mListView.setOnItemClickListener(null);
				mListView.setOnItemLongClickListener(null);
				mListView.setSelector(new ColorDrawable(0));
				
			} else {
				mListView.setAdapter(mListAdapter);
				mListView.setDivider(new ColorDrawable(0xffd9d9d9));
				mListView.setDividerHeight(1);
				mListView.setSelector(R.drawable.rv3_common_dialog_button_bg_selector);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Subtracts the header count to get the adapter index; positions outside
						// the adapter, such as a header, are ignored.
						int id = arg2 - mListView.getHeaderViewsCount();
						if (id >= 0 && id < mListAdapter.getCount()) {
							IShelfItem data = mListAdapter.getItem(id);
							// The placeholder opens the add-book dialog, an ad opens its page, a
							// book opens for reading, and a group opens its content page.
							if (data instanceof AddShelftem) {
								showAddNewBookDialog();
							} else if(data instanceof AppAdMsg){
								appAdMsgClicked((AppAdMsg)data);
							} else if (data instanceof ShelfItemBook) {
								doShelfItemClicked((ShelfItemBook) data);
							} else if (data instanceof ShelfGroup) {
								gotoGroup((ShelfGroup)data);
							}
						}
					}
				});
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						int id = arg2 - mListView.getHeaderViewsCount();
						if (id >= 0 && id < mListAdapter.getCount()) {
							IShelfItem data = mListAdapter.getItem(id);
							if (data instanceof AddShelftem) {
								showAddNewBookDialog();
							} else if(data instanceof AppAdMsg){
								appAdMsgClicked((AppAdMsg)data);
							} else if (data instanceof ShelfItemBook) {
								// On a long press, books and groups get their detail dialogs
								// instead.
								showBookDetailDialog((ShelfItemBook) data);
							} else if (data instanceof ShelfGroup) {
								showGroupDetailDialog((ShelfGroup)data);
							}
						}
						// Returns true so the long press is consumed and no click follows it.
						return true;
					}
				});
			}
		}
		
	}

	public void appAdMsgClicked(final AppAdMsg msg) {
		// The ad page opens at once; the statistics request runs on a separate thread because it
		// does network I/O, and its failures are only printed.
		startActivity(CommonWebViewActivity.Instance(MainActivity.this, msg.goto_url));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					new ConnectUtil(MainActivity.this).get(JsAndJava.getUrlForMoreParams(MainActivity.this, msg.statics_url));
				} catch (ErrorMsgException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 初始化SlidingMenu
	 */
	private void initSlidingMenu() {
		mLeftSlideFragment = new FrameLeftSlideFragment();
		mRightSlideFragment = new FrameRightSlideFragment();
        
        mSlidingMenu = getSlidingMenu();
        
        mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener(){

			@Override
			public void onOpened() {
				// On opening the right menu, a rectangle is computed once and cached in r: from
				// the top of the book-store web view down to 95 times (density plus 0.5) pixels.
				// At density 2.0 that is 95 × 2.5 = 237 pixels. It is then added to the menu's
				// ignored rects for the behind view.
				if(mSlidingMenu.isSecondaryMenuShowing()){
					View v = mSlidingMenu.findViewById(R.id.v_book_store_web_view);
					if(r == null){
						r = new Rect();
						v.getHitRect(r);
						float scale = getResources().getDisplayMetrics().density;
	                    r.bottom = (int)(r.top+95*(scale+0.5f));
					}
					mSlidingMenu.addIgnoredRectForBehind(r);
					StaticsLogService.LogItem data = new StaticsLogService.LogItem();
					data.did="";
					data.pft="2001";
					data.pfp="1—2";
					StaticsLogService.sendLog(data);
				}
			}});
        
        // Sends the same statistics item as onOpened, here when the secondary menu starts opening.
        mSlidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener(){
			@Override
			public void onOpen() {
				StaticsLogService.LogItem data = new StaticsLogService.LogItem();
				data.did="";
				data.pft="2001";
				data.pfp="1—2";
				StaticsLogService.sendLog(data);
				
			}});
        
        mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                // Clears the ignored views each time the menu closes; onOpened adds the rect again
                // on the next open.
                mSlidingMenu.clearIgnoredViews();
            }
        });
        
        mSlidingMenu.setStartScrollListener(new SlidingMenu.OnStartScrolledListener() {

			@Override
			public void onStartScroll() {
				// Any drag of the sliding menu closes the option menu and the dialog and
				// permanently dismisses the shelf guide.
				hideOptionMenu();
				hidePopUpWindow();
				(new SystemSettingSharedPreferencesUtils(getApplicationContext())).setShowBookShelfGuide(false);
				findViewById(R.id.v_main_guide).setVisibility(View.GONE);
			}
		});
        
        // LEFT_RIGHT enables both menus; the left menu keeps the dimension offset and the right
        // menu is given an offset of 0.
        mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        mSlidingMenu.setBehindOffset(getResources().getDimensionPixelOffset(R.dimen.rv4_left_slide_frame_offset));
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setShadowWidth(20);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
        
        setBehindContentView(R.layout.left_menu_layout);
        // These commits run asynchronously, which is why the account path in onCreate runs pending
        // transactions before reaching the right fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.leftMenu, mLeftSlideFragment).commit();
        
        mSlidingMenu.setSecondaryMenu(R.layout.right_menu_layout);
        mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
        mSlidingMenu.setRightMenuOffset(0);
        getSupportFragmentManager().beginTransaction().replace(R.id.rightMenu, mRightSlideFragment).commit();
	}

	
	@Override
	public void onClick(View v) {
		// Each top-bar button opens its own menu, or returns to the shelf when that menu is
		// already showing.
		if(v == mBtnLeftSlideMenu){
			StaticsLogService.LogItem data = new StaticsLogService.LogItem();
			if(!mSlidingMenu.isMenuShowing()){
				mSlidingMenu.showMenu();
			}else{
				mSlidingMenu.showContent();
			}
		}else if(v == mBtnRightSlideMenu){
			if(!mSlidingMenu.isSecondaryMenuShowing()){
				mSlidingMenu.showSecondaryMenu();
			}else{
				mSlidingMenu.showContent();
			}
		}
	}

	/**
	 * SlidingFragmentActivity中作为的父Fragment
	 * 
	 */
	public static class FrameFragment extends Fragment {
		/**
		 * Base class for the fragments hosted here; getFrameActivity casts getActivity, so it
		 * returns null when the fragment is not attached.
		 */
		public FrameFragment() {
		}

		public MainActivity getFrameActivity() {
			return (MainActivity)getActivity();
		}

	}

	/**
	 * SlidingFragmentActivity中作为的父Fragment，支持按键处理
	 * 
	 */
	public static abstract class FrameFragmentSupportKeyBack extends FrameFragment {
		/**
		 * onKeyUp should return true when the fragment used the key; MainActivity's onKeyUp
		 * otherwise closes the open menu.
		 */
		public abstract boolean onBackKeyPressed();
		public abstract boolean onKeyUp(int keyCode, KeyEvent event);
	}

	public void doShowShelf(){
		mSlidingMenu.toggle();
	}

	/**
	 * 通知当前Adapter刷新dataset
	 */
	private void refreshDataSet(){
		// Chooses the adapter from the stored setting, which changeShowMode keeps equal to
		// mIsShowGrid.
		if(mSettings.isShowGridMode()){
			mGridAdapter.notifyDataSetChanged();
		}else{
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 排序本地书架数据
	 * @param isSortNewCreate 是否强制排序
	 */
	private void orderBookData(boolean isSortNewCreate) {
		// With false, the current order is compared with itself, so only a true argument sorts.
		changeShelfOrderType(mOrderType, isSortNewCreate);
	}

	private void changeShelfOrderType(BookShelfConfig.OrderType orderType, boolean isSortNewCreate) {
		// Saves and sorts when the order changes or a sort is forced. With a read-time order, a
		// by-name call without force sorts by name, and a second identical call does nothing.
		// Other order types are saved but not sorted.
		if(!this.mOrderType.equals(orderType) || isSortNewCreate){
			this.mSettings.setShelfOrderType(orderType);
			if(orderType == BookShelfConfig.OrderType.OrderType_ByName){
				ShelfDataUtil.sortDataByName(mData);
			}
			if(orderType == BookShelfConfig.OrderType.OrderType_ByReadTime){
				ShelfDataUtil.sortDataByDate(mData);
			}
			this.mOrderType = orderType;
		}
	}


	private void hidePopUpWindow(){
		if(mCommonDialog != null && mCommonDialog.isShowing()){
			mCommonDialog.dismiss();
		}
		// The reference is cleared even when the dialog was not showing, so later isShowing checks
		// see no dialog.
		mCommonDialog = null;
	}

	public void gotoBookStore(){
		gotoBookStore((String)null);
		
	}
	
	/**
	 * Opens the right menu, then loads the given URL, or the store root for null or an empty
	 * string.
	 */
	private void gotoBookStore(String url) {
		if(!mSlidingMenu.isSecondaryMenuShowing()){
			mSlidingMenu.showSecondaryMenu();
		}else{
			mSlidingMenu.showSecondaryMenu();
		}
		if(url != null && !url.equals("")){
			mRightSlideFragment.gotoUrl(url);
		}else{
			mRightSlideFragment.gotoRoot();
		}
	}
	
	public void gotoAccount() {
		// When the right menu is already open this returns to the shelf content, and the fragment
		// is still sent to its account page.
		if(!mSlidingMenu.isSecondaryMenuShowing()){
			mSlidingMenu.showSecondaryMenu();
		}else{
			mSlidingMenu.showContent();
		}
		mRightSlideFragment.gotoAccout();
	}
	
	public void showAddNewBookDialog() {
 		mCommonDialog = new AddNewBookDialog(this, mAddNewBookDialogCallback);
		mCommonDialog.show();
	}

	
	private AddNewBookDialog.AddNewBookDialogCallback mAddNewBookDialogCallback
		=new AddNewBookDialog.AddNewBookDialogCallback() {
		@Override
		public void gotoBookStore() {
			MainActivity.this.gotoBookStore((String)null);
		}
	};
	
	public void showBookDetailDialog(ShelfItemBook book) {
		mCommonDialog = new BookDetailDialog(this, book);
		mCommonDialog.show();
	}

	private class DoDownloadBookTask extends DoWorkTask {

		Set<String> bookIds;

		public DoDownloadBookTask(Context ctx,Set<String> bookIds,String tipMsg) {
			super(ctx, tipMsg);
			this.bookIds = bookIds;
		}

		@Override
		protected boolean doWork(Object... params) throws ErrorMsgException {
			try{
				for (String bookId : bookIds) {
					List<Volume> vs = new ContentService(getApplicationContext()).getVolume(bookId);
					int cnt = 0;
					for(Volume v:vs){
						List<Chapter> cs = v.getChapterList();
						if(cnt<20){
							for(Chapter c:cs){
								if(cnt<20){
								if(new ContentService(getApplicationContext()).getAndSaveChapterByChapterId(bookId, c.getId())){
									cnt++;
								}
								if(cnt>=20){
									break;
								}
								}
							}
						}
					}
				}
			}catch(IOException e){
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void doSuccess() {
		}

		@Override
		protected void doFailed(String tipMsg) {

		}

	}	

	/**
	 * 执行刷新书架
	 */
	public void doRefreshShelf() {
		TreeSet<String> bookIds = new TreeSet<String>();
		// The loading dialog opened below is closed by hidePopUpWindow in the manual sync-success
		// or no-update message case.
		new DoDownloadBookTask(this,bookIds,"开始下载"+bookIds.size()).execute("");
		StaticsLogService.LogItem data = new StaticsLogService.LogItem();
		data.did="";
		data.pft="2001";
		data.pfp="1—10";
		StaticsLogService.sendLog(data);
		hidePopUpWindow();
		hideOptionMenu();
		mCommonDialog = DialogUtil.getLoadingDialog(this,"正在努力同步中...");
		mCommonDialog.show();
		BookInfoSyncService.doSync();
	}

	/**
	 * 处理点击书架书（点开阅读）
	 */
	public void doShelfItemClicked(ShelfItemBook book) {
		BookInfoMesg bookExpireInfo = new BookInfoMesg();
		bookExpireInfo.setBookId(book.getBookId());
		// A probe BookInfoMesg with only the book id is looked up in the expired-info list; a
		// match shows the expiry tip instead of opening the book.
		int id = ShelfDataUtil.Instance().getBookExpiredInfo().indexOf(bookExpireInfo);
		bookExpireInfo = null;
		if(id>-1){
			bookExpireInfo = ShelfDataUtil.Instance().getBookExpiredInfo().get(id);		}
		if(bookExpireInfo != null){
			showBookExpireTipDialog(book,bookExpireInfo);
		}else{
			doRead(book);
		}
	}

	/**
	 * 阅读
	 */
	public void doRead(ShelfItemBook book) {
		// The read statistic is logged only for books of type Type_IxneRen. Reading starts for
		// any book.
		if( book!=null && book.getBookType() != null && book.getBookType() == IBookbase.BookType.Type_IxneRen){
			StaticsLogService.LogItem data = new StaticsLogService.LogItem();
			data.did=book.getBookId()+"";
			data.pft="2001";
			data.pfp="1-43";
			StaticsLogService.sendLog(data);
		}
		Intent intent = ReadActivity.InstanceForShelf(getApplicationContext(), book);
		startActivity(intent);
		
	}

	/**
	 * 进入分组内容页
	 */
	public void gotoGroup(ShelfGroup group) {
		// Opens the group's content page for the given group.
		startActivity(ShelfGroupContentActivity.getEditModeInstance(getApplicationContext(),group));
	}

	/**
	 * 进入分组管理页
	 */
	public void gotoGroupMgr() {
		StaticsLogService.LogItem data = new StaticsLogService.LogItem();
		data.did="";
		data.pft="2001";
		data.pfp="1—17";
		StaticsLogService.sendLog(data);
		startActivity(ShelfGroupMgrActivity.Instance(getApplicationContext()));
	}
	
	/**
	 * 进入书管理页
	 */
	public void gotoBookMgr() {
		StaticsLogService.LogItem data = new StaticsLogService.LogItem();
		data.did="";
		data.pft="2001";
		data.pfp="1—7";
		StaticsLogService.sendLog(data);
		startActivity(ShelfBookMgrActivity.Instance(getApplicationContext()));
	}

	/**
	 * 显示分组详情弹出框
	 */
	public void showGroupDetailDialog(ShelfGroup book) {
		mCommonDialog = new GroupDetailDialog(this, book);
		mCommonDialog.show();
	}

	
	/**
	 * 显示版权过期提示框
	 */
	public void showBookExpireTipDialog(final ShelfItemBook bookData,final BookInfoMesg expiredInfo) {
		// Both buttons dismiss the dialog and open the book; only the cancel button also removes
		// the book's entry from the in-memory expired list and writes its clicked state to the
		// database. After that doShelfItemClicked finds no entry and no longer shows the tip. A
		// database failure is only printed, and the in-memory removal stays.
		View.OnClickListener onClickListenerOk = new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						mCommonDialog.dismiss();
						doRead(bookData);
					}	
		};
		View.OnClickListener onClickListenerCancel = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCommonDialog.dismiss();
						BookInfoMesg info = new BookInfoMesg();
						info.setBookId(bookData.getBookId());
						info.setClicked(true);
						ShelfDataUtil.Instance().getBookExpiredInfo().remove(info);
						try {
							GlobalApp.getInstance().getDataHelper().getBookExpireDao().update(info);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						refreshDataSet();
						doRead(bookData);
					}
				};
		mCommonDialog = DialogUtil.createContextDialog(MainActivity.this,R.layout.rv3_book_expired_tip_dialog_layout,onClickListenerOk,onClickListenerCancel);
		TextView txtTip = (TextView) mCommonDialog.findViewById(R.id.txt_tip_content);
		txtTip.setText("本书将于"+expiredInfo.copyRightTime+"到期，请尽快购买下载，以免影响阅读。");
		((TextView)mCommonDialog.findViewById(R.id.rv3_ok)).setText("购买下载");
		((TextView)mCommonDialog.findViewById(R.id.rv3_cancel)).setText("继续阅读");
		mCommonDialog.setCancelable(true);
		mCommonDialog.setCanceledOnTouchOutside(true);
		mCommonDialog.show();
	}

	/**
	 * 实例化Intent
	 */
	public static Intent Instance(Context ctx){
		Intent intent = new Intent(ctx,MainActivity.class);
		// NEW_TASK allows starting from a non-activity context; CLEAR_TOP removes activities above
		// an existing shelf instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

    private void hideNotificationMsg(NotificationMsg msg) {
        // Only notifications with ad action 1 are marked clicked and saved through the
        // notification manager.
        if (msg.getAdAction() == 1) {
            msg.setClicked(true);
            GlobalApp.getInstance().getNotificationManager().updateNotifactionState(msg);
        }
    }

	public void showNotificationDialog(final NotificationMsg msg) {
		hidePopUpWindow();

		// An image notification is shown only when its image is already in the disk cache at
		// screen size; if it is not cached, or cannot be decoded, nothing is shown. A notification
		// without an image opens a web content dialog instead.
		if(msg.getAdImgUrl() != null && !msg.getAdImgUrl().equals("")){

			if(ImageLoader.getInstance().isDiskCached(msg.getAdImgUrl(), GlobalApp.getInstance().getScreenWidth(),GlobalApp.getInstance().getScreenHeight())){
				Bitmap bmp = null;
				try {
					bmp = BitmapFactory.decodeStream(new FileInputStream(ImageLoader.getInstance().getDiskCachedFile(msg.getAdImgUrl(), GlobalApp.getInstance().getScreenWidth(),GlobalApp.getInstance().getScreenHeight())));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if(bmp!=null && !bmp.isRecycled()){
					mCommonDialog = new BaseBottomDialog(this) {
						@Override
						protected int getLayout() {
							return R.layout.rv3_ad_banner_dialog;
						}
					};


					TextView txtTitle = (TextView) mCommonDialog.findViewById(R.id.txt_title);
					txtTitle.setText(msg.getTitle());
					ImageView ivAdBanner = (ImageView) mCommonDialog.findViewById(R.id.web_view);
					// Scales the banner to the screen width minus 4 pixels while keeping the
					// image's aspect ratio. On a screen 1080 pixels wide, a 600×300 image gives
					// 1076 × 300 / 600 = 538 pixels of height.
					int imgViewHeight = (int) (((float)(GlobalApp.getInstance().getScreenWidth() - 2*2)*bmp.getHeight())/bmp.getWidth());
					ivAdBanner.getLayoutParams().height = imgViewHeight;
					ivAdBanner.setImageBitmap(bmp);
					ivAdBanner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mCommonDialog.dismiss();
							hideNotificationMsg(msg);
							// Uses the static overload, which launches this activity with a new
							// intent rather than opening the menu directly.
							gotoBookStore(MainActivity.this,JsAndJava.getUrlForMoreParams(MainActivity.this, msg.getAdUrl()));
						}
					});

					mCommonDialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mCommonDialog.dismiss();
							hideNotificationMsg(msg);
						}
					});
					mCommonDialog.show();
				}
			}
		}else{
			mCommonDialog = WebContentDialog.InstanceForShelf(
					MainActivity.this,
					JsAndJava.getUrlForMoreParams(MainActivity.this, msg.getAdUrl()),
					msg.getTitle(),
					new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface arg0) {
							try{
							// Clears the dialog reference on dismissal so later isShowing checks
							// see no open dialog.
							mCommonDialog = null;
							}catch(Exception e){
								
							}
						}
					},
					new Runnable() {

						@Override
						public void run() {
							hideNotificationMsg(msg);
						}
					},
					new JsAndJava.PreDoCallback() {
						@Override
						public void preDo(String url, Object obj) {
							// A link chosen inside the web dialog closes it and opens that URL in
							// the right menu.
							mCommonDialog.dismiss();
							hideNotificationMsg(msg);
							gotoBookStore(url);
						}
					});
			mCommonDialog.show();
		}
	}

	private Handler mShelfDataHandler;
	private boolean mShowedNotification = false;
	/**
	 * Cached hit rectangle for the book-store web view, filled on the first opening of the right
	 * menu.
	 */
	Rect r = null;
	@Override
	public void onResume() {
		super.onResume();
		SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(getApplicationContext());
		// The shelf notification is shown at most once per activity instance, and only when the
		// shelf guide is not pending and no dialog is open.
		if(!mShowedNotification && !sp.hasShowBookShelfGuide() && (mCommonDialog==null || !mCommonDialog.isShowing())){
			NotificationMsg msg = GlobalApp.getInstance().getNotificationManager().getBookShelfNotification();
			if(msg != null){
				showNotificationDialog(msg);
				mShowedNotification = true;
			}
		}
		// Redraws on every resume without re-sorting, since orderBookData gets false.
		orderBookData(false);
		refreshDataSet();

	}

	/**
	 * 处理展示为GridMode
	 */
	public void doShowShelfInGridMode() {
		StaticsLogService.LogItem data = new StaticsLogService.LogItem();
		data.did="";
		data.pft="2001";
		data.pfp="1—16";
		StaticsLogService.sendLog(data);
		changeShowMode(true);
	}

	/**
	 * 处理展示为ListMode
	 */
	public void doShowShelfInListMode() {
		StaticsLogService.LogItem data = new StaticsLogService.LogItem();
		data.did="";
		data.pft="2001";
		data.pfp="1—15";
		StaticsLogService.sendLog(data);
		changeShowMode(false);
	}

	/**
	 * 处理按照书名排序
	 */
	public void doShelfOrderByName() {
		StaticsLogService.LogItem data = new StaticsLogService.LogItem();
		data.did="";
		data.pft="2001";
		data.pfp="1—12";
		StaticsLogService.sendLog(data);
		hidePopUpWindow();
		// Not forced, so choosing the order already in effect only redraws.
		changeShelfOrderType(BookShelfConfig.OrderType.OrderType_ByName, false);
		refreshDataSet();
	}

	/**
	 * 处理按照阅读时间排序
	 */
	public void doShelfOrderByReadTime() {
		StaticsLogService.LogItem data = new StaticsLogService.LogItem();
		data.did="";
		data.pft="2001";
		data.pfp="1—13";
		StaticsLogService.sendLog(data);
		hidePopUpWindow();
		changeShelfOrderType(BookShelfConfig.OrderType.OrderType_ByReadTime, false);
		refreshDataSet();
	}

	public void doRefresh() {
		
	}

	@Override
	protected void onDestroy() {
		// Receivers and both handlers are released here.
		unBindAndStopDownloadService();
		AppConfigDataSyncService.close();
		unregisterReceiver(mReceiver);
		unregisterReceiver(mNetStateReceiver);
		// Removing both observers stops MessageCenter from delivering to this activity after it is
		// destroyed.
		MessageCenter.removeObserver(mShelfDataHandler);
		MessageCenter.removeObserver(mHandler);
		super.onDestroy();
	}

	/**
	 * Returns the service's code, or -1 when the service is not bound or the remote call fails.
	 */
	private int checkDownloadState(String bookId){
		if(mRemoteService != null){
			try {
				return mRemoteService.checkDownloadState(bookId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	public static boolean checkChapterDownloading(String bookId, String chapterId) {
		return (instance != null)?instance.isCheckChapterDownloading(bookId,chapterId):false;
	}

	public static int jsStartDownload(DownloadTask t){
		// Returns 0, not -1, when no activity instance exists.
		return (instance != null)?instance.startDownloadBook(t):0;
	}
	private boolean isCheckChapterDownloading(String bookId, String chapterId) {
		boolean z = false;
		if(mRemoteService != null){
			try {
				// True only when the service reports 0 for the chapter; an unbound service or a
				// failed call gives false.
				z = (mRemoteService.checkChapterDownloadState(bookId,chapterId) == 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return z;
	}
	private int startDownload(String bookId,String bookName,String cover,String authorName){
		boolean isExist = false;
		try {
			// A failed lookup leaves isExist false, so the book is then treated as not on the
			// shelf.
			isExist = GlobalApp.getInstance().getDataHelper().getShelfBookDao().idExists(bookId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(!isExist){
		ShelfItemBook book = new ShelfItemBook();
		book.setBookId(bookId);
		book.setBookType(IBookbase.BookType.Type_IxneRen);
		book.setLastReadDate(System.currentTimeMillis());
		book.setName(bookName);
		book.setAuthorName(authorName);
		book.setNewChapterCount(0);
		// The shelf add runs as its own task, and the download request below is sent without
		// waiting for it.
		new addNewBookTask(this, book, true, new addNewBookTask.doAddActionCallBack() {
			
	        @Override
	         public void doAddOk(List<ShelfItemBook> addbooks) {
				String tipMsg = "《"+bookName+"》已成功添加到书架！";
				ToastUtil.showToast(MainActivity.this,tipMsg);
	         }
	         @Override
	         public void doAddError(String errMsg) {
	         }
	        }).execute("");
		}
		
		if(mRemoteService != null){
			try {
				mRemoteService.startDownload1(bookId,bookName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		// Returns 0 whatever the shelf lookup or the service did.
		return 0;
				
	}
	
	private int startDownloadBook(DownloadTask t){
		if(mRemoteService != null){
			try {
				mRemoteService.startDownload(t);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	private int startDownloadWithTip(String bookId,String bookName,String cover){
		if(mRemoteService != null){
			try {
				// The toast appears only when the service returns 0; the method returns 0 in every
				// case.
				if(mRemoteService.startDownload1(bookId,bookName)==0){
					Toast.makeText(this, "开始下载..", Toast.LENGTH_SHORT).show();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	private int resumeDownload(String bookId){
		if(mRemoteService != null){
			try {
				// Passes the service's code through, or -1 when the service is not bound or the
				// call fails; pauseDownload follows the same rule.
				return mRemoteService.resumeDownload(bookId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	private int pauseDownload(String bookId){
		if(mRemoteService != null){
			try {
				return mRemoteService.pauseDownload(bookId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	private DownloadState getDownloadState(String bookId){
		if(mRemoteService != null){
			try {
				return mRemoteService.getDownloadState(bookId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Null means either no binder or a failed remote call.
		return null;
	}
	
	public static int jsCheckDownloadState(String bookId) {
		return (instance != null)?instance.checkDownloadState(bookId):-1;
	}

	public static DownloadState jsGetDownloadState(String bookId){
		return (instance != null)?instance.getDownloadState(bookId):null;
	}

	public static int jsStartDownload(String bookId,String bookName,String cover){
		// Passes a null author; the four-argument overload passes its author through.
		return (instance != null)?instance.startDownload(bookId,bookName,cover,null):-1;
	}
	
	public static int jsStartDownload(String bookId,String bookName,String cover,String author){
		return (instance != null)?instance.startDownload(bookId,bookName,cover,author):-1;
	}
	
	public static int downloadBook(String bookId,String bookName,String cover){
		return (instance != null)?instance.startDownloadWithTip(bookId, bookName,cover):-1;
	}
	
	public static int jsPauseDownload(String bookId) {
		LogUtil.d("DownloadSerivce", "jsPauseDownload:"+bookId);
		return (instance != null)?instance.pauseDownload(bookId):-1;
	}

	public static int jsDeleteBook(String bookId) {
		return (instance != null)?instance.deleteBook(bookId):-1;
	}
	
	private int deleteBook(String bookId) {
		if(mRemoteService != null){
			try {
				mRemoteService.deleteBook(bookId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public static int jsResumeDownload(String bookId) {
		LogUtil.d("DownloadSerivce", "jsResumeDownload:"+bookId);
		return (instance != null)?instance.resumeDownload(bookId):-1;
	}

	public static void gotoShelf(Context ctx) {
		Intent intent = new Intent(ctx, MainActivity.class);
		// Any value other than left, right or account makes onCreate or onNewIntent close an open
		// menu and show the shelf.
		intent.putExtra("show_sub_menu", "none");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
	}
	public static void gotoBookStore(Context ctx) {
		gotoBookStore(ctx,null);
	}
	public static void gotoBookStore(Context ctx,String url) {
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.putExtra("show_sub_menu", "right");
		// An empty URL is left out, so the right menu loads the store root.
		if(!TextUtils.isEmpty(url)){
			intent.putExtra("lanch_param", url);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
	}
	
	public static void gotoAccount(Context ctx) {
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.putExtra("show_sub_menu", "account");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
	}

	public static Intent getIntentForGotoBookStore(Context ctx,String load_url) {
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.putExtra("show_sub_menu", "right");
		if(load_url != null && !load_url.equals("")){
			intent.putExtra("lanch_param", load_url);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key-down is consumed; all key handling happens in onKeyUp.
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		final boolean isNeedConsume = true;
		boolean ret = isNeedConsume;

        // An open menu gives its fragment the key first and is closed when the fragment does not
        // use it; with no menu open, the menu key toggles the option menu and any dialog.
        if(mSlidingMenu.isSecondaryMenuShowing()){
			if (mRightSlideFragment.onKeyUp(keyCode,event)){
				ret = isNeedConsume;
			}else{
				toggle();
				ret = isNeedConsume;
			}
		}else if(mSlidingMenu.isMenuShowing()){
			if(mLeftSlideFragment.onKeyUp(keyCode,event)){
				ret = isNeedConsume;
			}else{
				toggle();
				ret = isNeedConsume;
			}
		}else if (keyCode == KeyEvent.KEYCODE_MENU){
			if((mCommonDialog != null && mCommonDialog.isShowing()) || (mOptionMenuView != null && mOptionMenuView.isShowing())){
				hidePopUpWindow();
				hideOptionMenu();
			}else{
				StaticsLogService.LogItem log = new StaticsLogService.LogItem();
				log.did="";
				log.pft="2001";
				log.pfp="1—20";
				StaticsLogService.sendLog(log);
				showOptionMenu();
			}
			ret = isNeedConsume;
		}else{
			if (keyCode == KeyEvent.KEYCODE_BACK){
				// Back goes first to an open option menu, then closes an open dialog, and only
				// then counts toward exit.
				if(mOptionMenuView != null && mOptionMenuView.isShowing()){
					mOptionMenuView.onKeyUp(keyCode, event);
					return isNeedConsume;
				}else if((mCommonDialog != null && mCommonDialog.isShowing()) || (mOptionMenuView != null && mOptionMenuView.isShowing())){
					hidePopUpWindow();
					hideOptionMenu();
					return isNeedConsume;
				}
			}
			
			KeyEvent event2 = new KeyEvent(event.getAction(),event.getKeyCode());
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// 两次返回键间隔小于2秒则退出
				long curTime = System.currentTimeMillis();
				// A second back press within 2000 ms finishes and exits the app. A press at 10000
				// ms stores the time and shows a toast; a press at 11500 ms exits because 12000 >
				// 11500, while one at 12500 ms just stores the new time and toasts again.
				if((mLastKeyBackPressedTime + 2000L) > curTime){
					mLastKeyBackPressedTime = 0;
					finish();
					GlobalApp.getInstance().ExitApp();
				}else{
					mLastKeyBackPressedTime = curTime;
					ToastUtil.showToast(this, "再按一次退出程序!");
				}

			} else {
				// Keys other than back and menu fall through to the superclass.
				ret = super.onKeyUp(keyCode,event);
			}
		}
		
		return ret;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.d("MainActivity", "onSaveInstanceState");
		// Stops the statistics log service whenever the activity's state is saved.
		StaticsLogService.stopForcely();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.d("MainActivity", "onRestoreInstanceState");
	}
	
	/**
	 * Shows a loading dialog, reads the shelf groups off the main thread, then rebuilds mData on
	 * the main thread and starts the book-info and pay-info sync services.
	 */
	private class LoadTask extends AsyncTask<String,String,Boolean> {
		DialogUtil.LoadingDialog pd = null;
		private List<ShelfGroup> mAllGroups = new ArrayList<ShelfGroup>();
		@Override
		protected Boolean doInBackground(String... params) {
			mAllGroups.clear();
			mAllGroups.addAll(ShelfDataUtil.Instance().loadShelfData());
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try{
				// Failures while dismissing the dialog are ignored so the shelf is still filled.
				pd.dismiss();
			}catch(Exception e){
			}
			ShelfDataUtil.Instance().initWithDefaultGroup(mAllGroups);
			IShelfItem book = AddShelftem.getAddNewBookItem();
			// Rebuilds mData in the same order as the sync-success case: ad, add-book placeholder,
			// default-group books, then the other groups.
			synchronized (mData) {
				mData.clear();
				
				AppAdMsg msg = GlobalApp.getInstance().getAppAdsSync().getFirstVisibleAdMsg();
				if(msg != null){
					mData.add(msg);
				}
				
				mData.add(book);
				List<ShelfGroup> allShelfGroups = ShelfDataUtil.Instance().getAllShelfGroupsWidthDefault();
				for(ShelfGroup group : allShelfGroups){
					if(group.isDefaultGroup()){
						mData.addAll(group.getData());
					}else{
						mData.add(group);
					}
				}
			}

			orderBookData(true);
			refreshDataSet();
			// The sync services start only after the initial shelf is in mData.
			BookInfoSyncService.start();
			ShelfBookPayInfoSync.start();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = DialogUtil.getLoadingDialog(MainActivity.this);
			pd.show();
		}
	
	}
}
