// Stand-in for com.github.mikephil.charting.data.LineDataSet (MPAndroidChart 3.0, served only by
// JitPack). Line width and dash lengths are given in dp and kept in pixels. LineChart draws the line
// only: circles at the points and value labels are kept as flags but not drawn.
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private float line_width = dp(1f);
    private DashPathEffect dash;
    private boolean draw_circles = true;
    private boolean draw_values = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    private static float dp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public void enableDashedLine(float line_length, float space_length, float phase) {
        dash = new DashPathEffect(new float[] { dp(line_length), dp(space_length) }, dp(phase));
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Any width is kept here, where MPAndroidChart holds it between 0 and 10 dp before converting
     * it.
     */
    public void setLineWidth(float width) {
        line_width = dp(width);
    }

    public void setDrawCircles(boolean draw_circles) {
        this.draw_circles = draw_circles;
    }

    public void setDrawValues(boolean draw_values) {
        this.draw_values = draw_values;
    }

    @Override
    public List<Entry> getEntries() {
        return entries;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return line_width;
    }

    @Override
    public DashPathEffect getDashPathEffect() {
        return dash;
    }
}
