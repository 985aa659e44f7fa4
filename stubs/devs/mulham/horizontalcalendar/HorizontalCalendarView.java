// Stand-in for HorizontalCalendar (devs.mulham.horizontalcalendar:horizontalcalendar), which no registry here serves: the scrolling row of date cells that a layout holds.
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalCalendarView extends HorizontalScrollView {

    final LinearLayout row;
    int itemsOnScreen = 5;

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Each cell takes 1/itemsOnScreen of the width. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::sizeCells);
    }

    void sizeCells() {
        int width = getWidth() / Math.max(1, itemsOnScreen);
        for (int i = 0; i < row.getChildCount(); i++) {
            ViewGroup.LayoutParams params = row.getChildAt(i).getLayoutParams();
            params.width = width;
            row.getChildAt(i).setLayoutParams(params);
        }
    }
}
