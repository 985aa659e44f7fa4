// Stand-in for HorizontalCalendar (devs.mulham.horizontalcalendar:horizontalcalendar), which no registry here serves: picks the dates to disable and how they look.
package devs.mulham.horizontalcalendar.utils;

import devs.mulham.horizontalcalendar.model.CalendarItemStyle;

import java.util.Calendar;

public interface HorizontalCalendarPredicate {

    /** True for a date that cannot be picked. */
    boolean test(Calendar date);

    /** How disabled dates look; null for the default grey text. */
    CalendarItemStyle style();
}
