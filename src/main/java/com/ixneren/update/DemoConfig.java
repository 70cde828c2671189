/*
 * Update settings; APKPATH starts empty and is the path where checkUpdate saves and checks the
 * APK.
 */
package com.ixneren.update;

public class DemoConfig
{
  public static final String CHANNEL_ID = "0001";
  public static final String FILE_APK_ASSET = "QihooPay.apk";
  public static final String FILE_TEMP_APK = "/tempqihoopay.apk";
  public static String APKPATH = "";
}
