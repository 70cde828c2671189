/*
 * Handles push broadcasts by the integer "action" extra. For action 10001 the payload bytes are
 * parsed as JSON into PushExtraData. When it carries non-blank action_data, a custom-layout
 * notification is posted, and tapping it opens CommonWebViewActivity at a URL built from that
 * data. For action 10002 a non-null client id causes a MSG_APP_SET_TAG message to be broadcast
 * through MessageCenter. Other actions and a missing extras bundle are only logged or ignored.
 */
package com.ixneren.reader.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.RemoteViews;

import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.LogUtil;
import com.ixneren.singlebook.R;
import com.google.gson.Gson;

public class MyIGeTuiPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";
	/**
	 * A static counter shared by every receiver instance in the process. It is incremented before
	 * each notification, so each post gets its own notification id and PendingIntent request code.
	 * Earlier notifications and their targets are therefore kept rather than replaced.
	 */
	private static int id = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The created object is discarded; only the work its constructor does with the context is
		// used.
		new SystemSettingSharedPreferencesUtils(context);
		LogUtil.e("Push", "推送成功！！");
		if (bundle == null) {
			LogUtil.e("Push", "bundle不为空");
		} else {
			// getInt returns 0 when "action" is absent, so such broadcasts fall to the default
			// case.
			switch (bundle.getInt("action")) {
			// 获取透传数据
			case 10001:
				// json格式的字符串，APP收到json格式的消息后，根据需要自己解析
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					// The bytes are decoded with the platform default charset.
					String data = new String(payload);
					LogUtil.e("URL", "data:" + data);
					PushExtraData pushData = null;
					// Malformed JSON is caught and leaves pushData null, so no notification is
					// posted for it.
					try {
						pushData = new Gson().fromJson(data.trim(),
								PushExtraData.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (pushData != null) {
						String ns = Context.NOTIFICATION_SERVICE;
						NotificationManager mNotificationManager = (NotificationManager) context
								.getSystemService(ns);
						Notification notification = new Notification();
						notification.icon = R.drawable.push;
						notification.tickerText = pushData.title;
						notification.when = System.currentTimeMillis();
						// The assignment followed by the OR sets both flags. The notification
						// alerts only once and is removed when tapped.
						notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						notification.defaults = Notification.DEFAULT_SOUND; //声音默认   

						RemoteViews contentView = new RemoteViews(
								context.getPackageName(), R.layout.notification);
						contentView.setImageViewResource(R.id.notification_icon,
								R.drawable.push);
						contentView.setTextViewText(R.id.notification_title,
								pushData.title);
						contentView.setTextViewText(R.id.notification_name,
								pushData.content);
						notification.contentView = contentView;
						final String url;
						String data2Open = pushData.action_data == null ? null
								: pushData.action_data.trim();
						// Null, empty or whitespace-only action_data posts nothing, even when
						// title and content parsed.
						if (data2Open != null && !data2Open.equals("")) {
							if (data2Open.toLowerCase().startsWith("http://")
									|| data2Open.toLowerCase().startsWith(
											"https://")) {
								url = JsAndJava.getUrlForMoreParams(context,
										data2Open);
							} else {
								url = JsAndJava.getUrl(context,
										UrlManager.getBookDetailUrl())
										+ "&bookid=" + data2Open;
							}
							Intent notificationIntent = CommonWebViewActivity
									.Instance(context, url, true);
							// Because the counter is incremented first, the first notification in
							// a fresh process uses id 2. FLAG_UPDATE_CURRENT only affects a
							// pending intent with the same request code, and the request code
							// changes on every post.
							id++;
							PendingIntent contentIntent = PendingIntent
									.getActivity(context, id,
											notificationIntent,
											PendingIntent.FLAG_UPDATE_CURRENT);
							notification.contentIntent = contentIntent;
							mNotificationManager.notify(id, notification);
						}
					}
				}
				break;

			case 10002:
				// 获取ClientID(CID)
				String cid = bundle.getString("clientid");
				LogUtil.e("Push", "cid:" + cid);
				if (cid != null) {
					MessageCenter.broadcast(Message
							.obtain(null, MessageCenter.MSG_APP_SET_TAG));
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Gson fills these fields from JSON keys of the same names: action_data, content and title. A
	 * key that is missing leaves its field null.
	 */
	private static class PushExtraData {
		String action_data;// 通知栏点击事件的数据
		String content;// 通知的内容
		String title;// 通知的标题
	}
}
