/*
 * Wraps a Dialog in the circle_dialog style around a layout with confirm, cancel, title and
 * content text views; the one-argument constructor uses c_dialog1. Callers fill the texts with
 * setTitleAndContent and attach confirm behaviour with setOkListener.
 */
package com.misarex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.misarex.activity.R;

public class CDialog extends Dialog {
    private TextView OK,cancel,title,content;
    public boolean chooseok = false;
    public String userinput;

    public CDialog(Context context) {
        this(context, R.layout.c_dialog1);
    }

    public CDialog(Context context, int resLayout) {
        super(context, R.style.circle_dialog);
        setContentView(resLayout);

        OK = (TextView) findViewById(R.id.sure);
        cancel = (TextView) findViewById(R.id.cancel);
        // The cancel view is optional; when the layout has it, tapping it only dismisses the
        // dialog.
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View View) {
                    dismiss();
                }
            });
        }

        title = (TextView) findViewById(alink.rncontainer.R.id.title);

        content = (TextView) findViewById(R.id.content);

    }

    public void setTitleAndContent(String title,String content){

        this.title.setText(title);
        this.content.setText(content);
    }

    public void setOkListener(View.OnClickListener onClickListener){
        // A null listener is ignored, so any listener set earlier stays attached, and the dialog
        // stays open unless that listener closes it.
        if(onClickListener!=null){
            OK.setOnClickListener(onClickListener);
        }

    }

}
