// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves: the description of a chart, shown only when it has text (none is set here).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
