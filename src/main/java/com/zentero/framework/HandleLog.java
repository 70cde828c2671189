/*
 * Writes crash or error text to log files and later uploads them to a server. Callers either call
 * justDump for a direct write or start a handleThread, which dumps its string or Throwable and
 * then decides whether to send. It sends when the log folder holds files and either Wi-Fi is
 * connected or the duration from ErrorLogUtil exceeds 300. Writing and the check run under one
 * static lock, and sending runs under another. A successful upload records the time and deletes
 * the files.
 */
package com.zentero.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.HashMap;

public class HandleLog 
{
	Context mContext;
	/**
	 * Extra key/value data handed to every dumpLog and sendFiles call, from justDump and from each
	 * thread.
	 */
	private HashMap<String, String> mMap;
	/**
	 * Static, so it is shared by every HandleLog instance; it serializes log writing and the
	 * rename of the shared ErrorLogUtil.NAME.
	 */
	private static Object DUMP_LOCK = new Object();
	/**
	 * A separate lock lets one thread write a dump while another is still uploading.
	 */
	private static Object SEND_LOCK = new Object();
	
	public HandleLog(Context context, HashMap<String, String> map)
	{
		mContext = context;
		mMap = map;
	}

	public handleThread getThread(String log)
	{
		return new handleThread(mContext, log);
	}
	
	public handleThread getThread(Throwable tr)
	{
		return new handleThread(mContext, tr);
	}
	
	/**
	 * Writes only, with no send check, holding the same lock the threads use for writing.
	 */
	public void justDump(Throwable ex)
	{
	    synchronized (DUMP_LOCK) 
	    {
	    	ErrorLogUtil  elog = new ErrorLogUtil(mContext);
	    	elog.dumpLog(ex, mMap);
	    }
	}
	
    /**
     * The inner class reads the outer mMap but keeps its own mContext from its constructor.
     */
    public class handleThread extends Thread
    {
    	ErrorLogUtil elog = null;
    	String mEx = null;
    	Throwable mTr = null;
    	Context mContext;
        public final String mDirtyFlag = "DIRTY_FLAG";//标签名
        public final String TAG = "handleThread";
        public final int mThreshhold = 300;
        
        /**
         * Each gate defaults to true, and process() checks it before the matching step.
         */
        private boolean canDump = true;//决定是否dump
        private boolean canCheck = true;//决定是否检查是否需要发送
        private boolean canSend = true;//决定是否发送
        private boolean canDelete = true;//决定是否删除
        
        /**
         * Upload attempts left; with 1, a failed sendFiles drops it to 0 and the loop stops after
         * a single try.
         */
        private int mCount = 1;
        public handleThread(Context context, String ex)
        {
            mContext = context; 
            mEx = ex;
            elog = new ErrorLogUtil(mContext);
        }
        
        public handleThread(Context context, Throwable tr)
        {
            mContext = context; 
            mTr = tr;
            elog = new ErrorLogUtil(mContext);
        }

