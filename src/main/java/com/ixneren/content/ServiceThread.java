/*
 * Runs a background download service for book chapters. Public calls post messages to a handler on
 * this HandlerThread's looper, and that handler moves per-book DownloadSession objects among a
 * waiting map, a downloading map and a pausing map. A single pooled worker thread takes sessions
 * from the waiting map and fetches their chapters one at a time. The maps are shared by the looper
 * thread and the worker and are changed under one fair lock, whose condition lets the worker sleep
 * while nothing waits. Pending work is kept as ChapterDownloadTask rows: they are read back into
 * sessions on start, rewritten as one remaining-chapters task on stop, and deleted when a session
 * finishes, fails or is deleted. startWork must run before any other request, and network-state
 * broadcasts start and stop the worker.
 */
package com.ixneren.content;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixneren.content.aidl.ChapterDownloadTask;
import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.reader.ui.NetStateManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.NetErrorException;
import com.ixneren.readerapi.utils.LogUtil;
import com.google.gson.Gson;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Only the worker moves a session from the waiting map to the downloading map; every other move
 * between the maps happens on the looper thread.
 */
public final class ServiceThread extends HandlerThread {

	/**
	 * What codes for messages sent to mWorkHandler; its switch maps each one to a single action,
	 * and any other code is ignored.
	 */
	private final int	MSG_LOAD					= -1;
	private final int	MSG_SAVE					= -2;
	private final int	MSG_PAUSE_BOOK				= -3;
	private final int	MSG_RESUME_BOOK				= -4;
	private final int	MSG_ADD_TASK				= -5;
	private final int	MSG_DELETE_TASK_BY_BOOKID	= -6;
	/** 等待下载的队列*/
	private TreeMap<String, DownloadSession> mMessageQueue = new TreeMap<String, DownloadSession>();
	/** 正在下载的队列*/
	private Map<String, DownloadSession> mDownloadingQueue = new LinkedHashMap<String, DownloadSession>();
	/** 暂停下载的队列 */
	private Map<String, DownloadSession> mPausingQueue = new LinkedHashMap<String, DownloadSession>();
	/**
	 * Set by startWork and cleared by stopWork; the public request methods drop their message
	 * while it is false, and the worker's re-save branch checks it.
	 */
	private boolean isStarted = false;
	/**
	 * Created by startWork on this thread's looper and set to null when MSG_SAVE is handled, so
	 * requests after a save are dropped until startWork runs again.
	 */
	private Handler mWorkHandler = null;
	/** 主消息循环监听器*/
	private Handler	globalMsgHandler = null;

	/**
	 * Guards the three maps and the DAO writes. It is reentrant, and the MSG_SAVE handler relies
	 * on that, because saveDownloadSession and doStopDownload lock it again while the handler
	 * already holds it.
	 */
	private Lock						lock							= new ReentrantLock(true);
	/**
	 * The worker awaits this while the waiting map is empty; doResumeDownload, doAddDownloadTask
	 * and doStopDownload signal it.
	 */
	private Condition					mReadCondition					= lock.newCondition();
	/**
	 * 同时运行的下载线程数
	 */
	private final byte		maxWordThreadCount	= 1;
	private Context			mContext;

	public ServiceThread(Context context) {
		super("t_download_server", 5);
		mContext = context;
	}

