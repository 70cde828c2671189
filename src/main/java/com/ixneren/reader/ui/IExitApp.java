/*
 * Lets a component report exit support and receive an exit flag.
 */
package com.ixneren.reader.ui;

public interface IExitApp {
	public boolean isSupportExit();

	public void setExit(boolean exit);
}
