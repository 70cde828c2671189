/*
 * Opens the system settings screen from the reader context.
 */
package org.geometerplus.fbreader.fbreader;

import android.content.Intent;
import android.os.Build;

public class ReadOpenSettingsAction extends FBAction{
	public ReadOpenSettingsAction(FBReaderApp fbreader) {
		super(fbreader);
	}
	
	@Override
	protected void run(Object ... params) {
		// Above API level 10 it opens the general settings; at 10 or below it opens the wireless
		// settings.
		if(Build.VERSION.SDK_INT > 10){
			Reader.getAppContext().startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        }else{
        	Reader.getAppContext().startActivity( new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }
	}
}
