/*
 * Shows a confirmation alert with the given message and reports the user's choice to an
 * OnClickCallBack as the string "true" or "false".
 */
package com.misarex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.misarex.activity.R;
import com.misarex.myinterface.OnClickCallBack;

/**
 * Hint dialog with agree and decline buttons.
 */
public class DialogCustom {

    private Context context;

    public DialogCustom(Context context) {
        this.context = context;
    }

    /**
     * Agree reports "true" to the callback, decline "false". The long text scrolls.
     */
    public void showHintDialog(String text, final OnClickCallBack callBack) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.tip)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer arrives as a string, so callers compare it with "true" rather
                        // than reading a boolean.
                        callBack.onClick("true");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onClick("false");
                    }
                })
                .show();
    }
}
