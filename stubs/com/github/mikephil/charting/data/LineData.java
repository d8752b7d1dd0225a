// Stand-in for com.github.mikephil.charting.data.LineData (MPAndroidChart 3.0, served only by
// JitPack): the line data sets one LineChart draws.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private final List<ILineDataSet> data_sets;

    public LineData(List<ILineDataSet> data_sets) {
        this.data_sets = data_sets;
    }

    public List<ILineDataSet> getDataSets() {
        return data_sets;
    }
}
