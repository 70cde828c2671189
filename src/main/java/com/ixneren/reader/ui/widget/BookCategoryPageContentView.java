/*
 * Builds the table-of-contents page inside BookCategoryActivity: it loads a book's volumes and
 * chapters in the background, flattens them into one list and shows that list in a ListView.
 * init() picks a loader by book type: a cache file or the network for IxneRen, ChapterParser for
 * Txt, and the FBReader TOC tree for Epub. Each loader fills mVolumes, and on success its
 * onPostExecute calls updateView, which resets the order and has setCategoryListData rebuild
 * mListData for CategoryAdapter. mHandler is registered with MessageCenter in initView and removed
 * in destroy(), and it repaints rows when download messages arrive. Tapping a chapter row opens
 * the reader at that chapter and finishes the activity.
 */
package com.ixneren.reader.ui.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.reader.ui.BookCategoryActivity;
import com.ixneren.reader.ui.MainActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.JSONHandle;
import com.ixneren.readerapi.utils.FileUtils;
import com.ixneren.readerapi.utils.LogUtil;
import com.ixneren.singlebook.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.txt.ChapterParser;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.json.JSONException;

public class BookCategoryPageContentView implements BookCategoryActivity.PageContentView {
	private BookCategoryActivity mOwnActivity;
	private LinearLayout mRootView;
	private ListView mListView;
	private TextView mTxtInfo;
	private Button mBtnOrder;
	private Button mBtnSection;
	private CategoryAdapter mAdapter;
	/**
	 * Filled by the background loaders and read on the UI thread by getChapterCount and
	 * setCategoryListData; GetRemoteChapterList assigns a new list, while the Txt and Epub loaders
	 * clear and refill this one.
	 */
	private List<Volume> mVolumes = new ArrayList<Volume>();
	/**
	 * Flat rows shown by CategoryAdapter, mixing Volume headers with Chapter or TOCTree items;
	 * only setCategoryListData rebuilds it.
	 */
	private List<Object> mListData = new ArrayList<Object>();
	private ShelfItemBook mShelfBook;
	/**
	 * Row being read; matched with equals and contains against mListData to colour it and scroll
	 * to it, so it must be the same kind of object the rows hold.
	 */
	private Object mReaderChapter;
	private LayoutInflater mInflater;
	/**
	 * Optional receiver of the total chapter count; it stays null with the three-argument
	 * constructor, and updateView checks for that.
	 */
	BookCategoryActivity.OnCategoryDectoryCount iBookCount;
	 SimpleDateFormat sdf = new  SimpleDateFormat(  
	            "yyyy-MM-dd HH:mm:ss");  
	/**
	 * Besides storing its arguments, this constructor swaps a TOCTree.Reference for its tree so
	 * that it can later be matched against the list rows.
	 */
	public BookCategoryPageContentView(BookCategoryActivity activity,
			ShelfItemBook shelfBook, Object readChapter,BookCategoryActivity.OnCategoryDectoryCount iBookAllCount ) {
		mShelfBook = shelfBook;
		mOwnActivity = activity;
		mReaderChapter = readChapter;
		iBookCount=iBookAllCount;
		// TOCTree.Reference 取其对应的 TOCTree
		if (mReaderChapter != null
				&& mReaderChapter instanceof TOCTree.Reference) {
			mReaderChapter = ((TOCTree.Reference) mReaderChapter)
					.getDumpTOCTree();
		}
		mInflater = mOwnActivity.getLayoutInflater();
		initView();
		
	}

	/**
	 * Same as the four-argument form but with no count callback and no Reference unwrapping, so
	 * readChapter is kept exactly as passed.
	 */
	public BookCategoryPageContentView(BookCategoryActivity activity,
			ShelfItemBook shelfBook, Object readChapter) {
		mShelfBook = shelfBook;
		mOwnActivity = activity;
		LogUtil.d("Reading",(readChapter != null?"mReaderChapter != null":"mReaderChapter == null"));
		mReaderChapter = readChapter;
		mInflater = mOwnActivity.getLayoutInflater();
		initView();
	}
	
