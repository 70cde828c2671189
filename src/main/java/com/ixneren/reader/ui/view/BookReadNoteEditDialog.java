/*
 * Lets the user edit a reading note on a quoted passage, save it to the server and the local
 * database, and share the book to chosen social platforms. Instance builds the dialog through the
 * constructor, whose initView inflates the layout, then sizes it to the whole screen. The save
 * button starts DoSaveNoteTask: its doWork runs the network and database calls, and its doSuccess
 * or doFailed closes the dialog. Two pieces of state are shared: mNoteData, which the task changes
 * in place and finally broadcasts, and medias, the share targets picked in the view and read by
 * doSuccess.
 */
package com.ixneren.reader.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SocialShareUtil;
import com.ixneren.reader.ui.util.StringUtil;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.widget.DoWorkTask;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.beans.BookInfo;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.ConnectUtil;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.singlebook.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BookReadNoteEditDialog extends Dialog {
	private Activity mOwnActivity;
	private BookReadNote mNoteData;
	private EditText mEditView;
	private View rootView;
	private DialogInterface.OnDismissListener mDismissListener;
	private SystemSettingSharedPreferencesUtils mReferenceUtils=null;
	/**
	 * Filled from remembered preferences in initView and then replaced by the click listener, and
	 * doSuccess shares to whatever it holds at save time.
	 */
	private List<SHARE_MEDIA> medias=new ArrayList<SHARE_MEDIA>();
	/**
	 * Remembers the last tapped share icon so that a tap on a different one can unselect it.
	 */
	private View mLastSelectSharePlatformView;
	private class DoSaveNoteTask extends DoWorkTask{
		private String mBrief;
		private boolean isAdd = false;
		/**
		 * Writes the edited text and current time into the caller's note object before any network
		 * call, so the object holds the new text even if saving fails.
		 */
		public DoSaveNoteTask(String noteContent){
			super(mOwnActivity,"正在保存..");
			mNoteData.noteContent = noteContent;
			mNoteData.lastUpateDate = System.currentTimeMillis();
		}
		@Override
		protected boolean doWork(Object... params) throws ErrorMsgException {
			// The book's short brief, when the lookup returns book info, is kept as the share text
			// for doSuccess.
			mNoteData.lastUpateDate = System.currentTimeMillis();
			//补充图书简介信息
			BookInfo bookInfo = new ContentService(getContext()).getBookInfo(mNoteData.getBookId());
			if(bookInfo!=null)
				mBrief = bookInfo.getShortBrief();
			boolean updateRet = true;
			// An id starting with "l" marks a note that exists only locally. The server creates it
			// and returns a new id, the local underline and note rows under the old id are
			// deleted, and the note is stored again under the server id. Database errors are only
			// printed, and this branch returns true.
			if(mNoteData.note_Id.startsWith("l")){
				String noteId = mNoteData.note_Id;
				String remoteNoteId = new ContentService(mOwnActivity).createNewNote(mNoteData);
				try {
					GlobalApp.getInstance().getDataHelper().getLocalUnderLineBlockseDao().deleteById(noteId);
					GlobalApp.getInstance().getDataHelper().getBookReadNoteDao().deleteById(noteId);
					mNoteData.note_Id = remoteNoteId;
					GlobalApp.getInstance().getDataHelper().getBookReadNoteDao().createOrUpdate(mNoteData);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				isAdd = true;
			}else {
				// An existing note is written locally only after the server accepts the update,
				// and a false result leads to doFailed.
				updateRet = new ContentService(mOwnActivity).updateNote(mNoteData);
				if(updateRet){
					try {
						GlobalApp.getInstance().getDataHelper().getBookReadNoteDao().createOrUpdate(mNoteData);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			return updateRet;
		}
		
		@Override
		protected void doSuccess() {
			SocialShareUtil util=new SocialShareUtil(mOwnActivity, false);
			ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
			book.setBookId(mNoteData.bookId);
			book.setName(mNoteData.bookName);
			book.setCover(UrlManager.getBookCoverImg(null, mNoteData.bookId));
			// SocialShareUtil runs this runnable, which reports the share and asks the server to
			// add score, and its errors are only printed.
			util.directShareBook(book,mBrief,medias,new Runnable() {
				@Override
				public void run() {
					try {
					    new ConnectUtil(GlobalApp.getInstance()).get(UrlManager.getReportUserShareNoteUrl(GlobalApp.getInstance(),mNoteData.bookId));
	                    new ContentService(GlobalApp.getInstance()).addUserScoreByShareBook(mNoteData.bookId);
					} catch (ErrorMsgException e) {
						  e.printStackTrace();
					} catch (IOException e) {
						 e.printStackTrace();
					} 
				}
			});
			ToastUtil.showToast(mOwnActivity, "保存成功");
			Message msg =Message.obtain();
			// Receivers learn whether the note was created or edited and get the note itself as
			// msg.obj.
			msg.what = isAdd?MessageCenter.MSG_RV3_UI_READ_ADD_BOOK_NOTE:MessageCenter.MSG_RV3_UI_READ_UPADTE_BOOK_NOTE;
			msg.obj = mNoteData;
			MessageCenter.broadcast(msg);
			BookReadNoteEditDialog.this.dismiss();
		}
		@Override
		protected void doFailed(String tipMsg) {
			BookReadNoteEditDialog.this.dismiss();
			// A null or empty message falls back to a generic save-failed text.
			ToastUtil.showToast(mOwnActivity, tipMsg==null||tipMsg.equals("")?"保存失败！":tipMsg);					
		}
	}
	public BookReadNoteEditDialog(Activity ownActivity, BookReadNote note,DialogInterface.OnDismissListener l) {
		super(ownActivity,R.style.dialog_noboder_1);
		mOwnActivity = ownActivity;
		mNoteData = note;
		mDismissListener = l;
		mReferenceUtils=new SystemSettingSharedPreferencesUtils(mOwnActivity);
		initView();
	}
	
	public static BookReadNoteEditDialog Instance(Activity ownActivity, BookReadNote note,DialogInterface.OnDismissListener l) {
		BookReadNoteEditDialog dialog = new BookReadNoteEditDialog(ownActivity,note,l);
		WindowManager m = ownActivity.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		Window window = dialog.getWindow();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		// 点击区域外不取消
		dialog.setCanceledOnTouchOutside(false);
		// This runs after the constructor's initView switched touch-outside cancelling on, so the
		// false set above is what stays in effect.
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setWindowAnimations(R.style.rv3_common_dialog_style);
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// The window takes the full display width and height in pixels and is anchored at the
		// bottom center.
		lp.width = dm.widthPixels;
		lp.height = dm.heightPixels;
		window.setAttributes(lp);
		return dialog;
	}
	
	private void initView(){
		rootView = LayoutInflater.from(mOwnActivity.getApplicationContext()).inflate(R.layout.rv3_read_note_edit_layout, null);
		//输入法弹出时调整布局大小
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(rootView);
		
		TextView contentView = (TextView) rootView.findViewById(R.id.book_content);
		String content = StringUtil.replaceBlank(mNoteData.bookContent);
		contentView.setText(content);
		//设置改变点击事件
		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selection is single-choice: a different previous icon is unselected, the tapped
				// one toggles, and medias becomes just its platform or empty. For example, tapping
				// QZONE after WEIXIN leaves medias = [QZONE], and tapping QZONE again empties it.
				if(mLastSelectSharePlatformView!=null&&v!=mLastSelectSharePlatformView){
					mLastSelectSharePlatformView.setSelected(false);
				}
				mLastSelectSharePlatformView=v;
				v.setSelected(!v.isSelected());
			    SHARE_MEDIA mediaType=(SHARE_MEDIA) v.getTag();
				if (v.isSelected()) {
					medias.clear();
					medias.add(mediaType);
				} else {
					medias.clear();
				}
			}
		};
		//微信朋友
		View vWeChat = rootView.findViewById(R.id.iv_wechat);
		vWeChat.setTag(SHARE_MEDIA.WEIXIN);
		vWeChat.setOnClickListener(l);
		// The first five platforms start selected according to a preference keyed by the
		// SHARE_MEDIA name, while SMS and QQ always start unselected.
		vWeChat.setSelected(mReferenceUtils.readBool(SHARE_MEDIA.WEIXIN.name()));
		if(vWeChat.isSelected()){
			 medias.add(SHARE_MEDIA.WEIXIN);
		  }
		//朋友圈
		View vCircle = rootView.findViewById(R.id.iv_cicle);
		vCircle.setTag(SHARE_MEDIA.WEIXIN_CIRCLE);
		vCircle.setOnClickListener(l);
		vCircle.setSelected(mReferenceUtils.readBool(SHARE_MEDIA.WEIXIN_CIRCLE.name()));
		if(vCircle.isSelected()){
			 medias.add(SHARE_MEDIA.WEIXIN_CIRCLE);
		  }
		//QQ空间 
		View vQzone = rootView.findViewById(R.id.iv_qzone);
		vQzone.setTag(SHARE_MEDIA.QZONE);
		vQzone.setOnClickListener(l);
		vQzone.setSelected(mReferenceUtils.readBool(SHARE_MEDIA.QZONE.name()));
		if(vQzone.isSelected()){
			 medias.add(SHARE_MEDIA.QZONE);
		  }
		//新浪微博 
		View vSina = rootView.findViewById(R.id.iv_sina);
		vSina.setTag(SHARE_MEDIA.SINA);
		vSina.setOnClickListener(l);
		vSina.setSelected(mReferenceUtils.readBool(SHARE_MEDIA.SINA.name()));
		if(vSina.isSelected()){
			 medias.add(SHARE_MEDIA.SINA);
		  }
		// 腾讯微博 
		View vQWeibo = rootView.findViewById(R.id.iv_qweibo);
		vQWeibo.setTag(SHARE_MEDIA.TENCENT);
		vQWeibo.setOnClickListener(l);
		vQWeibo.setSelected(mReferenceUtils.readBool(SHARE_MEDIA.TENCENT.name()));
		if(vQWeibo.isSelected()){
			 medias.add(SHARE_MEDIA.TENCENT);
		  }
		//短信 
		View vSms = rootView.findViewById(R.id.iv_sms);
		vSms.setTag(SHARE_MEDIA.SMS);
		vSms.setOnClickListener(l);
		//腾讯QQ 
		View vQQ = rootView.findViewById(R.id.iv_qq);
		vQQ.setTag(SHARE_MEDIA.QQ);
		vQQ.setOnClickListener(l);
		
		rootView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mEditView is assigned further down in initView, which is safe because it is read
				// only when the button is tapped.
				new DoSaveNoteTask(mEditView.getText().toString()).execute("");
			}
		});
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        setCancelable(true);
        setCanceledOnTouchOutside(true);
		mEditView = (EditText)rootView.findViewById(R.id.txt_comment_edit);
		mEditView.setText(mNoteData.noteContent);
		rootView.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The caller's listener is optional and hears every dismissal: after save,
				// failure, cancel and close.
				if(mDismissListener!=null){
					mDismissListener.onDismiss(dialog);
				}
			}
		});
	}

}
