// Stand-in for SpinnerDatePicker (com.tsongkha:spinnerdatepicker), which no registry here serves: day, month and year spinners kept within a range.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends LinearLayout {

    /** Told whenever a spinner moves. */
    interface OnChangedListener {
        void onChanged(DatePicker picker);
    }

    private final NumberPicker day;
    private final NumberPicker month;
    private final NumberPicker year;
    private final Calendar min;
    private final Calendar max;
    private final Calendar current = Calendar.getInstance();
    private OnChangedListener listener;

    DatePicker(Context context, boolean showDay, Calendar initial, Calendar min, Calendar max) {
        super(context);
        this.min = min;
        this.max = max;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        day = new NumberPicker(context);
        month = new NumberPicker(context);
        year = new NumberPicker(context);
        for (NumberPicker spinner : new NumberPicker[] {day, month, year}) {
            spinner.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            spinner.setOnValueChangedListener((picker, oldValue, newValue) -> onSpinnerChanged());
            addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (!showDay) {
            day.setVisibility(GONE);
        }
        set(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
    }

    void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public int getYear() {
        return current.get(Calendar.YEAR);
    }

    /** Zero-based, as in Calendar. */
    public int getMonth() {
        return current.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return current.get(Calendar.DAY_OF_MONTH);
    }

    private void onSpinnerChanged() {
        int y = year.getValue();
        int m = month.getValue();
        int maxDay = new GregorianCalendar(y, m, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        set(y, m, Math.min(day.getValue(), maxDay));
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    /** Moves to the date, pulled into [min, max], and limits each spinner to what the range allows. */
    private void set(int y, int m, int d) {
        current.clear();
        current.set(y, m, d);
        if (min != null && current.before(min)) {
            current.setTimeInMillis(min.getTimeInMillis());
        }
        if (max != null && current.after(max)) {
            current.setTimeInMillis(max.getTimeInMillis());
        }
        int cy = getYear();
        int cm = getMonth();
        boolean minYear = min != null && cy == min.get(Calendar.YEAR);
        boolean maxYear = max != null && cy == max.get(Calendar.YEAR);
        boolean minMonth = minYear && cm == min.get(Calendar.MONTH);
        boolean maxMonth = maxYear && cm == max.get(Calendar.MONTH);

        // With no minimum or maximum this stub lets the year spinner run 100 years either side of
        // the shown year, re-centred on each change. The library's builder always hands its picker
        // a minimum and a maximum, so this open case does not come up there.
        year.setMinValue(min != null ? min.get(Calendar.YEAR) : cy - 100);
        year.setMaxValue(max != null ? max.get(Calendar.YEAR) : cy + 100);
        year.setValue(cy);

        String[] names = new DateFormatSymbols().getShortMonths();
        int firstMonth = minYear ? min.get(Calendar.MONTH) : 0;
        int lastMonth = maxYear ? max.get(Calendar.MONTH) : 11;
        month.setDisplayedValues(null);
        month.setMinValue(firstMonth);
        month.setMaxValue(lastMonth);
        String[] shown = new String[lastMonth - firstMonth + 1];
        System.arraycopy(names, firstMonth, shown, 0, shown.length);
        month.setDisplayedValues(shown);
        month.setValue(cm);

        day.setMinValue(minMonth ? min.get(Calendar.DAY_OF_MONTH) : 1);
        day.setMaxValue(maxMonth ? max.get(Calendar.DAY_OF_MONTH) : current.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setValue(getDayOfMonth());
    }
}
