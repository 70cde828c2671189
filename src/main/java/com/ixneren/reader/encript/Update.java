/*
 * Runs an app self-update check at most once per 24 hours, prompts the user to update and installs
 * the downloaded package. runUpdate stores the caller's values in shared fields, asks isCheckTime
 * whether a check is due, then builds the UI-thread handler before starting the background
 * request, because the worker thread posts its result to that handler. The handler compares
 * versions and opens an optional or a mandatory update dialog. Accepting either dialog makes
 * downFile write the package to external storage and then start the system installer. The last
 * check time lives in the "time" preference, read by isCheckTime and rewritten after each
 * successful reply.
 */
package com.ixneren.reader.encript;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Update {
	private ProgressDialog mProgressDialog;
    private Handler mHandler;
	
    /**
     * Values for Message.what, passed from the worker thread in sendVersionCheck to the handler's
     * switch.
     */
    private final static int OK = 0;
    private final static int NETWORK_ERROR = 1;
    
	public static Update instance = null;
	private Activity activity = null;
	private String activityName = "";
	private String account = "";
	private String software = "";
	private String version = "";
	private String newUrl = "";
	private String descrption = "";
	private boolean bUpdate = true;
	/**
	 * Root of external storage with a trailing slash; downFile and update both build the package
	 * path from it, so they must stay in step.
	 */
	private static String PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
	
	/**
	 * Creates the single shared instance on first call; every later caller gets the same object
	 * and its stored fields.
	 */
	public static Update getInstance() {
		
		if(instance == null)
			instance = new Update();
		
		return instance;
	}
	/**
	 * doVersionCheck has to run before sendVersionCheck: the worker thread sends its result to
	 * mHandler, which would still be null otherwise.
	 */
	public void runUpdate(String sw, String ver, String acc, Activity act, String name){
		software = sw;
		version = ver;
		account = acc;
		activity = act;
		activityName = name;
		
		if(isCheckTime()){
			doVersionCheck();
			sendVersionCheck();
		}
	}

	/**
	 * bUpdate is cleared on the first call, so each instance checks at most once; later calls
	 * return false. If no time is stored yet, the current time is saved, so the first real check
	 * waits a full day. Example: a stored time of 1,000 ms makes the result true only once the
	 * clock passes 86,401,000 ms.
	 */
	private boolean isCheckTime(){
		boolean result = false;
		if(bUpdate){
			bUpdate = false;
			SharedPreferences shareData = activity.getSharedPreferences("shuku", 0);
			SharedPreferences.Editor shareDataEdit = shareData.edit();

			long lastTime = shareData.getLong("time", 0);
			if(lastTime == 0){
				lastTime = System.currentTimeMillis();
				shareDataEdit.putLong("time", lastTime);
				shareDataEdit.commit();
			}
			if(24*60*60*1000 + lastTime<System.currentTimeMillis())
				result = true;
		}
		
		return result;
	}
	
	/**
	 * Shows a spinner, then sends the request on a new thread so the network call stays off the UI
	 * thread. If the activity is finishing, no message is sent and the handler never runs.
	 */
	private void sendVersionCheck(){
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("请等待...");
		mProgressDialog.show();
		
 		new Thread(){
           public void run()
           {
	           Message msg = new Message();
	           try {
	        	   //版本检查
	               VersionCheckRequest req = new VersionCheckRequest();
	               
	      		   req.setSoftware(""+software);
	      		   req.setVersion(""+version);
	      		   req.setAccount(""+account);
	      		   req.pack();
	      		  
	      		   VersionCheckResponse resp = new VersionCheckResponse();
	      		   resp.setXmlData(req.sendXML());

	      		   resp.unpack();
	      		   
	               msg.what = OK;   // 正常          
	               msg.obj = resp;
	           } catch (Exception e) {
	               // Any failure in packing, sending or unpacking is reported as a network error.
	               msg.what = NETWORK_ERROR;
	               e.printStackTrace();
	           }
	           if(!activity.isFinishing())
	        	   mHandler.sendMessage(msg);
           }
        }.start();
	}
	
	private void doVersionCheck(){
 		// Created on the calling thread, so the dialogs below are built on the thread that called
 		// runUpdate.
 		mHandler = new Handler(){
 			@Override
             public void handleMessage(Message msg)
             {
                 switch (msg.what)
                 {
                     case OK:
                     	mProgressDialog.dismiss();
                     	//记录最后一次检查更新时间
						SharedPreferences shareData = activity.getSharedPreferences("shuku", 0);
						SharedPreferences.Editor shareDataEdit = shareData.edit();
						
						// The check time is saved before the response is examined, so the next
						// check is a day away whatever the reply says.
						long lastTime = System.currentTimeMillis();
						shareDataEdit.putLong("time", lastTime);
						shareDataEdit.commit();
                     	
                    	if(msg.obj instanceof VersionCheckResponse){
                    		VersionCheckResponse response = (VersionCheckResponse) msg.obj;
                    		newUrl = response.getDownUrl();
                    		descrption = response.getDescrption();
                    		// A return code of 0 shows only the server's description. Any other
                    		// code leads to a version comparison.
                    		if(response.getRetrunCode()==0){
                    			mProgressDialog.dismiss();
						  		new AlertDialog.Builder(activity)
						  		.setTitle("提示")
								.setNegativeButton("返回", null)
                   				.setMessage(response.getDescrption()).show();
                    		}else{
                    			boolean bUpdate = false;
                    			boolean bMustUpdate = false;
                    			if(vertionCompare(response.getNewVersion(), version))
                    				bUpdate = true;
                    			if(vertionCompare(response.getMustVersion(), version))
                    				bMustUpdate = true;
                    			
                    			// The mandatory dialog opens only if the newest version is also
                    			// newer than the installed one. Example: installed "2-0", newest
                    			// "2-1", required "2-1" gives both flags true.
                    			if(bUpdate && bMustUpdate)
                    				openMustUpadte();
                    			else if(bUpdate)
                    				openNewUpadte();
                    		}
                    	}
                       break;
                     case NETWORK_ERROR:
                     	mProgressDialog.dismiss();
                     	Dialog errorDialog = new AlertDialog.Builder(activity).setTitle("错误").setMessage("网络错误").setNeutralButton(
                 			"确定", new DialogInterface.OnClickListener(){
             					public void onClick(DialogInterface dialog, int whichButton){
             						dialog.dismiss();
             					}
        					}
						).create();
                     	// The error dialog is shown only when checkBrowser finds the named
                     	// activity.
                     	if(checkBrowser(activityName))
                     		errorDialog.show();
                       break;
                     default:
                         break;
                 }
                 super.handleMessage(msg);
             }
		};
		
	}
	
	/**
	 * Splits on each match of flag but skips just one character after it, so it works for
	 * single-character flags. Example: "1-2-" gives ["1","2",""]. A string without the flag gives
	 * a one-element list.
	 */
	private ArrayList<String> getTokens(String szLine, String flag)
	  {
	    ArrayList<String> result = new ArrayList<String>();
	    int nPos = szLine.indexOf(flag);;
	    String szToken ;
	    while (nPos != -1)
	    {
	      szToken = szLine.substring(0, nPos);
	      szLine = szLine.substring(nPos + 1);
	      result.add(szToken);
	      nPos = szLine.indexOf(flag);
	    }
	    result.add(szLine);
	    return result;
	  }

	/**
	 * Returns true only when v1 is strictly greater. Only the text before the first "/" counts,
	 * and its "-" parts are compared as integers from left to right, so equal versions return
	 * false. Example: "1-10" against "1-9" returns true at the second part. A non-numeric part, or
	 * v1 having more parts than v2, throws and is caught, giving false.
	 */
	private boolean vertionCompare(String v1, String v2){
		
		try {
			Log.v("vertionCompare1", v1);
			Log.v("vertionCompare2", v2);
			ArrayList<String> as = getTokens(getTokens(v1,"/").get(0),"-");
			ArrayList<String> as2 = getTokens(getTokens(v2,"/").get(0),"-");

			for(int i=0; i<as.size(); i++){
				if(Integer.parseInt(as.get(i))>Integer.parseInt(as2.get(i)))
					return true;
				else if(Integer.parseInt(as.get(i))<Integer.parseInt(as2.get(i)))
					return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
	}
	
	private void openMustUpadte(){
		AlertDialog.Builder al = new AlertDialog.Builder(activity);
		al.setTitle("提示");
		
		al.setMessage("您的客户端无法使用，必须更新客户端，才能继续使用！");
		if(descrption.length() == 0){
			al.setMessage("您的客户端无法使用，必须更新客户端，才能继续使用！");
		}else{
			al.setMessage("您的客户端无法使用，必须更新客户端，才能继续使用！\n更新内容：\n"+descrption);
		}
		al.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				downFile(newUrl);
			}
			
		});
		// Declining a mandatory update closes the calling activity.
		al.setNegativeButton("退出",new DialogInterface.OnClickListener(){
			
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				activity.finish();
			}
			
		});
		al.create();
		try {
			// Through reflection, sets the mShowing field of the builder's superclass to false;
			// any exception is ignored and the dialog is shown anyway.
			Field field = al.getClass().getSuperclass().getDeclaredField(""+"mShowing");
			field.setAccessible(true);
			field.set(al, false);
		} catch (Exception e) {
		}
		
		
		
		al.show();
		
	}
	
	private void openNewUpadte(){
		AlertDialog.Builder al = new AlertDialog.Builder(activity);
		al.setTitle("提示");
		
		if(descrption.length() == 0){
			al.setMessage("您的客户端不是最新版。是/否更新软件。");
		}else{
			al.setMessage("您的客户端不是最新版。是/否更新软件。\n更新内容：\n"+descrption);
		}
		al.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				downFile(newUrl);
			}
			
		});
		// Cancelling an optional update only closes the dialog, and the app goes on.
		al.setNegativeButton("取消",new DialogInterface.OnClickListener(){
			
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
			
		});
		
		al.show();
	}

	
	
	/**
	 * Downloads on a background thread in 1024-byte chunks into PATH plus software plus ".apk",
	 * overwriting any earlier file. The installer starts only if every step succeeds. Exceptions
	 * are printed, and the spinner is dismissed in both cases.
	 */
	private void downFile(final String url){
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("请等待...");
		mProgressDialog.show();

 		new Thread(){
           public void run()
           {
        	   DefaultHttpClient client = new DefaultHttpClient();
	           HttpGet get = new HttpGet(url);

	           try
	           {
	        	   HttpResponse response = client.execute(get);

	        	   HttpEntity entity = response.getEntity();
	        	   
	           	   long length = entity.getContentLength();
	           	   InputStream is = entity.getContent();
	           	   FileOutputStream fileOutputStream = null;
	           	   if (is != null)
	           	   {
	           		   File file = new File(PATH+software+".apk");
	           		   fileOutputStream = new FileOutputStream(file);
	           		   byte[] buf = new byte[1024];
	           		   int ch =0;
	           		   int count = 0;
	           		   while((ch = is.read(buf))!=-1){
	           			   fileOutputStream.write(buf, 0, ch);
	           			   count += ch;
	           		   }
	           	   }

	           	   fileOutputStream.flush();
	           	   if (fileOutputStream != null) {
	           		   fileOutputStream.close();
	           	   }
	           	   update();
	           } catch (ClientProtocolException e) {
	               e.printStackTrace();
	           } catch (IOException e) {
	               e.printStackTrace();
	           }
	           mProgressDialog.dismiss();
           }
        }.start();
	}
	
	/**
	 * An ACTION_VIEW intent with the package-archive MIME type on a file URI opens the system
	 * package installer for the downloaded file.
	 */
	private void update(){
		
		Log.v("update","update");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(PATH+software+".apk")), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
	
	/**
	 * True only for a non-empty name that resolves to an activity in the fixed package named
	 * below.
	 */
	private boolean checkBrowser(String activityName){
		boolean result = false;
		if (activityName != null && !"".equals(activityName)) {
			Intent intent = new Intent();
			intent.setClassName("com.ixneren.oreader", activityName);
			if (activity.getPackageManager().resolveActivity(
					intent, 0) != null) {
				result = true;
			}
		}
		
		return result;
	}
}
