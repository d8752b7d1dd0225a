// Stand-in for com.github.mikephil.charting.charts.Chart (MPAndroidChart 3.0, served only by
// JitPack): what LineChart and PieChart share. The charts draw their data only; the description,
// the legend and the touch flag are kept but neither drawn nor acted on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;

public abstract class Chart<D> extends View {
    protected D data;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private String description;
    private boolean touch_enabled = true;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Takes effect at the next draw (callers invalidate). */
    public void setData(D data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean touch_enabled) {
        this.touch_enabled = touch_enabled;
    }
}
