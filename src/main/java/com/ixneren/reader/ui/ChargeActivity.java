package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixneren.reader.ui.util.ToastUtil;

/**
 * 充值页面：在通用网页界面中打开内容服务器的充值页。
 * Billing is not rebuilt here: nothing is charged, so MessageCenter.MSG_RV3_CHARGE_OK is never sent.
 */
public class ChargeActivity extends CommonWebViewActivity {

	/**
	 * Only the URL goes into the intent, under start_url.
	 */
	public static Intent InstanceForCharge(Context ctx, String url, int handlerHash) {
		Intent intent = new Intent(ctx, ChargeActivity.class);
		intent.putExtra("start_url", url);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation, recreations included, because no purchase ever happens here.
		ToastUtil.showToast(this, "充值服务未开通，不会扣费");
	}
}
