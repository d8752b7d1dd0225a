// Stand-in for com.github.mikephil.charting.charts.PieChart (MPAndroidChart 3.0, served only by
// JitPack): draws each entry as a slice of the ring whose share of the circle is its share of the
// total, in its colour, clockwise from the top, with the slice space left between slices and the
// hole (a percentage of the radius, 50 unless set) left empty. animateY sweeps the slices open.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private float hole_radius = 50f;
    private float phase = 1f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoleRadius(float percent) {
        hole_radius = percent;
    }

    public void animateY(int duration_ms) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration_ms);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, where MPAndroidChart writes its no-data text in
        // the middle of the view.
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        int slices = 0;
        for (PieEntry e : entries) {
            if (e.getY() > 0) {
                total += e.getY();
                slices++;
            }
        }
        if (total <= 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        float radius = Math.min(width, height) / 2;
        float hole = radius * hole_radius / 100f;
        // The ring is one stroke of its own width, drawn along the circle halfway through it.
        float ring = radius - hole;
        float middle = hole + ring / 2;
        RectF oval = new RectF(cx - middle, cy - middle, cx + middle, cy + middle);
        float gap = slices > 1 && middle > 0 ? (float) Math.toDegrees(set.getSliceSpace() / middle) : 0f;

        paint.setStrokeWidth(ring);
        paint.setPathEffect(null);
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float value = entries.get(i).getY();
            if (value <= 0) {
                continue;
            }
            float sweep = 360f * value / total * phase;
            if (sweep > gap) {
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + gap / 2, sweep - gap, false, paint);
            }
            angle += sweep;
        }
    }
}
