/*
 * Base AsyncTask for work done behind a loading dialog. Subclasses implement doWork on the
 * background thread and get exactly one of doSuccess, doFailed or doCanceled on the main thread.
 * Unless the task is built as a client task, the dialog is shown in onPreExecute and dismissed in
 * onPostExecute before that callback. The four-argument constructor can let the user cancel the
 * dialog, which sets a flag; the work still runs to its end, and doCanceled replaces the result
 * callback.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixneren.readerapi.network.ErrorMsgException;

public abstract class DoWorkTask extends AsyncTask<Object, Object, Boolean> {
    /**
     * Set only by the dialog's cancel listener; AsyncTask.cancel is never called, so
     * doInBackground is not interrupted.
     */
    private boolean mIsCanceled = false;
    private Context mCtx;
    private DialogUtil.LoadingDialog pd;
    protected String mErrMsg;
    private boolean mIsClient;
    private String mTipMsg;

    protected void doCanceled() {
    }

    public DoWorkTask(Context ctx, String tipMsg) {
        mCtx = ctx;
        // No cancel listener is set here, so closing the dialog with back does not mark the task
        // cancelled.
        mIsClient = false;
        if (!mIsClient) {
            pd = DialogUtil.getLoadingDialog(mCtx, tipMsg);
        }
    }

    public DoWorkTask(Context ctx, String tipMsg, boolean isClient, boolean isCanceled) {
        mCtx = ctx;
        mIsClient = isClient;
        if (!mIsClient) {
            pd = DialogUtil.getLoadingDialog(mCtx, tipMsg);
            pd.setCancelable(isCanceled);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mIsCanceled = true;
                }
            });
        }
    }

    public DoWorkTask(Context ctx, String tipMsg,boolean isClient) {
        mCtx = ctx;
        mIsClient = isClient;
        if (!mIsClient) {
            pd = DialogUtil.getLoadingDialog(mCtx, tipMsg);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (!mIsClient) {
            pd.show();
        }
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (!mIsClient) {
            try {
                // Errors from dismiss are ignored, for example when the dialog's window is already
                // gone.
                pd.dismiss();
            } catch (Exception e) {
            }
        }
        if (mIsCanceled) {
            doCanceled();
        } else if (result) {
            doSuccess();
        } else {
            doFailed(mErrMsg);
        }
    }
    
    @Override
    protected final Boolean doInBackground(Object... params) {
        Boolean b;
        try {
            // The boolean returned by doWork gives the result. An ErrorMsgException also gives failure,
            // and other exceptions are not caught.
            b = doWork(params);
        } catch (ErrorMsgException e) {
            e.printStackTrace();
            mErrMsg = e.getLocalizedMessage();
            b = Boolean.FALSE;
        }
        return b;
    }
    
    public Context getContext() {
        return mCtx;
    }

    protected abstract boolean doWork(Object... params) throws ErrorMsgException;

    protected abstract void doSuccess();

    protected abstract void doFailed(String errMsg);
}
