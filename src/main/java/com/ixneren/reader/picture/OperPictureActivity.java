package com.ixneren.reader.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.widget.DoWorkTask;
import com.ixneren.reader.util.MessageCenter;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 拍照或从相册选择图片，上传为用户头像；成功后广播 MSG_RV3_CROP_IMG_SUCCESS，失败广播 MSG_RV3_CROP_IMG_FAILED
 */
public class OperPictureActivity extends Activity {

	/**
	 * The take_photo extra is what onCreate reads to choose the camera over the gallery.
	 */
	public static Intent instanceForTakePhoto(Context ctx) {
		return new Intent(ctx, OperPictureActivity.class).putExtra("take_photo", true);
	}

	public static Intent instanceForLocalPicture(Context ctx) {
		return new Intent(ctx, OperPictureActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only runs on first creation. After a recreate the picker is already open, and its result
		// still arrives through onActivityResult.
		if (savedInstanceState == null) {
			startActivityForResult(getIntent().getBooleanExtra("take_photo", false) ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					: new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// 相机不指定输出文件时，结果里带缩略图 "data"；相册返回图片的 Uri
		final Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
		// Cancelling, or getting back neither a thumbnail nor a Uri, finishes the activity with no
		// broadcast, so listeners hear nothing in that case.
		if (resultCode != RESULT_OK || photo == null && (data == null || data.getData() == null)) {
			finish();
			return;
		}
		new DoWorkTask(this, "正在上传头像..") {
			@Override
			protected boolean doWork(Object... params) throws ErrorMsgException {
				InputStream in;
				if (photo != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// The thumbnail is re-encoded as JPEG at quality 90 so that both sources end
					// up as a plain input stream.
					photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
					in = new ByteArrayInputStream(out.toByteArray());
				} else {
					try {
						in = getContentResolver().openInputStream(data.getData());
					} catch (FileNotFoundException e) {
						throw new ErrorMsgException("读取图片失败");
					}
				}
				// Both sources are written to the same cache file, head.jpg, so each upload
				// overwrites the one before.
				String path = FileUtils.writeFromInput(getCacheDir().getPath(), "head.jpg", in).getPath();
				if (!new ContentService(OperPictureActivity.this).uploadAttachment(path)) {
					throw new ErrorMsgException("头像上传失败");
				}
				return true;
			}

			@Override
			protected void doSuccess() {
				ToastUtil.showToast(OperPictureActivity.this, "头像上传成功");
				MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_RV3_CROP_IMG_SUCCESS));
				finish();
			}

			@Override
			protected void doFailed(String errMsg) {
				ToastUtil.showToast(OperPictureActivity.this, errMsg);
				MessageCenter.broadcast(Message.obtain(null, MessageCenter.MSG_RV3_CROP_IMG_FAILED));
				finish();
			}
		}.execute();
	}
}
