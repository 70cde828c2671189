/*
 * Shows the books of one shelf group in a single ListView, either as a plain list or as rows of
 * three covers. Tapping a book opens it and long-pressing shows its details; a group other than
 * the default one can also be renamed. getEditModeInstance passes the group to onCreate through
 * ShelfDataUtil's parameter store. onCreate works on a clone of it, picks the layout, builds the
 * views and registers a main-looper Handler with MessageCenter. That handler edits the clone when
 * other screens broadcast moves, deletions or read-progress changes, then refreshes the current
 * adapter, and onDestroy unregisters it.
 */
package com.ixneren.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Selection;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixneren.content.aidl.DownloadState;
import com.ixneren.reader.settings.BookShelfConfig;
import com.ixneren.reader.settings.BookShelfConfig.OrderType;
import com.ixneren.reader.ui.dialog.BaseBottomDialog;
import com.ixneren.reader.ui.dialog.BookDetailDialog;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SocialShareUtil;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.view.ShelfOptionMenuView;
import com.ixneren.reader.ui.widget.DialogUtil;
import com.ixneren.reader.ui.widget.ShelfDataUtil;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.IBookbase.BookType;
import com.ixneren.readerapi.beans.IShelfItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.singlebook.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.List;

public class ShelfGroupContentActivity extends AnalyticsSupportedActivity {
	private SocialShareUtil mShareUtil;
	private boolean mIsShowGrid;
	private BaseAdapter mAdapter;
	private ShelfGroup mGroupData;
	private Handler mHandler;
	private BookShelfConfig mSettings;
	private OrderType mOrderType;
	/**
	 * One probe object is reused for every row bind in both adapters; only its book id is set
	 * before it is passed to contains() on the expired-info list.
	 */
	private BookInfoMesg dumpBookExpiredInfo = new BookInfoMesg();
	private ListView mListView;
	private TextView mTxtTitle;
	private Button mBtnModifyAndSave;
	private View mBtnClearEdit;
	private View mEditRoot;
	/**
	 * True for every group except the default one; it selects the edit layout and the rename
	 * controls in initView.
	 */
	private boolean isEditMode;
	private Dialog mCommonDialog;
	private Dialog mOptionMenuDialog;

	/**
	 * Makes sure the first changeShowMode call builds an adapter even when the requested mode
	 * equals the mode saved in the settings.
	 */
	private boolean mListViewInited = false;

