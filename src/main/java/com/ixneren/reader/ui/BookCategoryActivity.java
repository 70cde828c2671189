/*
 * Shows a book's contents, its bookmarks and, for IxneRen books, its notes, as swipeable pages
 * with tab indicators and a sliding cursor beneath them. onCreate reads the book from the intent
 * and builds the pages and tabs in matching index order. It also registers a main-looper handler
 * with MessageCenter so note updates refresh the notes page; onDestroy removes that handler.
 * Public methods open the note edit and delete dialogs, share the book, and start chapter
 * downloads. Note deletion runs in a background task that deletes on the server where needed, then
 * locally, and then updates the notes page.
 */
package com.ixneren.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SocialShareUtil;
import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.view.BookReadNoteEditDialog;
import com.ixneren.reader.ui.widget.BookCategoryPageContentView;
import com.ixneren.reader.ui.widget.BookMarkListPageContentView;
import com.ixneren.reader.ui.widget.BookNoteListPageContentView;
import com.ixneren.reader.ui.widget.DialogUtil;
import com.ixneren.reader.ui.widget.DoWorkTask;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.singlebook.R;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BookCategoryActivity extends AnalyticsSupportedActivity implements ViewPager.OnPageChangeListener{
	private int mBmpWidth;// 动画图片宽度
	private int offset;// 动画图片偏移量
	private Dialog mCommonDialog;
	/**
	 * initView replaces this with an array sized to the tab count for the book type.
	 */
	private TextView[] indicatorViews = new TextView[4];
	private ImageView mCursor;// 动画图片
	private ViewPager  mViewPager;// 页卡内容
	private List<PageContentView> listViews = new ArrayList<PageContentView>();
	private int mCurrIndex = 0;// 当前页卡编号
	private ShelfItemBook mBookData;
	/**
	 * Chapter passed in by Instance, or null when that extra is absent; it is handed to the
	 * contents page.
	 */
	private Object mReaderChapter;
	private Handler mHandler;
	private List<Volume> mVolumes = new ArrayList<Volume>();
	/**
	 * Created on first share; onKeyDown then gives it the first chance at key events.
	 */
	private SocialShareUtil shareUtil = null;
	/**
	 * Without a "start_id" extra, the screen opens on page index 0 (contents).
	 */
	public static Intent Instance(Context ctx,ShelfItemBook book,Serializable readChapter){
		Intent intent = new Intent(ctx, BookCategoryActivity.class);
		intent.putExtra("book_data", book);
		intent.putExtra("read_chapter_serializable", readChapter);
		return intent;
	}
	
	public static Intent InstanceForBookDownload(Context ctx,ShelfItemBook book){
		Intent intent = new Intent(ctx, BookCategoryActivity.class);
		intent.putExtra("book_data", book);
		// A "start_id" of 1 makes initView open page index 1, the second tab.
		intent.putExtra("start_id", 1);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv3_book_category_layout);
		mBookData = (ShelfItemBook) getIntent().getSerializableExtra("book_data");
		// A missing book ends the activity; the return skips view setup and handler registration.
		if(mBookData == null){
			ToastUtil.showToast(this, "数据错误");
			finish();
			return;
		}
		
		mReaderChapter = getIntent().hasExtra("read_chapter_serializable")?getIntent().getSerializableExtra("read_chapter_serializable"):null;
		
		initView();
		
		//添加笔记刷新监听
		mHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case MessageCenter.MSG_RV3_UI_READ_UPADTE_BOOK_NOTE:
					// Index 2 is the note page, which only IxneRen books have; other book types
					// would fail here on a note update.
					BookNoteListPageContentView noteListViwe = (BookNoteListPageContentView)listViews.get(2);
					noteListViwe.doUpdateNote((BookReadNote)msg.obj);
					break;
				}
			}
		};
		
		MessageCenter.addNewObserver(mHandler);
		
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses any open dialog so it does not outlive the activity window.
		if(mCommonDialog != null){
			mCommonDialog.dismiss();
			mCommonDialog = null;
		}
		MessageCenter.removeObserver(mHandler);
		super.onDestroy();
	}



	private void initView() {
		TextView txtTitle = (TextView) this.findViewById(R.id.txt_title);
		txtTitle.setText( mBookData!=null? (""+mBookData.getName()):(""));
		mViewPager = (ViewPager) this.findViewById(R.id.vPager);
		// IxneRen books get three tabs (contents, bookmarks, notes); txt and epub get two.
		// Indicators and pages share indexes, so both lists must grow together.
		if(mBookData.getBookType() == IBookbase.BookType.Type_IxneRen){
			indicatorViews = new TextView[3];
			indicatorViews[0] = (TextView) findViewById(R.id.rv3_book_category);
			indicatorViews[1] = (TextView) findViewById(R.id.rv3_bookmark);
			indicatorViews[2] = (TextView) findViewById(R.id.rv3_booknote);
			
			// Relabels the contents tab with the chapter count, so 25 shows "目录(25章)"; a count of
			// 0 restores the plain label.
			listViews.add(new BookCategoryPageContentView(this,mBookData,mReaderChapter,new OnCategoryDectoryCount() {
				
				@Override
				public void loadCount(int chapterCount) {
					TextView directory = (TextView) findViewById(R.id.rv3_book_category);
					if(chapterCount != 0){
						directory.setText("目录("+chapterCount+"章)");
					}else{
						directory.setText("目录");
					}	
				}
			}));
			listViews.add(new BookMarkListPageContentView(this,mBookData));
			listViews.add(new BookNoteListPageContentView(this,mBookData));
		}else if(mBookData.getBookType() == IBookbase.BookType.Type_Txt || mBookData.getBookType() == IBookbase.BookType.Type_Epub){
			indicatorViews = new TextView[2];
			indicatorViews[0] = (TextView) findViewById(R.id.rv3_book_category);
			indicatorViews[1] = (TextView) findViewById(R.id.rv3_bookmark);
			listViews.add(new BookCategoryPageContentView(this,mBookData,mReaderChapter,new OnCategoryDectoryCount() {
				
				@Override
				public void loadCount(int chapterCount) {
					TextView directory = (TextView) findViewById(R.id.rv3_book_category);
					if(chapterCount != 0){
						directory.setText("目录("+chapterCount+"章)");
					}else{
						directory.setText("目录");
					}	
				}
			}));
			listViews.add(new BookMarkListPageContentView(this,mBookData));
		}
		
		// This must run after the tabs are chosen, because the cursor width depends on
		// indicatorViews.length.
		initIndicatorBgView();		 
		
		for(int i = 0; i < indicatorViews.length ; i++){
			indicatorViews[i].setVisibility(View.VISIBLE);
		}
		
		View.OnClickListener indicatorClickListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem((Integer)v.getTag());
			}
		}; 
		
		for(int i = 0; i < indicatorViews.length ;i++){
			indicatorViews[i].setOnClickListener(indicatorClickListener);
			// The tag holds the tab index that the click listener reads back as the page to show.
			indicatorViews[i].setTag(i);
		}
		
		findViewById(R.id.title_left_imagebutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mViewPager.setAdapter(new XLPagerAdapter());
		mViewPager.setOnPageChangeListener(this);
		
		int tabId = getIntent().getIntExtra("start_id", 0);
		// Resetting to 0 makes the first selection animate from the first tab and deselect index
		// 0.
		mCurrIndex = 0;
		mViewPager.setCurrentItem(tabId , false);
		// Called directly so the cursor, tab highlight and page init are set up even when the
		// start tab is 0, where the pager's current item does not change.
		onPageSelected(tabId);
	}

	private void initIndicatorBgView() {
		mCursor = (ImageView) this.findViewById(R.id.cursor);
		int count = indicatorViews.length;
		if(count<0){
			count = 1;
		}
		// Screen width comes from the base class onCreate, which ran before initView. For example,
		// 1080 px across 3 tabs gives a 360 px cursor.
		mBmpWidth = GlobalApp.getInstance().getScreenWidth()/count;// 获取图片宽度
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
		if(lp==null){
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		lp.width = mBmpWidth;
		mCursor.setLayoutParams(lp);
		// Because mBmpWidth equals the slot width, this works out to (360 - 360) / 2 = 0.
		offset = (GlobalApp.getInstance().getScreenWidth()/count- mBmpWidth) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mCursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// one is one tab slot's width. With 360 px slots, moving from tab 0 to tab 2 animates x
		// from 0 to 720.
		int one = offset * 2 + mBmpWidth;// 页卡1 -> 页卡2 偏移量
		Animation animation = new TranslateAnimation(mCurrIndex*one, one*position, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		mCursor.startAnimation(animation);
		// The old tab is deselected before mCurrIndex moves to the new position.
		indicatorViews[mCurrIndex].setSelected(false);
		mCurrIndex = position;
		indicatorViews[mCurrIndex].setSelected(true);
		// The page's init() runs on every selection, not only the first.
		listViews.get(mCurrIndex).init();
		// Selecting the second or third page sends a stats log, each with its own pfp code.
		if(position==1){
			StaticsLogService.LogItem log = new StaticsLogService.LogItem();
			log.did = "";
			log.pft = "2004";
			log.pfp = "4-38";
			StaticsLogService.sendLog(log);
		}else if(position==2){
			StaticsLogService.LogItem log = new StaticsLogService.LogItem();
			log.did = "";
			log.pft = "2004";
			log.pfp = "4-39";
			StaticsLogService.sendLog(log);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	/**
	 * Pages are prebuilt in listViews. instantiateItem attaches a page's root view and returns
	 * that view as the key, which is why isViewFromObject compares by identity. destroyItem
	 * detaches the view and calls the page's destroy().
	 */
	private class XLPagerAdapter extends PagerAdapter{
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position).getRootView());
			listViews.get(position).destroy();
		}
		@Override
		public void finishUpdate(View container) {
		}
		
		@Override
		public int getCount() {
			return listViews.size();
		}
		@Override
		public Object instantiateItem(View container, int position) {
			final PageContentView contentView = listViews.get(position);
			((ViewPager) container).addView(contentView.getRootView());
			return listViews.get(position).getRootView();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		
		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is kept across recreation.
			return null;
		}
		
		@Override
		public void startUpdate(View container) {
		}
	
	}

	
	/**
	 * Passed to the contents page so it can report the chapter count for the tab label.
	 */
	public interface OnCategoryDectoryCount{
		public void loadCount(int chapterCount);
	}
	
	/**
	 * Contract for each pager page: init() on selection, destroy() when the adapter removes it,
	 * and the root view the adapter attaches.
	 */
	public interface PageContentView {
		public void  init();
		public void  destroy();
		public View  getRootView();
	}
	
	private class DoDeleteNoteTask extends DoWorkTask{
		private BookReadNote noteData;  
		public DoDeleteNoteTask(BookReadNote note){
			super(BookCategoryActivity.this, "正在删除..");
			noteData = note;
		}
		@Override
		protected boolean doWork(Object... params) throws ErrorMsgException {
			boolean isRet = true;
			if(!noteData.note_Id.startsWith("l")){
				isRet = false;
				try {
					isRet = new ContentService(getApplicationContext()).deleteNote(noteData.note_Id);
				} catch (Exception e) {
				}
			}
			if(isRet){
				try {
					GlobalApp.getInstance().getDataHelper().getBookReadNoteDao().delete(noteData);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return isRet;
		}

		@Override
		protected void doSuccess() {
			ToastUtil.showToast(BookCategoryActivity.this, "删除成功");
			//发送消息通知更新笔记列表信息
			Message msg = Message.obtain();
			msg.what = MessageCenter.MSG_RV3_UI_READ_DELETE_BOOK_NOTE;
			msg.obj = noteData;
			MessageCenter.broadcast(msg);
			//直接更新当前页面数据
			BookNoteListPageContentView noteListViwe = (BookNoteListPageContentView)listViews.get(2);
			noteListViwe.doDeleteNote(noteData);
		}

		@Override
		protected void doFailed(String tipMsg) {
			ToastUtil.showToast(BookCategoryActivity.this, "操作失败！");
		}
	}

	/**
	 * Stamps each selected chapter with the book id and checks whether any is still undownloaded.
	 * An empty selection therefore shows the "no chapters" toast. A download starts only when
	 * jsCheckDownloadState returns 0, and the task gets the whole selected list, including
	 * chapters already downloaded.
	 */
	public void doDownloadBook(ShelfItemBook book,List<Chapter> selectedChapter) {
		boolean hasChapterNeedDownload = false;
		for(Chapter c : selectedChapter){
			c.setBookId(book.getBookId());
			if(!Chapter.hasDownload(book.getBookId(), c.getId())){
				hasChapterNeedDownload = true;
			}
		}
		
		if(MainActivity.jsCheckDownloadState(book.getBookId()) == 0){
			if(!hasChapterNeedDownload){
				ToastUtil.showToast(BookCategoryActivity.this, "后续无章节可进行下载");
 			}else{
				ToastUtil.showToast(BookCategoryActivity.this, "开始下载");
				DownloadTask task = new DownloadTask(book.getBookId(),book.getName(),selectedChapter);
				MainActivity.jsStartDownload(task);
			}
		}else{
			ToastUtil.showToast(BookCategoryActivity.this, "正在下载");
		}
	}

	public void showEditNoteDialog(BookReadNote note) {
		// The dialog field holds at most one dialog; any open dialog is dismissed
		// before a new one replaces it.
		if(mCommonDialog != null){
			mCommonDialog.dismiss();
		}
		// The dismiss listener clears the field, so later calls do not dismiss an already closed
		// dialog.
		mCommonDialog = BookReadNoteEditDialog.Instance(this, note, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				mCommonDialog = null;
			}
		});
		mCommonDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The share helper, once created, can consume key events before the activity handles them.
		if (shareUtil != null && shareUtil.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows a bottom-anchored, full-width confirmation dialog. Confirm dismisses it and runs
	 * DoDeleteNoteTask for the note; cancel only dismisses it.
	 */
	public void showDeleteDialog(final BookReadNote note) {
		if(mCommonDialog != null){
			mCommonDialog.dismiss();
		}
		mCommonDialog = DialogUtil.createContextDialog(this, R.layout.rv411_delete_booknote_popuwindow_layout, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCommonDialog.dismiss();
				//执行删除操作
				new DoDeleteNoteTask(note).execute("");
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCommonDialog.dismiss();
			}
		});
        getWindowManager();
		Window window = mCommonDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setWindowAnimations(R.style.rv3_common_dialog_style);
        window.setGravity(Gravity.BOTTOM|Gravity.CENTER);
        // The width is set to the display width so the dialog spans the screen.
        lp.width        = getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(lp);
        mCommonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				mCommonDialog = null;
			}
		});
        mCommonDialog.setCancelable(true);
        mCommonDialog.setCanceledOnTouchOutside(true);
		mCommonDialog.show();
	}
	
	public void doShare(final BookReadNote note){
		if(mCommonDialog != null){
			mCommonDialog.dismiss();
		}
		if(shareUtil == null){
			shareUtil = new SocialShareUtil(this);
		}
		// Shares the book in mBookData.
		shareUtil.doShare(mBookData);
		
	}
}
