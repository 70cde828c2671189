/*
 * Records crash traces and other error text as one-line entries in a log file on external storage,
 * and uploads that file, or the entries of the log directory, over HTTP. The outer class creates a
 * FileManager for the file PATH + NAME on first dump or send. It creates a FilesManager snapshot
 * of the directory listing only when initFilesManager is called, and sendFiles and deleteFiles
 * depend on that snapshot. Each dump or batch send stores its parameter map, and sendFile later
 * posts it as form fields. getDuration measures seconds since a time kept in the default shared
 * preferences.
 */
package com.zentero.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ErrorLogUtil {
	 private final String TAG = "errorLogUtil";
	 /**
	  * Preference key holding a Unix time in seconds, stored as a string; a missing key reads as
	  * "0", meaning nothing recorded yet.
	  */
	 public static final String send_time = "SEND_TIME";
	 /**
	  * Evaluated once at class load; it ends with a slash because file paths are built by joining
	  * it directly to a name.
	  */
	 public static final String PATH =Environment.getExternalStorageDirectory().toString()+"/CrashCatcher/";
	 public static String BASE_NAME  = "ErrorLog";
	 /**
	  * Static and mutable, so a new value affects FileManagers created later by any instance,
	  * while one already created keeps its file.
	  */
	 public static String NAME = BASE_NAME;
	 private String URLString = "http://upload.example/upload/do";
	 private FileManager mFileManager = null;
	 /**
	  * Holds the map from the most recent dumpLog or sendFiles call; sendFile posts this map, so
	  * it is null if neither ran before.
	  */
	 private HashMap<String, String> mParam = null;
	 /**
	  * Created only by initFilesManager; sendFiles, updateFilesManager and deleteFiles use this
	  * snapshot.
	  */
	 private FilesManager mFilesManager = null;
	 Context mContext = null;
	 
	 
	 public ErrorLogUtil(Context cx){
		 mContext = cx;
	 }
	 /*
	  * Lazily create the file manager, which tries to
	  * create the log file PATH + NAME. If the file already
	  * exists, just set the variable and get ready for the
	  * next operation.
	  */
	 private void initManager(){
		  if(mFileManager == null){
			  mFileManager = new FileManager(PATH, NAME);
		  }
	 }
	 
	 public void initFilesManager(){
		 if(mFilesManager == null){
			 mFilesManager = new FilesManager(PATH);
		 }
	 }
	 public void updateFilesManager(){
		 if(mFilesManager != null){
			 mFilesManager.updateFilesInfo();
		 }
	 }
	 private void initParam(HashMap<String, String> param){
		 mParam = param;
	 }
	 /*
	  * Dump a log into this file.
	  * ex is the complete tracing information when error occur.
	 */
	 public boolean dumpLog(Throwable ex, HashMap<String, String> param){
		 boolean re = false;
		 if(ex != null){
			 initManager();
			 initParam(param);
			 StringBuffer BForErrorMsg = new StringBuffer();
			
			 // Prints the outer trace and then prints each cause's own trace in turn into the same
			 // buffer, so the text holds the whole chain.
			 Writer writer = new StringWriter();
			 PrintWriter printWriter = new PrintWriter(writer);
			 ex.printStackTrace(printWriter);
			 Throwable cause = ex.getCause();
			 while(cause != null){
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
		     }
			 printWriter.close();
			 String result = writer.toString();
			 BForErrorMsg.append(result);
			 
			 // Returns true only when the entry was appended; an unusable log file leaves the
			 // result false.
			 if(!mFileManager.dumpSingleLine(BForErrorMsg.toString(), param)){
				 LogUtil.w(TAG, "dumpLog, dumpSingleLine failed!");
			 }else
				 re = true;
		 }else{
			 LogUtil.w(TAG, "dumpLog, ex is null!");
		 }
		 return re;		 
	 }
	 /**
	  * Same path as the Throwable version but writes the text unchanged; dumpSingleLine still
	  * flattens its newlines.
	  */
	 public boolean dumpLog(String ex,HashMap<String, String> param){
		 boolean re = false;
		 if(ex != null){
			 initManager();
			 initParam(param);
			 if(!mFileManager.dumpSingleLine(ex, param)){
				 LogUtil.w(TAG, "dumpLog, dumpSingleLine failed!");
			 }else
				 re = true;
		 }else{
			 LogUtil.w(TAG, "dumpLog, ex is null!");
		 } 		
		 return re;
	 }
	 
	 /**
	  * On the first call stores the current time in seconds and returns 0; later calls return
	  * seconds elapsed since that stored value, which nothing here rewrites. Example: stored
	  * "1000" and a clock of 1600000 ms gives 1600 - 1000 = 600.
	  */
	 public int getDuration(){
		 int result = 0;
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		 String last_send_time = sp.getString(send_time, "0"); 
		 if(last_send_time.equals("0")){
			 long dateTaken_first = System.currentTimeMillis();
			 long seconds = dateTaken_first / 1000;
			 SharedPreferences.Editor editor = sp.edit();
	    	 editor.putString(send_time, Long.toString(seconds));
	    	 editor.commit();
	    	 result = 0;
		 }else{
			 long dateTaken = System.currentTimeMillis();
			 long seconds = dateTaken / 1000;
			 result = (int)(seconds - Long.parseLong(last_send_time));
		 }
		 return result;
	 }
	 
	 /**
	  * Refreshes the snapshot so that directories and vanished files become null, counts the
	  * remaining entries, and builds one form part per entry before a single post.
	  */
	 public boolean sendFiles(HashMap<String, String> param){
		 boolean re = false;
		 initParam(param);
		 try{
			 updateFilesManager();
			 HttpSend send = new HttpSend();
			 FormFile files; 
			 int length = 0;
			 for(int i = 0;i < mFilesManager.getFiles().length;i++){
				 if(mFilesManager.getFiles()[i] != null)
					 length += 1;
			 }
			 LogUtil.w(TAG, "sendFiles, files num are : " + length);
			 FormFile[] formfiles = new FormFile[length];
			 int file_num = 0;
			 // file_num walks the snapshot alongside i and skips null slots, so formfiles[i] is
			 // the i-th non-null file and the count above keeps the walk inside the array.
			 for(int i = 0;i < formfiles.length;i++){
				 long dateTaken = System.currentTimeMillis();
				 LogUtil.w(TAG, "sendFiles, dateTaken is : " + dateTaken);
				 while (mFilesManager.getFiles()[file_num] == null) {
					file_num += 1;					
				 }
				 LogUtil.w(TAG, "sendFiles, file_num is : " + file_num);
				 // Send name is file name + current millis + index; for example "ErrorLog",
				 // 1700000000000 and 0 give "ErrorLog17000000000000".
				 files = new FormFile(mFilesManager.getFilesName()[file_num]
						 			  + dateTaken + i,
						 			  mFilesManager.getFiles()[file_num],
						 			  null, null);
				 formfiles[i] = files;
				 file_num += 1;
			 }
			 // Posts only when a network is reported available; otherwise re stays false and no
			 // request is made.
			 if(send.isNetworkAvailable(mContext)){
				 re = send.post(URLString, mParam, formfiles);
			 }
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 if(re){
			 LogUtil.w(TAG, "sendFiles success.");
		 }else
			 LogUtil.w(TAG, "sendFiles failed.");
		 return re;
	 }
	 
	 /*
	  * Try to send current log file to remote server.
	  * Return true if success, else false.
	  */
	 public boolean sendFile(){
		 boolean re = false; 
		 initManager();
		 try{
			 long dateTaken = System.currentTimeMillis();
			 HttpSend send = new HttpSend();
			 // Appending the current millis gives each upload of the same file a distinct send
			 // name.
			 FormFile files = new FormFile(mFileManager.getFileName()+dateTaken,
					 					   mFileManager.getFile(),
					 					   null, null);
			 if(send.isNetworkAvailable(mContext)){
				 re = send.post(URLString, mParam, files);
			 }
		 }catch(Exception e){
			e.printStackTrace(); 
		 }
		 if(re){
			 LogUtil.w(TAG, "sendFile success.");
		 }else
			 LogUtil.w(TAG, "sendFile failed.");
		 return re;
	 }
	 
	 /**
	  * Logs the header line and the joined body; needs mFileManager to exist already, which
	  * happens after dumpLog or sendFile.
	  */
	 public void readFile(){
		 LogUtil.w(TAG, "readFile, head is : " + mFileManager.readHeader());
		 LogUtil.w(TAG, "readFile, errorlog is : " + mFileManager.readErrorLog());
	 }
	 
	 /**
	  * Never creates the manager, so it only works after a dump or send. After deletion the
	  * manager keeps pointing at the removed path, so later dumps fail its existence check and
	  * return false.
	  */
	 public boolean deleteFile(){
		 boolean re = false;
		 if(mFileManager != null){
			 if(mFileManager.deleteFile())
				 re = true;
		 }else
			 LogUtil.w(TAG, "deleteFile, mFileManager == null, failed.");
		 return re;
	 }
	 /**
	  * Works only after initFilesManager; it deletes the regular files recorded in the snapshot.
	  */
	 public boolean deleteFiles(){
		 boolean re = false;
		 if(mFilesManager != null){
			 if(mFilesManager.deleteFiles())
				 re = true;
		 }else
			 LogUtil.w(TAG, "deleteFile, mFileManager == null, failed.");
		 return re;
	 }
	 
	 /**
	  * The directory is checked first only to log which part is missing; path must end with a
	  * separator because name is appended directly.
	  */
	 public boolean ifLogFileExist(String path, String name){
		 boolean re = false;
		 File dir = new File(path);
		 if(!dir.exists()){
			 LogUtil.w(TAG, "ifLogFileExist, dir not exist.");
		 }else{
			 File file = new File(path+name);
			 if(!file.exists()){
			     LogUtil.w(TAG, "ifLogFileExist, file not exist.");
		     }else{
			     LogUtil.w(TAG, "ifLogFileExist, file exist.");
			     re = true;
		     }
		}
		return re;
	}
	 
	 
	 /**
	  * Listing of the log directory taken once at construction, so files added later are not seen.
	  * Entries are set to null instead of removed, so mFiles and mFilesName keep the same indexes.
	  */
	 private class FilesManager{
		 private File[] mFiles = null;
		 private String[] mFilesName = null;
		 
		 public FilesManager(String Path){
			 LogUtil.w(TAG, "FilesManager, enter FileManager.");
			 LogUtil.w(TAG, "FileManager, path is : " + Path);
			 File dir = null;
			 if(Path != null){
				 dir = new File(Path);
			 }
			 if(!dir.exists()){
				 LogUtil.w(TAG, "FilesManager, dir not exits.");
			 }else{
				 // listFiles also returns subdirectories; updateFilesInfo later sets them to null.
				 mFiles = dir.listFiles();
				 mFilesName = new String[mFiles.length];
				 for(int i = 0;i < mFilesName.length; i++){
					 mFilesName[i] = new String(mFiles[i].getName());
				 }
			 }
		 }
		 /**
		  * Deletes every slot that still holds an existing regular file. It returns true only if
		  * no slot was skipped, so a single null slot makes it false even though the others were
		  * deleted.
		  */
		 public boolean deleteFiles(){
			 boolean re = false;
			 boolean re_all = true;
			 if(mFiles != null){
				 for(int i =0;i < mFiles.length;i++){
					 if((mFiles[i] != null) && mFiles[i].isFile() && mFiles[i].exists()){
						 LogUtil.w(TAG, "deleteFiles, file name : " +mFiles[i].getName());
						 mFiles[i].delete();
					 }else{
						 re_all = false;
					 }
				 }
				 if(re_all){
					 LogUtil.w(TAG, "deleteFiles, success.");
					 re = true;
				 }else
					 LogUtil.w(TAG, "deleteFiles, failed, not all delete.");
			 }else{
				 LogUtil.w(TAG, "deleteFiles, mFiles == null.");
			 }
			 return re;
		 }
		 /**
		  * Sets to null each entry that is no longer an existing regular file; mFilesName is left
		  * unchanged so indexes still match.
		  */
		 public void updateFilesInfo(){
			 for(int i = 0;i < mFiles.length;i++){
				 if(mFiles[i] == null){
					 LogUtil.w(TAG, "updateFilesInfo, file: " + i + " null.");
				 }else if(!mFiles[i].isFile()){
					 LogUtil.w(TAG, "updateFilesInfo, file: " + i + " not file.");
					 mFiles[i] = null;
				 }else if(!mFiles[i].exists()){
					 LogUtil.w(TAG, "updateFilesInfo, file: " + i + " not exits.");
					 mFiles[i] = null;
				 }
			 }
		 }
		 public File[] getFiles(){
			 return mFiles;
		 }
		 public String[] getFilesName(){
			 return mFilesName;
		 }
	 }
	 /*
	  * This class is used to create, record and read
	  * the log file. Each operation checks that the
	  * file is non-null and exists before using it.
	  */
	 private class FileManager{
		 /**
		  * Labels written directly before their values with no separator; readErrorLog spots the
		  * header by FILE_CREATE_TIME.
		  */
		 public static final String mFileCreateTime = "FILE_CREATE_TIME";
		 public static final String mFileCreateSeconds = "FILE_CREATE_SECONDS";
		 public static final String mLogCreateTime = "LOG_CREATE_TIME";
		 public static final String mLogCreateSeconds = "LOG_CREATE_SECONDS";
		 /**
		  * Ends every field, including the last one on a line.
		  */
		 private final String mDivider = "*^*";
		 /**
		  * Put in place of newlines so that each entry stays on one physical line.
		  */
		 private final String mBr ="@_@";
		 private File mFile = null;
		 private final String TAG = "FileManager";
		 /**
		  * Creates the directory and the file if missing and writes a header only into a newly
		  * created file; an existing file is reused untouched. If creation throws, mFile is still
		  * set but the file does not exist, so later checks on it fail.
		  */
		 public FileManager(String path, String name){
			 LogUtil.w(TAG, "FileManager, enter FileManager.");
			 LogUtil.w(TAG, "FileManager, path is : " + path);
			 LogUtil.w(TAG, "FileManager, name is : " + name);
			 File dir = null;
			 if(path != null){
				 dir = new File(path);
			 }
			 if(dir != null && !dir.exists()){
				 dir.mkdirs();
			 }
			 mFile = new File(path+name);
			 if(!mFile.exists()){
				 try{
				     mFile.createNewFile();
				     LogUtil.w(TAG, "FileManager, createNewFile success.");
				     createHeader();
				 }catch(IOException e){
					 e.printStackTrace();
				 }
			 }
		 }
		 public File getFile(){
			 return mFile;
		 }
		 public String getFileName(){
			 return mFile != null?mFile.getName():null;
		 }
		 /*
		  * Try to create the file header, holding the
		  * file creation time and creation milliseconds.
		  */
		 private void createHeader(){
			 // Opens without append, which replaces the content; it is called only right after an
			 // empty file is created.
			 if((mFile != null) && mFile.isFile() && mFile.exists()){
				 StringBuilder builder = new StringBuilder();
				 long dateTaken = System.currentTimeMillis();
				 Date nowTime = new Date(dateTaken);
				 SimpleDateFormat sdFormatter = new SimpleDateFormat(
						 "yyyy-MM-dd HH:mm:ss",Locale.CHINA);
				 String create_time = sdFormatter.format(nowTime);
				 if(create_time != null){
					 builder.append(mFileCreateTime);
					 builder.append(create_time);
					 builder.append(mDivider);
				 }
				 // The value is System.currentTimeMillis, in milliseconds.
				 String create_seconds = Long.toString(dateTaken);
				 if(create_seconds != null){
					 builder.append(mFileCreateSeconds);
					 builder.append(create_seconds);
					 builder.append(mDivider);
				 }
				 builder.append("\n");
				 try{
					 OutputStreamWriter writer = new OutputStreamWriter(
						 new FileOutputStream(mFile),"UTF-8");
					 writer.write(builder.toString());
					 writer.close();
					 LogUtil.w(TAG, "createHeader success.");
				 }catch(Exception e){
					 e.printStackTrace();
				 }				 
			 }else{
				 LogUtil.w(TAG, "createHeader, mFile is null or can't write!");
			 }
		 }
		 /*
		  * Dump a line in log file.
		  */
		 public boolean dumpSingleLine(String log, HashMap<String, String> param){
			 boolean re = false;
			 if((log != null) && (mFile != null) 
					 && mFile.isFile() && mFile.exists()){
				 StringBuilder builder = new StringBuilder();
				 long dateTaken = System.currentTimeMillis();
				 Date nowTime = new Date(dateTaken);
				 SimpleDateFormat sdFormatter = new SimpleDateFormat(
						 "yyyy-MM-dd HH:mm:ss",Locale.CHINA);
				 String create_time = sdFormatter.format(nowTime);
				 if(create_time != null){
					 builder.append(mLogCreateTime);
					 builder.append(create_time);
					 builder.append(mDivider);
				 }
				 String create_seconds = Long.toString(dateTaken);
				 if(create_seconds != null){
					 builder.append(mLogCreateSeconds);
					 builder.append(create_seconds);
					 builder.append(mDivider);
				 }
				 if(param != null){
					 for(Object key: param.keySet()){
						 // A key spelled exactly "seckey=" is left out of the line.
						 if(!key.toString().equals("seckey=")){
							 builder.append(key);
						     builder.append(param.get(key));
						     builder.append(mDivider);
						 }						 
					 }
				 }
				 // For example "a\nb" becomes "a@_@b", so readLastLine returns a whole entry.
				 log = log.replace("\n",mBr);
				 builder.append(log);
				 builder.append(mDivider);
				 builder.append("\n");
				 try{
					 OutputStreamWriter writer = new OutputStreamWriter(
							 new FileOutputStream(mFile, true) ,"UTF-8");
					 writer.write(builder.toString());
					 writer.close();
					 re = true;
					 LogUtil.w(TAG, "dumpSingleLine success.");
				 }catch(Exception e){
					 e.printStackTrace();
				 }				 
			 }else{
				 LogUtil.w(TAG, "dumpSingleLine, mFile is null or can't write!");
			 }
			 return re;
		 }
		 /*
		  * Read the first line of the mFile.
		  */
		 public String readHeader(){
			 String line = null;
			 if((mFile != null) && (mFile.isFile()) && (mFile.exists())){
				 try{
					 InputStreamReader read = new InputStreamReader(
							 new FileInputStream(mFile), "UTF-8");
					 BufferedReader reader = new BufferedReader(read);
					 try{
						 line = reader.readLine();
						 reader.close();
						 read.close();
						 LogUtil.w(TAG, "readHeader success.");
					 }catch(IOException e){  
							e.printStackTrace();
							line = null;
					 }					 
				 }catch(Exception e){
					e.printStackTrace();
					line = null;
				 }
			 }else{
				 System.out.println("readHeader, mFile can't read.");
			 }			 
			return line;		 
		 }
		 /*
		  * Read the last line of the mFile.
		  * Confirm all file have the same encode.
		  */
		 public String readLastLine(){
			 String line = null;
			 if((mFile != null) && (mFile.isFile()) && (mFile.exists())){
				 try{
					 InputStreamReader read = new InputStreamReader(
							 new FileInputStream(mFile), "UTF-8");
					 BufferedReader reader = new BufferedReader(read);
					 try{
						 String tmp_line = null;
						 while((tmp_line = reader.readLine()) != null){
							 line = tmp_line;
						 }
						 reader.close();
						 read.close();
						 LogUtil.w(TAG, "readLastLine success.");
					 }catch(IOException e){  
							e.printStackTrace();
							line = null;
					 }					 
				 }catch(Exception e){
					e.printStackTrace();
					line = null;
				 }
			 }else{
				 System.out.println("readHeader, mFile can't read.");
			 }			 
			return line;		 
		 }
		 /*
		  * Read the error content,will not include the file header.
		  * Confirm all file have the same encode.
		  */
		 public String readErrorLog(){
			 String error_log = null;
			 if((mFile != null) && (mFile.isFile()) && (mFile.exists())){
				 try{
					 InputStreamReader read = new InputStreamReader(
							 new FileInputStream(mFile), "UTF-8");
					 BufferedReader reader = new BufferedReader(read);
					 StringBuilder builder = new StringBuilder();
					 try{
						 String line = null;
						 while((line = reader.readLine()) != null){
							 if(!line.contains(mFileCreateTime)){
								 builder.append(line);
							 }
						 }
						 reader.close();
						 read.close();
						 LogUtil.w(TAG, "readErrorLog success.");
						 return builder.toString();
					 }catch(IOException e){  
						    e.printStackTrace();
					 }
				 }catch(Exception e){
					e.printStackTrace();
				 }
			 }else{
				 System.out.println("readHeader, mFile can't read.");
			 }			 
			return error_log;		 
		 }
		 /*
		  * Try to delete current file from the disk.
		  */
		 public boolean deleteFile(){
			 boolean re = false;
			 if((mFile != null) && (mFile.isFile()) && (mFile.exists())){
				 mFile.delete();
				 LogUtil.w(TAG, "deleteFile, success.");
				 re = true;
			 }else{
				 LogUtil.w(TAG, "deleteFile, failed!");
			 }
			 return re;
		 }	
	 }
}
