// Stand-in for com.github.mikephil.charting.data.PieDataSet (MPAndroidChart 3.0, served only by
// JitPack): the slices, their colours (reused in turn when there are fewer colours than slices) and
// the space between slices, in pixels. Value labels are kept as a flag but not drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));
    private boolean draw_values = true;
    private float slice_space = 0f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = new ArrayList<>(colors);
    }

    public void setDrawValues(boolean draw_values) {
        this.draw_values = draw_values;
    }

    public void setSliceSpace(float space) {
        // Taken as pixels with no limit here, where MPAndroidChart takes dp, holds it between 0
        // and 20 and converts it.
        slice_space = space;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public float getSliceSpace() {
        return slice_space;
    }
}
