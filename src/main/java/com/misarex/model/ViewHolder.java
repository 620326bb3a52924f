package com.misarex.model;

import android.widget.TextView;

/** The two text views of a selection row (DialogSelectAdapter, mDialogSelectAdapter). */
public class ViewHolder {
    public TextView text1;
    public TextView text2;
}
