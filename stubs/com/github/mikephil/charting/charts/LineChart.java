// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves: a line chart view that draws its data sets.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Draws the axes, limit lines, lines, circles and value labels of its data, scaled to fit the
 * view. It has no gestures: the touch, drag and zoom switches are only kept.
 */
public class LineChart extends View {

    /**
     * Kept only for callers' settings and never drawn; the library draws the description text in
     * the bottom-right corner by default.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueFormatter defaultFormatter = new ValueFormatter() {
    };
    private LineData data;
    /**
     * Starts true here, while the library leaves the grid background off until it is enabled.
     */
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** Drops the data; the chart shows that it has none. */
    public void clear() {
        data = null;
        invalidate();
    }

    /**
     * Only redraws, since onDraw recomputes the ranges from the data on every pass; the library
     * needs this call to recalculate its axis ranges after the data changes.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Shows all the data; as this chart never zooms, it only redraws. */
    public void fitScreen() {
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Extra space (dp) around the drawing. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static String label(AxisBase axis, ValueFormatter fallback, float value) {
        ValueFormatter formatter = axis.getValueFormatter();
        return (formatter != null ? formatter : fallback).getFormattedValue(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        boolean empty = true;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    xMin = Math.min(xMin, e.getX());
                    xMax = Math.max(xMax, e.getX());
                    yMin = Math.min(yMin, e.getY());
                    yMax = Math.max(yMax, e.getY());
                    empty = false;
                }
            }
        }
        if (empty) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // Widens the y range so left-axis limit lines fit, which the library does not do (there a
        // limit line outside the axis range is simply not visible); right-axis limit lines are
        // never drawn here.
        for (LimitLine line : axisLeft.getLimitLines()) {
            yMin = Math.min(yMin, line.getLimit());
            yMax = Math.max(yMax, line.getLimit());
        }
        if (yMax == yMin) {
            yMax += 1;
            yMin -= 1;
        }
        if (xMax == xMin) {
            xMax += 0.5f;
            xMin -= 0.5f;
        }
        float axisText = dp(xAxis.getTextSize());
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float left = dp(extraLeft) + (axisLeft.isEnabled() ? dp(axisLeft.getTextSize()) * 3 : 0);
        float right = getWidth() - dp(extraRight) - (axisRight.isEnabled() ? dp(axisRight.getTextSize()) * 3 : 0);
        float top = dp(extraTop) + (xAxis.isEnabled() && !xBottom ? axisText * 1.5f : 0);
        float bottom = getHeight() - dp(extraBottom) - (xAxis.isEnabled() && xBottom ? axisText * 1.5f : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        float sx = (right - left) / (xMax - xMin);
        // Both y axes share this one scale, built from all data sets with no margin, while the
        // library scales each axis from the data sets that depend on it and by default adds space
        // above and below.
        float sy = (bottom - top) / (yMax - yMin);

        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setStrokeWidth(dp(1));
        // No grid lines are drawn for either axis, though the library draws them by default.
        if (xAxis.isEnabled()) {
            float y = xBottom ? bottom : top;
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(axisText);
            paint.setTextAlign(Paint.Align.CENTER);
            float step = Math.max(1, (float) Math.ceil((xMax - xMin) * axisText * 3 / (right - left)));
            for (float x = (float) Math.ceil(xMin); x <= xMax; x += step) {
                canvas.drawText(label(xAxis, defaultFormatter, x), left + (x - xMin) * sx,
                        xBottom ? bottom + axisText * 1.2f : top - axisText * 0.4f, paint);
            }
        }
        for (YAxis axis : new YAxis[] {axisLeft, axisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            float x = axis == axisLeft ? left : right;
            paint.setColor(axis.getAxisLineColor());
            canvas.drawLine(x, top, x, bottom, paint);
            paint.setColor(axis.getTextColor());
            paint.setTextSize(dp(axis.getTextSize()));
            paint.setTextAlign(axis == axisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            // Five evenly spaced raw values, where the library picks rounded intervals for a
            // default of six labels.
            for (int i = 0; i <= 4; i++) {
                float value = yMin + (yMax - yMin) * i / 4;
                canvas.drawText(label(axis, defaultFormatter, value), axis == axisLeft ? x - dp(4) : x + dp(4),
                        bottom - (value - yMin) * sy, paint);
            }
        }
        for (LimitLine line : axisLeft.getLimitLines()) {
            float y = bottom - (line.getLimit() - yMin) * sy;
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(dp(line.getLineWidth()));
            canvas.drawLine(left, y, right, y, paint);
        }
        for (LineDataSet set : data.getDataSets()) {
            drawSet(canvas, set, left, bottom, xMin, yMin, sx, sy);
        }
        if (legend.isEnabled()) {
            paint.setTextSize(dp(10));
            paint.setTextAlign(Paint.Align.LEFT);
            float x = left;
            for (LineDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor(0));
                canvas.drawRect(x, getHeight() - dp(10), x + dp(8), getHeight() - dp(2), paint);
                paint.setColor(Color.BLACK);
                String text = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(text, x + dp(12), getHeight() - dp(2), paint);
                x += dp(24) + paint.measureText(text);
            }
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set, float left, float bottom, float xMin, float yMin,
            float sx, float sy) {
        int count = set.getEntryCount();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        float[] dash = set.getDash();
        if (dash != null && dash[0] + dash[1] > 0) {
            paint.setPathEffect(new DashPathEffect(new float[] {dp(dash[0]), dp(dash[1])}, dp(set.getDashPhase())));
        }
        for (int i = 1; i < count; i++) {
            Entry a = set.getEntryForIndex(i - 1);
            Entry b = set.getEntryForIndex(i);
            Path path = new Path();
            path.moveTo(left + (a.getX() - xMin) * sx, bottom - (a.getY() - yMin) * sy);
            path.lineTo(left + (b.getX() - xMin) * sx, bottom - (b.getY() - yMin) * sy);
            paint.setColor(set.getColor(i - 1));
            canvas.drawPath(path, paint);
        }
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(set.getValueTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        ValueFormatter formatter = set.getValueFormatter() != null ? set.getValueFormatter() : defaultFormatter;
        float radius = dp(set.getCircleRadius());
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = left + (e.getX() - xMin) * sx;
            float y = bottom - (e.getY() - yMin) * sy;
            paint.setColor(set.getCircleColor(i));
            canvas.drawCircle(x, y, radius, paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(x, y, radius / 2, paint);
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(formatter.getFormattedValue(e.getY()), x, y - radius - dp(2), paint);
        }
    }
}
