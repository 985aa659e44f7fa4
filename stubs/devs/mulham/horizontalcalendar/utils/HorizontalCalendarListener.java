// Stand-in for HorizontalCalendar (devs.mulham.horizontalcalendar:horizontalcalendar), which no registry here serves: told when a date is picked.
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

public abstract class HorizontalCalendarListener {

    /** {@code position} is the date's index in the range, the first date being 0. */
    public abstract void onDateSelected(Calendar date, int position);
}
