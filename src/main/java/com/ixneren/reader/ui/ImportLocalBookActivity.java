/*
 * Lets the user browse external storage for .txt and .epub files and add them to or remove them
 * from the local bookshelf, either one by one or in bulk after a recursive scan. Browsing walks a
 * lazily built tree of ScanPathNode objects whose current node's child list is shown by
 * DataAdapter. Pressing the title's right button moves a three-state machine (ScanStatus) from
 * browsing to scanning to finished, with ScanWorkThread walking the tree off the main thread and
 * posting each found file back to the list of results. Shelf changes run as tasks, and the
 * MessageCenter observer refreshes the button and check marks when the shelf's add or delete
 * messages arrive.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.reader.ui.widget.ShelfDataUtil;
import com.ixneren.reader.ui.widget.addNewBookTask;
import com.ixneren.reader.ui.widget.doDeleteShelfItemTask;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.singlebook.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * The list shows either the current directory's children (browsing) or the accumulated scan
 * results (scanning and finished), and mScanStatus decides which listeners and button label apply.
 */
public class ImportLocalBookActivity extends AnalyticsSupportedActivity {

    /**
     * Builds an explicit intent that opens this screen; it carries no extras.
     */
    public static Intent Instance(Context ctx) {
        Intent ret = new Intent(ctx, ImportLocalBookActivity.class);
        return ret;
    }

    enum NodeType {
        NodeType_File_Txt(0), NodeType_File_Epub(1), NodeType_Dir(2), NodeType_Unknown(3);
        private int val;

        NodeType(int v) {
            val = v;
        }
    };

    /**
     * ScanStatus_Start is the browsing state the screen opens in; a scan goes Start to Scanning to
     * Finished, and the left title button returns Finished to Start.
     */
    enum ScanStatus {
        ScanStatus_Scanning(0), ScanStatus_Start(1), ScanStatus_Finished(2);
        int val;

        ScanStatus(int v) {
            val = v;
        }
    };

    /**
     * A node of the file tree; a directory's children are listed from disk only on init() and
     * dropped again on clear(), so only the visited path stays in memory.
     */
    class ScanPathNode {
        List<ScanPathNode> mChildren = new ArrayList<ScanPathNode>();
        String mFullPath;// 完整路径
        String mName;
        NodeType mType;
        ScanPathNode mParent;
        /**
         * True once mChildren holds this directory's listing; guards init() and clear() against
         * repeating work.
         */
        boolean mInited = false;

        /**
         * The type is chosen by suffix, case-insensitively: "Notes.TXT" becomes NodeType_File_Txt,
         * a directory NodeType_Dir, and anything else NodeType_Unknown.
         */
        ScanPathNode(ScanPathNode parent, File file) {
            mParent = parent;
            mFullPath = file.getAbsolutePath();
            String filename = file.getName();
            mType = file.isDirectory() ? NodeType.NodeType_Dir : (filename.toLowerCase().endsWith(".txt") ? NodeType.NodeType_File_Txt : (filename
                    .toLowerCase().endsWith(".epub") ? NodeType.NodeType_File_Epub : NodeType.NodeType_Unknown));
            mName = filename;
        }

        /**
         * Strips the extension that set the type, so the suffix length is known: "story.epub"
         * gives "story" (5 characters cut), "story.txt" gives "story" (4 cut); other names come
         * back whole.
         */
        public String getBookName() {
            String bookName = null;
            if (mType == NodeType.NodeType_File_Epub) {
                bookName = mName.substring(0, mName.length() - 5);
            } else if (mType == NodeType.NodeType_File_Txt) {
                bookName = mName.substring(0, mName.length() - 4);
            } else {
                bookName = mName;
            }
            return bookName;
        }

        /**
         * Lists the directory once; a second call is a no-op until clear() resets mInited.
         */
        private void init() {
            if (!mInited) {
                mInited = true;

                final File file = new File(mFullPath);
                // Keeps directories plus files whose lower-cased path ends in .txt or .epub, so
                // other files never become nodes.
                File[] childrenFiles = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        boolean ret = file.isDirectory();
                        String fileName = file.getPath().toLowerCase();
                        if (ret || fileName.endsWith(".txt") || fileName.endsWith(".epub")) {
                            ret = true;
                        } else {
                            ret = false;
                        }
                        return ret;
                    }
                });
                // listFiles gives null when the path is not a readable directory, leaving
                // mChildren empty; otherwise subdirectories are added first and files after, each
                // group in the order listFiles returns.
                List<ScanPathNode> fileNodes = new ArrayList<ScanPathNode>();
                if (childrenFiles != null) {
                    for (int i = 0; i < childrenFiles.length; i++) {
                        ScanPathNode n = new ScanPathNode(this, childrenFiles[i]);
                        if (childrenFiles[i].isDirectory()) {
                            mChildren.add(n);
                        } else {
                            fileNodes.add(n);
                        }
                    }
                }

