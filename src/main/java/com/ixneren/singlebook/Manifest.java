/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.ixneren.singlebook;

public final class Manifest
{
  public static final class permission
  {
    public static final String singlebook121840 = "getui.permission.GetuiService.com.ixneren.singlebook121840";
  }
}
