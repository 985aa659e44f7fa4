// Stand-in for HorizontalCalendar (devs.mulham.horizontalcalendar:horizontalcalendar), which no registry here serves: the text colour and background of a date cell.
package devs.mulham.horizontalcalendar.model;

import android.graphics.drawable.Drawable;

public class CalendarItemStyle {

    private final int textColor;
    private final Drawable background;

    public CalendarItemStyle(int textColor, Drawable background) {
        this.textColor = textColor;
        this.background = background;
    }

    public int getTextColor() {
        return textColor;
    }

    public Drawable getBackground() {
        return background;
    }
}
