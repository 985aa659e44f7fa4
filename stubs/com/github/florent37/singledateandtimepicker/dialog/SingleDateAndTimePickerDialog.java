// Stand-in for SingleDateAndTimePicker (com.github.florent37:singledateandtimepicker), which no registry here serves: a dialog of date and time wheels that returns the chosen moment.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One spinner per part that is displayed; the parts left out keep the current date and time.
 * OK hands the resulting date to the listener.
 */
public final class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    private static final int DAYS_AROUND = 365;

    private SingleDateAndTimePickerDialog() {
    }

    public static final class Builder {
        private final Context context;
        private boolean bottomSheet;
        private boolean days = true;
        private boolean month;
        private boolean years;
        private boolean daysOfMonth;
        private boolean hours = true;
        private boolean minutes = true;
        private boolean amPm;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Shows the dialog along the bottom of the screen. */
        public Builder bottomSheet() {
            bottomSheet = true;
            return this;
        }

        /** Curved wheels; this stand-in's spinners are flat. */
        public Builder curved() {
            return this;
        }

        /** A spinner of days around today ("Today", "Mon 14 Dec", ...). */
        public Builder displayDays(boolean display) {
            days = display;
            return this;
        }

        public Builder displayMonth(boolean display) {
            month = display;
            return this;
        }

        public Builder displayYears(boolean display) {
            years = display;
            return this;
        }

        public Builder displayDaysOfMonth(boolean display) {
            daysOfMonth = display;
            return this;
        }

        public Builder displayHours(boolean display) {
            hours = display;
            return this;
        }

        public Builder displayMinutes(boolean display) {
            minutes = display;
            return this;
        }

        /** Hours from 1 to 12 with an AM/PM spinner instead of 0 to 23. */
        public Builder displayAmPm(boolean display) {
            amPm = display;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            Calendar now = Calendar.getInstance();
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER);
            List<Runnable> apply = new ArrayList<>();
            Calendar result = Calendar.getInstance();
            if (days) {
                String[] labels = new String[2 * DAYS_AROUND + 1];
                SimpleDateFormat format = new SimpleDateFormat("EEE d MMM");
                for (int i = 0; i < labels.length; i++) {
                    Calendar day = (Calendar) now.clone();
                    day.add(Calendar.DAY_OF_YEAR, i - DAYS_AROUND);
                    labels[i] = i == DAYS_AROUND ? "Today" : format.format(day.getTime());
                }
                NumberPicker spinner = spinner(row, 0, labels.length - 1, DAYS_AROUND, labels);
                apply.add(() -> result.add(Calendar.DAY_OF_YEAR, spinner.getValue() - DAYS_AROUND));
            }
            if (daysOfMonth) {
                NumberPicker spinner = spinner(row, 1, 31, now.get(Calendar.DAY_OF_MONTH), null);
                apply.add(() -> result.set(Calendar.DAY_OF_MONTH,
                        Math.min(spinner.getValue(), result.getActualMaximum(Calendar.DAY_OF_MONTH))));
            }
            if (month) {
                NumberPicker spinner = spinner(row, 0, 11, now.get(Calendar.MONTH), new DateFormatSymbols().getShortMonths());
                apply.add(0, () -> result.set(Calendar.MONTH, spinner.getValue()));
            }
            if (years) {
                int year = now.get(Calendar.YEAR);
                NumberPicker spinner = spinner(row, year - 100, year + 100, year, null);
                apply.add(0, () -> result.set(Calendar.YEAR, spinner.getValue()));
            }
            if (hours) {
                NumberPicker spinner = amPm
                        ? spinner(row, 1, 12, now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR), null)
                        : spinner(row, 0, 23, now.get(Calendar.HOUR_OF_DAY), null);
                apply.add(() -> {
                    if (amPm) {
                        result.set(Calendar.HOUR, spinner.getValue() % 12);
                    } else {
                        result.set(Calendar.HOUR_OF_DAY, spinner.getValue());
                    }
                });
            }
            if (minutes) {
                NumberPicker spinner = spinner(row, 0, 59, now.get(Calendar.MINUTE), null);
                apply.add(() -> result.set(Calendar.MINUTE, spinner.getValue()));
            }
            if (amPm) {
                NumberPicker spinner = spinner(row, 0, 1, now.get(Calendar.AM_PM), new DateFormatSymbols().getAmPmStrings());
                apply.add(() -> result.set(Calendar.AM_PM, spinner.getValue()));
            }
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(row)
                    .setPositiveButton(android.R.string.ok, (d, which) -> {
                        result.setTimeInMillis(now.getTimeInMillis());
                        result.set(Calendar.SECOND, 0);
                        result.set(Calendar.MILLISECOND, 0);
                        for (Runnable step : apply) {
                            step.run();
                        }
                        if (listener != null) {
                            listener.onDateSelected(result.getTime());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            // This stub keeps a plain AlertDialog and only moves its window to the bottom, then
            // widens it to full width after show(); the library's bottomSheet() shows the pickers
            // in a bottom sheet instead.
            if (bottomSheet && dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            dialog.show();
            if (bottomSheet && dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        private NumberPicker spinner(LinearLayout row, int min, int max, int value, String[] labels) {
            NumberPicker spinner = new NumberPicker(context);
            spinner.setMinValue(min);
            spinner.setMaxValue(max);
            if (labels != null) {
                spinner.setDisplayedValues(labels);
            }
            spinner.setValue(value);
            spinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            row.addView(spinner);
            return spinner;
        }
    }
}
