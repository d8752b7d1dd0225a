// Stand-in for com.github.mikephil.charting.data.PieData (MPAndroidChart 3.0, served only by
// JitPack): the one data set a PieChart draws.
package com.github.mikephil.charting.data;

public class PieData {
    private final PieDataSet data_set;

    public PieData(PieDataSet data_set) {
        this.data_set = data_set;
    }

    public PieDataSet getDataSet() {
        return data_set;
    }
}
