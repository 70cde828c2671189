/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent both pass the current intent to
 * IWXAPI.handleIntent, which then calls onReq or onResp on this activity. A response shows a
 * toast, and on success it also starts a background call that adds share points before the
 * activity finishes.
 */
package com.ixneren.singlebook.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixneren.reader.ui.AnalyticsSupportedActivity;
import com.ixneren.reader.ui.MainActivity;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.readerapi.network.ContentService;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AnalyticsSupportedActivity
  implements IWXAPIEventHandler
{
  private static final int TIMELINE_SUPPORTED_VERSION = 553779201;
  private IWXAPI api;

  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // Replaces the stored intent so later getIntent calls return this intent rather than the
    // launch one.
    setIntent(intent);
    this.api.handleIntent(intent, this);
  }

  public void onReq(BaseReq req)
  {
    switch (req.getType())
    {
    // Type 3 opens MainActivity and closes this screen, and any type other than 3 or 4 is ignored.
    case 3:
      startActivity(MainActivity.Instance(getApplicationContext()));
      finish();
      break;
    case 4:
      goToShowMsg((ShowMessageFromWX.Req)req);
      break;
    default:
      break;
    }
  }

  public void onResp(BaseResp resp)
  {
    switch (resp.errCode)
    {
    // Codes other than -4 and 0 show no toast but still reach finish below.
    case -4:
      ToastUtil.showToast(this, "分享失败");
      break;
    case 0:
      Log.d("SHARE", "分享加积分..");
      // award the user points for sharing, off the UI thread
      new Thread(new Runnable()
      {
        public void run()
        {
          // Uses the application context because finish() below may close the activity while this
          // thread is still running.
          ContentService contentService = new ContentService(WXEntryActivity.this.getApplicationContext());
          contentService.addUserScoreByShareBook("0");
        }
      }).start();
      ToastUtil.showToast(this, "分享成功");
      break;
    default:
      break;
    }
    finish();
  }

  private void goToShowMsg(ShowMessageFromWX.Req showReq)
  {
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
    this.api.registerApp("YOUR_WX_APP_ID");
    this.api.handleIntent(getIntent(), this);
  }
}
