// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves: the legend of a chart, a colour and label per data set.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
