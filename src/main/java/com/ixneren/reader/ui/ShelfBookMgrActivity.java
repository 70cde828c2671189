/*
 * Lets the user select books and shelf groups, then delete them, move them to another group, or
 * re-sort the shelf. onCreate builds mData in one of two ways: from a single group handed over
 * through ShelfDataUtil, or from all groups, where the default group's books sit at top level
 * beside each other group shown as one item. A main-thread Handler registered with MessageCenter
 * then patches mData when delete, move or add messages arrive, and redraws through refreshDataUI.
 * Selection lives in mSelectedData. Taps in either adapter toggle it, and the bound views, the
 * buttons, the move picker and the delete dialog all read it.
 */
package com.ixneren.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixneren.reader.settings.BookShelfConfig;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.StaticsLogService;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.widget.DialogUtil;
import com.ixneren.reader.ui.widget.ShelfDataUtil;
import com.ixneren.reader.ui.widget.doDeleteShelfItemTask;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.IShelfItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.singlebook.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShelfBookMgrActivity extends AnalyticsSupportedActivity {

	/**
	 * Either the grid or the list adapter, chosen once in initView from the shelf settings. Both
	 * read mData directly, so every change to mData or mSelectedData must be followed by
	 * notifyDataSetChanged.
	 */
	private BaseAdapter mAdapter;
	private LayoutInflater mInflater;
	private ListView mListView;

	private Button mBtnDelete;
	private Button mBtnMoveTo;
	private Button mBtnSelectAll;

	private View mBtnOrder;

	/**
	 * Books and groups mixed together. They are sorted by date after onCreate, and by name after
	 * any handled message or order choice.
	 */
	private List<IShelfItem> mData = new ArrayList<IShelfItem>();
	/**
	 * Items the user has ticked, matched through contains and remove, so membership follows the
	 * items' equals. It is cleared when a move message arrives.
	 */
	private final List<IShelfItem> mSelectedData = new ArrayList<IShelfItem>();

	private Handler mHandler = null;

	/**
	 * Set only when the screen manages one group. Null means the top-level shelf, which changes
	 * how move messages are applied to mData.
	 */
	private ShelfGroup mGroup;

	public static Intent Instance(Context ctx) {
		Intent intent = new Intent(ctx, ShelfBookMgrActivity.class);
		return intent;
	}

	/**
	 * The group is handed over through ShelfDataUtil's parameter store rather than Intent extras.
	 * onCreate reads it back under the same key.
	 */
	public static Intent Instance(Context ctx, ShelfGroup srcGroup) {
		Intent intent = new Intent(ctx, ShelfBookMgrActivity.class);
		ShelfDataUtil.Instance().putParams("group_src_data",
				srcGroup);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInflater = LayoutInflater.from(this.getApplicationContext());
		setContentView(R.layout.rv3_shelf_book_mgr_act);

		Object data = ShelfDataUtil.Instance().pickParam(
				"group_src_data");
		// A group parameter means only that group's books are listed. Otherwise the top-level
		// shelf is built, with default-group books flattened and every other group kept as a
		// single item.
		if (data != null && data instanceof ShelfGroup) {
			mGroup = (ShelfGroup) data;
			mData.addAll(((ShelfGroup) data).getData());
		} else {
			List<ShelfGroup> groups = ShelfDataUtil.Instance()
					.getAllShelfGroupsWidthDefault();
			for (ShelfGroup group : groups) {
				if (group.isDefaultGroup()) {
					mData.addAll(group.getData());
				} else {
					mData.add(group);
				}
			}
		}
		ShelfDataUtil.sortDataByDate(mData);

		// Bound to the main looper so message-driven edits of mData, and the adapter refresh that
		// follows, run on the UI thread.
		mHandler = new Handler(this.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageCenter.MSG_RV3_UI_SHELF_DELETE_SHELFTIEM: {
					// obj is an Object[]. Index 0 holds groups removed whole, and index 1 holds
					// per-group buckets of books removed while their group stays, as built in
					// showBookDeleteDialog.
					Object[] gs = (Object[]) msg.obj;
					ShelfGroup defaultGroup = ShelfGroup.getDefaultGroup();
					List<ShelfGroup> deleteGroups = (List<ShelfGroup>) gs[0];
					List<ShelfGroup> deleteGroupsOnlyClearContent = (List<ShelfGroup>) gs[1];
					if (deleteGroups != null) {
						mData.removeAll(deleteGroups);
					}
					if (deleteGroupsOnlyClearContent != null) {
						// Each bucket's books are taken out of the matching group item when that
						// group is listed. They are also taken out of the top level, where
						// default-group books live.
						for (ShelfGroup g : deleteGroupsOnlyClearContent) {
							if (mData.contains(g)) {
								ShelfGroup group = (ShelfGroup) mData.get(mData.indexOf(g));
								group.removeBooks(g.getData());
							}
							mData.removeAll(g.getData());
						}
						if (deleteGroupsOnlyClearContent
								.contains(defaultGroup)) {
							mData.removeAll(deleteGroupsOnlyClearContent
									.get(deleteGroupsOnlyClearContent
											.indexOf(defaultGroup)).getData());
						}
					}
					refreshDataUI();
				} break;
				case MessageCenter.MSG_RV3_UI_SHELF_MOVE_GROUPS: {
					mSelectedData.clear();
					// obj is an Object[]. Index 0 holds source groups carrying the moved books,
					// and index 1 holds the destination group.
					Object[] msgData = (Object[]) msg.obj;
					List<ShelfGroup> srcData = (List<ShelfGroup>) msgData[0];
					ShelfGroup destGroup = (ShelfGroup) msgData[1];
					if (mGroup != null) {
						// Moving into the group being shown: the books are re-added at the end.
						// The removal loop below is then skipped.
						if (mGroup.equals(destGroup)) { // 移动到此分组
							for (ShelfGroup g : srcData) {
								mData.removeAll(g.getData());
								mData.addAll(g.getData());
							}
						} else {
							// Moving elsewhere: the books leave the displayed group object as well
							// as the list.
							for (ShelfGroup g : srcData) {
								if (mGroup.equals(g)) {
									mGroup.removeBooks(g.getData());
								}
								mData.removeAll(g.getData());
							}
						}
					} else {
						// Top-level view. The destination is looked up in mData so that the listed
						// instance, not the one in the message, receives the books.
						ShelfGroup destGroup2 = null;
						if (mData.contains(destGroup)) {
							destGroup2 = (ShelfGroup) mData.get(mData.indexOf(destGroup));
						}
						// Books are removed from their source group item when it is listed.
						// Default-group books sit at top level, so for that group they are removed
						// from mData instead.
						for (ShelfGroup g : srcData) {
							if (mData.contains(g)) {
								ShelfGroup sg = (ShelfGroup) mData.get(mData.indexOf(g));
								sg.removeBooks(g.getData());
							} else if (g.isDefaultGroup()) {
								mData.removeAll(g.getData());
							}
						}
						// If the destination is not among the listed groups, for example the
						// default group, the books reappear at top level.
						for (ShelfGroup g : srcData) {
							if (destGroup2 != null) {
								destGroup2.addData(g.getData());
							} else {
								mData.addAll(g.getData());
							}
						}
					}
					refreshDataUI();
				} break;
				case MessageCenter.MSG_RV3_UI_SHELF_ADD_SHELF_ITEM: {
					IShelfItem newItem = (IShelfItem) msg.obj;
					// Inserts before the last item, or at 0 when the list is empty. With 5 items
					// the new one goes to index 4. The name sort in refreshDataUI then decides its
					// final place.
					mData.add(mData.size() - 1 < 0 ? 0 : mData.size() - 1,
							newItem);
					refreshDataUI();
				} break;
				}
			}

		};
		// Paired with removeObserver in onDestroy.
		MessageCenter.addNewObserver(mHandler);

		initView();
	}

	/** 刷新书架（排列+刷新UI+刷新按钮状态） */
	private void refreshDataUI() {
		// Always re-sorts mData by name, whatever order was picked in the order popup, then
		// redraws and recomputes both button states.
		changeShelfOrderType(BookShelfConfig.OrderType.OrderType_ByName);
		mAdapter.notifyDataSetChanged();
		updateOperBtnStatus();
		updateSelectAllButtonStatus();
	}

	@Override
	protected void onDestroy() {
		MessageCenter.removeObserver(mHandler);
		super.onDestroy();
	}

	/**
	 * Kept in a field because the dialog's own button listeners dismiss it and read its cache
	 * checkbox.
	 */
	Dialog mCommonDialog;
	private void showBookDeleteDialog() {
		mCommonDialog = DialogUtil.createContextDialog(this, R.layout.rv3_shelf_delete_book_dialog_layout, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommonDialog.dismiss();
				// Selected groups are deleted whole. Each selected book goes into a fresh
				// default-group object carrying its group id, and an existing bucket is reused
				// when contains reports an equal one. This way the task receives each group's
				// books together.
				List<ShelfGroup> deleteGrs = new ArrayList<>();
				List<ShelfGroup> deleteGrsForOnlyClearContent = new ArrayList<>();
				for(IShelfItem item : mSelectedData) {
					if(item instanceof ShelfGroup) {
						deleteGrs.add((ShelfGroup) item);
					} else {
						ShelfGroup deleteGroup = ShelfGroup.getDefaultGroup();
						deleteGroup.setId(((ShelfItemBook)item).getGroupId());
						if(!deleteGrsForOnlyClearContent.contains(deleteGroup)) {
							deleteGrsForOnlyClearContent.add(deleteGroup);
						} else {
							deleteGroup = deleteGrsForOnlyClearContent.get(deleteGrsForOnlyClearContent.indexOf(deleteGroup));
						}
						deleteGroup.addData((ShelfItemBook)item);
					}
				}
				
				// The cache view's selected state, toggled by the listener below, is passed as the
				// task's last flag. The task is started with an empty string argument.
				doDeleteShelfItemTask.getInstance(ShelfBookMgrActivity.this, deleteGrs, deleteGrsForOnlyClearContent, mCommonDialog.findViewById(R.id.rv3_cb_delete_cache).isSelected())
				.execute("");
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommonDialog.dismiss();
			}
		});
		mCommonDialog.findViewById(R.id.rv3_cb_delete_cache).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The delete-cache option is a plain view, and its selected state serves as the
				// checkbox value.
				arg0.setSelected(!arg0.isSelected());
			}
		});
		mCommonDialog.setCancelable(true);
		mCommonDialog.setCanceledOnTouchOutside(true);
		mCommonDialog.show();
	}

	private void initView() {
		mBtnOrder = findViewById(R.id.title_right_button);
		mBtnOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showOrderDialog();
			}
		});
		findViewById(R.id.title_left_imagebutton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		mBtnSelectAll = (Button) findViewById(R.id.btn_select_all);
		mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Select-all changes many ticks at once, so the whole adapter is redrawn.
				doSelectAll();
				mAdapter.notifyDataSetChanged();
			}
		});

		mBtnMoveTo = (Button) findViewById(R.id.btn_move_to);
		mBtnMoveTo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// log
				StaticsLogService.LogItem data = new StaticsLogService.LogItem();
				data.did = "";
				data.pft = "2001";
				data.pfp = "1\u20148";
				StaticsLogService.sendLog(data);
				// log end
				if(mSelectedData.isEmpty()) {
					ToastUtil.showToast(ShelfBookMgrActivity.this, "请先选择图书或分组再进行操作！");
				} else {
					// The selection is converted into groups, so the picker receives only
					// ShelfGroup objects, with loose books bucketed by group id.
					Intent intent = SelectShelfGroupActivity.Instance(
							getApplicationContext(),
							getAllGroupsWithDefault(mSelectedData));
					startActivity(intent);
				}
			}
		});

		mBtnDelete = (Button) findViewById(R.id.btn_delete);
		mBtnDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// log
				StaticsLogService.LogItem data = new StaticsLogService.LogItem();
				data.did = "";
				data.pft = "2001";
				data.pfp = "1\u20149";
				StaticsLogService.sendLog(data);
				// log end
				if(mSelectedData.isEmpty()) {
					ToastUtil.showToast(ShelfBookMgrActivity.this, "请先选择图书或分组再进行操作！");
				} else {
					showBookDeleteDialog();
				}
			}
		});

		mListView = (ListView) findViewById(R.id.v_content_list);
		
		BookShelfConfig mSettings = GlobalApp.getInstance().getShelfSettings();
		// Grid or list mode is read once here, so changing the setting later does not affect an
		// open screen.
		mAdapter = mSettings.isShowGridMode() ? new ShelfBookGridModeAdapter()
				: new ShelfBookListAdapter();
		mListView.setAdapter(mAdapter);
		// In grid mode each row holds three cells with their own click listeners. Row clicks are
		// therefore turned off and the row selector is made transparent.
		if (mSettings.isShowGridMode()) {
			mListView.setOnItemClickListener(null);
			mListView.setOnItemLongClickListener(null);
			mListView.setSelector(new ColorDrawable(0));
		} else {
			mListView.setSelector(R.drawable.rv3_common_dialog_button_bg_selector);
			mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, 
										View arg1,
										int arg2,
										long arg3) {
					// Positions include header views, so those are subtracted to get the mData
					// index. Out-of-range positions are ignored.
					int id = arg2 - mListView.getHeaderViewsCount();
					if (id >= 0 && id < mAdapter.getCount()) {
						IShelfItem data = (IShelfItem) mAdapter.getItem(id);
						triggleCheckState(data);
						mAdapter.notifyDataSetChanged();
					}
				}
			});
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					int id = arg2 - mListView.getHeaderViewsCount();
					if (id >= 0 && id < mAdapter.getCount()) {
						IShelfItem data = (IShelfItem) mAdapter.getItem(id);
						triggleCheckState(data);
						mAdapter.notifyDataSetChanged();
					}
					// Returning true consumes the long press, so no item click follows it.
					return true;
				}
			});
		}
		// Draws the initial state. Delete and move start disabled because nothing is selected yet.
		mAdapter.notifyDataSetChanged();
		updateOperBtnStatus();
		updateSelectAllButtonStatus();
	}

	private boolean isSelected(IShelfItem item) {
		return mSelectedData.contains(item);
	}

	/**
	 * Toggles one item in or out of the selection and refreshes both buttons. Callers redraw the
	 * adapter themselves.
	 */
	private void triggleCheckState(IShelfItem item) {
		if (mSelectedData.contains(item)) {
			mSelectedData.remove(item);
		} else {
			mSelectedData.add(item);
		}
		updateOperBtnStatus();
		updateSelectAllButtonStatus();
	}
	
	private void doSelectAll() {
		// If everything is already selected, the selection is cleared; otherwise it becomes all of
		// mData. With an empty mData, containsAll is true, so this only clears.
		if (mSelectedData.containsAll(mData)) {
			mSelectedData.clear();
		} else {
			mSelectedData.clear();
			mSelectedData.addAll(mData);
		}
		updateOperBtnStatus();
		updateSelectAllButtonStatus();
	}
	
	private void updateOperBtnStatus() {
		if(mSelectedData.isEmpty()) {
			mBtnDelete.setEnabled(false);
			mBtnMoveTo.setEnabled(false);
		} else {
			mBtnDelete.setEnabled(true);
			mBtnMoveTo.setEnabled(true);
		}
	}
	
	private void updateSelectAllButtonStatus() {
		// Shows the first label unless the list is non-empty and fully selected. This matches what
		// doSelectAll will do on the next tap.
		if(mData.isEmpty() || !mSelectedData.containsAll(mData)) {
			mBtnSelectAll.setText("全选");
		} else {
			mBtnSelectAll.setText("反选");
		}
	}
	
	/**
	 * 获取指定数据中的所有分组（包含默认分组），<br>
	 * 对于list中的数据仅保留引用，list的修改并不影响原list中的分组数据。<br>
	 * 
	 * @param data 指定的数据集合。
	 */
	private List<ShelfGroup> getAllGroupsWithDefault(List<IShelfItem> data) {
		// Example: a selection of [group G, book A of group 7, book B of group 7] yields [G,
		// bucket 7 holding A and B]. Items of neither type are skipped.
		List<ShelfGroup> allGroups = new ArrayList<ShelfGroup>();
		for(IShelfItem item : data) {
			if(item instanceof ShelfGroup) {
				allGroups.add((ShelfGroup) item);
			} else if(item instanceof ShelfItemBook) {
				ShelfGroup defaultGroup = ShelfGroup.getDefaultGroup();
				defaultGroup.setId(((ShelfItemBook)item).getGroupId());
				if(allGroups.contains(defaultGroup)) {
					defaultGroup = allGroups.get(allGroups.indexOf(defaultGroup));
				} else {
					allGroups.add(defaultGroup);
				}
				defaultGroup.addData((ShelfItemBook)item);
			}
		}
		return allGroups;
	}
	
	/**
	 * Binds one list-mode row. Selection drives the tick, the mask and a 1-pixel cover padding.
	 */
	private class ViewHolder {
		View vMask;
		View mChecked;
		ImageView mCover;
		TextView mName;
		TextView mDesc;
		TextView mBookName;

		public ViewHolder(View v) {
			vMask = v.findViewById(R.id.v_mask);
			mCover = (ImageView) v.findViewById(R.id.iv_book_cover);
			mName = (TextView) v.findViewById(R.id.txt_name);
			mDesc = (TextView) v.findViewById(R.id.txt_desc);
			mChecked = v.findViewById(R.id.btn_checked);
			mBookName = (TextView) v.findViewById(R.id.txt_book_name);
		}

		public void setData(IShelfItem data) {
			// Reset first because a recycled row keeps the book-name visibility of its previous
			// item.
			mBookName.setVisibility(View.GONE);
			final boolean isChecked = isSelected(data);
			mChecked.setSelected(isChecked);
			
			if(isChecked) {
				mCover.setPadding(1, 1, 1, 1);
			} else {
				mCover.setPadding(0, 0, 0, 0);
			}
			vMask.setSelected(isChecked);

			mDesc.setVisibility(View.VISIBLE);
			if (data instanceof ShelfGroup) {
				if(((ShelfGroup) data).isEmptyGroup()) {
					mCover.setImageResource(R.drawable.rv3_shelf_empty_group_bg);
				} else {
					ImageLoader.getInstance().displayImage(data.getCover(), mCover, GlobalApp.getInstance().getCoverImgLoadOptions(), null);
				}
			} else if (data instanceof ShelfItemBook) {
				// A positive bundled resource id wins over loading the cover by URL.
				int resId = data.getCoverResourceId();
				if (resId > 0) {
					mCover.setImageResource(resId);
				} else {
					ImageLoader.getInstance().displayImage(data.getCover(), mCover, GlobalApp.getInstance().getCoverImgLoadOptions(), null);
				}
				ShelfItemBook book = (ShelfItemBook) data;
				// Epub and txt books also show their name in a separate text view.
				if (IBookbase.BookType.Type_Epub.equals(book.getBookType()) || IBookbase.BookType.Type_Txt.equals(book.getBookType())) {
					mBookName.setVisibility(View.VISIBLE);
					mBookName.setText(book.getName());
				}
			}
			mDesc.setText(data.getDesc());
			mName.setText(data.getName());
		}
	}

	public class ShelfBookListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public IShelfItem getItem(int arg0) {
			return mData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Rows are inflated once and then reused, with their holder stored in the view tag.
			if (arg1 == null) {
				arg1 = mInflater.inflate(
						R.layout.rv3_shelf_list_mode_edit_book_item_layout,
						null);
				ViewHolder tag = new ViewHolder(arg1);
				arg1.setTag(tag);
			}
			ViewHolder tag = (ViewHolder) arg1.getTag();

			tag.setData(getItem(arg0));
			return arg1;
		}
	}

	/**
	 * 以列表方式实现的网格模式，每行显示三本书籍或分组。
	 */
	private class ShelfBookGridModeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count is the mData size divided by three, rounded up. 7 items give 2 + 1 = 3
			// rows, and 6 give 2.
			return (mData.size() / 3) + (mData.size() % 3 == 0 ? 0 : 1);
		}

		@Override
		public IShelfItem getItem(int arg0) {
			// Takes a flat mData index, not a row. Out of range returns null, which hides that
			// cell.
			return (arg0 >= 0 && arg0 < mData.size()) ? mData.get(arg0) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			if (arg1 == null) {
				arg1 = mInflater.inflate(
						R.layout.rv3_shelf_grid_edit_row_item_layout, null);
				ViewHolder tag = new ViewHolder(arg1);
				arg1.setTag(tag);
			}
			ViewHolder tag = (ViewHolder) arg1.getTag();

			// Row r shows items 3r, 3r+1 and 3r+2; row 2, for example, shows items 6, 7 and 8.
			int id = arg0 * 3;
			tag.setData(getItem(id + 0), getItem(id + 1), getItem(id + 2));
			return arg1;
		}

		private class ViewHolder {
			BookViewHolder mBook1;
			BookViewHolder mBook2;
			BookViewHolder mBook3;

			public ViewHolder(View v) {
				final View vBook1 = v.findViewById(R.id.v_book1);
				final View vBook2 = v.findViewById(R.id.v_book2);
				final View vBook3 = v.findViewById(R.id.v_book3);
				mBook1 = new BookViewHolder(vBook1);
				mBook2 = new BookViewHolder(vBook2);
				mBook3 = new BookViewHolder(vBook3);
			}

			public void setData(IShelfItem book1, IShelfItem book2, IShelfItem book3) {
				if (book1 != null) {
					mBook1.show();
					mBook1.setData(book1);
				} else {
					mBook1.hide();
				}
				if (book2 != null) {
					mBook2.show();
					mBook2.setData(book2);
				} else {
					mBook2.hide();
				}
				if (book3 != null) {
					mBook3.show();
					mBook3.setData(book3);
				} else {
					mBook3.hide();
				}
			}
		}

		private class BookViewHolder {
			/**
			 * Item bound to this cell. The listeners read it at click time, so a recycled cell
			 * toggles whatever item it currently shows.
			 */
			IShelfItem mData;

			View mRoot;
			View vMask;
			View mChecked;
			ImageView mCover;
			TextView mName;
			TextView mDesc;

			TextView mBookName;

			public BookViewHolder(View v) {
				mRoot = v;
				vMask = v.findViewById(R.id.v_mask);
				mChecked = v.findViewById(R.id.btn_checked);
				mCover = (ImageView) v.findViewById(R.id.iv_book_cover);
				mName = (TextView) v.findViewById(R.id.txt_name);
				mDesc = (TextView) v.findViewById(R.id.txt_desc);

				mBookName = (TextView) v.findViewById(R.id.txt_book_name);
				
				final View.OnClickListener l = new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Null until setData runs, so taps on a never-bound cell do nothing.
						if (mData != null) {
							triggleCheckState(mData);
							mAdapter.notifyDataSetChanged();
						}
					}
				};
				mRoot.setOnClickListener(l);
				mChecked.setOnClickListener(l);

				final View.OnLongClickListener ll = new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						if (mData != null) {
							triggleCheckState(mData);
							mAdapter.notifyDataSetChanged();
						}
						return true;
					}
				};
				mRoot.setOnLongClickListener(ll);
				mChecked.setOnLongClickListener(ll);
			}

			public void hide() {
				// INVISIBLE, not GONE, so the empty cell keeps its space in the row.
				mRoot.setVisibility(View.INVISIBLE);
			}

			public void show() {
				mRoot.setVisibility(View.VISIBLE);
			}

			public void setData(IShelfItem data) {
				mData = data;

				final boolean isChecked = isSelected(mData);
				mChecked.setSelected(isChecked);
				
				if(isChecked) {
					mCover.setPadding(1, 1, 1, 1);
				} else {
					mCover.setPadding(0, 0, 0, 0);
				}
				vMask.setSelected(isChecked);

				mDesc.setVisibility(View.VISIBLE);
				mBookName.setVisibility(View.GONE);

				if (data instanceof ShelfGroup) {
					if(((ShelfGroup) data).isEmptyGroup()) {
						mCover.setImageResource(R.drawable.rv3_shelf_empty_group_bg);
					} else {
						ImageLoader.getInstance().displayImage(data.getCover(), mCover, GlobalApp.getInstance().getCoverImgLoadOptions(), null);
					}
				} else if (data instanceof ShelfItemBook) {
					final ShelfItemBook book = (ShelfItemBook) data;
					final IBookbase.BookType type = book.getBookType();
					// Type_IxneRen books load their cover by URL. Epub and txt books get a bundled
					// cover plus their name.
					if (IBookbase.BookType.Type_IxneRen.equals(type)) {
						ImageLoader.getInstance().displayImage(data.getCover(), mCover, GlobalApp.getInstance().getCoverImgLoadOptions(), null);
					} else if (IBookbase.BookType.Type_Epub.equals(type)) {
						mBookName.setVisibility(View.VISIBLE);
						mBookName.setText(book.getName());
						mCover.setImageResource(R.drawable.rv3_default_cover_epub);
					} else if (IBookbase.BookType.Type_Txt.equals(type)) {
						mBookName.setVisibility(View.VISIBLE);
						mBookName.setText(book.getName());
						mCover.setImageResource(R.drawable.rv3_default_cover_txt);
					}
				}
				// The description always ends hidden in grid cells, overriding the VISIBLE set
				// above.
				mDesc.setVisibility(View.GONE);
				mName.setText(data.getName());
			}
		}
	}
	
	// 进行数据组的排序
	private void changeShelfOrderType(BookShelfConfig.OrderType orderType) {
		// Any other order type leaves mData unchanged.
		if (orderType == BookShelfConfig.OrderType.OrderType_ByName) {
			ShelfDataUtil.sortDataByName(mData);
		}
		if (orderType == BookShelfConfig.OrderType.OrderType_ByReadTime) {
			ShelfDataUtil.sortDataByDate(mData);
		}
	}

	private void showOrderDialog() {
		// Dialog
		View contentView = mInflater.inflate(R.layout.rv3_shelf_edit_order_dialog_layout, null);
		
		// Focusable popup, because the last argument is true. It is shown under the order button.
		final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		final View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.rv3_txt_order_by_name) {
					changeShelfOrderType(BookShelfConfig.OrderType.OrderType_ByName);
					mAdapter.notifyDataSetChanged();
					mPopWindow.dismiss();
				} else if (id == R.id.rv3_txt_order_by_read_time) {
					changeShelfOrderType(BookShelfConfig.OrderType.OrderType_ByReadTime);
					mAdapter.notifyDataSetChanged();
					mPopWindow.dismiss();
				}
			}
		};
		contentView.findViewById(R.id.rv3_txt_order_by_name).setOnClickListener(l);
		contentView.findViewById(R.id.rv3_txt_order_by_read_time).setOnClickListener(l);
		// Dialog END
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setOutsideTouchable(true);

		WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity window to half alpha while the popup is open. The dismiss listener
		// restores it to 1.
		lp.alpha = 0.5f;

		getWindow().setAttributes(lp);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;

				getWindow().setAttributes(lp);
			}
		});
		mPopWindow.showAsDropDown(mBtnOrder);
	}
	 
}
