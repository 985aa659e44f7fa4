/*
 * A date picker dialog that keeps a fixed title: setPermanentTitle stores and shows it, and each
 * date change puts it back after the superclass call, which may set a title of its own. Min and
 * max dates pass straight to the inner picker.
 */
package com.zenrolia.mediktor.mediktorui.generic;

import android.app.Activity;
import android.app.DatePickerDialog;

/**
 * A date picker whose title stays the one given, whatever date is picked.
 */
public class GenericDatePickerDialog extends DatePickerDialog {

    private String permanentTitle;

    public GenericDatePickerDialog(Activity activity, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(activity, listener, year, month, dayOfMonth);
    }

    public void setPermanentTitle(String title) {
        this.permanentTitle = title;
        setTitle(title);
    }

    public void setMaxDate(long maxDate) {
        getDatePicker().setMaxDate(maxDate);
    }

    public void setMinDate(long minDate) {
        getDatePicker().setMinDate(minDate);
    }

    @Override
    public void onDateChanged(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
        super.onDateChanged(view, year, month, dayOfMonth);
        // Null until setPermanentTitle is called, so the default title behaviour stands until
        // then.
        if (permanentTitle != null) {
            setTitle(permanentTitle);
        }
    }
}
