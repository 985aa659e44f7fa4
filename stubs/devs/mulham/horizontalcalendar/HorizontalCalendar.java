// Stand-in for HorizontalCalendar (devs.mulham.horizontalcalendar:horizontalcalendar), which no registry here serves: fills a HorizontalCalendarView with the dates of a range and reports the picked one.
package devs.mulham.horizontalcalendar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import devs.mulham.horizontalcalendar.model.CalendarItemStyle;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarPredicate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One cell per day of the range (month, day number, weekday). Today, or the nearest end of the
 * range, starts selected; tapping an enabled cell selects it and tells the listener.
 */
public class HorizontalCalendar {

    private static final int SELECTED_BACKGROUND = Color.rgb(0, 121, 107);

    private final HorizontalCalendarView view;
    private final List<Calendar> dates = new ArrayList<>();
    private final List<Boolean> disabled = new ArrayList<>();
    private HorizontalCalendarListener calendarListener;
    private int selected = -1;

    private HorizontalCalendar(Builder builder) {
        view = builder.activity.findViewById(builder.viewId);
        view.itemsOnScreen = builder.datesOnScreen;
        view.row.removeAllViews();
        Calendar day = (Calendar) builder.start.clone();
        startOfDay(day);
        Calendar today = Calendar.getInstance();
        startOfDay(today);
        int todayIndex = 0;
        SimpleDateFormat top = new SimpleDateFormat("MMM");
        SimpleDateFormat middle = new SimpleDateFormat("dd");
        SimpleDateFormat bottom = new SimpleDateFormat("EEE");
        while (!day.after(builder.end)) {
            Calendar date = (Calendar) day.clone();
            boolean off = builder.predicate != null && builder.predicate.test(date);
            CalendarItemStyle style = off && builder.predicate != null ? builder.predicate.style() : null;
            int position = dates.size();
            LinearLayout cell = new LinearLayout(view.getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 8, 0, 8);
            addText(cell, top.format(date.getTime()), builder.topSize, builder.showTop);
            addText(cell, middle.format(date.getTime()), builder.middleSize, true);
            addText(cell, bottom.format(date.getTime()), builder.bottomSize, builder.showBottom);
            if (off) {
                int color = style != null ? style.getTextColor() : Color.LTGRAY;
                for (int i = 0; i < cell.getChildCount(); i++) {
                    ((TextView) cell.getChildAt(i)).setTextColor(color);
                }
                if (style != null && style.getBackground() != null) {
                    cell.setBackground(style.getBackground());
                }
            } else {
                cell.setOnClickListener(v -> pick(position));
            }
            view.row.addView(cell, new LinearLayout.LayoutParams(view.getWidth() / Math.max(1, view.itemsOnScreen),
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            if (!date.after(today)) {
                todayIndex = position;
            }
            dates.add(date);
            disabled.add(off);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        view.post(view::sizeCells);
        if (!dates.isEmpty()) {
            select(todayIndex);
        }
    }

    private static void startOfDay(Calendar day) {
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
    }

    private static void addText(LinearLayout cell, String text, float sizeSp, boolean show) {
        TextView label = new TextView(cell.getContext());
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        label.setVisibility(show ? View.VISIBLE : View.GONE);
        cell.addView(label);
    }

    private void select(int position) {
        if (selected >= 0) {
            view.row.getChildAt(selected).setBackgroundColor(Color.TRANSPARENT);
            setTextColor(selected, Color.DKGRAY, Typeface.NORMAL);
        }
        selected = position;
        view.row.getChildAt(position).setBackgroundColor(SELECTED_BACKGROUND);
        setTextColor(position, Color.WHITE, Typeface.BOLD);
        View cell = view.row.getChildAt(position);
        // In this stub only a tap changes the selection, and scrolling by hand leaves it where it
        // was. In the library, the date centred once scrolling stops becomes the selected one and
        // is reported to the listener.
        view.post(() -> view.smoothScrollTo(cell.getLeft() - (view.getWidth() - cell.getWidth()) / 2, 0));
    }

    private void setTextColor(int position, int color, int style) {
        LinearLayout cell = (LinearLayout) view.row.getChildAt(position);
        for (int i = 0; i < cell.getChildCount(); i++) {
            ((TextView) cell.getChildAt(i)).setTextColor(color);
            ((TextView) cell.getChildAt(i)).setTypeface(null, style);
        }
    }

    private void pick(int position) {
        if (disabled.get(position)) {
            return;
        }
        select(position);
        if (calendarListener != null) {
            calendarListener.onDateSelected((Calendar) dates.get(position).clone(), position);
        }
    }

    public HorizontalCalendarListener getCalendarListener() {
        return calendarListener;
    }

    public void setCalendarListener(HorizontalCalendarListener listener) {
        calendarListener = listener;
    }

    public static class Builder {
        final Activity activity;
        final int viewId;
        Calendar start;
        Calendar end;
        HorizontalCalendarPredicate predicate;
        int datesOnScreen = 5;
        boolean showTop = true;
        boolean showBottom = true;
        float topSize = 14;
        float middleSize = 24;
        float bottomSize = 14;

        public Builder(Activity activity, int viewId) {
            this.activity = activity;
            this.viewId = viewId;
        }

        /** The first and last dates shown, both included. */
        public Builder range(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder disableDates(HorizontalCalendarPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder datesNumberOnScreen(int count) {
            datesOnScreen = count;
            return this;
        }

        public ConfigBuilder configure() {
            return new ConfigBuilder(this);
        }

        public HorizontalCalendar build() {
            if (start == null || end == null || end.before(start)) {
                throw new IllegalStateException("The range must be set, its end not before its start");
            }
            return new HorizontalCalendar(this);
        }
    }

    public static class ConfigBuilder {
        private final Builder builder;

        ConfigBuilder(Builder builder) {
            this.builder = builder;
        }

        /** Whether the month shows above the day number. */
        public ConfigBuilder showTopText(boolean show) {
            builder.showTop = show;
            return this;
        }

        /** Whether the weekday shows below the day number. */
        public ConfigBuilder showBottomText(boolean show) {
            builder.showBottom = show;
            return this;
        }

        /** Text sizes in sp of the month, the day number and the weekday. */
        public ConfigBuilder textSize(float top, float middle, float bottom) {
            builder.topSize = top;
            builder.middleSize = middle;
            builder.bottomSize = bottom;
            return this;
        }

        public Builder end() {
            return builder;
        }
    }
}
