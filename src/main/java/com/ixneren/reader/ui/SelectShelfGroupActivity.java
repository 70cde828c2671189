/*
 * Screen that lets the user pick a destination shelf group for one group, one book or several
 * groups, then moves the books there. Each static Instance factory stores the source groups in
 * ShelfDataUtil under "src_data" rather than in the Intent, and onCreate reads them back. The
 * choices are every group with the default group first and an "add new group" entry last. Either a
 * list or a three-per-row grid adapter shows them, depending on shelf settings. Tapping a group
 * runs moveShelfItemTask, which rewrites each book's group id in the database and regenerates
 * group covers. Tapping the add entry opens a naming dialog, and newly added items arrive through
 * a MessageCenter handler that is registered in onCreate and removed in onDestroy.
 */
package com.ixneren.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.widget.CreateGroupTask;
import com.ixneren.reader.ui.widget.DialogUtil;
import com.ixneren.reader.ui.widget.DoWorkTask;
import com.ixneren.reader.ui.widget.GenerateShelfGroupCover;
import com.ixneren.reader.ui.widget.ShelfDataUtil;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.AddShelftem;
import com.ixneren.readerapi.beans.IShelfItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.db.DataHelper;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.singlebook.R;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectShelfGroupActivity extends AnalyticsSupportedActivity {

	/**
	 * Holds ShelfGroup entries plus one AddShelftem at the end. Both adapters read this list
	 * directly.
	 */
	private final List<IShelfItem> mData  = new ArrayList<IShelfItem>();
	private BaseAdapter mAdapter;
	private ListView mListView;
	private Handler mHandler;
	private Dialog mCommonDialog;
	/**
	 * The groups whose books are being moved, as handed over by the Instance factory that built
	 * the intent.
	 */
	private List<ShelfGroup> mSrcData = null;

	/**
	 * Moves a whole group. is_filter is true so that the group itself is not offered as a
	 * destination.
	 */
	public static Intent Instance(Context ctx, ShelfGroup srcData) {
		Intent intent = new Intent(ctx, SelectShelfGroupActivity.class);
		List<ShelfGroup> data = new ArrayList<ShelfGroup>();
		data.add(srcData);
		intent.putExtra("is_filter", true);
		ShelfDataUtil.Instance().putParams("src_data", data);
		return intent;
	}
	
	/**
	 * Wraps the single book in a temporary group whose id is the book's current group. That lets
	 * the move logic treat it like a group, and with is_filter set, the book's own group is hidden
	 * from the choices.
	 */
	public static Intent Instance(Context ctx, ShelfItemBook srcData) {
		Intent intent = new Intent(ctx, SelectShelfGroupActivity.class);
		List<ShelfGroup> data = new ArrayList<ShelfGroup>();
		ShelfGroup g = new ShelfGroup();
		g.setId(srcData.getGroupId());
		g.addData(srcData);
		data.add(g);
		intent.putExtra("is_filter", true);
		ShelfDataUtil.Instance().putParams("src_data", data);
		return intent;
	}
	
	/**
	 * Moves several groups at once. Nothing is filtered, so the sources stay selectable; the move
	 * task later drops a chosen destination from the sources.
	 */
	public static Intent Instance(Context ctx, List<ShelfGroup> srcData) {
		Intent intent = new Intent(ctx, SelectShelfGroupActivity.class);
		intent.putExtra("is_filter", false);
		ShelfDataUtil.Instance().putParams("src_data", srcData);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the filtering below, which removes these groups from the choices.
		mSrcData  = (List<ShelfGroup>)ShelfDataUtil.Instance().pickParam("src_data");
		
		mData.addAll(ShelfDataUtil.Instance().getAllShelfGroupsWidthDefault());
		
		// If the extra is missing the default is true, so the source groups are filtered out.
		if (getIntent().getBooleanExtra("is_filter", true)) {
			mData.removeAll(mSrcData);
		}
		
		ShelfGroup defaultGrp = ShelfGroup.getDefaultGroup();
		// Moves the default group to the front. For example, choices [A, Default, B] become
		// [Default, A, B], and then the add entry is appended: [Default, A, B, Add].
		if (mData.contains(defaultGrp)) {
			defaultGrp = (ShelfGroup)mData.remove(mData.indexOf(defaultGrp));
			mData.add(0, defaultGrp);
		}
		mData.add(AddShelftem.getAddNewGroupItem());
		
		setContentView(R.layout.rv3_shelf_group_act);
		
		initView();
		
		mHandler = new Handler(getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// A newly broadcast shelf item is inserted at index 0, ahead of even the
					// default group, and the list is redrawn.
					case MessageCenter.MSG_RV3_UI_SHELF_ADD_SHELF_ITEM:
						IShelfItem data = (IShelfItem)msg.obj;
						mData.add(0, data);
						mAdapter.notifyDataSetChanged();
						break;
				default:
					break;
				}
			}
			
		};
		
		MessageCenter.addNewObserver(mHandler);
	}

	@Override
	protected void onDestroy() {
		MessageCenter.removeObserver(mHandler);
		super.onDestroy();
	}

	private void initView() {
		ImageView btnLeft = (ImageView)findViewById(R.id.title_left_imagebutton);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setImageResource(R.drawable.rv3_old_btn_nav_back_selector);
		TextView title = (TextView)findViewById(R.id.txt_title);
		title.setText("选择分组");
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.rv3_nav_text_title_size_2));
		findViewById(R.id.title_left_imagebutton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView)findViewById(R.id.v_content_list);

        BookShelfConfig mSettings = GlobalApp.getInstance().getShelfSettings();
        // The mode is read once here. In grid mode each adapter row holds three cells, so item
        // clicks are handled per cell by BookViewHolder rather than by the ListView.
        mAdapter = mSettings.isShowGridMode() ? new GroupGridModeAdapter() : new GroupListAdapter();
        mListView.setAdapter(mAdapter);
		if (mSettings.isShowGridMode()) {
			mListView.setOnItemClickListener(null);
			mListView.setOnItemLongClickListener(null);
		} else {
			mListView.setAdapter(mAdapter);
			mListView.setSelector(R.drawable.rv3_common_selector);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions include any header views, so they are shifted back before indexing
					// the adapter.
					position -= mListView.getHeaderViewsCount();
					if (position>=0 && position<mAdapter.getCount()) {
						IShelfItem data = (IShelfItem)mAdapter.getItem(position);
						if (data instanceof ShelfGroup) {
							selectShelfGroup((ShelfGroup)data);
						} else if (data instanceof AddShelftem) {
							createGroup();
						}
					}
				}
				
			});
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					position -= mListView.getHeaderViewsCount();
					boolean ret = false;
					if (position>=0 && position<mAdapter.getCount()) {
						IShelfItem data = (IShelfItem)mAdapter.getItem(position);
						if (data instanceof ShelfGroup) {
							selectShelfGroup((ShelfGroup)data);
						} else if (data instanceof AddShelftem) {
							createGroup();
						}
						ret = true;
					}
					return ret;
				}
			});
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void selectShelfGroup(ShelfGroup data) {
		// Tapping any group starts the move immediately, with no confirmation step.
		new moveShelfItemTask(this, mSrcData, data).execute("");
	}
	
	private void createGroup() {
		mCommonDialog = DialogUtil.createContextDialog(this, R.layout.rv3_shelf_create_group_dialog_layout, new View.OnClickListener() {

 			@Override
			public void onClick(View v) {
				// The name is trimmed first, so a name of only spaces counts as empty. The dialog
				// stays open when the name is empty or duplicated.
				TextView txtTitle = (TextView)mCommonDialog.findViewById(R.id.txt_title);
				String name = txtTitle.getText().toString().trim();
				if (name.length()>0) {
					// The duplicate check covers every current group, including the default one,
					// and compares names exactly.
					List<ShelfGroup> shelves = ShelfDataUtil.Instance().getAllShelfGroupsWidthDefault();
					for(IShelfItem item : shelves) {
						if ((item instanceof ShelfGroup) && name.equals(item.getName())) {
							ToastUtil.showToast(SelectShelfGroupActivity.this, "分组名字已存在！");
							return;
						}
					}
					mCommonDialog.dismiss();
					new CreateGroupTask(SelectShelfGroupActivity.this, name).execute("");
				} else {
					ToastUtil.showToast(SelectShelfGroupActivity.this, "分组名字不能为空");
				}
				
			}
		},new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				mCommonDialog.dismiss();
			}
		});
		mCommonDialog.show();
	}
	
	/**
	 * One row per entry in mData, used when the shelf is not in grid mode.
	 */
	private class GroupListAdapter extends BaseAdapter {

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
			// Every row reports id 0, and nothing here relies on item ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rv3_shelf_list_mode_book_item_layout, null);
				ViewHolder vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			}
			ViewHolder vh = (ViewHolder)convertView.getTag();
			vh.setData(getItem(position));
			return convertView;
		}
		
		private class ViewHolder {
			ImageView mCover;
			TextView mTipNum;
			TextView mName;
			TextView mDesc;
			
			public ViewHolder(View v) {
				mCover = (ImageView)v.findViewById(R.id.iv_book_cover);
				mTipNum = (TextView) v.findViewById(R.id.txt_num);
				mName = (TextView) v.findViewById(R.id.txt_name);
				mDesc = (TextView) v.findViewById(R.id.txt_desc);
			}
			
			public void setData(IShelfItem data) {
				// The add entry shows only its fixed cover and name; the count badge and
				// description are hidden.
				if (data instanceof AddShelftem) {
					mTipNum.setVisibility(View.INVISIBLE);
					mDesc.setVisibility(View.INVISIBLE);
					mCover.setImageResource(R.drawable.rv3_shelf_add_new_book_bg);
				} else {
					mDesc.setVisibility(View.VISIBLE);
					int num = ((ShelfGroup)data).getUpdateNum();
	
					if (num > 0) {
						// The badge caps at two digits: 42 shows "42", while 150 shows "99".
						mTipNum.setText(num>=100?("99"):(""+num));
						mTipNum.setVisibility(View.VISIBLE);
					} else {
						mTipNum.setVisibility(View.INVISIBLE);
					}
					
					// Empty groups get a placeholder cover, and other groups load their cover URL
					// through ImageLoader.
					if (((ShelfGroup)data).isEmptyGroup()) {
						mCover.setImageResource(R.drawable.rv3_shelf_empty_group_bg);
					} else {
						ImageLoader.getInstance().displayImage(data.getCover(), mCover,GlobalApp.getInstance().getCoverImgLoadOptions(), null);
					}
					mDesc.setText(data.getDesc());
				}
				mName.setText(data.getName());
			}
		}
		
	}
	
	/**
	 * Lays mData out in rows of three cells. getCount returns the number of rows, not the number
	 * of items.
	 */
	private class GroupGridModeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rounds up: 7 items give 7/3 = 2 plus 1 for the remainder, so 3 rows.
			return mData.size()/3+(mData.size()%3==0?0:1);
		}

		@Override
		public IShelfItem getItem(int position) {
			// Indexes mData directly and returns null past the end, so a short last row gets null
			// for its empty cells.
			return (position>=0&&position<mData.size())?mData.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rv3_shelf_grid_row_item_layout, null);
				ViewHolder vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			}
			ViewHolder vh = (ViewHolder)convertView.getTag();
			// Row n shows items 3n, 3n+1 and 3n+2. With 7 items, row 2 asks for 6, 7 and 8, so the
			// last two cells are hidden.
			int base = position*3+0;
			vh.setData(getItem(base+0), getItem(base+1), getItem(base+2));
			return convertView;
		}
		
		private class ViewHolder {
			BookViewHolder mBook1;
			BookViewHolder mBook2;
			BookViewHolder mBook3;
			
			public ViewHolder(View v) {
				View vBook1 = v.findViewById(R.id.v_book1);
				View vBook2 = v.findViewById(R.id.v_book2);
				View vBook3 = v.findViewById(R.id.v_book3);
				mBook1 = new BookViewHolder(vBook1);
				mBook2 = new BookViewHolder(vBook2);
				mBook3 = new BookViewHolder(vBook3);
			}
			
			public void setData(IShelfItem book1, IShelfItem book2, IShelfItem book3) {
				if (book1!=null) {
					mBook1.show();
					mBook1.setData(book1);
				} else {
					mBook1.hide();
				}
				if (book2!=null) {
					mBook2.show();
					mBook2.setData(book2);
				} else {
					mBook2.hide();
				}
				if (book3!=null) {
					mBook3.show();
					mBook3.setData(book3);
				} else {
					mBook3.hide();
				}
			}
		}
		
		private class BookViewHolder {
			View mRoot;
			ImageView mCover;
			TextView mTipNum;
			TextView mName;
			TextView mDesc;
			/**
			 * The item bound by the latest setData call. Recycled cells rebind it, so the click
			 * listeners act on whatever the cell currently shows.
			 */
			IShelfItem mData;
			public BookViewHolder(View v) {
				mRoot = v;
				mCover = (ImageView)v.findViewById(R.id.iv_book_cover);
				mTipNum = (TextView) v.findViewById(R.id.txt_num);
				mName = (TextView) v.findViewById(R.id.txt_name);
				mDesc = (TextView) v.findViewById(R.id.txt_desc);
				mRoot.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (mData != null) {
							if (mData instanceof ShelfGroup) {
								selectShelfGroup((ShelfGroup)mData);
							} else if (mData instanceof AddShelftem) {
								createGroup();
							}
						}
					}
				});
				mRoot.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View view) {
						if (mData != null) {
							if (mData instanceof ShelfGroup) {
								selectShelfGroup((ShelfGroup)mData);
							} else if (mData instanceof AddShelftem) {
								createGroup();
							}
						}
						return true;
					}
				});
			}
			
			public void hide() {
				// INVISIBLE keeps the cell's space, so the cells of a partial row keep their
				// positions.
				mRoot.setVisibility(View.INVISIBLE);
			}
			
			public void show() {
				mRoot.setVisibility(View.VISIBLE);
			}
			
			public void setData(IShelfItem data) {
				mData = data;
				if (data instanceof AddShelftem) {
					mTipNum.setVisibility(View.INVISIBLE);
					mDesc.setVisibility(View.INVISIBLE);
					mCover.setImageResource(R.drawable.rv3_shelf_add_new_book_bg);
				} else {
					mDesc.setVisibility(View.VISIBLE);
					
					int num = ((ShelfGroup)data).getUpdateNum();
					if (num > 0) {
						mTipNum.setText(num>=100?("99"):(""+num));
						mTipNum.setVisibility(View.VISIBLE);
					} else {
						mTipNum.setVisibility(View.INVISIBLE);
					}
					if (((ShelfGroup)data).isEmptyGroup()) {
						mCover.setImageResource(R.drawable.rv3_shelf_empty_group_bg);
					} else {
						ImageLoader.getInstance().displayImage(data.getCover(), mCover,GlobalApp.getInstance().getCoverImgLoadOptions(), null);
					}
					mDesc.setText(data.getDesc());
				}
				mName.setText(data.getName());
			}
			
		}
	}
	
	/**
	 * Runs the move through DoWorkTask with a progress message. It works on Clone() copies of the
	 * source and destination groups taken when the task is built.
	 */
	private class moveShelfItemTask extends DoWorkTask {
		List<ShelfGroup> mSrcData = null;
		ShelfGroup mDestGroup;
		
		public moveShelfItemTask(Context ctx, List<ShelfGroup> srcData, ShelfGroup destGroup) {
			super(ctx, "正在移动分组..");
			mSrcData = new ArrayList<ShelfGroup>();
			for(ShelfGroup g : srcData) {
				mSrcData.add(g.Clone());
			}
			mDestGroup = destGroup.Clone();
		}

		@Override
		protected boolean doWork(Object... args) throws ErrorMsgException {
			boolean ret = true;
			List<ShelfGroup> needGenerateCoverGroups = new ArrayList<ShelfGroup>();
			List<ShelfItemBook> movedBooks = new ArrayList<ShelfItemBook>(); 
			DataHelper dataHelper = GlobalApp.getInstance().getDataHelper();
			Dao<ShelfItemBook, String> shelfBookDao = dataHelper.getShelfBookDao();
			
			boolean hasMovedFlag = false;
			// The destination copy starts with no books, so after the loop it holds only the moved
			// books, which is what doSuccess broadcasts.
			mDestGroup.clearAllBooks();
			// Drops any source equal to the destination, so choosing a group that is also a source
			// moves nothing from it.
			mSrcData.remove(mDestGroup);
			List<ShelfGroup> localData = ShelfDataUtil.Instance().getAllShelfGroupsWidthDefault();
			for(ShelfGroup g : mSrcData) {
				for(ShelfItemBook b : g.getData()) {
					// Each book is repointed to the destination id in memory here, and the
					// database rows are updated after the loop.
					b.setGroupId(mDestGroup.getId());//要移动到的组id
					movedBooks.add(b);
				}
				mDestGroup.addData(g.getData());
				hasMovedFlag = true;
				
				// Each source's current stored group is cloned, stripped of the moved books and
				// queued for a new cover. A source not found among the current groups throws here
				// and ends doWork.
				if (localData.contains(g)) {
					ShelfGroup gGroup = localData.get(localData.indexOf(g)).Clone();
					gGroup.removeBooks(g.getData());
					needGenerateCoverGroups.add(gGroup);
				} else {
					throw new NullPointerException();
				}
			}
			
			if (hasMovedFlag) {
				// The destination's stored group is cloned and gets the moved books added, so its
				// cover is regenerated with them.
				ShelfGroup gGroup = localData.get(localData.indexOf(mDestGroup)).Clone();
				gGroup.addData(mDestGroup.getData());
				needGenerateCoverGroups.add(gGroup);
			}
			
			// An SQLException stops the remaining updates and makes the result false. Covers are
			// still regenerated for every queued group.
			try {
				for(ShelfItemBook b : movedBooks) {
					shelfBookDao.update(b);
				}
			} catch (SQLException Ex) {
				ret = false;
			}
			GenerateShelfGroupCover gsgc = new GenerateShelfGroupCover();
			for(ShelfGroup g : needGenerateCoverGroups)
				gsgc.doWork(this.getContext(), g);
			
			return ret;
		}

		@Override
		protected void doSuccess() {
			Message msg = Message.obtain(null, MessageCenter.MSG_RV3_UI_SHELF_MOVE_GROUPS);
			// Observers receive the source groups and the destination holding only the moved
			// books, and then this screen closes.
			msg.obj = new Object[]{mSrcData, mDestGroup};
			MessageCenter.broadcast(msg);
			SelectShelfGroupActivity.this.finish();
		}

		@Override
		protected void doFailed(String errorMsg) {
			ToastUtil.showToast(this.getContext(), "移动失败!");
		}
	}
}
