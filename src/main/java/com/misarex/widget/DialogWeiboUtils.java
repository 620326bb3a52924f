/*
 * Creates, shows, updates and hides one progress dialog held in a field; each createLoadingDialog
 * call replaces the field, so later updates and dismiss act only on the newest dialog.
 */
package com.misarex.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A loading dialog whose message can be changed while it shows.
 */
public class DialogWeiboUtils {
    private ProgressDialog loadingDialog;

    public Dialog createLoadingDialog(Context context, String msg) {
        loadingDialog = new ProgressDialog(context);
        // Only outside taps are blocked; the back key can still cancel it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(msg);
        loadingDialog.show();
        return loadingDialog;
    }

    public void setDialogMsg(Context context, String msg) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(msg);
        }
    }

    public void dismiss() {
        // Dismisses only a dialog that exists and is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
