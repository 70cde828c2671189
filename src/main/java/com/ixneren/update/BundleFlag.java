/*
 * Key strings that match the result_code and result_msg fields the update check reads.
 */
package com.ixneren.update;

public class BundleFlag
{
  public static final String RESULT_CODE = "result_code";
  public static final String RESULT_MSG = "result_msg";
}
