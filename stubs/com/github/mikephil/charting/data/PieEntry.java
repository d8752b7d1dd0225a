// Stand-in for com.github.mikephil.charting.data.PieEntry (MPAndroidChart 3.0, served only by
// JitPack): one slice's value (kept as the entry's y). PieChart does not draw labels.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }
}
