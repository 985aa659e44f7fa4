// Stand-in for SpinnerDatePicker (com.tsongkha:spinnerdatepicker), which no registry here serves: a dialog with the date spinners that hands the chosen date to its callback.
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.DateFormat;
import java.util.Calendar;

public class DatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker picker;
    private final boolean showTitle;

    DatePickerDialog(Context context, Context spinnerContext, OnDateSetListener callback, boolean showTitle,
            boolean showDay, Calendar initial, Calendar min, Calendar max) {
        super(context);
        this.showTitle = showTitle;
        picker = new DatePicker(spinnerContext, showDay, initial, min, max);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface dialog, int which) -> {
            if (callback != null) {
                picker.clearFocus();
                callback.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface dialog, int which) -> dialog.cancel());
        picker.setOnChangedListener(p -> updateTitle());
        updateTitle();
    }

    private void updateTitle() {
        if (showTitle) {
            Calendar date = Calendar.getInstance();
            date.clear();
            date.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            setTitle(DateFormat.getDateInstance(DateFormat.MEDIUM).format(date.getTime()));
        }
    }
}