                mChildren.addAll(fileNodes);
            }
        }

        /**
         * Recursively drops every inited descendant's listing, then this node's own, so the next
         * init() re-reads the disk.
         */
        public void clear() {
            if (mInited) {
                for (ScanPathNode node : mChildren) {
                    node.clear();
                }

                mInited = false;
                mChildren.clear();
            }
        }
    };

    /**
     * Receives shelf add and delete broadcasts from MessageCenter on the main thread; registered
     * in onCreate and removed in onDestroy.
     */
    private Handler mDataHandler = null;

    private ListView mListView;
    private DataAdapter mAdapter;
    private ScanWorkThread mScannWorkThread = null;
    /**
     * Starts in browsing mode; switchScanStatus and updateScaningFinishedState are the main places
     * that move it.
     */
    private ScanStatus mScanStatus = ScanStatus.ScanStatus_Start;

    /**
     * Files found by the current scan, appended on the main thread by ScanWorkThread's main
     * handler; the adapter shares this same list while scanning and after.
     */
    List<ScanPathNode> mScaningResultNode = new ArrayList<ScanPathNode>();

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Directories navigate; files toggle their shelf membership.
            ScanPathNode item = mAdapter.getItem(position);
            if (item.mType == NodeType.NodeType_Dir) {
                setRootNode(item);
            } else {
                // A file already on the shelf is removed: the stored instance is looked up so its
                // group id is known, then wrapped in a one-entry group list for the delete task.
                if (isChecked(item)) {
                    ShelfItemBook book = new ShelfItemBook(item.mType == NodeType.NodeType_File_Txt ? IBookbase.BookType.Type_Txt : IBookbase.BookType.Type_Epub);
                    book.setName(item.getBookName());
                    book.setBookId(item.mFullPath);
                    // indexOf matches by equality with the freshly built book, returning the
                    // shelf's own instance that carries the group id.
                    ShelfItemBook book1 = ShelfDataUtil.Instance().getAllLocalBooks()
                            .get(ShelfDataUtil.Instance().getAllLocalBooks().indexOf(book));
                    ShelfGroup group = ShelfGroup.getDefaultGroup();
                    group.setId(book1.getGroupId());
                    group.addData(book1);
                    List<ShelfGroup> gs = new ArrayList<ShelfGroup>();
                    gs.add(group);
                    doDeleteShelfItemTask.getInstanceForOnlyClearContent(ImportLocalBookActivity.this, gs, false).execute("");
                } else {
                    // A file not on the shelf is added as a new book whose id is its absolute
                    // path; the check mark updates when the shelf's add message reaches
                    // mDataHandler.
                    ShelfItemBook book = new ShelfItemBook(item.mType == NodeType.NodeType_File_Txt ? IBookbase.BookType.Type_Txt : IBookbase.BookType.Type_Epub);
                    book.setName(item.getBookName());
                    book.setBookId(item.mFullPath);
                    new addNewBookTask(ImportLocalBookActivity.this, book).execute("");
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            return false;
        }
    };

    private List<ScanPathNode> mSelectNodes = new ArrayList<ScanPathNode>();

    private LayoutInflater mLayInflater;
    private TextView mStatusTextView;
    private Button mBtnRight;
    private View mGotoPreDir;

    /**
     * Reused probe object for shelf lookups in isChecked and isCheckedAll, so checking each list
     * row allocates nothing.
     */
    ShelfItemBook mIdxBook = new ShelfItemBook();

    /**
     * Makes item the displayed directory, showing the up button only when it has a parent.
     */
    private void setRootNode(ScanPathNode item) {
        mCurNode = item;
        if (item.mParent != null) {
            mGotoPreDir.setVisibility(View.VISIBLE);
            // Clearing the parent also clears item itself as one of its children, which is why
            // item.init() must come after this line; reversed, the new listing would be wiped.
            item.mParent.clear();
        } else {
            mGotoPreDir.setVisibility(View.GONE);
        }
        item.init();
        // The adapter takes item's child list by reference, so it must be set after init() has
        // filled it.
        mAdapter.setData(item);
        updatePathStatusView(item);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both shelf messages lead to updateRightBtnStatus, which also calls notifyDataSetChanged,
        // so the rows' check marks are redrawn after each add or delete.
        mDataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MessageCenter.MSG_RV3_UI_SHELF_ADD_SHELF_ITEM || msg.what == MessageCenter.MSG_RV3_UI_SHELF_DELETE_SHELFTIEM) {
                    updateRightBtnStatus();
                }
            }
        };
        MessageCenter.addNewObserver(mDataHandler);
        setContentView(R.layout.rv3_import_local_book_act);
        mLayInflater = LayoutInflater.from(this.getApplicationContext());
        // The root must exist before initView, whose setRootNode(mCurNode) uses it.
        mCurNode = initRootNode();
        initView();
    }

    /**
     * Applies mScanStatus to the button label, the list selector and the click listeners, and
     * refreshes the rows in each named state.
     */
    private void updateRightBtnStatus() {
        String textTitle = "";
        switch (mScanStatus) {
            case ScanStatus_Start:
                mBtnRight.setVisibility(View.VISIBLE);
                textTitle = "扫描文件";
                mListView.setSelector(R.drawable.rv3_common_selector);
                mListView.setOnItemClickListener(mItemClickListener);
                mListView.setOnItemLongClickListener(mItemLongClickListener);
                mAdapter.notifyDataSetChanged();
                break;
            case ScanStatus_Scanning:
                // While scanning, clicks and long clicks are detached so the growing result list
                // cannot be acted on.
                mListView.setSelector(new ColorDrawable(android.R.color.transparent));// 不显示listview的选中背景色
                mListView.setOnItemClickListener(null);
                mListView.setOnItemLongClickListener(null);
                mAdapter.notifyDataSetChanged();
                textTitle = "停止扫描";
                break;
            case ScanStatus_Finished:
                mBtnRight.setVisibility(View.VISIBLE);
                // The label offers the opposite of the current state: all results on the shelf
                // shows "反选", otherwise "全选"; with zero results isCheckedAll is true, so "反选"
                // shows.
                textTitle = isCheckedAll(mScaningResultNode) ? "反选" : "全选";
                mListView.setSelector(R.drawable.rv3_common_selector);
                mListView.setOnItemClickListener(mItemClickListener);
                mListView.setOnItemLongClickListener(mItemLongClickListener);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        mBtnRight.setText(textTitle);
    }

    private void updatePathStatusView(ScanPathNode node) {
        updateStatusView("路径:" + node.mFullPath);
    }

    private void updateScaningStatusView(ScanPathNode node) {
        updateStatusView("正在扫描:" + node.mFullPath);
    }

    private void updateStatusView(String msg) {
        mStatusTextView.setText(msg);
    }

    /**
     * Runs on the main thread when the worker posts MSG_UPDATE_UI_FINISHED; shows the count of
     * files found and switches the button to select-all mode.
     */
    private void updateScaningFinishedState() {
        mScanStatus = ScanStatus.ScanStatus_Finished;
        updateStatusView("扫描完毕,共找到" + mScaningResultNode.size() + "本电子书");
        updateRightBtnStatus();
    }

    private void updateSelectAllButtonStatus() {
    }

    /**
     * Handles the right button: start a scan, stop it, or bulk add or remove the results, then
     * relabel the button for the new state.
     */
    private void switchScanStatus() {
        switch (mScanStatus) {
            case ScanStatus_Start:
                mScanStatus = ScanStatus.ScanStatus_Scanning;
                mScannWorkThread = new ScanWorkThread();
                mScannWorkThread.startWork();
                mGotoPreDir.setVisibility(View.GONE);
                // The result list is emptied and handed to the adapter so rows appear one by one
                // as the worker reports files.
                mScaningResultNode.clear();
                mAdapter.setData(mScaningResultNode);
                mAdapter.notifyDataSetChanged();
                break;
            // Stopping leaves mScanStatus at Scanning; the worker still posts
            // MSG_UPDATE_UI_FINISHED after its walk returns, and that message moves the state to
            // Finished.
            case ScanStatus_Scanning:
                if (mScannWorkThread != null) {
                    mScannWorkThread.stopWork();
                    mScannWorkThread = null;
                } else {// 扫描自然退出
                    updateScaningFinishedState();
                }
                break;
            case ScanStatus_Finished:
                // When every result is already on the shelf, all of them are removed; books are
                // grouped by their stored group id, one ShelfGroup per distinct id found by
                // equality in groups.
                if (isCheckedAll(mScaningResultNode)) {// 反向
                    List<ShelfItemBook> localBooks = ShelfDataUtil.Instance().getAllLocalBooks();
                    List<ShelfGroup> groups = new ArrayList<ShelfGroup>();
                    for (ScanPathNode node : mScaningResultNode) {
                        ShelfItemBook book = new ShelfItemBook(node.mType == NodeType.NodeType_File_Txt ? IBookbase.BookType.Type_Txt : IBookbase.BookType.Type_Epub);
                        book.setName(node.getBookName());
                        book.setBookId(node.mFullPath);
                        if (localBooks.contains(book)) {
                            book = localBooks.get(localBooks.indexOf(book));
                        }
                        // For example, three books in groups 1, 1 and 2 yield two ShelfGroup
                        // objects holding two and one books.
                        ShelfGroup g = new ShelfGroup();
                        g.setId(book.getGroupId());
                        if (groups.contains(g)) {
                            g = groups.get(groups.indexOf(g));
                        } else {
                            groups.add(g);
                        }
                        g.addData(book);
                    }
                    doDeleteShelfItemTask.getInstanceForOnlyClearContent(this, groups, false).execute("");
                } else {// 全选
                    // Otherwise every result is passed to one add task, reusing the shelf's own
                    // instance for books already on it and new objects for the rest.
                    List<ShelfItemBook> localBooks = ShelfDataUtil.Instance().getAllLocalBooks();
                    List<ShelfItemBook> books = new ArrayList<ShelfItemBook>();
                    for (ScanPathNode node : mScaningResultNode) {
                        ShelfItemBook book = new ShelfItemBook(node.mType == NodeType.NodeType_File_Txt ? IBookbase.BookType.Type_Txt : IBookbase.BookType.Type_Epub);
                        book.setName(node.getBookName());
                        book.setBookId(node.mFullPath);
                        if (localBooks.contains(book)) {
                            books.add(localBooks.get(localBooks.indexOf(book)));
                        } else {
                            books.add(book);
                        }
                    }
                    new addNewBookTask(this, books, new addNewBookTask.doAddActionCallBack() {
                        @Override
                        public void doAddOk(List<ShelfItemBook> addbooks) {
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void doAddError(String errMsg) {
                        }
                    }).execute("");
                }
                break;
            default:
                break;
        }
        updateRightBtnStatus();
    }

    /**
     * Wires the views; setRootNode here needs mGotoPreDir, mStatusTextView, mListView and mAdapter
     * already assigned.
     */
    private void initView() {
        mGotoPreDir = findViewById(R.id.v_goto_pre_dir);
        mGotoPreDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the current directory's listing before moving up one level; setRootNode
                // then re-lists the parent.
                if (mCurNode.mParent != null) {
                    mCurNode.clear();
                    setRootNode(mCurNode.mParent);
                }
            }
        });
        mStatusTextView = (TextView) findViewById(R.id.txt_tip);
        mListView = (ListView) findViewById(R.id.v_content_list);
        mAdapter = new DataAdapter();
        mListView.setAdapter(mAdapter);
        setRootNode(mCurNode);
        mBtnRight = (Button) findViewById(R.id.title_right_button);
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchScanStatus();
            }
        });
        findViewById(R.id.title_left_imagebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a scan, the left button returns to browsing the directory the scan started
                // from instead of leaving the screen.
                if (mScanStatus == ScanStatus.ScanStatus_Finished) {
                    mScanStatus = ScanStatus.ScanStatus_Start;
                    if (mCurNode.mParent != null) {
                        mGotoPreDir.setVisibility(View.VISIBLE);
                    } else {
                        mGotoPreDir.setVisibility(View.GONE);
                    }
                    // The worker cleared mCurNode when its scan ended, so the listing must be read
                    // again before the adapter takes it.
                    mCurNode.init();
                    mAdapter.setData(mCurNode);
                    updatePathStatusView(mCurNode);
                    updateRightBtnStatus();
                    mAdapter.notifyDataSetChanged();
                } else {
                    finish();
                }
            }
        });
        updateRightBtnStatus();
    }

    @Override
    protected void onDestroy() {
        // The observer is removed before teardown so no shelf message reaches the handler
        // afterwards, and any running scan is stopped.
        MessageCenter.removeObserver(mDataHandler);
        super.onDestroy();
        if (mScannWorkThread != null) {
            mScannWorkThread.stopWork();
            mScannWorkThread = null;
        }
    }

    ScanPathNode mCurNode;

    /**
     * Builds the tree root from the external storage directory and lists it at once so the first
     * screen has content.
     */
    private ScanPathNode initRootNode() {
        ScanPathNode rootNode = new ScanPathNode(null, new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
        // The type and name are forced so the root always shows as a directory labelled "sdcard",
        // whatever the path's last segment.
        rootNode.mType = NodeType.NodeType_Dir;
        rootNode.mName = "sdcard";
        rootNode.init();
        return rootNode;
    }

    /**
     * True when the shelf holds a book with this node's path as id; any non-epub node is probed as
     * a txt book.
     */
    boolean isChecked(ScanPathNode node) {
        mIdxBook.setBookId(node.mFullPath);
        mIdxBook.setBookType(node.mType == NodeType.NodeType_File_Epub ? IBookbase.BookType.Type_Epub : IBookbase.BookType.Type_Txt);
        return ShelfDataUtil.Instance().getAllLocalBooks().contains(mIdxBook);
    }

    /**
     * Stops at the first node not on the shelf; an empty list returns true because the loop never
     * runs.
     */
    boolean isCheckedAll(List<ScanPathNode> nodes) {// 是否都选中
        boolean isChecked = true;
        List<ShelfItemBook> allLocalBooks = ShelfDataUtil.Instance().getAllLocalBooks();
        for (ScanPathNode node : nodes) {
            mIdxBook.setBookId(node.mFullPath);
            mIdxBook.setBookType(node.mType == NodeType.NodeType_File_Epub ? IBookbase.BookType.Type_Epub : IBookbase.BookType.Type_Txt);
            if (!allLocalBooks.contains(mIdxBook)) {
                isChecked = false;
                break;
            }
        }
        return isChecked;
    }

    /**
     * Shows whichever list setData last supplied; it holds the list by reference, so changes to it
     * appear after notifyDataSetChanged.
     */
    private class DataAdapter extends BaseAdapter {

        List<ScanPathNode> mChildren = new ArrayList<ScanPathNode>();

        /**
         * Shares the directory node's own child list, which init() and clear() change in place.
         */
        public void setData(ScanPathNode root) {
            mChildren = root.mChildren;
        }

        /**
         * Used for the scan results, which the worker's main handler appends to.
         */
        public void setData(List<ScanPathNode> nodes) {
            mChildren = nodes;
        }

        @Override
        public int getCount() {
            return mChildren.size();
        }

        @Override
        public ScanPathNode getItem(int position) {
            return mChildren.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is given; the holder stored in the tag
            // then serves every later reuse.
            if (convertView == null) {
                convertView = mLayInflater.inflate(R.layout.rv3_import_local_item_layout, null);
                ScanPathNodeViewHolder tag = new ScanPathNodeViewHolder(convertView);
                convertView.setTag(tag);
            }
            ScanPathNodeViewHolder tag = (ScanPathNodeViewHolder) convertView.getTag();
            tag.setData(getItem(position));
            return convertView;
        }

        class ScanPathNodeViewHolder {
            ImageView mIcon;
            ImageView mCheckBox;
            TextView mInfo;
            ScanPathNode mData;

            public ScanPathNodeViewHolder(View v) {
                mIcon = (ImageView) v.findViewById(R.id.rv3_item_icon);
                mCheckBox = (ImageView) v.findViewById(R.id.rv3_check_box);
                mInfo = (TextView) v.findViewById(R.id.rv3_info);
            }

            /**
             * Directories get the folder icon and no check box; files get the file icon and a
             * check mark showing whether the shelf holds them.
             */
            public void setData(ScanPathNode node) {
                mData = node;
                mIcon.setImageResource(node.mType == NodeType.NodeType_Dir ? R.drawable.rv3_import_item_icon_dir : R.drawable.rv3_import_item_icon_file);
                mInfo.setText(node.mName);
                mCheckBox.setVisibility(node.mType == NodeType.NodeType_Dir ? View.GONE : View.VISIBLE);
                if (node.mType == NodeType.NodeType_Dir) {
                    mCheckBox.setVisibility(View.GONE);
                } else {
                    mCheckBox.setVisibility(View.VISIBLE);
                    mCheckBox.setSelected(isChecked(node));
                }
            }
        }

    }

    /**
     * A HandlerThread that walks the tree from mCurNode depth-first on its own looper and reports
     * each .txt or .epub file to the main thread; one instance serves one scan.
     */
    private class ScanWorkThread extends HandlerThread {

        private static final int MSG_UPDATE_UI_NEW_FILE = 0;
        private static final int MSG_UPDATE_UI_NEW_DIR = 1;
        private static final int MSG_UPDATE_UI_FINISHED = 2;
        /**
         * Shares the value 0 with MSG_UPDATE_UI_NEW_FILE, but the two go to different handlers, so
         * they never meet.
         */
        private static final int MSG_START = 0;
        private Handler mWorkHandler;

        private Handler mMainHandler;
        /**
         * Cleared by stopWork; the walk checks it before each node and each child so it ends soon
         * after a stop.
         */
        private boolean mFunFlag = true;

        public ScanWorkThread() {
            super("scaning_work_thread", 5);
        }

        public void startWork() {
            mFunFlag = true;
            start();
        }

        /**
         * Pending file and directory updates are dropped, but MSG_UPDATE_UI_FINISHED is kept so
         * the screen still reaches the finished state.
         */
        public void stopWork() {
            mMainHandler.removeMessages(MSG_UPDATE_UI_NEW_FILE);
            mMainHandler.removeMessages(MSG_UPDATE_UI_NEW_DIR);
            mFunFlag = false;
            quit();
        };

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            // Created on the worker thread once its looper exists, but bound to the main looper so
            // the UI fields are touched only on the main thread.
            mMainHandler = new Handler(getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_UPDATE_UI_NEW_DIR) {
                        updateScaningStatusView((ScanPathNode) msg.obj);
                    } else if (msg.what == MSG_UPDATE_UI_NEW_FILE) {
                        updateScaningStatusView((ScanPathNode) msg.obj);
                        mScaningResultNode.add((ScanPathNode) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else if (msg.what == MSG_UPDATE_UI_FINISHED) {
                        updateScaningFinishedState();
                    }
                }
            };
            // Bound to this thread's looper; MSG_START runs the whole walk here, then clears the
            // start directory's listing and reports completion.
            mWorkHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_START) {
                        reverseScan(mCurNode);
                        mCurNode.clear();
                        mMainHandler.sendEmptyMessage(MSG_UPDATE_UI_FINISHED);
                    }
                }
            };
            mWorkHandler.sendEmptyMessage(MSG_START);
        }

        /**
         * Recursive depth-first walk: a file node is posted as it is met, a directory is listed,
         * its children walked, then its listing dropped.
         */
        private void reverseScan(ScanPathNode node) {
            if (!mFunFlag)
                return;

            if (node.mType == NodeType.NodeType_File_Epub || node.mType == NodeType.NodeType_File_Txt) {
                Message updateMsg = mMainHandler.obtainMessage(MSG_UPDATE_UI_NEW_FILE, node);
                mMainHandler.sendMessage(updateMsg);
            } else if (node.mType == NodeType.NodeType_Dir && mFunFlag) {

                node.init();
                // The walk loops over a copy of the child list rather than the node's own list.
                List<ScanPathNode> nodes = new ArrayList<ImportLocalBookActivity.ScanPathNode>();
                nodes.addAll(node.mChildren);
                for (ScanPathNode n : nodes) {
                    if (!mFunFlag)
                        break;
                    reverseScan(n);
                }
                // Dropping the directory's listing after its walk keeps memory limited to the
                // current branch; file nodes already sent keep their own references.
                node.clear();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Outside a scan, back moves up one directory until the root is reached, and only then
        // leaves the activity.
        if (mScanStatus != ScanStatus.ScanStatus_Scanning && mCurNode != null && mCurNode.mParent != null) {
            // The current listing is dropped before showing the parent, matching the up button.
            mCurNode.clear();
            setRootNode(mCurNode.mParent);
        } else {
            super.onBackPressed();
        }
    }
}