        /**
         * 核心数据处理分发函数
         */
        private void process()
        {
        	// Set while DUMP_LOCK is held and read after it is released, so the send step uses the
        	// decision made here.
        	boolean needSend = false;
        	boolean ifsent = false;
        	
        	
            synchronized (DUMP_LOCK)
        	{
                if(elog == null)
                {
                    LogUtil.w(TAG,"process, elog == null");
                    return;
                }
        		// An empty string is not written; if both fields were set, both would be dumped.
        		if(mEx != null && !mEx.isEmpty() && canDump)//异常派发可以强dump
        		{
        			//dump log
        			elog.dumpLog(mEx, mMap);
        		}
        		if(mTr != null && canDump)
        		{
        			elog.dumpLog(mTr, mMap);
        		}
        		
        		
                if(canCheck)
                {
                    needSend = needSendFile();
                }                
    			if(needSend)
    			{
    			    // The new NAME includes the current time in milliseconds, so later dumps go to
    			    // a new file and not to the files about to be uploaded.
    			    elog.initFilesManager();
    			    // 重命名，更新log文件名
    				long now_seconds = System.currentTimeMillis();
    				ErrorLogUtil.NAME = ErrorLogUtil.BASE_NAME + now_seconds;
    			}     	
        	}

        	synchronized(SEND_LOCK)
        	{
                if(needSend && canSend)
                {
                    // Stops early on the first successful sendFiles; ifsent keeps the last result
                    // for the delete decision.
                    while(mCount > 0)
                    {
                        ifsent = elog.sendFiles(mMap);//将日志文件发送至服务器。
                        if(ifsent)
                        {
                            break;
                        }
                        mCount--;
                    }                
                    
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);  
                    SharedPreferences.Editor editor = sp.edit();  
                    
                    // Time in seconds, stored as a string; it is written after any attempt, even a
                    // failed one.
                    long seconds = System.currentTimeMillis()/1000;
                    String create_seconds = Long.toString(seconds);
                    editor.putString("SEND_TIME", create_seconds);  
                    editor.commit(); 
                    
                    // Files are kept when the upload failed, so the next check still finds them.
                    if(ifsent && canDelete)
                    {
                        elog.deleteFiles();
                    }
                    else
                    {
                        LogUtil.w(TAG,"process, can not delete.");
                    }
                }
                else
                {
                    LogUtil.w(TAG,"process, not needSend.");
                }
        	}
        }
        
        
        /**
         * 检测是否需要发送
         */
        private boolean needSendFile()
        {
        	boolean needSend = false;
        	String path = ErrorLogUtil.PATH;

        	// Order matters: no files means no send; with files, connected Wi-Fi wins, else the
        	// time check decides.
        	if(checkHasFiles(path))
            {
            	if(checkWifiStatus(mContext))
            	{
            		needSend = true;
                    LogUtil.w(TAG,"needSendFile, wifi need.");
            	}
            	else
            	{
            		if(checkTime())
            		{
            			needSend = true;
            			LogUtil.w(TAG,"needSendFile, timeout need.");
            		}            		
            	}
            }
            return needSend;
        }

        
        /**
         * 判断指定路径目录中是否有文件
         * @param path 目录路径
         */
        private boolean checkHasFiles(String path)
        {
            boolean isHaveFiles = false;
            LogUtil.w(TAG,"checkHasFiles, path is : " + path);
            File folder = new File(path);
            // A missing folder is treated the same as an empty one.
            if(folder.exists() == false)
            {
                LogUtil.w(TAG,"checkHasFiles, dir not exist.");
                isHaveFiles = false;
            }
            else
            {
                File[] files = folder.listFiles();
                // listFiles returns null when the path is not a directory or cannot be read.
                if(files == null)
                {
                    isHaveFiles = false;
                    LogUtil.w(TAG,"checkHasFiles, path is not dir.");
                }
                else
                {
                    if(files.length == 0)
                    {
                        isHaveFiles = false;
                        LogUtil.w(TAG,"checkHasFiles, dir has not file.");
                    }
                    else
                    {
                        for(int i = 0; i < files.length; i++)
                        {
                            LogUtil.w(TAG,"checkHasFiles, file" + i + " ' name is : " + files[i].getName());
                        }
                        isHaveFiles = true;
                        LogUtil.w(TAG,"checkHasFiles, dir has files.");
                    }
                }
            }
            
            return isHaveFiles;
        }

      
        /**
         * 判断wifi的状态
         */
        private boolean checkWifiStatus(Context context)
        {
            boolean isConnectWiFi = false;
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A missing Wi-Fi NetworkInfo yields a null state, which counts as not connected.
            NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
            if (wifi == NetworkInfo.State.CONNECTED)
            {
                isConnectWiFi = true;
            }
            return isConnectWiFi;
        }

        /**
         * 判断时间间距是否超过阈值
         */
        private boolean checkTime()
        {
            boolean isTimeUp = false;
            int duration = 0;
            
            if(elog != null)
            {
                // When elog is null, duration stays 0 and never passes the threshold.
                duration = elog.getDuration();
            }

            // Strictly greater: a duration of 301 triggers a send, while 300 does not.
            if(duration > mThreshhold)
            {
                isTimeUp = true;
            }
            else
            {
                isTimeUp = false;
            }
            return isTimeUp;            
        }
        
        @Override
        public void run()
        {
            // The thread has its own Looper for work that needs one. It is quit safely after
            // process(), so loop() runs what process() posted and the thread then ends.
            Looper.prepare();
            process();
            Looper.myLooper().quitSafely();
            Looper.loop();
        }   
    }
}
