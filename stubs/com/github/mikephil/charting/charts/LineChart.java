// Stand-in for com.github.mikephil.charting.charts.LineChart (MPAndroidChart 3.0, served only by
// JitPack): draws each line data set as a line through its entries, in its colour and width, dashed
// where the set asks for it, scaled so all the sets' points fill the view inside its padding. The
// axes, grid background and borders are kept as flags but not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends Chart<LineData> {
    private final XAxis x_axis = new XAxis();
    private final YAxis axis_left = new YAxis();
    private final YAxis axis_right = new YAxis();
    private boolean draw_grid_background = false;
    private boolean draw_borders = false;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean draw_grid_background) {
        this.draw_grid_background = draw_grid_background;
    }

    public void setDrawBorders(boolean draw_borders) {
        this.draw_borders = draw_borders;
    }

    public XAxis getXAxis() {
        return x_axis;
    }

    public YAxis getAxisLeft() {
        return axis_left;
    }

    public YAxis getAxisRight() {
        return axis_right;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, where MPAndroidChart writes its no-data text in
        // the middle of the view.
        if (data == null) {
            return;
        }
        float x_min = Float.MAX_VALUE, x_max = -Float.MAX_VALUE;
        float y_min = Float.MAX_VALUE, y_max = -Float.MAX_VALUE;
        float widest = 0f;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                x_min = Math.min(x_min, e.getX());
                x_max = Math.max(x_max, e.getX());
                y_min = Math.min(y_min, e.getY());
                y_max = Math.max(y_max, e.getY());
            }
            widest = Math.max(widest, set.getLineWidth());
        }
        if (x_min > x_max) {
            return; // no entries
        }
        // Half the widest line is kept free at the edges so no line is cut off.
        float left = getPaddingLeft() + widest / 2;
        float top = getPaddingTop() + widest / 2;
        float right = getWidth() - getPaddingRight() - widest / 2;
        float bottom = getHeight() - getPaddingBottom() - widest / 2;
        float x_scale = (right - left) / (x_max > x_min ? x_max - x_min : 1f);
        float y_scale = (bottom - top) / (y_max > y_min ? y_max - y_min : 1f);

        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                float x = left + (e.getX() - x_min) * x_scale;
                float y = bottom - (e.getY() - y_min) * y_scale;
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            paint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(path, paint);
        }
    }
}
