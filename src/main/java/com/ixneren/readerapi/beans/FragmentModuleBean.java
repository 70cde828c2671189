/*
 * Holds a module-update response: an error code, an update flag, and the URL and version of a zip
 * package, and derives the package file name from that URL.
 */
package com.ixneren.readerapi.beans;

import android.text.TextUtils;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;

import java.io.Serializable;

public class FragmentModuleBean implements Serializable
{
	/**
	 * Created anew for every instance through GlobalApp.getInstance().
	 */
	SystemSettingSharedPreferencesUtils mPreferences = new SystemSettingSharedPreferencesUtils(GlobalApp.getInstance());

	private static final long serialVersionUID = 1L;

	private int error_code;

	private int update;

	private String zipUrl;

	private int zipVersion;

	public int getError_code()
	{
		return error_code;
	}

	public void setError_code(int error_code)
	{
		this.error_code = error_code;
	}

	public int getUpdate()
	{
		return update;
	}

	public void setUpdate(int update)
	{
		this.update = update;
	}

	public String getZipUrl()
	{
		return zipUrl;
	}

	public void setZipUrl(String zipUrl)
	{
		this.zipUrl = zipUrl;
	}

	public int getZipVersion()
	{
		return zipVersion;
	}

	public void setZipVersion(int zipVersion)
	{
		this.zipVersion = zipVersion;
	}
	
	public String getZipName(){
		String zipName = getZipUrl();
		if(!TextUtils.isEmpty(zipUrl)){
			// Keeps only the text after the last slash, so a/b/pack.zip gives pack.zip; with no
			// slash lastIndexOf is -1, pos is 0 and the whole URL comes back. A null or empty URL
			// is returned unchanged.
			int pos = zipName.lastIndexOf("/") + 1;
			zipName = zipName.substring(pos, zipName.length());
		}
		return zipName;
	}
}
