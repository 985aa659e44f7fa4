// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves: turns a chart value into its label.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public abstract class ValueFormatter {

    /** The value with one decimal, e.g. "72.5"; subclasses may label values otherwise. */
    public String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), "%.1f", value);
    }
}
