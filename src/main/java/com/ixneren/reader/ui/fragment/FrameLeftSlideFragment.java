package com.ixneren.reader.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.CommonWebViewActivity;
import com.ixneren.reader.ui.MainActivity;
import com.ixneren.reader.ui.SettingsActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.GsonHelper;
import com.ixneren.reader.ui.util.LocalCacheUtil;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.Account;
import com.ixneren.readerapi.beans.AppFeedsInfo;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixneren.singlebook.R;

import java.util.List;

/**
 * 书架左侧滑动菜单：用户信息、设置、消息中心，以及服务器配置的模块（第一行为顶部标签，其余为列表）
 */
public class FrameLeftSlideFragment extends MainActivity.FrameFragmentSupportKeyBack implements View.OnClickListener {
	private View mRootView;
	private LayoutInflater mInflater;
	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mRootView = inflater.inflate(R.layout.rv4_shelf_left_slide_menu_layout, container, false);
		mRootView.findViewById(R.id.v_user).setOnClickListener(this);
		mRootView.findViewById(R.id.iv_settings).setOnClickListener(this);
		mRootView.findViewById(R.id.v_msg_center).setOnClickListener(this);
		// 12289: 配置数据更新，12290: 小红点变化，4119: 账号变化
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MessageCenter.MSG_APP_CONFIG_DATA_LOADED || msg.what == MessageCenter.MSG_APP_FEEDS_DATA_UPDATE || msg.what == MessageCenter.MSG_RV3_ACCOUNT_CHANGE) {
					refresh();
				}
			}
		};
		// Registered here and removed in onDestroyView, so a destroyed view is never refreshed.
		MessageCenter.addNewObserver(mHandler);
		refresh();
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		MessageCenter.removeObserver(mHandler);
		super.onDestroyView();
	}

	private void refresh() {
		GlobalApp app = GlobalApp.getInstance();
		Account account = app.getAccount();
		// When logged out, the name shows 未登录 and the level is left empty.
		ImageLoader.getInstance().displayImage(account == null ? null : account.getHeadUrl(),
				(ImageView) mRootView.findViewById(R.id.v_user_header), app.getHeaderCoverLoadOptions(), null);
		((TextView) mRootView.findViewById(R.id.txt_user_name)).setText(account == null ? "未登录" : account.getNickName());
		((TextView) mRootView.findViewById(R.id.txt_user_level)).setText(account == null ? "" : "LV" + account.getLevel());

		AppFeedsInfo info = app.getAppFeedsInfo();
		// The message-center entry is hidden when there is no feeds info or no URL, so onClick
		// never reaches it with missing info.
		mRootView.findViewById(R.id.v_msg_center).setVisibility(info == null || info.getMsgCenterUrl() == null ? View.GONE : View.VISIBLE);
		mRootView.findViewById(R.id.v_msgcenter_tip).setVisibility(info != null && info.isMsgCenterRedDotFlag() ? View.VISIBLE : View.GONE);

		LinearLayout tabs = (LinearLayout) mRootView.findViewById(R.id.slide_tab_container);
		LinearLayout list = (LinearLayout) mRootView.findViewById(R.id.slide_ad_list_content);
		// Both containers are cleared first, because refresh runs again on every config, feeds or
		// account message and would otherwise add duplicates.
		tabs.removeAllViews();
		list.removeAllViews();
		List<List<SlideFrameModuleItem>> data = app.getSlideFrameData();
		// With no module data the menu keeps only its fixed entries.
		if (data == null) {
			return;
		}
		for (int row = 0; row < data.size(); row++) {
			// Row 0 fills the top tabs using the tab layout. Every later row goes into the list,
			// and only those items show the intro text.
			LinearLayout parent = row == 0 ? tabs : list;
			for (SlideFrameModuleItem item : data.get(row)) {
				View v = mInflater.inflate(row == 0 ? R.layout.rv4_slide_menu_top_item_layout : R.layout.rv4_slide_push_message_item_layout, parent, false);
				ImageLoader.getInstance().displayImage(item.getImgurl(), (ImageView) v.findViewById(R.id.iv_icon), app.getAppIconLoadOptions(), null);
				((TextView) v.findViewById(R.id.txt_title)).setText(item.getSmodename());
				if (row > 0) {
					((TextView) v.findViewById(R.id.txt_tip)).setText(item.getSmodeintro());
				}
				v.findViewById(R.id.iv_tip).setVisibility(item.isShowRedDot() ? View.VISIBLE : View.GONE);
				// The tag holds the item, so onClick can tell module views apart from the fixed
				// entries, which carry no tag.
				v.setTag(item);
				v.setOnClickListener(this);
				parent.addView(v);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.v_user) {
			getFrameActivity().gotoAccount();
			return;
		}
		if (v.getId() == R.id.iv_settings) {
			startActivity(SettingsActivity.Instance(getActivity()));
			return;
		}
		String url;
		if (v.getId() == R.id.v_msg_center) {
			AppFeedsInfo info = GlobalApp.getInstance().getAppFeedsInfo();
			// Clearing the flag and saving the feeds info keeps the red dot off after a restart.
			info.setMsgCenterRedDotFlag(false);
			LocalCacheUtil.save("app_feeds_info_data", GsonHelper.bean2Json(info));
			url = info.getMsgCenterUrl();
		} else {
			// 点击过的模块按其红点模式不再显示（或当天不再显示）红点；点击状态随模块数据存入本地缓存
			SlideFrameModuleItem item = (SlideFrameModuleItem) v.getTag();
			item.setClicked(true);
			item.setLastClickTime(System.currentTimeMillis());
			// The whole module list is saved, not just the clicked item, wrapped in an envelope
			// with error_code 0.
			LocalCacheUtil.save("slide_frame_module_item_data",
					"{\"error_code\":\"0\",\"data\":" + GsonHelper.bean2Json(GlobalApp.getInstance().getSlideFrameData()) + "}");
			url = item.getUrl();
		}
		// Every observer, this menu included, redraws its red dots before the page opens.
		MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_APP_FEEDS_DATA_UPDATE));
		startActivity(CommonWebViewActivity.Instance(getActivity(), url));
	}

	/** 本菜单没有需要先关闭的内容，按键交给 MainActivity 关闭菜单 */
	@Override
	public boolean onBackKeyPressed() {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
