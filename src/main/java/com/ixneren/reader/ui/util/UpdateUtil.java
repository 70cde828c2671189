/*
 * Shows an update prompt, downloads a new APK in the background and then hands the saved file to
 * the system installer. showUpdateDialog only builds and shows a DialogUtil dialog and passes
 * along an optional UpdateCallBack. DownloadUpdateTask creates a cancellable progress dialog in
 * onPreExecute, updates it from doInBackground through publishProgress, and dismisses it in
 * onPostExecute. The APK path CACHE_PATH + "/" + CNID + ".apk" is built separately in
 * doInBackground and in onPostExecute, so the two must stay identical.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.ixneren.reader.ui.widget.DialogUtil;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.entity.VersionInfo;
import com.ixneren.readerapi.network.UrlManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateUtil {

	/**
	 * showUpdateDialog 提示更新
	 */
	public static void showUpdateDialog(Activity ctx, VersionInfo versionInfo) {
		showUpdateDialog(ctx, versionInfo, null);
	}

	public static void showUpdateDialog(Activity ctx,VersionInfo versionInfo, UpdateCallBack cb) {
		DialogUtil.createUpdateDialog(ctx, versionInfo, cb).show();
	}

	public static class DownloadUpdateTask extends AsyncTask<String, String, Boolean> {

		private String mUrl;
		private UpdateCallBack mCallBack;
		private Context mContext;
		public DownloadUpdateTask(Context ctx, String url,UpdateCallBack cb) {
			mContext = ctx;
			mUrl = url;
			mCallBack = cb;
		}

		protected void onPostExecute(Boolean result) {
			// A cancelled task skips both the installer launch and the failure toast, and any
			// exception from dismiss is swallowed.
			if (!isCancelled()) {
				try {
					m_progress.dismiss();
				} catch (Exception e) { }
				if (result){ 
					Intent intent = new Intent();
					// The new-task flag lets mContext be a non-Activity context when it starts the
					// installer.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					File file = new File(GlobalConstants.CACHE_PATH + "/" + 
							UrlManager.CNID + ".apk");
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					mContext.startActivity(intent);
					if(mCallBack!=null){
						mCallBack.doUpdateOk();
					}
				}else{
					ToastUtil.showToast(mContext, "下载新版本失败,请检查网络及手机扩展卡是否正常。");
					if(mCallBack!=null){
						mCallBack.doUpdateFailed("");
					}
				}
			}
		}

		protected Boolean doInBackground(String... params) {
			publishProgress("正在下载0%");
			// The file fetched comes from UrlManager.getUpdateUrl(), and mUrl appears only in the
			// log line below.
			String apkUrl = UrlManager.getUpdateUrl();
			Log.d("KT", "url:" + mUrl);
			InputStream input = null;
			boolean bRet = false;
			try {

				URL myURL = new URL(apkUrl);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(5 * 1000);
				input = conn.getInputStream();
				long totalSize = conn.getContentLength();
				File cacheDir = new File(GlobalConstants.CACHE_PATH + "/");
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}

				File destFile = new File(GlobalConstants.CACHE_PATH + "/" + 
						UrlManager.CNID + ".apk");
				if(destFile.exists()) {
					destFile.delete();
				}

                destFile.createNewFile();

				FileOutputStream dos = new FileOutputStream(destFile);
				byte[] buffer = new byte[100 * 1024];
				long downloadSize = 0;
				// Each read writes len bytes and publishes a percentage of the Content-Length. For
				// example, 51200 of 102400 bytes gives (51200*100)/102400 = 50. A negative len
				// means the stream has ended and stops the loop.
				while (true) {
					int len = input.read(buffer);
					downloadSize += len;
					if (len >= 0) {
						dos.write(buffer, 0, len);
					} else
						break;
					// 计算当前下载进度
					int progress = (int)((downloadSize * 100)/totalSize);
					this.publishProgress("正在下载..." + progress + "%");
				}
				dos.flush();
				dos.close();
				input.close();
				bRet = true;
			} catch (IOException e) {
				bRet = false;
				e.printStackTrace();
			}catch(Exception e){
				
			}
			// Sent after the try, so the 100% message is published whether or not the download
			// succeeded.
			publishProgress("正在下载...100%");

			return bRet;
		}

		ProgressDialog m_progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			m_progress = new ProgressDialog(mContext);
			m_progress.setMessage("正在下载...0%");
			// Cancelling the dialog calls cancel(false), which flags the task without interrupting
			// the download thread. isCancelled() then makes onPostExecute do nothing.
			m_progress.setCancelable(true);
			m_progress.setCanceledOnTouchOutside(false);
			m_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(false);
				}
			});
			m_progress.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Relies on m_progress already existing, because AsyncTask runs onPreExecute before
			// any progress update.
			m_progress.setMessage(values[0]);
		}

	}

	public interface UpdateCallBack{
		public void doUpdateOk();
		public void doUpdateFailed(String errMsg);
	}

}