	/**
	 * Turns the session's tasks into one merged chapter list for the worker. A task with a
	 * positive forceDownloadChapterCount takes, in volume order, the first chapters whose isbuy is
	 * null or neither "1" nor "2". A task flagged isDownloadAllFreeChapters takes the chapters
	 * from getPayedChapters that are not yet on disk. Any other task keeps the chapters it already
	 * lists. A null vs returns at once and leaves the session unchanged.
	 */
	private void loadSessionDownloadChapters(List<Volume> vs,
			DownloadSession session) throws ErrorMsgException {
		if (vs == null) {
			LogUtil.d("DownloadService", "loadSessionDownloadChapters no vs!!");
			return;
		}

		List<DownloadTask> tasks = session.mTasks;
		{
			List<Chapter> downloadChapters = session.mDownloadChapters;
			List<DownloadTask> deleteTasks = new LinkedList<DownloadTask>();

			// Sum of the tasks' totalNeedChapterCount values, used as the progress maximum.
			int totalDownloadCount = 0;
			for (DownloadTask task : tasks) {
				int count = 0;
				LogUtil.d("DownloadService", "task.forceDownloadChapterCount="
						+ task.forceDownloadChapterCount
						+ task.isDownloadAllFreeChapters);
				// Counts matching chapters across all volumes, and the labelled break leaves both
				// loops once the count is reached. Example: with a count of 3 and chapters whose
				// isbuy is "1", null, "0", "2", "0", the matches are the second, third and fifth
				// chapters, and the loops stop at the fifth. If the book has fewer matches, the
				// loops simply end and totalNeedChapterCount keeps its old value.
				if (task.forceDownloadChapterCount > 0) {
					volumes:
					for (Volume v : vs) {
						List<Chapter> chapters = v.getChapterList();
						for (Chapter c : chapters) {
							String isBuy = c.getIsbuy();
							if (isBuy == null
									|| (!isBuy.equals("1") && !isBuy
											.equals("2"))) {
								++count;
								task.needDownloadChapters.add(c);
								task.isDownloadAllFreeChapters = false;
								if (count >= task.forceDownloadChapterCount) {
									task.totalNeedChapterCount = task.needDownloadChapters
											.size();
									// Zeroing the count means this task would no longer take this
									// branch if it were reloaded.
									task.forceDownloadChapterCount = 0;
									break volumes;
								}
							}
						}
					}

					// The task goes into deleteTasks whether or not the count was reached, so its
					// database row is removed below and it leaves session.mTasks.
					deleteTasks.add(task);
				} else if (task.isDownloadAllFreeChapters) {
					List<Chapter> payedChapters = new ArrayList<Chapter>();
					List<Chapter> needDownloadChapters = new ArrayList<Chapter>();
					// On either exception the task is skipped with continue. It is not merged, not
					// marked consumed and not put in deleteTasks, so it stays in mTasks and its
					// row is kept.
					try {
						payedChapters = new ContentService(mContext).getPayedChapters(task.bookId);
					} catch (NetErrorException e) {
						e.printStackTrace();
						continue;
					} catch (ErrorMsgException e) {
						continue;
					}

					// Only chapters without a local copy, as Chapter.hasDownload reports, are
					// kept; the task's list is then replaced, not extended.
					if (payedChapters != null) {
						for (Chapter c : payedChapters) {
							if(!Chapter.hasDownload(task.bookId, c.getId())){
								needDownloadChapters.add(c);
							}
						}
					}
					deleteTasks.add(task);
					task.needDownloadChapters.clear();
					task.needDownloadChapters.addAll(needDownloadChapters);
					task.totalNeedChapterCount = task.needDownloadChapters.size();

				}

				totalDownloadCount += task.totalNeedChapterCount;

				LogUtil.d("DownloadService",
						"needDownloadChapters is empty"
								+ task.needDownloadChapters.size());

				// Removing before adding keeps one entry per chapter, as Chapter.equals sees it,
				// and moves a chapter that was already present to the end of the list.
				downloadChapters.removeAll(task.needDownloadChapters);
				downloadChapters.addAll(task.needDownloadChapters);
				// Marks the task as merged, so saveDownloadSession deletes its row and writes the
				// remaining chapters as a new task instead.
				task.mConsumed = true;
			}

			LogUtil.d("DownloadService", "needDownloadChapters is empty"
					+ downloadChapters.size());

			// Example: two tasks of 5 chapters sharing 2 give a sum of 10 and a list of 8, so 10
			// stays. A sum of 3 with 8 listed becomes 8. A sum of 0 with an empty list becomes 100
			// at the next check, so the maximum is never 0.
			if (totalDownloadCount < downloadChapters.size()) {
				totalDownloadCount = downloadChapters.size();
			}

			if (totalDownloadCount < 1) {
				totalDownloadCount = 100;
			}

			// Passes the progress maximum and the count of chapters still to fetch.
			session.updateStateData(totalDownloadCount,
					downloadChapters.size());

			session.mTasks.removeAll(deleteTasks);

			Message msg = Message.obtain();
			msg.what = MessageCenter.MSG_UPDATE_DOWNLOAD_STATE;
			MessageCenter.broadcast(msg);
			// Rows for forced and all-free tasks are deleted because their chapters now live only
			// in the session list; saveDownloadSession writes them back as one task if work stops
			// first.
			lock.lock();
			try {
				for (DownloadTask t : deleteTasks) {
					ChapterDownloadTask dt = ChapterDownloadTask
							.loadFromDownloadTask(t);
					dt.delete();
					GlobalApp.getInstance().getDataHelper().getChapterDownloadTasksDao()
							.deleteById(dt.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				lock.unlock();
			}

		}
	}

	/**
	 * <code>saveDownloadSession</code>将下载session保存到数据库里
	 * @param session
	 */
	private void saveDownloadSession(DownloadSession session) {
		// Consumed tasks have their rows removed, since their chapters are already in
		// mDownloadChapters. Tasks not yet merged are not touched here and keep the rows written
		// when they were added.
		lock.lock();
		try {
			List<DownloadTask> tasks = session.mTasks;
			for (DownloadTask task : tasks) {
				if (task.mConsumed) {
					ChapterDownloadTask dt = ChapterDownloadTask
							.loadFromDownloadTask(task);
					dt.delete();
					LogUtil.d("DownloadService", "删除任务1:" + dt.getId());
					GlobalApp.getInstance().getDataHelper().getChapterDownloadTasksDao()
							.deleteById(dt.getId());
					LogUtil.d("DownloadService", "删除任务1:" + dt.getId() + " "
							+ task.bookId + " " + task.bookName);
				}
			}

			// The remaining chapters become one new task with both flags cleared. On reload it
			// therefore takes the plain-list path of loadSessionDownloadChapters and keeps the
			// session's old maximum.
			if (session.mDownloadChapters.size() > 0) {
				DownloadTask task = new DownloadTask(session.bookId,
						session.bookName);
				task.bookId = session.bookId;
				task.bookName = session.bookName;
				task.isDownloadAllFreeChapters = false;
				task.forceDownloadChapterCount = 0;
				task.totalNeedChapterCount = session.totalNeedChapterCount;
				task.needDownloadChapters.addAll(session.mDownloadChapters);
				ChapterDownloadTask dt = ChapterDownloadTask
						.loadFromDownloadTask(task);
				GlobalApp.getInstance().getDataHelper().getChapterDownloadTasksDao()
						.createOrUpdate(dt);
				dt.save();
				LogUtil.d("DownloadService",
						"保存未完成任务:" + dt.getId() + " " + task.bookName
								+ " max:" + task.totalNeedChapterCount
								+ " needDownload:"
								+ task.needDownloadChapters.size());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}

	}

	/**
	 * Starts the looper thread, builds the work handler on it and queues MSG_LOAD so saved tasks
	 * are restored on that thread. isStarted makes repeat calls do nothing until stopWork.
	 */
	public void startWork() {
		LogUtil.d("DownloadService", "startWork ");
		if (!isStarted) {
			isStarted = true;

			// A HandlerThread can be started only once. stopWork does not quit the looper, so a
			// later startWork reuses it and only builds a new handler.
			if (getState() == Thread.State.NEW) {
				this.start();
			}
			// getLooper waits until the started thread has prepared its looper, and returns null
			// only if the thread is not alive.
			if (null != this.getLooper()) {
				mWorkHandler = new Handler(this.getLooper()) {
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case MSG_LOAD: {
							doLoad();
						}
							break;
						// Persists the downloading and paused sessions, stops the worker and
						// empties all three maps. Waiting sessions are not saved here, and their
						// rows stay as they are in the database.
						case MSG_SAVE: {
							LogUtil.d("DownloadSerivce", "MSG_SAVE");
							{
								lock.lock();
								Set<String> keys = mDownloadingQueue.keySet();
								for (String key : keys) {
									DownloadSession session = mDownloadingQueue
											.get(key);
									if (session != null) {
										saveDownloadSession(session);
										LogUtil.d("DownloadService",
												"保存在正在下载任务..");
									}
								}

								{
									for (String key : mPausingQueue.keySet()) {
										DownloadSession session = mPausingQueue
												.get(key);
										if (session != null) {
											saveDownloadSession(session);
											LogUtil.d("DownloadService",
													"保存在正在暂停任务..");
										}
									}
								}

								doStopDownload();

								mPausingQueue.clear();
								mDownloadingQueue.clear();
								mMessageQueue.clear();
								// With the handler gone, every later request is dropped until
								// startWork creates a new one.
								mWorkHandler = null;
								lock.unlock();
							}
						}
							break;
						case MSG_PAUSE_BOOK: {
							doPauseDownload((String) msg.obj);
						}
							break;
						case MSG_RESUME_BOOK: {
							doResumeDownload((String) msg.obj);
						}
							break;
						case MSG_DELETE_TASK_BY_BOOKID: {
							doDeleteTasksByBookId((String) msg.obj);
						}
							break;
						case MSG_ADD_TASK: {
							doAddDownloadTask((DownloadTask) msg.obj);
						}
							break;
						default:
							break;

						}
					}
				};

				mWorkHandler.sendEmptyMessage(MSG_LOAD);
			}
		}
	}

	/**
	 * The save runs later on the looper thread, after any messages queued before it. The observer
	 * is removed at once, so network changes no longer start the worker.
	 */
	public void stopWork() {
		if (null != mWorkHandler) {
			mWorkHandler.sendEmptyMessage(MSG_SAVE);
		}

		if (null != this.globalMsgHandler) {
			MessageCenter.removeObserver(this.globalMsgHandler);
		}

		isStarted = false;
	}

	/**
	 * Looks the book up in the waiting, downloading and pausing maps, in that order, and returns
	 * the first session's progress state. Returns null when bookId is null or the book is in none
	 * of the maps.
	 */
	public DownloadState getFirstTaskByBookId(String bookId) {
		DownloadState state = null;
		if (bookId != null) {
			DownloadSession session = null;
			try {
				session = mMessageQueue.get(bookId);
				if (session == null) {
					session = mDownloadingQueue.get(bookId);
				}

				if (session == null) {
					session = mPausingQueue.get(bookId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (session != null) {
				state = session.getDownloadStateData();
			}
		}
		return state;
	}

	/**
	 * 上层调用添加下载任务
	 * 
	 * @param task
	 */
	public void addDownloadTask(DownloadTask task) {
		if (isStarted && null != mWorkHandler) {
			Message msg = Message.obtain(null, MSG_ADD_TASK, task);
			mWorkHandler.sendMessageDelayed(msg, 100);
		}
	}

	/**
	 * Always returns true, even when the request is dropped because the service has not started.
	 */
	public boolean resumeDownload(String bookId) {
		if (isStarted && null != mWorkHandler) {
			Message msg = Message.obtain(null, MSG_RESUME_BOOK, bookId);
			mWorkHandler.sendMessage(msg);
		}
		return true;
	}

	public boolean deleteTasksByBookId(String bookId) {
		if (isStarted && null != mWorkHandler) {
			Message msg = Message.obtain(null, MSG_DELETE_TASK_BY_BOOKID,
					bookId);
			mWorkHandler.sendMessage(msg);
		}
		return true;
	}

	public boolean pauseDownload(String bookId) {
		if (isStarted && null != mWorkHandler) {
			Message msg = Message.obtain(null, MSG_PAUSE_BOOK, bookId);
			mWorkHandler.sendMessage(msg);
		}
		return true;
	}

	/**
	 * Only a paused session can resume; a bookId that is not in the pausing map does nothing.
	 */
	private void doResumeDownload(String bookId) {
		LogUtil.d("DownloadSerivce", "doResumeDownload:" + bookId);
		if (bookId != null) {
			lock.lock();
			try {
				List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
				DownloadSession session = this.mPausingQueue.remove(bookId);
				if (session != null) {
					session.resume();
					// The worker waits only when the waiting map is empty, so a signal is needed
					// only if this put makes the map non-empty.
					boolean signalFlag = this.mMessageQueue.isEmpty();
					mMessageQueue.put(session.bookId, session);
					if (signalFlag) {
						mReadCondition.signalAll();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				lock.unlock();
			}

		}
	}

	/**
	 * The bookId is moved from whichever of the downloading and waiting maps holds it into the
	 * pausing map; a null bookId does nothing.
	 */
	private void doPauseDownload(String bookId) {
		if (bookId != null) {
			LogUtil.d("DownloadSerivce", "doPauseDownload:" + bookId);
			String session = bookId;
			if (session != null) {
				lock.lock();
				try {
					// A downloading session is moved at once. The worker sees isPausing after its
					// current chapter, leaves its chapter loop and leaves the session here with
					// its remaining chapters.
					DownloadSession session2 = mDownloadingQueue.remove(bookId);
					
					if (session2 != null) {
						session2.pause();
						mPausingQueue.put(bookId, session2);
					}

					// A waiting session is moved too, so the worker never picks it.
					DownloadSession session3 = mMessageQueue.remove(bookId);
					if (session3 != null) {
						session3.pause();
						mPausingQueue.put(bookId, session3);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					lock.unlock();
				}
			}
		}
	}

	private void doLoad() {
		/*
		 * 1.读取未完成任务 2.把相同book的任务添加到session中 3.监控网络变化，如果是4g或是wifi状态，直接下载 4.
		 * 否则，进入下载等待状态，如果4g或是网络环境发生变化，恢复继续下载
		 */
		LogUtil.d("DownloadService", "dowLoad start...");
		{
			// Rows that fail to load, or that lack a bookId and have nothing to fetch, are
			// deleted. The others are grouped into one waiting session per bookId.
			List<ChapterDownloadTask> downloadTasks = new ArrayList<ChapterDownloadTask>();
			try {
				downloadTasks.addAll(GlobalApp.getInstance().getDataHelper().getChapterDownloadTasksDao()
						.queryForAll());
			} catch (SQLException e) {
				e.printStackTrace();
			}

			for (ChapterDownloadTask t : downloadTasks) {
				if (t.load()) {
					LogUtil.d("DownloadService",
							"dowLoad start... task:" + t.totalNeedChapterCount
									+ " "
									+ t.getDownloadChapters().size());
					DownloadTask dt = ChapterDownloadTask
							.createDownloadTask(t);
					// A restored task is kept if it lists chapters, has the all-free flag on its
					// row, or still has a forced count.
					if (dt != null
							&& dt.bookId != null
							&& ((dt.needDownloadChapters != null && !dt.needDownloadChapters
									.isEmpty())
									|| t.isDownloadAllFreeChapters || dt.forceDownloadChapterCount > 0)) {
						DownloadSession session = mMessageQueue.get(dt.bookId);
						if (session == null) {
							session = new DownloadSession(dt.bookId,
									dt.bookName);
							mMessageQueue.put(dt.bookId, session);
						}
						LogUtil.d("DownloadService",
								"session max:" + session.getDownloadStateData().getMax()
										+ " process"
										+ session.getDownloadStateData().getProcess());
						session.addTask(dt);
						LogUtil.d("DownloadService",
								"add task session max:" + session.getDownloadStateData().getMax()
										+ " process"
										+ session.getDownloadStateData().getProcess());
					} else {
						try {
							GlobalApp.getInstance().getDataHelper().getChapterDownloadTasksDao()
									.delete(t);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						GlobalApp.getInstance().getDataHelper().getChapterDownloadTasksDao()
								.delete(t);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			{
				// Sessions whose hasNeedDownloadChapters flag is false after their tasks were
				// added are dropped from the waiting map, and their rows are not deleted here.
				// Removal goes through the iterator so the key set can change during the walk.
				Iterator<String> bookIds = mMessageQueue.keySet().iterator();
				while (bookIds.hasNext()) {
					String bookId = bookIds.next();
					if(bookId != null){
						DownloadSession session = mMessageQueue.get(bookId);
						if(session!=null){
							if(!session.hasNeedDownloadChapters){
								bookIds.remove();
							}
						}
					}
				}
			}
		}

		// Registered as a MessageCenter observer: a change to 4G or Wi-Fi starts the worker, and a
		// change to GPRS or to no network stops it.
		globalMsgHandler = new Handler(this.getLooper()) {
			public void handleMessage(Message msg) {
				LogUtil.d("DownloadService",
						"msg :0x" + Integer.toHexString(msg.what));
				switch (msg.what) {
				case MessageCenter.MSG_NET_STATE_CHANGE_TO_4G_WIFI: {
					LogUtil.d("DownloadService",
							"change to 4g or wifi..");
					doStartDownload();
				}
					break;
				case MessageCenter.MSG_NET_STATE_CHANGE_TO_GPRS: {
					doStopDownload();
				}
					break;
				case MessageCenter.MSG_NET_STATE_CHANGE_NO_NET: {
					doStopDownload();
				}
					break;
				default:
					break;
				}
			}
		};

		MessageCenter.addNewObserver(globalMsgHandler);
		NetStateManager.NetState ns = NetStateManager
				.getNetWorkState(mContext);
		// The worker starts at once only on Wi-Fi or 4G. Otherwise the sessions stay in the
		// waiting map until a network-change broadcast arrives.
		if (ns == NetStateManager.NetState.NetState_WIFI || ns == NetStateManager.NetState.NetState_4G) {
			doStartDownload();
		}

		Message msg = Message.obtain();
		msg.what = MessageCenter.MSG_UPDATE_DOWNLOAD_STATE;
		MessageCenter.broadcast(msg);
	}

	/**
	 * Holds the pool of the current run. doStopDownload shuts it down and clears it, and
	 * doStartDownload makes a new one because a shut-down executor cannot take new work.
	 */
	private ExecutorService	mThreadPool;
	/**
	 * True while the worker should run. The outer loop and the per-chapter loop both test it, so
	 * clearing it ends the worker after its current chapter.
	 */
	boolean mDownloadingFlag = false;
	
	/**
	 * Runs on the pool thread. Each pass takes one session from the waiting map and resolves its
	 * chapter list. It then fetches chapters until the list is empty, the session is paused or
	 * deleted, or the flag is cleared, and finally handles the session according to the outcome.
	 */
	private Runnable mWorkRunnable = new Runnable() {

		@Override
		public void run() {
			ContentService cs = new ContentService(mContext);
			LogUtil.d("DownloadService",
					"下载工作线程启动... " + Thread.currentThread().getName());
			
			while (mDownloadingFlag) {
				
				DownloadSession session = null;

				lock.lock();
				
				try {
					// await releases the lock while it waits. The map is checked again after
					// waking because doStopDownload, or a signal for a task that joined a paused
					// session, can wake the worker with nothing queued; session then stays null
					// and the loop tests the flag again.
					if (mMessageQueue.isEmpty()) {
						LogUtil.d("DownloadService", "下载工作线程("
								+ Thread.currentThread().getName()
								+ ")进入等待状态...");
						mReadCondition.await();
					}
					
					if(!mMessageQueue.isEmpty()){
						LogUtil.e("DownloadService", "下载工作线程("
								+ Thread.currentThread().getName()
								+ ")进入等待状态... :" + mMessageQueue.firstKey());
						
						// firstKey is the smallest bookId in string order, so sessions run by key
						// order, not by when they were queued; for example "10" is taken before
						// "9".
						session = mMessageQueue.remove(mMessageQueue.firstKey());
						
						if (session != null && session.bookId != null) {
							mDownloadingQueue.put(session.bookId, session);
						} 
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					lock.unlock();
				}

				if (session != null) {
					if (session.bookId != null) {
						// A session already marked deleted or pausing is cleared or parked without
						// any download.
						if (session.isDelete()) {
							lock.lock();
							try {
								List<DownloadTask> ts = session.mTasks;
								for (DownloadTask task : ts) {
									ChapterDownloadTask dt = ChapterDownloadTask
											.loadFromDownloadTask(task);
									dt.delete();
									GlobalApp.getInstance().getDataHelper().getChapterDownloadTasksDao()
											.deleteById(dt.getId());
								}

								mDownloadingQueue.remove(session.bookId);

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								lock.unlock();
							}

							Message msg = Message.obtain();
							msg.what = MessageCenter.MSG_UPDATE_DOWNLOAD_STATE;
							MessageCenter.broadcast(msg);
						} else if (session.isPausing()) {

							mDownloadingQueue.remove(session.bookId);
							mPausingQueue.put(session.bookId, session);
							Message msg = Message.obtain();
							msg.what = MessageCenter.MSG_UPDATE_DOWNLOAD_STATE;
							MessageCenter.broadcast(msg);

						} else {
							// 下载任务逻辑
							session.startDownload();
							List<DownloadTask> mTasks = session.mTasks;
							String dirPath = GlobalConstants.BOOK_PATH + "/"
									+ session.getBookId() + "/dir.ski";
							List<Volume> vs = null;
							// When the book's dir.ski file is missing, the volumes come from
							// getVolume. When it exists, vs stays null and getBookDirectory
							// supplies them below.
							if (!new File(dirPath).exists()) {
								try {
									vs = cs.getVolume(session.getBookId());
									if (vs == null) {
										// A null result becomes an ErrorMsgException, so the
										// handler below treats it like a server error.
										throw new ErrorMsgException("");
									}
								} catch (NetErrorException e) {
									e.printStackTrace();
									lock.lock();
									try {
										// On a network error the session goes back to the waiting
										// map for a later retry. The 1.5 s sleep keeps the worker
										// from taking it again at once while it is still the first
										// key.
										session.resume();
										mDownloadingQueue.remove(session.bookId);
										mMessageQueue.put(session.bookId,
												session);
									} catch (Exception e1) {
										e1.printStackTrace();
									} finally {
										lock.unlock();
									}

									try {
										Thread.sleep(1500);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}

									Message msg = Message.obtain();
									msg.what = MessageCenter.MSG_UPDATE_DOWNLOAD_STATE;
									MessageCenter.broadcast(msg);
									continue;

								} catch (ErrorMsgException e) {
									// A server error drops the session for good: its rows are
									// deleted and it leaves the downloading map.
									lock.lock();
									try {
										List<DownloadTask> ts = session.mTasks;
										for (DownloadTask task : ts) {
											ChapterDownloadTask dt = ChapterDownloadTask
													.loadFromDownloadTask(task);
											dt.delete();
											GlobalApp.getInstance().getDataHelper().getChapterDownloadTasksDao()
													.deleteById(dt.getId());
										}

										mDownloadingQueue
												.remove(session.bookId);

									} catch (Exception e1) {
										e1.printStackTrace();
									} finally {
										lock.unlock();
									}

									// When the user has deleted or paused the session meanwhile,
									// the failure notice is skipped and only a state update is
									// sent.
									if (!session.isDelete()
											&& !session.isPausing()) {
										Message msg = Message.obtain();
										msg.what = MessageCenter.MSG_FINISHED_DOWNLOAD_TASK_FAILED;
										msg.obj = new String[] {
												session.getBookId(),
												"《" + session.bookName
														+ "》下载数据异常" };
										MessageCenter.broadcast(msg);
									} else {
										Message msg = Message.obtain();
										msg.what = MessageCenter.MSG_UPDATE_DOWNLOAD_STATE;
										MessageCenter.broadcast(msg);
									}
									continue;
								}
							}

							// 推送下载章节目录
							try {
								if (vs == null) {
									vs = new ContentService(GlobalApp
											.getInstance())
											.getBookDirectory(session.bookId);
								}
								// Resolves the tasks into session.mDownloadChapters. Network and
								// server errors from getBookDirectory get the same retry or drop
								// handling as the volume fetch above.
								loadSessionDownloadChapters(vs, session);
							} catch (NetErrorException e1) {
								e1.printStackTrace();
								lock.lock();
								try {
									session.resume();
									mDownloadingQueue.remove(session.bookId);
									mMessageQueue.put(session.bookId, session);
								} finally {
									lock.unlock();
								}

								try {
									Thread.sleep(1500);
								} catch (InterruptedException e2) {
									e2.printStackTrace();
								}

								Message msg = Message.obtain();
								msg.what = MessageCenter.MSG_UPDATE_DOWNLOAD_STATE;
								MessageCenter.broadcast(msg);
								continue;
							} catch (ErrorMsgException e1) {
								e1.printStackTrace();
								lock.lock();
								try {
									for (DownloadTask task : session.mTasks) {
										ChapterDownloadTask dt = ChapterDownloadTask
												.loadFromDownloadTask(task);
										dt.delete();
										GlobalApp.getInstance().getDataHelper().getChapterDownloadTasksDao()
												.deleteById(dt.getId());
									}
									mDownloadingQueue.remove(session.bookId);
								} catch (Exception e2) {
									e2.printStackTrace();
								} finally {
									lock.unlock();
								}

								Message msg = Message.obtain();
								msg.what = MessageCenter.MSG_FINISHED_DOWNLOAD_TASK_FAILED;
								msg.obj = new String[] { session.getBookId(),
										"《" + session.bookName + "》下载数据异常" };
								MessageCenter.broadcast(msg);
								continue;
							}

							boolean hasDownloadFlag = true;
							int downloadFailedChapterCount = 0;
							LogUtil.d("DownloadService",
									"下载章节数****:"
											+ session.mDownloadChapters
													.size());
							// Each pass handles the head of mDownloadChapters; pause, delete and a
							// cleared flag are noticed only between chapters.
							while (mDownloadingFlag
									&& !session.mDownloadChapters.isEmpty()
									&& !session.isPausing()
									&& !session.isDelete()) {
								hasDownloadFlag = true;
								Chapter chapter = session.mDownloadChapters
										.get(0);
								if (chapter != null) {
									LogUtil.d("DownloadService", "下载章节:"
											+ chapter.getName());
									try {
										File chapterFile = new File(
												Chapter.getSaveFilePlainTextPath(
														session.getBookId(),
														chapter.getId()));
										LogUtil.d("DownloadService", "章节地址："
												+ chapterFile.getPath());
										// A chapter that is already stored is removed without a
										// request.
										if (!Chapter.hasDownload(
												chapter.getBookId(),
												chapter.getId())) {
											// Whether the fetch returns true or false, the head is
											// removed and progress is updated with the remaining
											// count; false also counts as a failed chapter.
											if (cs.getAndSaveChapterByChapterId(
													session.getBookId(),
													chapter.getId())) {
												try{
												session.mDownloadChapters
														.remove(0);
												}catch(Exception e){
													e.printStackTrace();
												}
												session.updateStateData(session.mDownloadChapters.size());
												LogUtil.d("DownloadService",
														"下载章节:" + chapter
																.getName()
																+ "成功");
											} else {
												try{
												session.mDownloadChapters
														.remove(0);
												}catch(Exception e){
													e.printStackTrace();
												}
												session.updateStateData(session.mDownloadChapters.size());
												downloadFailedChapterCount++;
											}
											
										}else{
											LogUtil.d("DownloadService",
													"下载章节:" + chapter
															.getName()
															+ "已存在");
											try{
											session.mDownloadChapters
													.remove(0);
											}catch(Exception e){
												e.printStackTrace();
											}
											session.updateStateData(session.mDownloadChapters.size());
										}
									} catch (NetErrorException e) {
										e.printStackTrace();
										try {
											Thread.sleep(1500);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									} catch (ErrorMsgException e) {
										// A server error, like any other exception below, drops
										// the chapter as failed, so one bad chapter does not block
										// the rest.
										try{
										session.mDownloadChapters.remove(0);
										}catch(Exception ee){
											ee.printStackTrace();
										}
										session.updateStateData(session.mDownloadChapters.size());
										downloadFailedChapterCount++;
										e.printStackTrace();
									} catch (Exception e) {
										try{
										session.mDownloadChapters.remove(0);
										}catch(Exception ee){
											ee.printStackTrace();
										}
										session.updateStateData(session.mDownloadChapters.size());
										downloadFailedChapterCount++;
										e.printStackTrace();
									}
									
									// A state update is broadcast after every chapter, whatever
									// the outcome.
									Message msg = Message.obtain();
									msg.what = MessageCenter.MSG_UPDATE_DOWNLOAD_STATE;
									MessageCenter.broadcast(msg);
								}
							}

							// The outcome is chosen in this order: deleted, paused, all chapters
							// handled, or stopped with chapters left.
							if (session.isDelete()) {
								try {
									mDownloadingQueue.remove(session.bookId);
								} catch (Exception e) {
									e.printStackTrace();
								}

								List<DownloadTask> tasks = session.mTasks;
								lock.lock();
								try {
									for (DownloadTask task : tasks) {
										ChapterDownloadTask dt = ChapterDownloadTask
												.loadFromDownloadTask(task);
										dt.delete();
										GlobalApp.getInstance().getDataHelper().getChapterDownloadTasksDao()
												.deleteById(dt.getId());
									}
								} catch (SQLException e) {
									e.printStackTrace();
								} finally {
									lock.unlock();
								}

								Message msg = Message.obtain();
								msg.what = MessageCenter.MSG_UPDATE_DOWNLOAD_STATE;
								MessageCenter.broadcast(msg);
							} else if (session.isPausing()) {
								LogUtil.d("DownloadService",
										"needDownloadChapters is isPausing");
							} else if (session.mDownloadChapters.isEmpty()) {
								LogUtil.d("DownloadService",
										"needDownloadChapters is empty2");
								List<DownloadTask> tasks = session.mTasks;
								lock.lock();
								try {
									for (DownloadTask task : tasks) {
										ChapterDownloadTask dt = ChapterDownloadTask
												.loadFromDownloadTask(task);
										dt.delete();
										GlobalApp.getInstance().getDataHelper().getChapterDownloadTasksDao()
												.deleteById(dt.getId());
									}
								} catch (SQLException e) {
									e.printStackTrace();
								} finally {
									lock.unlock();
								}

								if (hasDownloadFlag) {
									if (downloadFailedChapterCount == 0) {
										LogUtil.d(
												"DownloadService",
												"needDownloadChapters is empty11");
										Message msg = Message.obtain();
										msg.what = MessageCenter.MSG_FINISHED_DOWNLOAD_TASK;
										msg.obj = new String[] {
												session.bookId,
												session.bookName };
										MessageCenter.broadcast(msg);
										LogUtil.d(
												"DownloadService",
												"needDownloadChapters is empty222");
									} else {
										// Example: with totalNeedChapterCount 10, 3 failures give
										// a finished-with-3-errors notice and 10 failures give the
										// data-error notice; zero failures send the plain finished
										// message above.
										if (downloadFailedChapterCount >= session.totalNeedChapterCount) {
											Message msg = Message.obtain();
											msg.what = MessageCenter.MSG_FINISHED_DOWNLOAD_TASK_FAILED;
											msg.obj = new String[] {
													session.getBookId(),
													"《" + session.bookName
															+ "》下载数据异常" };
											MessageCenter.broadcast(msg);
										} else {
											Message msg = Message.obtain();
											msg.what = MessageCenter.MSG_FINISHED_DOWNLOAD_TASK_FAILED;
											msg.obj = new String[] {
													session.getBookId(),
													"《"
															+ session.bookName
															+ "》下载完成,其中"
															+ downloadFailedChapterCount
															+ "章数据异常" };
											MessageCenter.broadcast(msg);
										}
									}

									LogUtil.d("DownloadService",
											"needDownloadChapters is empty5");
								}

								try {
									mDownloadingQueue.remove(session.bookId);

								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								LogUtil.d(
										"DownloadService",
										"未下载完成 state: (待: "
												+ session.mDownloadChapters
														.size()
												+ ",总:"
												+ session.totalNeedChapterCount
												+ ",下载器下载状态:"
												+ mDownloadingFlag
												+ ",任务暂停状态:"
												+ session.isPausing());
								// Runs only when downloads were stopped mid-session and the work
								// goes on; after stopWork, its own save keeps the session. The persisted
								// tasks are replaced by one task holding the remaining chapters,
								// and the session goes back to the waiting queue so it resumes
								// later.
								if (!mDownloadingFlag && isStarted) {
									lock.lock();
									try {
										List<DownloadTask> tasks = session.mTasks;
										for (DownloadTask task : tasks) {
											ChapterDownloadTask dt = ChapterDownloadTask
													.loadFromDownloadTask(task);
											dt.delete();
											GlobalApp.getInstance().getDataHelper().getChapterDownloadTasksDao()
													.deleteById(dt.getId());
											LogUtil.d("DownloadService",
													"删除任务1:" + task.id + " "
															+ task.bookId + " "
															+ task.bookName);
										}
										if (session.mDownloadChapters.size() > 0) {
											DownloadTask task = new DownloadTask(
													session.bookId,
													session.bookName);
											task.bookId = session.bookId;
											task.bookName = session.bookName;
											task.isDownloadAllFreeChapters = false;
											task.forceDownloadChapterCount = 0;
											task.totalNeedChapterCount = session.totalNeedChapterCount;
											task.needDownloadChapters
													.addAll(session.mDownloadChapters);
											ChapterDownloadTask dt = ChapterDownloadTask
													.loadFromDownloadTask(task);
											GlobalApp.getInstance().getDataHelper().getChapterDownloadTasksDao()
													.createOrUpdate(dt);
											dt.save();
											LogUtil.d("DownloadService",
													"保存未完成任务:" + dt.getId() + " "
															+ task.bookName
															+ " max:"
															+ task.totalNeedChapterCount
															+ " needDownload:"
															+ task.needDownloadChapters
																	.size());
											mMessageQueue.put(session.bookId,
													session);
										}

										mDownloadingQueue.remove(session.bookId);

									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										lock.unlock();
									}
								}

								Message msg = Message.obtain();
								msg.what = MessageCenter.MSG_UPDATE_DOWNLOAD_STATE;
								MessageCenter.broadcast(msg);
							}
						}
					}
				}
			}
			LogUtil.d("DownloadService",
					"下载工作线程结束...");
		}
	};
	

	/**
	 * Does nothing while the flag is already set; otherwise it starts maxWordThreadCount workers,
	 * here one, on a new pool.
	 */
	private void doStartDownload() {
		if (!mDownloadingFlag) {
			mDownloadingFlag = true;
			mThreadPool = Executors.newFixedThreadPool(maxWordThreadCount);
			for (int i = 0; i < maxWordThreadCount; i++) {
				mThreadPool.execute(mWorkRunnable);
			}
		}
	}

	/**
	 * Waiting and paused sessions are removed from their maps, but a downloading session is only
	 * marked deleted and stays in its map. The worker removes that session and deletes its rows
	 * when it sees the mark. Rows for all found tasks are deleted here in one DAO call, after each
	 * record's own delete.
	 */
	private void doDeleteTasksByBookId(String bookId) {
		if (bookId != null) {
			lock.lock();
			try {
				List<ChapterDownloadTask> deleteTasks = new LinkedList<ChapterDownloadTask>();
				{
					DownloadSession session = mMessageQueue.remove(bookId);
					if (session != null) {
						session.delete();
						List<DownloadTask> tasks = session.mTasks;
						for (DownloadTask t : tasks) {
							deleteTasks.add(ChapterDownloadTask
									.loadFromDownloadTask(t));
						}
					}
				}

				{
					DownloadSession session = mDownloadingQueue.get(bookId);
					if (session != null) {
						session.delete();
						List<DownloadTask> tasks = session.mTasks;
						for (DownloadTask t : tasks) {
							deleteTasks.add(ChapterDownloadTask
									.loadFromDownloadTask(t));
						}
					}
				}

				{
					DownloadSession session = mPausingQueue.remove(bookId);
					if(session != null){
						session.delete();
						List<DownloadTask> tasks = session.mTasks;
						for(DownloadTask t : tasks){
							deleteTasks.add(ChapterDownloadTask.loadFromDownloadTask(t));
						}
					}
				}

				for (ChapterDownloadTask t : deleteTasks) {
					t.delete();
				}

				GlobalApp.getInstance().getDataHelper().getChapterDownloadTasksDao()
						.delete(deleteTasks);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * The flag is cleared first, then the condition is signalled under the lock, so a worker
	 * waiting for work wakes, finds the flag off and exits. shutdown does not interrupt a running
	 * worker, which finishes its current chapter first.
	 */
	private void doStopDownload() {
		LogUtil.d("DownloadService", "doStopDownload");
		if (mDownloadingFlag) {
			mDownloadingFlag = false;
			lock.lock();
			try {
				mReadCondition.signalAll();
			} finally {
				lock.unlock();
			}
			if (mThreadPool != null) {
				mThreadPool.shutdown();
			}
		}
		// The pool reference is cleared even when the flag was already off.
		mThreadPool = null;
	}

	/**
	 * Joins the task to the book's waiting or paused session, or to a new waiting session. The
	 * downloading map is not searched, so a book that is downloading gets a new waiting session,
	 * which the single worker reaches only after the current one ends. A task for a session marked
	 * deleted is dropped, and no state broadcast is sent.
	 */
	private void doAddDownloadTask(DownloadTask task) {
		if (task != null && task.bookId != null) {
			LogUtil.d("DownloadService", "添加任务1...");
			ChapterDownloadTask dt = ChapterDownloadTask
					.loadFromDownloadTask(task);
			if (dt != null) {
				DownloadSession session = null;
				lock.lock();
				try {
					session = mMessageQueue.get(task.bookId);
					if (session == null) {
						session = mPausingQueue.get(task.bookId);
					}

					if (session == null) {
						session = new DownloadSession(task.bookId,
								task.bookName);
						mMessageQueue.put(task.bookId, session);
					}
					
					if(!session.isDelete()){
						
						// Left unconsumed, so loadSessionDownloadChapters merges it later and
						// saveDownloadSession keeps its row until then.
						task.mConsumed = false;
						session.addTask(task);

						Message msg = Message.obtain();
						msg.what = MessageCenter.MSG_NEW_DOWNLOAD_TASK;
						MessageCenter.broadcast(msg);
						
						GlobalApp.getInstance().getDataHelper().getChapterDownloadTasksDao()
								.create(dt);
						// The id the DAO create gave the row is copied back into the task.
						task.id = dt.getId();
						LogUtil.d("DownloadService",
								"task:" + new Gson().toJson(dt));
						dt.save();
						
						LogUtil.d("DownloadService", "添加任务成功...");
						
						// Wakes the worker if it is waiting. When the task joined a paused
						// session, the worker finds nothing queued and waits again.
						mReadCondition.signal();
						
					}else{
						session = null;
					}

				} catch (Exception e) {
					LogUtil.d("DownloadService", "添加任务异常...");
					e.printStackTrace();
				} finally {
					lock.unlock();
				}

				if (session != null) {
					Message msg = Message.obtain();
					msg.what = MessageCenter.MSG_UPDATE_DOWNLOAD_STATE;
					MessageCenter.broadcast(msg);
				}

			}

		}
	}

	/**
	 * Reports whether a chapter belongs to pending work of its book in the downloading, waiting or
	 * paused session. A probe Chapter holding only bookId and id is matched through contains, so
	 * the result depends on Chapter.equals. Only the tasks' own needDownloadChapters lists are
	 * searched, not the session's merged list, and any task with the all-free flag counts as
	 * covering every chapter. Returns false for a null bookId.
	 */
	public boolean checkChapterDownloadState(String bookId, String chapterId) {
		boolean isDownloading = false;
		if (bookId != null) {
			LogUtil.d("DownloadService", "checkChapterDownloadState: " + bookId
					+ " isDownloading:" + chapterId);

			Chapter dumpChapter = new Chapter();
			dumpChapter.setBookId(bookId);
			dumpChapter.setId(chapterId);

			try {

				{
					DownloadSession session = mDownloadingQueue.get(bookId);
					if (session != null) {
						List<DownloadTask> tasks = session.mTasks;
						for (DownloadTask t : tasks) {
							if (t.isDownloadAllFreeChapters) {
								isDownloading = true;
								break;
							}
							if (t.needDownloadChapters.contains(dumpChapter)) {
								isDownloading = true;
								break;
							}
						}
					}
				}

				if (!isDownloading) {
					DownloadSession session2 = mMessageQueue.get(bookId);
					if (session2 != null) {
						List<DownloadTask> tasks = session2.mTasks;
						for (DownloadTask t : tasks) {
							if (t.isDownloadAllFreeChapters) {
								isDownloading = true;
								break;
							}
							if (t.needDownloadChapters.contains(dumpChapter)) {
								isDownloading = true;
								break;
							}
						}
					}
				}

				if (!isDownloading) {
					DownloadSession session3 = mPausingQueue.get(bookId);
					if (session3 != null) {
						List<DownloadTask> tasks = session3.mTasks;
						for (DownloadTask t : tasks) {
							if (t.isDownloadAllFreeChapters) {
								isDownloading = true;
								break;
							}
							if (t.needDownloadChapters.contains(dumpChapter)) {
								isDownloading = true;
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			LogUtil.d("DownloadService", "checkChapterDownloadState: "
					+ chapterId + " isDownloading:" + isDownloading);

		}
		return isDownloading;
	}
}
