// Stand-in for SpinnerDatePicker (com.tsongkha:spinnerdatepicker), which no registry here serves: builds the date dialog.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.view.ContextThemeWrapper;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SpinnerDatePickerDialogBuilder {

    private Context context;
    private DatePickerDialog.OnDateSetListener callback;
    private int spinnerTheme;
    private boolean showTitle = true;
    private boolean showDaySpinner = true;
    /**
     * Without defaultDate, minDate or maxDate this stub opens on the current date and leaves the
     * range open at both ends. The library's builder starts from fixed default dates for all three
     * instead.
     */
    private Calendar defaultDate = Calendar.getInstance();
    private Calendar minDate;
    private Calendar maxDate;

    public SpinnerDatePickerDialogBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
        return this;
    }

    /** The style of the spinners. */
    public SpinnerDatePickerDialogBuilder spinnerTheme(int theme) {
        spinnerTheme = theme;
        return this;
    }

    /** Whether the dialog's title shows the chosen date. */
    public SpinnerDatePickerDialogBuilder showTitle(boolean show) {
        showTitle = show;
        return this;
    }

    public SpinnerDatePickerDialogBuilder showDaySpinner(boolean show) {
        showDaySpinner = show;
        return this;
    }

    /** The first date shown; the month is zero-based. */
    public SpinnerDatePickerDialogBuilder defaultDate(int year, int monthOfYear, int dayOfMonth) {
        defaultDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        return this;
    }

    public SpinnerDatePickerDialogBuilder minDate(int year, int monthOfYear, int dayOfMonth) {
        minDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        return this;
    }

    public SpinnerDatePickerDialogBuilder maxDate(int year, int monthOfYear, int dayOfMonth) {
        maxDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        return this;
    }

    public DatePickerDialog build() {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        // Equal minimum and maximum dates pass this check, giving a one-day range. The library
        // throws the same message unless the maximum is strictly after the minimum.
        if (minDate != null && maxDate != null && maxDate.before(minDate)) {
            throw new IllegalArgumentException("Max date is not after Min date");
        }
        Context spinnerContext = spinnerTheme != 0 ? new ContextThemeWrapper(context, spinnerTheme) : context;
        return new DatePickerDialog(context, spinnerContext, callback, showTitle, showDaySpinner, defaultDate,
                minDate, maxDate);
    }
}