	/**
	 * The group travels in ShelfDataUtil under "m_group_data", not in the Intent extras, and
	 * onCreate reads it back with pickParam using the same key. The returned intent therefore only
	 * works if it is started after this call has stored the group.
	 */
	public static Intent getEditModeInstance(Context ctx, ShelfGroup data) {
		Intent intent = new Intent(ctx, ShelfGroupContentActivity.class);
		ShelfDataUtil.Instance().putParams(
				"m_group_data", data);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSettings = GlobalApp.getInstance().getShelfSettings();
		//book shelf order settings
		mOrderType = mSettings.getShelfOrderType();
		// A missing saved order falls back to read-time order. Because changeShelfOrderType only
		// sorts when the order changes, the list is not re-sorted at startup and keeps the order
		// the group already has.
		if (mOrderType == null) {
			mOrderType = BookShelfConfig.OrderType.OrderType_ByReadTime;
		}
		mIsShowGrid = mSettings.isShowGridMode();
		mShareUtil = new SocialShareUtil(this);
		mGroupData = (ShelfGroup)ShelfDataUtil.Instance().pickParam("m_group_data");
		// The handler, the sorting and the rename all change this clone, and it is the object
		// whose book list the adapters read.
		mGroupData = mGroupData.Clone();
		isEditMode = !mGroupData.isDefaultGroup();
		if(!isEditMode){
			setContentView(R.layout.rv3_shelf_group_act);
		}else{
			setContentView(R.layout.rv3_shelf_group_edit_act);
		}
		initView();
		// Bound to the main looper, so notifyDataSetChanged runs on the UI thread whichever thread
		// broadcasts the message.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageCenter.MSG_NEW_DOWNLOAD_TASK:
				case MessageCenter.MSG_BOOK_EXPIRED_INFO_SYNC_OK:
					mAdapter.notifyDataSetChanged();
					break;
				case MessageCenter.MSG_UPDATE_DOWNLOAD_STATE:
					mAdapter.notifyDataSetChanged();
					break;
				// msg.obj is an Object[] of two group lists: index 0 holds groups being deleted
				// and index 1 holds groups whose content is only being cleared. Only the second
				// list changes this screen: when it contains this group, that group's books are
				// removed from the clone.
				case MessageCenter.MSG_RV3_UI_SHELF_DELETE_SHELFTIEM:{
					Object[] gs = (Object[])msg.obj;
					ShelfGroup defaultGroup = ShelfGroup.getDefaultGroup();
					List<ShelfGroup> deleteGroups = (List<ShelfGroup>)gs[0];
					List<ShelfGroup> deleteGroupsOnlyClearContent = (List<ShelfGroup>)gs[1];
					if(deleteGroupsOnlyClearContent != null){
						//clear content of delete group
						for(ShelfGroup item : deleteGroupsOnlyClearContent){
							if(mGroupData.equals(item)){
								mGroupData.removeBooks(item.getData());
							}
						}
					}
					mAdapter.notifyDataSetChanged();
					}
					break;
				case MessageCenter.MSG_FINISHED_DOWNLOAD_TASK:
					String[] obj = (String[])msg.obj;
					mAdapter.notifyDataSetChanged();
					break;
				// msg.obj holds the source groups at index 0 and the destination at index 1. For
				// example, moving from groups A and B into this group appends A's and B's books.
				// Moving from this group into another removes this group's listed books from the
				// clone and stops at the first match.
				case MessageCenter.MSG_RV3_UI_SHELF_MOVE_GROUPS:{
					Object[] msgData = (Object[])msg.obj;
					List<ShelfGroup> srcData = (List<ShelfGroup>)msgData[0];
					ShelfGroup destGroup = (ShelfGroup)msgData[1];
					Log.d("TAG", "dest group:" + destGroup.getId() + " " + destGroup.getName());
					Log.d("TAG", "mGroupData:" + mGroupData.getId() + " " + mGroupData.getName());
					for(ShelfGroup group : srcData){
						Log.d("TAG", "group:" + group.getId() + " " + group.getName());
					}
					if(destGroup.equals(mGroupData)){
						for(ShelfGroup group : srcData){
							if(!group.equals(mGroupData))
								mGroupData.addData(group.getData());
						}
					}else{
						for(ShelfGroup group : srcData){
							if(group.equals(mGroupData)){
								mGroupData.removeBooks(group.getData());
								break;
							}
						}
					}
					mAdapter.notifyDataSetChanged();
					}
					break;
				// The broadcast book is matched against the clone's list with contains/indexOf.
				// Its date, read percent and new-chapter count are copied onto the instance held
				// here, and a book not in this group is ignored.
				case MessageCenter.MSG_RV3_UI_SHELF_UPDATE_BOOK_READ_INFO_ITEM:{
					ShelfItemBook data = (ShelfItemBook) msg.obj;
					if (mGroupData.getData().contains(data)) {
						ShelfItemBook curData = mGroupData.getData().get(mGroupData.getData().indexOf(data));
						curData.setLastReadDate(data.getDate());
						curData.setReadPercent(data.getReadPercent());
						curData.setNewChapterCount(data.getNewChapterCount());
						mAdapter.notifyDataSetChanged();
					}
					}
					break;
				}
			}
		};
		MessageCenter.addNewObserver(mHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mShareUtil.clean();
		mShareUtil = null;
		// Pairs with addNewObserver in onCreate, so MessageCenter stops delivering messages to
		// this handler once the activity is gone.
		MessageCenter.removeObserver(mHandler);
	}

	/**
	 * Switches the title between a centred label and a left-aligned input with a clear button, and
	 * relabels the right button as save or modify. It is only called in edit mode, where mTxtTitle
	 * is the EditText, so getEditableText is available for placing the caret at the end.
	 */
	private void updateEditViewState(boolean isEditable){
		mTxtTitle.setEnabled(isEditable);
		if(isEditable){
			//选中titletext， 显示删除按钮
			Selection.setSelection(mTxtTitle.getEditableText(), mTxtTitle.getText().length());
			mTxtTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			mEditRoot.setBackgroundResource(R.drawable.rv3_edit_input_bg);
			mBtnModifyAndSave.setText("保存");
			mBtnClearEdit.setVisibility(View.VISIBLE);
		}else{
			mTxtTitle.setGravity(Gravity.CENTER);
			mEditRoot.setBackgroundDrawable(null);
			mBtnModifyAndSave.setText("修改");
			mBtnClearEdit.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run after setContentView because every lookup targets the layout that onCreate chose.
	 * Both branches make the left title button finish the activity, and the method ends by
	 * building the first adapter through changeShowMode.
	 */
	private void initView() {

		if(isEditMode){
			mTxtTitle = (EditText) findViewById(R.id.txt_edit_title);
			mTxtTitle.setText(mGroupData.getName());
			mBtnModifyAndSave = (Button)findViewById(R.id.title_right_button);
			mBtnClearEdit = findViewById(R.id.btn_clear_edit);
			mBtnClearEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mTxtTitle.setText("");
				}
			});
			mEditRoot = findViewById(R.id.v_edit_root);
			//编辑状态，保存状态
			mBtnModifyAndSave.setTag(false);
			updateEditViewState(false);
			mBtnModifyAndSave.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isEditState = (Boolean)mBtnModifyAndSave.getTag();
					if(isEditState){//说明在点击保存按钮
						String title = mTxtTitle.getText().toString().trim();
						// An empty name after trimming is rejected, and so is a name used by any
						// other group, the default group included. This group's own current name
						// passes because equal groups are skipped; for example, " Novels " trims
						// to "Novels" and is accepted if that is already the name.
						if(title.length() <= 0){
							ToastUtil.showToast(ShelfGroupContentActivity.this, "分组名字不能为空");
							return;
						}
						List<ShelfGroup> allGroups = ShelfDataUtil.Instance().getAllShelfGroupsWidthDefault();
						for(ShelfGroup group : allGroups){
							if(title.equals(group.getName()) && !mGroupData.equals(group)){
								ToastUtil.showToast(ShelfGroupContentActivity.this, "分组名字已存在！");
								return;
							}
						}
						mGroupData.setName(title);
						// A failed database update is only printed, and the broadcast and the
						// switch back to display mode still run afterwards.
						try {
							GlobalApp.getInstance().getDataHelper().getShelfGroupDao().update(mGroupData);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						// Other MessageCenter observers receive the renamed clone through this
						// broadcast.
						Message msg = Message.obtain(null, MessageCenter.MSG_RV3_UI_SHELF_MORDIFY_GROUP_NAME);
						msg.obj = mGroupData;
						MessageCenter.broadcast(msg);
					}
					isEditState = !isEditState;
					mBtnModifyAndSave.setTag(isEditState);
					updateEditViewState(isEditState);
				}
			});
			findViewById(R.id.title_left_imagebutton).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}else{
			ImageView view = (ImageView)findViewById(R.id.title_left_imagebutton);
			view.setVisibility(View.VISIBLE);
			view.setImageResource(R.drawable.rv3_old_btn_nav_back_selector);
			TextView txtTitle = (TextView)findViewById(R.id.txt_title);
			txtTitle.setText(mGroupData.getName());
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.rv3_nav_text_title_size_2));
			findViewById(R.id.title_left_imagebutton).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}

		mListView = (ListView) findViewById(R.id.v_content_list);
		changeShowMode(mIsShowGrid);
	}

	public void doShowShelfInGridMode() {
		changeShowMode(true);
	}

	public void doShowShelfInListMode() {
		changeShowMode(false);
	}

	/**
	 * Rebuilds the adapter only on the first call or when the mode really changes, and saves the
	 * new mode in the settings. In grid mode each cell handles its own clicks in BookViewHolder,
	 * so the row listeners are removed and the selector is made transparent. In list mode the rows
	 * get a 1px light-grey divider and the click and long-click listeners.
	 */
	private void changeShowMode(boolean isGridMode) {
		if (!mListViewInited || isGridMode != mIsShowGrid) {
			mListViewInited = true;
			mAdapter = (isGridMode)? new BookGridModeAdapter(mGroupData.getData()) : new BookListAdapter();
			mListView.setAdapter(mAdapter);
			mIsShowGrid = isGridMode;
			mSettings.setShowGridMode(mIsShowGrid);
			if (mIsShowGrid) {
				mListView.setDivider(null);
				mListView.setOnItemClickListener(null);
				mListView.setOnItemLongClickListener(null);
				mListView.setSelector(new ColorDrawable(0));
			}else {
				mListView.setDivider(new ColorDrawable(0xffd9d9d9));
				mListView.setDividerHeight(1);
				mListView.setSelector(R.drawable.rv3_common_dialog_button_bg_selector);
				mListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Converts the adapter position to a data index by subtracting header
						// rows, and the bounds check ignores taps on headers or footers.
						int id = arg2 - mListView.getHeaderViewsCount();
						if (id >= 0 && id < mAdapter.getCount()) {
							ShelfItemBook data = (ShelfItemBook)mAdapter.getItem(id);
							doShelfItemClicked(data);
						}
					}
				});
				mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						int id = arg2 - mListView.getHeaderViewsCount();
						if (id >= 0 && id < mAdapter.getCount()) {
							ShelfItemBook data = (ShelfItemBook)mAdapter.getItem(id);
							showBookDetailDialog(data);
						}
						return true;
					}
				});
			}
			// mOrderType already equals itself here, so this call leaves the list order unchanged.
			changeShelfOrderType(mOrderType);
		}
	}

	/**
	 * Builds a probe holding only the book id and finds the book's expiry record with indexOf. A
	 * match shows the expiry tip first; otherwise the reader opens at once.
	 */
	public void doShelfItemClicked(ShelfItemBook book) {
		BookInfoMesg bookExpireInfo = new BookInfoMesg();
		bookExpireInfo.setBookId(book.getBookId());
		int id = ShelfDataUtil.Instance().getBookExpiredInfo().indexOf(bookExpireInfo);
		if (id > -1) {
			bookExpireInfo = ShelfDataUtil.Instance().getBookExpiredInfo().get(id);
		}else {
			bookExpireInfo = null;
		}
		if (bookExpireInfo != null) {
			showBookExpireTipDialog(book, bookExpireInfo);
		}else {
			doRead(book);
		}
	}

	/**
	 * The first listener dismisses the dialog and opens the book. The second also removes the
	 * book's expiry record from the in-memory list and writes the probe through the expire DAO. It
	 * then redraws so the "!" badge disappears, and opens the book.
	 */
	public void showBookExpireTipDialog(final ShelfItemBook bookData, BookInfoMesg expiredInfo){
		mCommonDialog = DialogUtil.createContextDialog(ShelfGroupContentActivity.this, R.layout.rv3_book_expired_tip_dialog_layout,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mCommonDialog.dismiss();
						doRead(bookData);
					}
				},
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mCommonDialog.dismiss();
						BookInfoMesg info = new BookInfoMesg();
						info.setBookId(bookData.getBookId());
						ShelfDataUtil.Instance().getBookExpiredInfo().remove(info);
						try {
							GlobalApp.getInstance().getDataHelper().getBookExpireDao().update(info);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						refreshDataSet();
						doRead(bookData);
					}
				});
		TextView txtTip = (TextView)mCommonDialog.findViewById(R.id.txt_tip_content);
		txtTip.setText("本书将于" + expiredInfo.copyRightTime + "到期，请尽快购买下载，以免影响阅读。");
		((TextView)mCommonDialog.findViewById(R.id.rv3_ok)).setText("购买下载");
		((TextView)mCommonDialog.findViewById(R.id.rv3_cancel)).setText("继续阅读");
		mCommonDialog.setCancelable(true);
		mCommonDialog.setCanceledOnTouchOutside(true);
		mCommonDialog.show();
	}

	public void showBookDetailDialog(ShelfItemBook book){
		mCommonDialog = new BookDetailDialog(this, book);
		mCommonDialog.show();
	}

	private void hidePopUpWindow() {
		if (mOptionMenuDialog != null && mOptionMenuDialog.isShowing()) {
			mOptionMenuDialog.dismiss();
		}
		if (mCommonDialog != null && mCommonDialog.isShowing()) {
			mCommonDialog.dismiss();
		}
	}

	public void doRead(ShelfItemBook book) {
		Intent intent = ReadActivity.InstanceForShelf(this, book);
		startActivity(intent);
	}

	/**
	 * Sorts first, then redraws, because changeShelfOrderType does not notify the adapter itself.
	 */
	public void doShelfOrderByName() {
		changeShelfOrderType(OrderType.OrderType_ByName);
		refreshDataSet();
	}

	public void doShelfOrderByReadTime() {
		changeShelfOrderType(OrderType.OrderType_ByReadTime);
		refreshDataSet();
	}

	/**
	 * Sorts the list returned by mGroupData.getData() in place and saves the order in the
	 * settings, but only when the order differs from the current one. The caller must call
	 * notifyDataSetChanged afterwards to show the new order.
	 */
	private void changeShelfOrderType(OrderType orderType) {
		if (!mOrderType.equals(orderType)) {
			mSettings.setShelfOrderType(orderType);
			if (orderType == OrderType.OrderType_ByName) {
				ShelfDataUtil.sortDataByName(mGroupData.getData());
			}
			if(orderType == OrderType.OrderType_ByReadTime){
				ShelfDataUtil.sortDataByDate(mGroupData.getData());
			}
			mOrderType = orderType;
		}
	}

	private void refreshDataSet() {
		mAdapter.notifyDataSetChanged();
	}

	public void gotoBookMgr() {
		startActivity(ShelfBookMgrActivity.Instance(getApplicationContext(), mGroupData));
	}

	/**
	 * Builds a bottom dialog from the group menu layout and hides the group-manager and refresh
	 * entries. It measures the menu with unspecified size specs (0, 0) and sets the window height
	 * to twice the measured height.
	 */
	private Dialog showOptionMenuDialog() {
		BaseBottomDialog builder = new BaseBottomDialog(this){
			ShelfOptionMenuView optionMenuView;
			@Override
			protected int getLayout(){
				return R.layout.rv4_group_menu_layout;
			}
		};
		ShelfOptionMenuView optionMenuView = (ShelfOptionMenuView) builder.findViewById(R.id.rv4_group_menu_main);
		optionMenuView.setMainActivity(this);
		builder.findViewById(R.id.rv3_shelf_group_mgr).setVisibility(View.GONE);
		builder.findViewById(R.id.rv3_shelf_refresh).setVisibility(View.GONE);
		optionMenuView.measure(0, 0);
		Window window = builder.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = optionMenuView.getMeasuredHeight() * 2;
		window.setAttributes(lp);
		return builder;
	}

	/**
	 * Key code 82 is the Android menu key and toggles the option menu, which is built on first use
	 * and then reused. Any other key goes first to the share helper, and if it does not consume
	 * the key, to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if(keyCode == 82){
			if (mOptionMenuDialog != null && mOptionMenuDialog.isShowing()) {
				mOptionMenuDialog.dismiss();
			} else {
				if (null == mOptionMenuDialog) {
					mOptionMenuDialog = showOptionMenuDialog();
					mOptionMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {

								}
							});
					// While the dialog has focus it receives key events instead of the activity,
					// so this listener lets the menu key close the dialog too.
					mOptionMenuDialog.setOnKeyListener(new OnKeyListener(){
						public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event){
							if(keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN){
								mOptionMenuDialog.dismiss();
								return true;
							}
							return false;
						}
					});
				}
				mOptionMenuDialog.show();
			}
		}else if (mShareUtil != null && mShareUtil.onKeyDown(keyCode, event)) {
			;
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Reads mGroupData.getData() on every call, so changes the handler makes to the group show up
	 * after notifyDataSetChanged.
	 */
	private class BookListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mGroupData.getData().size();
		}

		@Override
		public IShelfItem getItem(int arg0) {
			return mGroupData.getData().get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Recycles row views with a ViewHolder kept in the view's tag, inflating with the
		 * application context and no parent only when no view is passed in.
		 */
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			if (arg1 == null) {
				arg1 = LayoutInflater.from(ShelfGroupContentActivity.this.getApplicationContext())
						.inflate(R.layout.rv3_shelf_list_mode_book_item_layout, null);
				ViewHolder tag = new ViewHolder(arg1);
				arg1.setTag(tag);
			}
			ViewHolder tag = (ViewHolder)arg1.getTag();
			tag.setData(getItem(arg0));
			return arg1;
		}

		private class ViewHolder{
			ImageView mCover;
			TextView mTipNum;
			TextView mName;
			TextView mDesc;
			TextView mBookName;
			ImageView mBaoyueFlag;
			View vDownloadState;
			TextView txtProgress;
			ProgressBar vProgressBar;
			public ViewHolder(View v){
				vDownloadState = v.findViewById(R.id.v_dowload_state);
				txtProgress = (TextView)v.findViewById(R.id.txt_progress);
				vProgressBar =(ProgressBar)v.findViewById(R.id.v_progressbar);
				mCover = (ImageView)v.findViewById(R.id.iv_book_cover);
				mTipNum = (TextView)v.findViewById(R.id.txt_num);
				mName = (TextView)v.findViewById(R.id.txt_name);
				mDesc = (TextView)v.findViewById(R.id.txt_desc);
				mBookName = (TextView)v.findViewById(R.id.txt_book_name);
				mBaoyueFlag = (ImageView)v.findViewById(R.id.iv_baoyue_flag);
			}

			/**
			 * Rows are recycled, so every indicator is reset before the new book is filled in. Any
			 * pending image load is cancelled so an earlier load cannot land on this reused cover.
			 * A positive cover resource id takes priority over loading the cover URL. The cast
			 * assumes each item in the group is a ShelfItemBook.
			 */
			public void setData(IShelfItem data){
				mDesc.setVisibility(View.VISIBLE);
				mBookName.setVisibility(View.GONE);
				mBaoyueFlag.setVisibility(View.GONE);
				vDownloadState.setVisibility(View.GONE);
				mTipNum.setText("");
				ImageLoader.getInstance().cancelDisplayTask(mCover);
				int resId = data.getCoverResourceId();
				if (resId > 0) {
					mCover.setImageResource(resId);
				}else {
					ImageLoader.getInstance().displayImage(
							data.getCover(),
							mCover,
							GlobalApp.getInstance()
							.getCoverImgLoadOptions(), null);
				}
				ShelfItemBook bookData = (ShelfItemBook)data;
				if (bookData.getBookType() == IBookbase.BookType.Type_Epub || bookData.getBookType() == IBookbase.BookType.Type_Txt) {
					mBookName.setVisibility(View.VISIBLE);
					mBookName.setText(bookData.getName());
				}else {
					DownloadState t = MainActivity.jsGetDownloadState(((ShelfItemBook)data).getBookId());
					if(t != null && t.getMax() > 0){
						// For example, process 30 with max 120 gives 3000 / 120 = 25, shown as
						// "25%". A max of 0 or a missing state hides the progress bar.
						int progress = (int)(t.getProcess()*100)/t.getMax();
						vDownloadState.setVisibility(View.VISIBLE);
						txtProgress.setText(progress+"%");
						vProgressBar.setProgress(progress);
					}
					dumpBookExpiredInfo.setBookId(bookData.getBookId());
					if (ShelfDataUtil.Instance().getBookExpiredInfo().contains(dumpBookExpiredInfo)){
						mTipNum.setText("!");
						mTipNum.setVisibility(View.VISIBLE);
					}else {
						mTipNum.setText("");
					}
					if (bookData.isBaoYueBook()){
						mBaoyueFlag.setVisibility(View.VISIBLE);
					}
				}
				// The new-chapter badge appears only when no "!" expiry marker is set, and it is
				// capped at 99, so 150 shows "99". A count of 0 makes the badge INVISIBLE, which
				// keeps its space in the layout.
				if(!mTipNum.getText().toString().equals("!")){
					int num = bookData.getNewChapterCount();
					if (num > 0) {
						mTipNum.setText(""+((num < 100) ? num : 99));
						mTipNum.setVisibility(View.VISIBLE);
					}else {
						mTipNum.setVisibility(View.INVISIBLE);
					}
				}
				mDesc.setText(data.getDesc());
				mName.setText(data.getName());
			}
		}
	}

	/**
	 * Each list row holds three books. The list reference given to the constructor is kept, so
	 * sorting it in place and calling notifyDataSetChanged updates the grid.
	 */
	private class BookGridModeAdapter extends BaseAdapter{
		private List<ShelfItemBook> mData;
		public BookGridModeAdapter(List<ShelfItemBook> data) {
			mData = data;
		}
		@Override
		public int getCount() {
			// Row count is size / 3 rounded up; for example, 7 books give 2 + 1 = 3 rows, and 0
			// books give 0 rows.
			return mData.size() / 3 + (mData.size() % 3 == 0 ? 0 : 1);
		}

		@Override
		public ShelfItemBook getItem(int arg0) {
			// Takes a book index, not a row position, and returns null past the end of the list;
			// those nulls mark the empty cells of the last row.
			return (arg0 >= 0 && arg0 < mData.size())? mData.get(arg0) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			if (null == arg1) {
				arg1 = LayoutInflater.from(ShelfGroupContentActivity.this.getApplicationContext())
						.inflate(R.layout.rv3_shelf_grid_row_item_layout, null);
				ViewHolder tag = new ViewHolder(arg1);
				arg1.setTag(tag);
			}
			ViewHolder viewHolder = (ViewHolder)arg1.getTag();
			// Row r shows books 3r, 3r+1 and 3r+2. With 7 books, row 2 gets book 6 and two nulls,
			// so its second and third cells are hidden.
			int id = arg0 * 3 + 0;
			viewHolder.setData(getItem(id), getItem(id+1), getItem(id+2));
			return arg1;
		}

		private class ViewHolder{
			BookViewHolder mBook1;
			BookViewHolder mBook2;
			BookViewHolder mBook3;
			public ViewHolder(View v){
				View vBook1 = v.findViewById(R.id.v_book1);
				View vBook2 = v.findViewById(R.id.v_book2);
				View vBook3 = v.findViewById(R.id.v_book3);
				mBook1 = new BookViewHolder(vBook1);
				mBook2 = new BookViewHolder(vBook2);
				mBook3 = new BookViewHolder(vBook3);
			}
			public void setData(ShelfItemBook book1, ShelfItemBook book2, ShelfItemBook book3){
				if(book1 != null){
					mBook1.show();
					mBook1.setData(book1);
				}else {
					mBook1.hide();
				}
				if(book2 != null){
					mBook2.show();
					mBook2.setData(book2);
				}else {
					mBook2.hide();
				}
				if(book3 != null){
					mBook3.show();
					mBook3.setData(book3);
				}else{
					mBook3.hide();
				}
			}

		}
		/**
		 * The click listeners are set once and read mData when clicked, so a recycled cell always
		 * acts on the book it was last bound to.
		 */
		private class BookViewHolder{
			View mRoot;
			ImageView mCover;
			TextView mTipNum;
			TextView mName;
			TextView mDesc;
			TextView mBookName;
			ImageView mBaoyueFlag;
			View vDownloadState;
			TextView txtProgress;
			ProgressBar vProgressBar;
			ShelfItemBook mData;
			public BookViewHolder(View v){
				mRoot = v;
				vDownloadState = v.findViewById(R.id.v_dowload_state);
				txtProgress = (TextView)v.findViewById(R.id.txt_progress);
				vProgressBar =(ProgressBar)v.findViewById(R.id.v_progressbar);
				mBaoyueFlag = (ImageView)v.findViewById(R.id.iv_baoyue_flag);
				mBookName = (TextView)v.findViewById(R.id.txt_book_name);
				mCover = (ImageView)v.findViewById(R.id.iv_book_cover);
				mTipNum = (TextView)v.findViewById(R.id.txt_num);
				mName = (TextView)v.findViewById(R.id.txt_name);
				mDesc = (TextView)v.findViewById(R.id.txt_desc);
				mRoot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(mData != null){
							doShelfItemClicked(mData);
						}
					}
				});
				mRoot.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						if(mData != null){
							showBookDetailDialog(mData);
						}
						return true;
					}
				});
			}

			public void hide(){
				// INVISIBLE keeps the cell's space, so the remaining cells in a partly filled row
				// stay in their columns.
				mRoot.setVisibility(View.INVISIBLE);
			}

			public void show(){
				mRoot.setVisibility(View.VISIBLE);
			}

			/**
			 * A null or IxneRen type loads the remote cover and shows download progress, the
			 * expiry marker and the monthly flag. Epub and Txt books get a built-in cover with the
			 * name drawn over it. The description is always hidden in grid cells, even though it
			 * is made visible during the reset at the start.
			 */
			public void setData(ShelfItemBook data){
				mData = data;
				mBookName.setVisibility(View.GONE);
				mDesc.setVisibility(View.VISIBLE);
				vDownloadState.setVisibility(View.GONE);
				mBaoyueFlag.setVisibility(View.GONE);
				mTipNum.setText("");
				ImageLoader.getInstance().cancelDisplayTask(mCover);
				BookType type = data.getBookType();
				if(type == null || BookType.Type_IxneRen.equals(type)){
					ImageLoader.getInstance().displayImage(
							data.getCover(),
							mCover, GlobalApp
							.getInstance()
							.getCoverImgLoadOptions(), null);
					DownloadState t = MainActivity.jsGetDownloadState(data.getBookId());
					if(t != null && t.getMax() > 0){
						int progress = (int)(t.getProcess()*100)/t.getMax();
						vDownloadState.setVisibility(View.VISIBLE);
						txtProgress.setText(progress+"%");
						vProgressBar.setProgress(progress);
					}
					ShelfItemBook book = data;
					dumpBookExpiredInfo.setBookId(book.getBookId());
					if (ShelfDataUtil.Instance().getBookExpiredInfo().contains(dumpBookExpiredInfo)){
						mTipNum.setText("!");
						mTipNum.setVisibility(View.VISIBLE);
					}else {
						mTipNum.setText("");
					}
					if (book.isBaoYueBook()){
						mBaoyueFlag.setVisibility(View.VISIBLE);
					}
				}else if(BookType.Type_Epub.equals(type)){
					mBookName.setText(data.getName());
					mBookName.setVisibility(View.VISIBLE);
					mCover.setImageResource(R.drawable.rv3_default_cover_epub);
				}else if(BookType.Type_Txt.equals(type)){
					mBookName.setText(data.getName());
					mBookName.setVisibility(View.VISIBLE);
					mCover.setImageResource(R.drawable.rv3_default_cover_txt);
				}
				if(!mTipNum.getText().toString().equals("!")){
					int num = data.getNewChapterCount();
					if (num > 0) {
						mTipNum.setText(""+((num < 100) ? num : 99));
						mTipNum.setVisibility(View.VISIBLE);
					}else {
						mTipNum.setVisibility(View.INVISIBLE);
					}
				}
				mDesc.setVisibility(View.GONE);
				mName.setText(data.getName());
			}
		}
	}
}
