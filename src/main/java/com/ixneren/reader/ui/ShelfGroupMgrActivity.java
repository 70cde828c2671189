/*
 * Manages bookshelf groups in a single list, mData, that holds every group followed by one
 * trailing "add new group" item. Either a one-item-per-row adapter or a three-per-row grid adapter
 * is chosen from the shelf settings, and both read mData directly. A main-looper Handler
 * registered with MessageCenter keeps mData in step with broadcasts for added, renamed, deleted
 * and moved groups, then refreshes the adapter. Tapping a group opens ShelfGroupContentActivity in
 * edit mode. Tapping the trailing item opens a dialog that checks the name and starts
 * CreateGroupTask. The observer is removed in onDestroy.
 */
package com.ixneren.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.reader.settings.BookShelfConfig;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.widget.CreateGroupTask;
import com.ixneren.reader.ui.widget.DialogUtil;
import com.ixneren.reader.ui.widget.ShelfDataUtil;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.AddShelftem;
import com.ixneren.readerapi.beans.IShelfItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.singlebook.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShelfGroupMgrActivity extends AnalyticsSupportedActivity {
	/**
	 * Holds ShelfGroup entries plus one AddShelftem kept last. The handler inserts new items just
	 * before that last slot to preserve this order.
	 */
	private final List<IShelfItem> mData = new ArrayList<IShelfItem>();
	private ListView mList;
	private BaseAdapter mAdapter;
	private Dialog mCommonDialog;
	private Handler mDataHandler;
	public static Intent Instance(Context ctx){
		Intent it = new Intent(ctx,ShelfGroupMgrActivity.class);
		return it;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData.addAll(ShelfDataUtil.Instance().getAllShelfGroupsWidthDefault());
		mData.add(AddShelftem.getAddNewGroupItem());
		setContentView(R.layout.rv3_shelf_group_act);
		// initView creates mAdapter before the handler is registered, so incoming messages never
		// find a null adapter.
		initView();
		mDataHandler = new Handler(getMainLooper()){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageCenter.MSG_RV3_UI_SHELF_ADD_SHELF_ITEM:{
					IShelfItem newItem = (IShelfItem)msg.obj;
					// Inserts before the trailing add item. For example, with 3 groups plus the
					// add item the size is 4, so the new item goes to index 3 and the add item
					// moves to index 4. An empty list gives -1, which is clamped to 0.
					int index = mData.size() - 1;
					mData.add(index >= 0 ? index : 0, newItem);
					mAdapter.notifyDataSetChanged();
					break;
				} case MessageCenter.MSG_RV3_UI_SHELF_MORDIFY_GROUP_NAME:{
					ShelfGroup data = (ShelfGroup)msg.obj;
					// Lookup relies on ShelfGroup equality. The name and date are copied into the
					// instance already held in mData rather than replacing it, so the adapter
					// keeps showing the same object.
					if(mData.contains(data)){
						ShelfGroup item = (ShelfGroup)mData.get(mData.indexOf(data));
						item.setName(data.getName());
						item.setDate(data.getDate());
						mAdapter.notifyDataSetChanged();
					}
					break;
				} case MessageCenter.MSG_RV3_UI_SHELF_DELETE_SHELFTIEM:{
					// msg.obj is a two-element array. Element 0 lists groups to remove entirely,
					// and element 1 lists groups whose books are removed from the matching entry
					// in mData. Either element may be null.
					Object[] groupLists = (Object[])msg.obj;
					ShelfGroup.getDefaultGroup();
					@SuppressWarnings("unchecked")
					List<ShelfGroup> deleteGroups = (List<ShelfGroup>)groupLists[0];
					@SuppressWarnings("unchecked")
					List<ShelfGroup> deleteGroupsOnlyClearContent = (List<ShelfGroup>)groupLists[1];
					
					/* 删除分组 */
					if(deleteGroups != null){
						for(ShelfGroup g : deleteGroups){
							mData.remove(g);
						}
					}
					/* 清空数据 */
					if(deleteGroupsOnlyClearContent != null){
						for(ShelfGroup item : deleteGroupsOnlyClearContent){
							if(mData.contains(item)){
								ShelfGroup g = (ShelfGroup)mData.get(mData.indexOf(item));
								g.removeBooks(item.getData());
							}
						}
					}
					mAdapter.notifyDataSetChanged();
					break;
				} case MessageCenter.MSG_RV3_UI_SHELF_MOVE_GROUPS:{
					Object[] data = (Object[])msg.obj;
					@SuppressWarnings("unchecked")
					List<ShelfGroup> groups = (List<ShelfGroup>)data[0];
					ShelfGroup destGroup = (ShelfGroup)data[1];
					// Element 0 holds the source groups and element 1 the destination. Unlike the
					// rename and delete cases, there is no contains check here, so every group in
					// the message must already be in mData.
					for(ShelfGroup group : groups){
						ShelfGroup rGroup = (ShelfGroup)mData.get(mData.indexOf(group));
						rGroup.removeBooks(group.getData());
					}
					ShelfGroup rGroup = (ShelfGroup)mData.get(mData.indexOf(destGroup));
					rGroup.addData(destGroup.getData());
					mAdapter.notifyDataSetChanged();
					break;
				} default:
					break;
				}
				
			}
		};
		MessageCenter.addNewObserver(mDataHandler);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageCenter.removeObserver(mDataHandler);
	}
	
	private void initView(){
		ImageView view = (ImageView)findViewById(R.id.title_left_imagebutton);
		view.setVisibility(View.VISIBLE);
		view.setImageResource(R.drawable.rv3_old_btn_nav_back_selector);
		TextView txtTitle = (TextView)findViewById(R.id.txt_title);
		txtTitle.setText("分组管理");
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.rv3_nav_text_title_size_2));
		 
		findViewById(R.id.title_left_imagebutton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
		mList = (ListView)findViewById(R.id.v_content_list);
		BookShelfConfig mSettings = GlobalApp.getInstance().getShelfSettings();
		// The grid-mode setting is read once here, so changing it takes effect only when the
		// activity is recreated.
		mAdapter = mSettings.isShowGridMode() ? new GroupGridModeAdapter() : new GroupListAdapter();
		mList.setAdapter(mAdapter);
		if(mSettings.isShowGridMode()){
			// In grid mode each row holds three cells that handle their own clicks, so row-level
			// click listeners are cleared and the selector is made transparent to avoid
			// highlighting the whole row.
			mList.setDivider(null);
			mList.setOnItemClickListener(null);
			mList.setOnItemLongClickListener(null);
			mList.setSelector(new ColorDrawable(0));
		}else{
			mList.setAdapter(mAdapter);
			mList.setDivider(new ColorDrawable(0xFFD9D9D9));
			mList.setDividerHeight(1);
			mList.setSelector(R.drawable.rv3_common_dialog_button_bg_selector);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions from the ListView include header views, so the header count is
					// subtracted before indexing the adapter. Out-of-range positions are ignored.
					position = position - mList.getHeaderViewsCount();
					if(position < 0 || position >= mAdapter.getCount()) return;
					IShelfItem data = (IShelfItem)mAdapter.getItem(position);
					if(data instanceof ShelfGroup){
						gotoEditGroup((ShelfGroup)data);
					}else if(data instanceof AddShelftem){
						createGroup();
					}
				}
			});
			
			mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
						long id) {
					position = position - mList.getHeaderViewsCount();
					// A long press does the same as a tap and returns true to consume the event.
					if(position < 0 || position >= mAdapter.getCount()) return false;
					IShelfItem data = (IShelfItem)mAdapter.getItem(position);
					if(data instanceof ShelfGroup){
						gotoEditGroup((ShelfGroup)data);
					}else if(data instanceof AddShelftem){
						createGroup();
					}
					return true;
				}
			});
			
		}
		mAdapter.notifyDataSetChanged();
		
		/*日志记录*/
		StaticsLogService.LogItem data = new StaticsLogService.LogItem();
		// did is the adapter count, which includes the trailing add item.
		data.did = "" + mAdapter.getCount();
		data.pft = "2001";
		data.pfp = "1—18";
		String did = "";
		// Builds a comma-joined list of group names that starts with a comma. For example, groups
		// A and B give ",A,B".
		for(IShelfItem item : mData){
			if(item instanceof ShelfGroup){
				did = did + ","+item.getName();
			}
		}
		StaticsLogService.LogItem data1 = new StaticsLogService.LogItem();
		data1.did = did;
		data1.pft = "2001";
		data1.pfp = "1—19";
		StaticsLogService.sendLog(data1); 
	}
	
	private void gotoEditGroup(ShelfGroup group){
		startActivity(ShelfGroupContentActivity.getEditModeInstance(this, group));
	}
	
	private void createGroup(){
		mCommonDialog = DialogUtil.createContextDialog(this, R.layout.rv3_shelf_create_group_dialog_layout, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView txtTitle = (TextView)mCommonDialog.findViewById(R.id.txt_title);
				// The name is trimmed before both checks, so a name of only spaces counts as
				// empty.
				String title = txtTitle.getText().toString().trim();
				if(title.length()>0){
					// Duplicate names are found by exact, case-sensitive String.equals against
					// each ShelfGroup in mData. On a match, the dialog stays open so the user can
					// edit the name.
					for(IShelfItem group : mData){
						if(group instanceof ShelfGroup){
							if(title.equals(group.getName())){
								ToastUtil.showToast(ShelfGroupMgrActivity.this, "分组名字已存在！");
								return;
							}
						}
					}
					// The dialog is dismissed before the task starts, and only after the name has
					// passed both checks.
					mCommonDialog.dismiss();
					new CreateGroupTask(ShelfGroupMgrActivity.this, title).execute("");
				}else{
					ToastUtil.showToast(ShelfGroupMgrActivity.this, "分组名字不能为空");
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCommonDialog.dismiss();
			}
		});
		mCommonDialog.show();
	}
	
	private class GroupListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public IShelfItem getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are unused and always 0, so the adapter does not report stable ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so setData sets every visibility explicitly on both branches to
			// clear state left by the previous item.
			if(convertView == null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rv3_shelf_list_mode_book_item_layout, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			
			ViewHolder holder = (ViewHolder)convertView.getTag();
			holder.setData(getItem(position));
			return convertView;
		}
		
		private class ViewHolder{
			ImageView mCover;
			TextView mTipNum;
			TextView mName;
			TextView mDesc;
			
			public ViewHolder(View v){
				mCover = (ImageView)v.findViewById(R.id.iv_book_cover);
				mTipNum = (TextView)v.findViewById(R.id.txt_num);
				mName = (TextView)v.findViewById(R.id.txt_name);
				mDesc = (TextView)v.findViewById(R.id.txt_desc);
			}

			public void setData(IShelfItem data){
				if(data instanceof AddShelftem){
					mTipNum.setVisibility(View.INVISIBLE);
					mDesc.setVisibility(View.INVISIBLE);
					mCover.setImageResource(R.drawable.rv3_shelf_add_new_book_bg);
				}else{
					mDesc.setVisibility(View.VISIBLE);
					ShelfGroup groupData = (ShelfGroup)data;
					int num = groupData.getUpdateNum();
					if(num > 0){
						// The badge is capped at 99, so a count of 150 shows "99". A count of 0 or
						// less hides the badge.
						mTipNum.setText(""+(num>=100?99:num));
						mTipNum.setVisibility(View.VISIBLE);
					}else{
						mTipNum.setVisibility(View.INVISIBLE);
					}
					
					if(((ShelfGroup) data).isEmptyGroup()){
						mCover.setImageResource(R.drawable.rv3_shelf_empty_group_bg);
					}else{
						// Clears any background before ImageLoader loads the cover asynchronously
						// with the shared group-cover options.
						mCover.setBackgroundDrawable(null);
						ImageLoader.getInstance().displayImage(data.getCover(), mCover, GlobalApp.getInstance().getGroupCoverImgLoadOptions(), null);
					}
					mDesc.setText(data.getDesc());
				}
				mName.setText(data.getName());
			}
		}
	}
	
	
	private class GroupGridModeAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// Each row holds three items, so the count rounds up. For example, 7 items give 7/3 =
			// 2, plus 1 for the remainder, which is 3 rows.
			int count = mData.size() / 3;
			if(mData.size() % 3 != 0){
				count ++;
			}
			return count;
		}
		
		@Override
		public IShelfItem getItem(int position) {
			// Returns null past the end instead of throwing, so a partial last row can ask for all
			// three slots.
			if(position < 0 || position >= mData.size()) return null;
			return mData.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rv3_shelf_grid_row_item_layout, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			
			ViewHolder holder = (ViewHolder)convertView.getTag();
			// Row n shows items 3n to 3n+2. For example, with 7 items row 2 asks for 6, 7 and 8;
			// slots 7 and 8 are null and their cells are hidden.
			int startIndex = position * 3;
			holder.setData(getItem(startIndex + 0), getItem(startIndex + 1), getItem(startIndex + 2));
			return convertView;
		}
		
		/**
		 * Binds one grid cell. The cell's click handlers read mData, which setData updates on
		 * every bind, so a recycled cell always acts on its current item.
		 */
		private class BookViewHolder{
			ImageView mCover;
			TextView mTipNum;
			TextView mName;
			TextView mDesc;
			IShelfItem mData;
			View mRoot;
			
			public BookViewHolder(View v){
				mRoot = v;
				mCover = (ImageView)v.findViewById(R.id.iv_book_cover);
				mTipNum = (TextView)v.findViewById(R.id.txt_num);
				mName = (TextView)v.findViewById(R.id.txt_name);
				mDesc = (TextView)v.findViewById(R.id.txt_desc);
				mRoot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mData != null){							
							if(mData instanceof ShelfGroup){
								gotoEditGroup((ShelfGroup)mData);
							}else if(mData instanceof AddShelftem){
								createGroup();
							}
						}
					}
				});
				
				mRoot.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if(mData != null){							
							if(mData instanceof ShelfGroup){
								gotoEditGroup((ShelfGroup)mData);
							}else if(mData instanceof AddShelftem){
								createGroup();
							}
						}
						return true;
					}
				});
			}

			public void hide(){
				// INVISIBLE rather than GONE keeps the cell's space, so a partial last row keeps
				// its column alignment.
				mRoot.setVisibility(View.INVISIBLE);
			}
			
			public void show(){
				mRoot.setVisibility(View.VISIBLE);
			}
			
			public void setData(IShelfItem data){
				mData = data;
				if(data instanceof AddShelftem){
					mTipNum.setVisibility(View.INVISIBLE);
					mDesc.setVisibility(View.INVISIBLE);
					mCover.setImageResource(R.drawable.rv3_shelf_add_new_book_bg);
				}else{
					mDesc.setVisibility(View.VISIBLE);
					ShelfGroup groupData = (ShelfGroup)data;
					int num = groupData.getUpdateNum();
					if(num > 0){
						mTipNum.setText(""+(num>=100?99:num));
						mTipNum.setVisibility(View.VISIBLE);
					}else{
						mTipNum.setVisibility(View.INVISIBLE);
					}
					if(((ShelfGroup) data).isEmptyGroup()){
						mCover.setImageResource(R.drawable.rv3_shelf_empty_group_bg);
					}else{
						mCover.setBackgroundDrawable(null);
						ImageLoader.getInstance().displayImage(data.getCover(), mCover, GlobalApp.getInstance().getGroupCoverImgLoadOptions(), null);
					}
					mDesc.setText(data.getDesc());
				}
				mName.setText(data.getName());
			}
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
			
			/**
			 * A null slot hides its cell without calling setData, so that cell's mData keeps its
			 * previous item while it is hidden.
			 */
			public void setData(IShelfItem book1,IShelfItem book2,IShelfItem book3){
				if(book1 != null){
					mBook1.show();
					mBook1.setData(book1);
				}else{
					mBook1.hide();
				}
				if(book2 != null){
					mBook2.show();
					mBook2.setData(book2);
				}else{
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
	}
}
