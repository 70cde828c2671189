/*
 * Creates a shelf group with the given name in a background task behind a loading dialog. doWork
 * stores the group unless it already exists and then builds its cover. On success the group is
 * broadcast through MessageCenter. A database error shows a failure toast.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.os.Message;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.network.ErrorMsgException;

import java.sql.SQLException;

/**
 * 创建分组
 */
public class CreateGroupTask extends DoWorkTask {

	private ShelfGroup mGroup;
	public CreateGroupTask(Context ctx,String title) {
		super(ctx, "正在创建分组..");
		mGroup = new ShelfGroup();
		mGroup.setName(title);
		
	}

	@Override
	protected boolean doWork(Object... params)throws ErrorMsgException {
		try {
			// createIfNotExists returns the stored row, so the object that is broadcast later is
			// the database copy, including when the group already existed.
			mGroup = GlobalApp.
					getInstance().
					getDataHelper().
					getShelfGroupDao().
					createIfNotExists(mGroup);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		new GenerateShelfGroupCover().doWork(getContext(), mGroup);
		return true;
	}

	@Override
	protected void doSuccess() {
		// 4097: shelf group changed
		Message msg = Message.obtain(null, MessageCenter.MSG_RV3_UI_SHELF_ADD_SHELF_ITEM);
		msg.obj = mGroup;
		MessageCenter.broadcast(msg);		
	}

	@Override
	protected void doFailed(String errMsg) {
		ToastUtil.showToast(getContext(), "创建分组失败!");
		
	}

}
