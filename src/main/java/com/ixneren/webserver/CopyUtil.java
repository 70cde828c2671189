package com.ixneren.webserver;

import android.content.Context;

import com.ixneren.readerapi.utils.FileUtils;

import java.io.IOException;

/**
 * Copies an assets folder with its sub-folders to a directory.
 */
public class CopyUtil {

	private Context mContext;

	public CopyUtil(Context context) {
		mContext = context;
	}

	public void assetsCopy(String assetDir, String destDir) throws IOException {
		for (String name : mContext.getAssets().list(assetDir)) {
			String path = assetDir + "/" + name;
			// An entry with no children is copied as a file; folders recurse with a matching
			// destination path.
			if (mContext.getAssets().list(path).length > 0) {
				assetsCopy(path, destDir + "/" + name);
			} else {
				FileUtils.copyAssetsData(mContext, assetDir, destDir, name);
			}
		}
	}
}
