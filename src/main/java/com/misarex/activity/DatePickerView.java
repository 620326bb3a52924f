package com.misarex.activity;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date picker dialog of the medicine reminder form.
 */
public class DatePickerView extends DatePickerDialog {

    public DatePickerView(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, listener, year, month, day);
    }

    public void myShow() {
        show();
    }
}
