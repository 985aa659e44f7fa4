// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves: a y axis with its limit lines.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YAxis extends AxisBase {

    private final List<LimitLine> limitLines = new ArrayList<>();

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public List<LimitLine> getLimitLines() {
        return Collections.unmodifiableList(limitLines);
    }
}