	/**
	 * Called once from each constructor. Because it registers mHandler with MessageCenter, every
	 * page built here needs a matching destroy() call.
	 */
	private void initView() {
		mRootView = (LinearLayout) mOwnActivity.getLayoutInflater().inflate(R.layout.rv3_chapter_content_view, null);
		mListView = (ListView) mRootView.findViewById(R.id.content_view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object object = mAdapter.getItem(position);
				if(object instanceof Chapter) {
					Chapter chapter = (Chapter) object;
					// A chapter whose id is "-1" is ignored, and getId() must not return null
					// here.
					if (chapter != null && !chapter.getId().equals("-1")) {
						// IxneRen chapters go through a background task before the reader
						// opens, while Txt chapters open the reader at once. Either way this
						// screen finishes afterwards.
						if (mShelfBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
							new DoReadActionAsyncTask(chapter).execute("");
						} else if (mShelfBook.getBookType() == IBookbase.BookType.Type_Txt) {
							Intent intent = ReadActivity.InstanceForDirectory(
									mOwnActivity, mShelfBook, chapter);
							mOwnActivity.startActivity(intent);
							mOwnActivity.finish();
						}
					}
				} else if(object instanceof TOCTree) {
					// TOCTree rows only act for Epub books. The activity finishes even when the
					// tree has no reference, leaving the reader where it was.
					if(mShelfBook.getBookType() == IBookbase.BookType.Type_Epub) {
						final TOCTree tree = (TOCTree)object;
						final TOCTree.Reference reference = tree.getReference();
						if (reference != null) {
							// Assumes the running ZLApplication instance is an FBReaderApp;
							// gotoPosition receives the reference's paragraph index with zero
							// element and char offsets.
							final FBReaderApp fbreader = (FBReaderApp)ZLApplication.Instance();
							fbreader.BookTextView.gotoPosition(reference.ParagraphIndex, 0, 0);
							fbreader.showBookTextView();
						}
						mOwnActivity.finish();
					}
					return;
				}

			}
		});
		mTxtInfo = (TextView) mRootView.findViewById(R.id.txt_info);
		mAdapter = new CategoryAdapter();
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		mBtnSection = (Button) mRootView.findViewById(R.id.btn_section);
		// The section button starts hidden, and updateView hides it again after each load.
		mBtnSection.setVisibility(View.GONE);
		
		mBtnOrder = (Button) mRootView.findViewById(R.id.btn_order);
		// mListData is still empty at this point, so this call only sets the button to ascending
		// order.
		setOrderType(false, false);
		mBtnOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's selected state is the only record of the current order, and
				// setCategoryListData reads it back; for example, a tap on an unselected button
				// calls setOrderType(true, true), giving descending order scrolled to the top.
				setOrderType(!Boolean.valueOf(mBtnOrder.isSelected()), true);
			}
		});
		mBtnSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectChapterSectionDialog();
			}
		});
		MessageCenter.addNewObserver(mHandler);
	}

	/**
	 * Shows a popup that splits the chapters into blocks of 100. IxneRen books get an extra
	 * last item that reloads the chapter list from the network.
	 */
	private void showSelectChapterSectionDialog() {
		final View contentView = mInflater.inflate(R.layout.rv3_select_chapter_section_dialog_layout, null);
		final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		/**
		 * 数据适配器.
		 */
		class SectionAdapter extends BaseAdapter {
			/**
			 * Chapter total captured when the popup opens; later loads do not change it.
			 */
			private int mChapterCount;
			SectionAdapter(int chapterCount) {
				mChapterCount = chapterCount;
			}
			@Override
			public int getCount() {
				// For example, 250 chapters give 2 full blocks plus 1 partial block, which is 3. A
				// IxneRen book adds 1 refresh item, which makes 4.
				return mChapterCount / 100 + ((mChapterCount%100 != 0)?1:0) + ((mShelfBook.getBookType() != IBookbase.BookType.Type_IxneRen)?0:1);
			}
			@Override
			public String getItem(int position) {
				String itemTitle = "";
				int count = getCount();
				// With 250 chapters in a IxneRen book the titles are "1-100章", "101-200章",
				// "201-250章" and "刷新目录". The last block is capped at the real chapter count.
				if(mShelfBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
					// Positions below count - 2 are full blocks of 100; count - 2 is the last
					// block, capped at the total. With 200 chapters, count is 3: "1-100章",
					// "101-200章", then the refresh item. With 0 chapters, only the refresh item is
					// left.
					if(position < count - 2) {
						itemTitle = ((position*100+1)+"-"+((position*100+100)+"章"));
					} else if(position < count - 1) {
						itemTitle = ((position*100+1)+"-"+((position*100+100>mChapterCount)?mChapterCount:(position*100+100))+"章");
					} else {
						itemTitle = "刷新目录";
					}
				} else {
					if(position < count -1) {
						itemTitle = ((position*100+1)+"-"+((position*100+100)+"章"));
					} else {
						itemTitle = ((position*100+1)+"-"+((position*100+100>mChapterCount)?mChapterCount:(position*100+100))+"章");
					}
				}
				return itemTitle;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public View getView(int position, View convertView,	ViewGroup parent) {
				// Rows are recycled, so the layout is inflated only when there is no view to
				// reuse.
				if (convertView == null) {
					convertView = (TextView) mInflater.inflate(R.layout.rv3_select_chapter_section_item_layout, null);
				}
				TextView txtView = (TextView) convertView;
				txtView.setText(getItem(position));
				return convertView;
			}
		}
		// getChapterCount is summed once here, so the block titles reflect mVolumes as it is at
		// this moment.
		final SectionAdapter adapter = new SectionAdapter(getChapterCount());
		ListView listView = (ListView) contentView.findViewById(R.id.content_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The popup closes before any work starts, which runs the dismiss listener that
				// restores the window alpha.
				mPopWindow.dismiss();
				if(mShelfBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
					// The last position is the refresh item only for IxneRen books, which
					// matches the extra count added in getCount().
					if(position == adapter.getCount() - 1) {
						// A refresh makes GetRemoteChapterList skip the dir.ski cache and fetch
						// from ContentService.
						new GetRemoteChapterList(true).execute(mShelfBook.getBookId());
					} else {
						setCategoryListData(position,true);
					}
				} else {
					setCategoryListData(position,true);
				}
			}
		});
		listView.setAdapter(adapter);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mBtnSection.setSelected(false);
			}
		});
		// Giving the popup a background and making it outside-touchable lets a touch outside the
		// popup dismiss it.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setOutsideTouchable(true);
		mBtnSection.setSelected(true);
		// Dims the whole activity window to half opacity while the popup is open; the dismiss
		// listener below sets the alpha back to 1.
		WindowManager.LayoutParams lp = mOwnActivity.getWindow().getAttributes();
		 lp.alpha = 0.5f;
		 mOwnActivity.getWindow().setAttributes(lp);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            	WindowManager.LayoutParams lp = mOwnActivity.getWindow().getAttributes();
                 // 当PopupWindow消失时,恢复其为原来的颜色
   			 	 lp.alpha = 1f;
   			 	 mOwnActivity.getWindow().setAttributes(lp);
            }
        });
		// Gravity is measured against the window that holds mBtnSection, so the popup sits at its
		// bottom-right corner, offset by 10 and 75 pixels.
		mPopWindow.showAtLocation(mBtnSection, Gravity.BOTTOM|Gravity.RIGHT,10,75);
	}
	/**
	 * 设置排序类型.
	 */
	private void setOrderType(boolean isDescent,boolean isScrollTop) {
		// Forwards the call with a section index of 0.
		setOrderType(isDescent, 0, isScrollTop);
	}

	/**
	 * The button state must be set before setCategoryListData runs, because that method reads the
	 * order back from mBtnOrder.isSelected().
	 */
	private void setOrderType(boolean isDescent, int curSectionIdx,boolean isScrollTop) {
		mBtnOrder.setSelected(isDescent);
		mBtnOrder.setText(isDescent ? "升序" : "降序");
		setCategoryListData(0,isScrollTop);
	}

	/**
	 * Volume headers are not counted. getData receives true for Epub books, which picks the list
	 * used for that type. For example, volumes with 30 and 45 entries give 75.
	 */
	private int getChapterCount() {
		int count = 0;
		for (final Volume v : mVolumes) {
			count += v.getData(mShelfBook.getBookType() == IBookbase.BookType.Type_Epub).size();
		}
		return count;
	}
	/**
	 * Rebuilds mListData from mVolumes in the order the button selects. Only IxneRen books get
	 * Volume header rows. In descending order both the volumes and the chapters inside each volume
	 * are reversed.
	 */
	private void setCategoryListData(int index,boolean bForceScrollToTop) {
		mBtnSection.setSelected(false);
		String title = "";
		getChapterCount();
		mBtnSection.setText(title);
		// Clearing first means each call rebuilds every row from mVolumes, with nothing carried
		// over.
		mListData.clear();
		boolean isDescent = mBtnOrder.isSelected();
		if (isDescent) {
			int vCount = mVolumes.size();
			// With volumes A [1, 2] and B [3], descending order gives B, 3, A, 2, 1 for IxneRen
			// books and 3, 2, 1 for other types.
			for (int i = vCount - 1; i >= 0; --i) {
				Volume v = mVolumes.get(i);
				if(mShelfBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
					mListData.add(v);
				}
				List<?> chapters = v.getData(mShelfBook.getBookType() == IBookbase.BookType.Type_Epub);
				for (int j = chapters.size() - 1; j >= 0; --j) {
					mListData.add(chapters.get(j));
				}
			}
		} else {
			int vCount = mVolumes.size();
			for (int i = 0; i < vCount; i++) {
				Volume v = mVolumes.get(i);
				if(mShelfBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
					mListData.add(v);
				}
				List<?> chapters = v.getData(mShelfBook.getBookType() == IBookbase.BookType.Type_Epub);
				mListData.addAll(chapters);
			}
		}
		
		// Setting the adapter again makes the ListView reload the rebuilt mListData before the
		// selection below is applied.
		mListView.setAdapter(mAdapter);
		// Otherwise the list jumps to the row equal to mReaderChapter, shifted by any header
		// views, or to row 0 when that row is missing.
		if (bForceScrollToTop) {
			mListView.setSelection(0);
		} else {
			if (mReaderChapter != null && mListData.contains(mReaderChapter)) {
				int sectionPos = mListData.indexOf(mReaderChapter);
				mListView.setSelection(sectionPos+mListView.getHeaderViewsCount());
			} else {
				mListView.setSelection(0);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Set only in a loader's onPostExecute after a successful load, so init() keeps loading until
	 * one load succeeds.
	 */
	private boolean mIsInited = false;

	@Override
	public void init() {
		if(!mIsInited) {
			if (mShelfBook.getBookType() == IBookbase.BookType.Type_IxneRen) {
				new GetRemoteChapterList(false).execute(mShelfBook.getBookId());
			} else if (mShelfBook.getBookType() == IBookbase.BookType.Type_Txt) {
				// Txt and Epub tables of contents are built locally, and IxneRen ones come from
				// a cache file or the network. Any other book type loads nothing.
				new GetLoadTxtBookChapterList().execute();
			}  else if(mShelfBook.getBookType() == IBookbase.BookType.Type_Epub) {
				new GetLoadEpubBookChapterList().execute();
			}
		}
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	/**
	 * 更新视图数据.
	 */
	private void updateView(boolean isScrollTop) {
		// Runs on the UI thread after a loader has filled mVolumes. It shows the total, passes a
		// non-zero total to iBookCount and resets to ascending order, which rebuilds the rows; a
		// false isScrollTop lets the list jump to the chapter being read.
		mBtnSection.setVisibility(View.GONE);
		mTxtInfo.setText("共"+getChapterCount()+"章");
		System.out.println("书的总章节："+getChapterCount());
		// A zero total is never reported, so the callback only ever receives positive counts.
		if(getChapterCount()!=0 && iBookCount!=null){
			iBookCount.loadCount(getChapterCount());
		}
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		setOrderType(false, 0, isScrollTop);
	}

	@Override
	public void destroy() {
		MessageCenter.removeObserver(mHandler);
	}
	/**
	 * Shows mListData as it is, with every item id 0. Rows are recycled, and a ViewHolder is kept
	 * in each view's tag.
	 */
	private class CategoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mOwnActivity.getLayoutInflater().inflate(R.layout.rv3_category_item_layout, null);
				ViewHolder tag = new ViewHolder(convertView);
				convertView.setTag(tag);
			}
			ViewHolder tag = (ViewHolder) convertView.getTag();
			tag.setData(getItem(position));
			return convertView;
		}

		/**
		 * Holds a row's views, which are looked up once per inflated row, because setData runs
		 * every time a row is bound.
		 */
		private class ViewHolder {
			TextView txtVolumeView;
			TextView txtChapterTitle;
			View mChapterRoot;
			View mReadingIndicator;
			TextView txtfreeorbuy;
			ImageView iv_nobuy;
			ImageView iv_buy;
			ImageView ivPoint;
			ViewHolder(View root) {
				txtVolumeView = (TextView) root.findViewById(R.id.txt_volume_title);
				txtChapterTitle = (TextView) root.findViewById(R.id.txt_chapter_title);
				mChapterRoot = root.findViewById(R.id.re_catepage);
				mReadingIndicator = root.findViewById(R.id.v_reading_indicator);
				txtfreeorbuy = (TextView) root.findViewById(R.id.tv_book_freeorbuy);
				iv_nobuy = (ImageView) root.findViewById(R.id.iv_bookvip);
				iv_buy = (ImageView) root.findViewById(R.id.iv_book_open_lock);
				ivPoint = (ImageView) root.findViewById(R.id.iv_point);
				// Acts only when the tapped view's tag is a Chapter that is not yet downloaded; it
				// then queues a one-chapter DownloadTask through MainActivity. The tag is cleared
				// after every tap.
				txtfreeorbuy.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Object tag = v.getTag();
								if (tag != null && tag instanceof Chapter) {
									final Chapter chapter = (Chapter) tag;
									if (mShelfBook != null
											&& !Chapter.hasDownload(
													mShelfBook.getBookId(),
													chapter.getId())) {
										ToastUtil.showToast(mOwnActivity,
												"开始下载");
										List<Chapter> chapters = new ArrayList<Chapter>();
										chapters.add(chapter);
										DownloadTask task = new DownloadTask(
												mShelfBook.getBookId(),
												mShelfBook.getName(), chapters);
										MainActivity.jsStartDownload(task);
										mAdapter.notifyDataSetChanged();
									}
								}
								v.setTag(null);
							}
						});
			}
			/**
			 * Hides every status view first, because a recycled row may still show the state of
			 * another item, and then styles the row by its type.
			 */
			public void setData(Object data) {
				txtfreeorbuy.setVisibility(View.GONE);
				iv_nobuy.setVisibility(View.GONE);
				iv_buy.setVisibility(View.GONE);
				mReadingIndicator.setVisibility(View.GONE);
				if(data instanceof Chapter){
					txtVolumeView.setVisibility(View.GONE);
					mChapterRoot.setVisibility(View.VISIBLE);
					txtChapterTitle.setText(((Chapter) data).getName());
					txtfreeorbuy.setTag(null);
	
					String isbuy = ((Chapter) data).getIsbuy();// 状态
					String isnew = ((Chapter) data).getIsnews();
					// A null or "0" isnews hides ivPoint; any other value shows it.
					if (isnew == null || isnew.equals("0")) {
						ivPoint.setVisibility(View.GONE);
					} else {
						ivPoint.setVisibility(View.VISIBLE);
					}
					Chapter chapter = (Chapter) data;
	
					iv_nobuy.setVisibility(View.GONE);
					iv_buy.setVisibility(View.GONE);
					// Downloaded chapters get the downloaded title colour. Only the chapter being
					// read also shows the reading indicator, and only rows that are not being read
					// get a transparent background.
					if (Chapter.hasDownload(mShelfBook.getBookId(),chapter.getId())) {
						// 已经下载了的之下显示选中状态,其他正常
						if (mReaderChapter != null&& mReaderChapter.equals(data)) {
							txtChapterTitle.setTextColor(mOwnActivity
									.getResources().getColor(
											R.color.rv411_directory_downed_font_color));
							mReadingIndicator.setVisibility(View.VISIBLE);
						} else {
							mChapterRoot.setBackgroundColor(Color.TRANSPARENT);
							txtChapterTitle
									.setTextColor(mOwnActivity
											.getResources()
											.getColor(
													R.color.rv411_directory_downed_font_color));
						}
						// For downloaded chapters, isbuy "1" shows no icon, any other non-null
						// value shows iv_buy, and null shows iv_nobuy.
						if (isbuy != null) {
							
							if (isbuy.equals("1")) {
								txtfreeorbuy.setVisibility(View.GONE);
								iv_nobuy.setVisibility(View.GONE);
								iv_buy.setVisibility(View.GONE);
							} else if (isbuy.equals("2")) {
								txtfreeorbuy.setVisibility(View.GONE);
								iv_nobuy.setVisibility(View.GONE);
								iv_buy.setVisibility(View.VISIBLE);
							} else {
								txtfreeorbuy.setVisibility(View.GONE);
								iv_nobuy.setVisibility(View.GONE);
								iv_buy.setVisibility(View.VISIBLE);
							}
						} else {
							txtfreeorbuy.setVisibility(View.GONE);
							iv_nobuy.setVisibility(View.VISIBLE);
							iv_buy.setVisibility(View.GONE);
						}
					} else {
						// 未下载
						if (mShelfBook.getBookType() == IBookbase.BookType.Type_Txt) {
							iv_buy.setVisibility(View.GONE);
							iv_nobuy.setVisibility(View.GONE);
							txtfreeorbuy.setVisibility(View.GONE);
							if (mReaderChapter != null&& mReaderChapter.equals(data)) {
								txtChapterTitle
										.setTextColor(mOwnActivity
												.getResources()
												.getColor(
														R.color.rv411_note_listitem_btn_font_color));
							} else {
								txtChapterTitle
										.setTextColor(mOwnActivity
												.getResources()
												.getColor(
														R.color.rv411_directory_downed_font_color));
							}
						} else {
							txtChapterTitle.setTextColor(mOwnActivity
									.getResources()
									.getColor(
											R.color.rv411_list_is_null_font_color));
							// Chapters that are not downloaded and are not Txt: "1" keeps every
							// icon hidden from the reset above, "2" shows iv_buy, and null or any
							// other value shows iv_nobuy.
							if (isbuy != null) {
		
								if (isbuy.equals("1")) {
								} else if (isbuy.equals("2")) {
									txtfreeorbuy.setVisibility(View.GONE);
									iv_nobuy.setVisibility(View.GONE);
									iv_buy.setVisibility(View.VISIBLE);
								} else {
									txtfreeorbuy.setVisibility(View.GONE);
									iv_nobuy.setVisibility(View.VISIBLE);
									iv_buy.setVisibility(View.GONE);
								}
							} else {
								txtfreeorbuy.setVisibility(View.GONE);
								iv_nobuy.setVisibility(View.VISIBLE);
								iv_buy.setVisibility(View.GONE);
							}
						}
					}
				}
				else if (data instanceof TOCTree) {
					// TOCTree rows come from Epub books. They use the chapter layout with the
					// tree's text, and setData sets no colour or icon for them beyond the reset
					// above.
					txtVolumeView.setVisibility(View.GONE);
					mChapterRoot.setVisibility(View.VISIBLE);
					txtChapterTitle.setText(((TOCTree) data).getText());
					ivPoint.setVisibility(View.GONE);
				} 
				else if(data instanceof Volume){
					// Volume rows show only the header text and hide the whole chapter part of the
					// layout.
					txtVolumeView.setVisibility(View.VISIBLE);
					mChapterRoot.setVisibility(View.GONE);
					txtVolumeView.setText(((Volume) data).getName());
				}
			}
		}
	}

	/**
	 * 在线章节列表.
	 */
	private class GetRemoteChapterList extends
			AsyncTask<String, Integer, Boolean> {
		private DialogUtil.LoadingDialog mProgressDialog = null;
		private boolean mIsRefresh;
		private boolean isCanceled;
		/**
		 * isRefresh selects the refresh path: it skips the cache file, makes the dialog cancelable
		 * and, on success, scrolls to the top.
		 */
		public GetRemoteChapterList(boolean isRefresh) {
			mIsRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogUtil
					.getLoadingDialog(mOwnActivity);
			mProgressDialog.setMessage(mIsRefresh ? "正在刷新目录..." : "正在解析目录...");
			// Only a refresh can be canceled by the user; the first load keeps its dialog until
			// the task ends.
			mProgressDialog.setCancelable(mIsRefresh);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Canceling only suppresses the result in onPostExecute, because the
							// background work still runs and still replaces mVolumes.
							isCanceled = true;
						}
					});
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The book id is the only parameter.
			String bookId = params[0];
			if (!mIsRefresh) {
				// The first load tries the cached dir.ski file under BOOK_PATH/bookId; if the file
				// is missing or fails to parse, the code falls through to the network.
				if (FileUtils.isFileExist(GlobalConstants.BOOK_PATH + "/" +bookId + "/dir.ski")) {
					try {
						String jsonStr = FileUtils.readFiletoString(
								GlobalConstants.BOOK_PATH + "/" + bookId + "/dir.ski",
								"utf-8");
						mVolumes = JSONHandle.getJSONVolumeList(bookId, jsonStr);
						return true;
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ErrorMsgException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				// Any exception from the service gives false, which leads to the failure toast
				// unless the dialog was canceled.
				mVolumes = new ContentService(mOwnActivity).getVolume(bookId);
			} catch (ErrorMsgException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				mProgressDialog.dismiss();
			} catch (Exception ex) {
			}
			// A canceled refresh neither updates the view nor shows an error, and mIsInited keeps
			// its earlier value.
			if (!isCanceled) {
				if (result) {
					mIsInited = true;
					updateView(mIsRefresh);
				} else {
					ToastUtil.showToast(
							mOwnActivity,
							"解析目录失败、请在网络状态良好状态下重新进入。");
				}
			}
		}
	}
	/**
	 * Txt本地章节列表.
	 */
	private class GetLoadTxtBookChapterList extends
			AsyncTask<String, String, Boolean> {
		/**
		 * Unlike the remote loader, this dialog can always be canceled, yet the result is still
		 * applied afterwards.
		 */
		private DialogUtil.LoadingDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogUtil
					.getLoadingDialog(mOwnActivity);
			mProgressDialog.setMessage("正在解析目录...");
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// Txt books get one volume named after the book, holding every chapter ChapterParser
			// returns. The parser is keyed by the hash of the book id.
			Volume v = new Volume();
			v.setName(mShelfBook.getName());
			v.getChapterList().addAll(
					new ChapterParser(mShelfBook.getBookId()
							.hashCode()).loadDir());
			// Clears and refills the shared list in place, and the method always returns true.
			mVolumes.clear();
			mVolumes.add(v);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				mProgressDialog.cancel();
			} catch (Exception ex) {
			}
			if (result) {
				mIsInited = true;
				// Scrolls to the top only when there is no current chapter to jump to.
				updateView(mReaderChapter != null ? false : true);
			} else {
					ToastUtil
							.showToast(
									mOwnActivity,
									"解析目录失败、请在网络状态良好状态下重新进入。");
			}

		}
	}
	/**
	 * Epub本地章节列表.
	 */
	private class GetLoadEpubBookChapterList extends
			AsyncTask<String, String, Boolean> {
		/**
		 * Loads the Epub table of contents from the book that FBReader has already opened, not
		 * from a file.
		 */
		private DialogUtil.LoadingDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogUtil.getLoadingDialog(mOwnActivity);
			mProgressDialog.setMessage("正在解析目录...");
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Reads fbreader.Model.TOCTree, so the FBReader model must already hold the book's
			// table of contents when this runs.
			FBReaderApp fbreader = (FBReaderApp)ZLApplication.Instance();
			TOCTree root = fbreader.Model.TOCTree;
			// EpubDirectory turns the tree and the shelf book into the Volume list that the rows
			// are built from.
			ReadActivity.EpubDirectory epubDirData = new ReadActivity.EpubDirectory(root,mShelfBook);
			mVolumes.clear();
			mVolumes.addAll(epubDirData.getVolumens());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				mProgressDialog.cancel();
			} catch (Exception ex) {
			}
			if (result) {
				mIsInited = true;
				// Same follow-up as the Txt loader: it jumps to mReaderChapter when one exists and
				// otherwise goes to the top.
				updateView(mReaderChapter != null ? false : true);
			} else {
					ToastUtil
							.showToast(
									mOwnActivity,
									"解析目录失败、请在网络状态良好状态下重新进入。");
			}

		}
	}

	/**
	 * Messages 515, 516 and 517 only repaint rows, and only for IxneRen books. For 517, msg.obj
	 * is a String[] whose first element must equal this book's id.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageCenter.MSG_NEW_DOWNLOAD_TASK: {
				if (mShelfBook == null
						|| mShelfBook.getBookType() != IBookbase.BookType.Type_IxneRen) {
					break;
				}
				/**
				 * 刷新视图
				 */
				mAdapter.notifyDataSetChanged();
			}
				break;
			case MessageCenter.MSG_UPDATE_DOWNLOAD_STATE: {
				if (mShelfBook == null
						|| mShelfBook.getBookType() != IBookbase.BookType.Type_IxneRen) {
					break;
				}
				/**
				 * 刷新视图
				 */
				mAdapter.notifyDataSetChanged();
			}
				break;
			case MessageCenter.MSG_FINISHED_DOWNLOAD_TASK: {
				if (mShelfBook == null
						|| mShelfBook.getBookType() != IBookbase.BookType.Type_IxneRen) {
					break;
				}
				// msg.obj is cast without a check, so senders of this message must pass a String[]
				// with at least one element.
				String[] array = (String[]) msg.obj;
				if (array[0] == null) {
					break;
				}
				/**
				 * 刷新视图
				 */
				if (mShelfBook == null
						|| mShelfBook.getBookId() == null
						|| !mShelfBook.getBookId().equals(array[0])) {
					break;
				}
				mAdapter.notifyDataSetChanged();
			}
				break;
			}
		}
	};
	/**
	 * 执行在线阅读.
	 */
	private class DoReadActionAsyncTask extends AsyncTask<String, String, Boolean> {
		/**
		 * The chapter to open; it is passed to ReadActivity.InstanceForDirectory once the task
		 * finishes.
		 */
		private Chapter chapter;
		private ContentService.CheckChapterPayResult mResult;
		private DialogUtil.LoadingDialog mProgressDialog = null;

		public DoReadActionAsyncTask(Chapter chapter) {
			this.chapter = chapter;
		}
		/**
		 * Message for the toast branch; nothing in this class assigns it after this empty start.
		 */
		String errorMsg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogUtil
					.getLoadingDialog(mOwnActivity);
			mProgressDialog.setMessage("正在加载中...");
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is closed first; then the reader opens at the chapter and this activity
			// finishes, whatever doInBackground returned.
			try {
				mProgressDialog.cancel();
			} catch (Exception ex) {
			}
			// result 暂不处理
			if (true) {
				Intent intent = ReadActivity.InstanceForDirectory(mOwnActivity, mShelfBook,chapter);
				mOwnActivity.startActivity(intent);
				mOwnActivity.finish();
			} else {
				if (mResult == null) {
					/**
					 * 不需要审核的.直接显示错误信息.
					 */
					ToastUtil.showToast(mOwnActivity, errorMsg);
				} else {
					/**
					 * 显示审核的网页.
					 */
					WebContentDialog.Instance(mOwnActivity, mResult.mUrl,chapter.getName(), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					}, null);
				}
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Only checks whether the chapter is already stored on the device for this book, and
			// passes that flag to onPostExecute.
			boolean isFree = Chapter.hasDownload(mShelfBook.getBookId(),chapter.getId());
			return isFree;
		}
	}
}
