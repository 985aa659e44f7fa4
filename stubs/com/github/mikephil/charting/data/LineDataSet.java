// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves: the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike MPAndroidChart, this stub copies the entry list instead of keeping the caller's list. It
 * stores line width and circle radius as given, where the library limits them and converts them to
 * pixels. It answers an empty colour list with black, where the library's lookup fails.
 */
public class LineDataSet {

    private final List<Entry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>(Collections.singletonList(Color.rgb(140, 234, 255)));
    private List<Integer> circleColors = new ArrayList<>(Collections.singletonList(Color.rgb(140, 234, 255)));
    private int fillColor = Color.rgb(140, 234, 255);
    private int circleHoleColor = Color.WHITE;
    private boolean drawCircleHole = true;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private float[] dash;
    private float dashPhase;
    private ValueFormatter valueFormatter;
    private float valueTextSize = 9f;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** The colour of the line at entry {@code index}, the colours taken in turn. */
    public int getColor(int index) {
        return colors.isEmpty() ? Color.BLACK : colors.get(index % colors.size());
    }

    public List<Integer> getCircleColors() {
        return circleColors;
    }

    public void setCircleColors(List<Integer> colors) {
        circleColors = colors;
    }

    public int getCircleColor(int index) {
        return circleColors.isEmpty() ? Color.BLACK : circleColors.get(index % circleColors.size());
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    /** In dp. */
    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** Draws the line as dashes of {@code lineLength} with gaps of {@code spaceLength} (dp). */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[] {lineLength, spaceLength};
        dashPhase = phase;
    }

    public float[] getDash() {
        return dash;
    }

    public float getDashPhase() {
        return dashPhase;
    }

    /** In dp. */
    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    public void setCircleHoleColor(int color) {
        circleHoleColor = color;
    }

    /** Null means the default formatting. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** In dp. */
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}
