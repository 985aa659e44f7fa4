// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves: the data sets of a line chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {

    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public LineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    /** Removes every data set. */
    public void clearValues() {
        dataSets.clear();
    }
}
