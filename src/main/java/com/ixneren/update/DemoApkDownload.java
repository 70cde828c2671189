/*
 * Checks a remote endpoint for a newer APK and reports the outcome to a Handler. checkUpdate
 * starts a worker thread that builds the query parameters and sends them through sendRequest. On
 * success it downloads the returned apk_url to DemoConfig.APKPATH, then checks the archive at that
 * path with identifyApkVersion. Results arrive as Handler message codes that match DemoMsgFlag: 1
 * install, 2 no update, 3 no APK needed, 4 error with text.
 */
package com.ixneren.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.zentero.framework.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoApkDownload
{
  public static final String CHANNEL_ID = "channel_id";
  public static final String MER_CODE = "mer_code";
  public static final String OS_VERSION = "os_version";
  public static final String PHONE_TYPE = "phone_type";
  public static final String PLATFORM = "platform";
  private static final String TAG = "DemoApkDownload";
  public static final String VERSION = "version";
  private Context mContext;
  private Handler mHandler;

  public DemoApkDownload(Context context, Handler handler)
  {
    this.mContext = context;
    this.mHandler = handler;
  }

  /**
   * Returns false when the download reports failure or throws, and any exception is printed and
   * swallowed.
   */
  private boolean downloadApkFromNet(Context context, String url, String fileName)
  {
    boolean downloaded = false;
    try
    {
      DemoNetworkManager networkManager = new DemoNetworkManager(this.mContext);
      downloaded = networkManager.urlDownloadToFile(context, url, fileName);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return downloaded;
  }

  private JSONObject sendGetApkDownloadUrl(String merCode, String versionCode)
  {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("platform", "android");
    params.put("mer_code", merCode);
    // SDK_INT as a decimal string, so API level 28 gives "28".
    String osVersion = "" + Build.VERSION.SDK_INT;
    params.put("os_version", osVersion);
    params.put("phone_type", Build.MODEL);
    params.put("version", versionCode);
    params.put("channel_id", "0001");
    return sendRequest(params);
  }

  /**
   * Returns null when the request throws or the reply is not valid JSON, so callers must check for
   * null.
   */
  private JSONObject sendRequest(Map<String, String> params)
  {
    DemoNetworkManager networkManager = new DemoNetworkManager(this.mContext);
    JSONObject jsonResponse = null;
    try
    {
      String response;
      synchronized (networkManager)
      {
        response = networkManager.sendAndWaitResponse(params, "https://api.360pay.cn/app/merapkCheck");
      }
      jsonResponse = new JSONObject(response);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (jsonResponse != null)
      LogUtil.d("DemoApkDownload", jsonResponse.toString());
    return jsonResponse;
  }

  public void checkUpdate(final String merCode)
  {
    new Thread(new Runnable()
    {
      public void run()
      {
        // The local version is fixed at "0", so identifyApkVersion accepts any archive whose
        // versionCode is at least 1.
        String verCode = "0";
        JSONObject json = DemoApkDownload.this.sendGetApkDownloadUrl(merCode, verCode);
        if (json != null)
        {
          String resultCode = "";
          String resultMsg = null;
          // If result_code cannot be read, resultCode stays empty and the else branch sends
          // message 4 with a null message text.
          try
          {
            resultCode = json.getString("result_code");
            resultMsg = json.getString("result_msg");
          }
          catch (JSONException e)
          {
            LogUtil.e("DemoApkDownload", "JSONException", e);
          }
          if (resultCode.equals("0000"))
          {
            try
            {
              String apkUrl = json.getString("apk_url");
              LogUtil.d("DemoApkDownload", "newApkdlUrl = " + apkUrl);
              // The download's boolean result is not checked, so the later version test goes by
              // whatever file sits at APKPATH.
              if (apkUrl != null)
                DemoApkDownload.this.downloadApkFromNet(DemoApkDownload.this.mContext, apkUrl, DemoConfig.APKPATH);
            }
            catch (JSONException e)
            {
              LogUtil.e("DemoApkDownload", "JSONException", e);
            }
          }
          else
          {
            // "9999" sends message 2 (NOUPDATE), and every other code that is not "0000" is sent
            // as message 4 with its code and text.
            if (!resultCode.equals("9999"))
            {
              LogUtil.e("DemoApkDownload", "异常错误： " + resultCode + " ; " + resultMsg);
              DemoApkDownload.this.mHandler.obtainMessage(4, "异常错误： " + resultCode + " ; " + resultMsg).sendToTarget();
              return;
            }
            DemoApkDownload.this.mHandler.sendEmptyMessage(2);
            return;
          }
        }
        // Reached after a "0000" reply or a null response: message 1 if the archive's version is
        // above 0, otherwise message 3.
        if (DemoApkDownload.this.identifyApkVersion(Integer.parseInt(verCode), DemoApkDownload.this.mContext, DemoConfig.APKPATH))
          DemoApkDownload.this.mHandler.sendEmptyMessage(1);
        else
          DemoApkDownload.this.mHandler.sendEmptyMessage(3);
      }
    }).start();
  }

  public boolean identifyApkVersion(int localVersionCode, Context context, String filePath)
  {
    PackageManager packageManager = context.getPackageManager();
    PackageInfo apkPackageInfo = packageManager.getPackageArchiveInfo(filePath, 1);
    // getPackageArchiveInfo gives null when the file is missing or can't be parsed as a package,
    // and that returns false.
    return (apkPackageInfo != null) && (apkPackageInfo.versionCode > localVersionCode);
  }
}
