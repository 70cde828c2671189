/*
 * Shows a centered toast whose view is the app's custom text layout, either short or long. The
 * toast is returned so callers can cancel it.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.singlebook.R;

public class ToastUtil {
    public static Toast showToastForLongTime(Context activity, String tipMsg) {
        return showToast(activity, tipMsg, true);
    }

    public static Toast showToast(Context activity, String tipMsg) {
        return showToast(activity, tipMsg, false);
    }

    private static Toast showToast(Context activity, String tipMsg, boolean isShowLong) {
        Toast toast = new Toast(activity);
        toast.setDuration(isShowLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // The layout's root must be a TextView or this cast throws; inflating with a null parent
        // leaves the root without layout params from a parent.
        TextView txtView = (TextView) LayoutInflater.from(activity).inflate(R.layout.rv3_toast_layout, null);
        txtView.setText(tipMsg);
        toast.setView(txtView);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.show();
        return toast;
    }
}
