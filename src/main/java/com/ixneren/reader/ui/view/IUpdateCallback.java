/*
 * Single-method callback that takes an update-version flag and returns a boolean.
 */
package com.ixneren.reader.ui.view;

public interface IUpdateCallback {
	public boolean updateVersion(boolean isUpdateVersion);
}
