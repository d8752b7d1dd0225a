/*
 * Places two text children above a point at the centre of the active section, and draws a vertical
 * line and a downward arrowhead to that point. setSection stores the index and count and requests
 * layout. onLayout then fills the shared target through getTarget and positions the text. It
 * records arrow_start_y, which onDraw reads. Until a section is set, target stays at the origin
 * and nothing is drawn.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.jalriro.R;

/** Lays out two lines of text above a target point, and draws a line and
 * indicator arrow from the text down to the middle of the active section.
 *
 */
public class EnPicturePagerPlaceholderLayout extends FrameLayout {

  /** index of the section the arrow is pointing at */
  Integer active_section = null;
  /** total number of sections */
  Integer num_sections = null;
  /** coordinates of the bottom of the line / base of the arrow */
  PointF target = new PointF();
  /** y coordinate of the top of the line */
  float arrow_start_y = 0;

  final float arrow_width;

  final float arrow_height;

  final Paint fg_stroke;

  final Paint fg_fill;

  final float xoffset;

  final float yoffset;

  final float padding;

  public EnPicturePagerPlaceholderLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Attributes are read by position in the styleable array, so these indices must follow its
    // declared order.
    TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.EnPicturePagerPlaceholderLayout);

    xoffset = ta.getDimension(1, 0);
    yoffset = ta.getDimension(2, 0);
    padding = ta.getDimension(3, 0);

    int fg_color = ta.getColor(0, 0xffffffff);
    float stroke_width = ta.getDimension(4, 0);

    fg_stroke = new Paint();
    fg_stroke.setStyle(Paint.Style.STROKE);
    fg_stroke.setStrokeWidth(stroke_width);
    fg_stroke.setColor(fg_color);

    fg_fill = new Paint();
    fg_fill.setStyle(Paint.Style.FILL);
    fg_fill.setColor(fg_color);

    arrow_width = ta.getDimension(5, 0);
    arrow_height = ta.getDimension(6, 0);

    // The layout editor previews the section read at index 7, out of three sections.
    if (isInEditMode()) {
      setSection(ta.getInt(7, 0), 3);
    }

    ta.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int child_count = getChildCount();
    int height_mode = MeasureSpec.AT_MOST;

    // inset of xoffset on each side
    int child_width_spec = MeasureSpec.makeMeasureSpec(Math.round(MeasureSpec.getSize(widthMeasureSpec) - (xoffset * 2)),
        MeasureSpec.AT_MOST);
    int child_height_spec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), height_mode);

    for (int i = 0; i < child_count; i++) {
      View v = getChildAt(i);
      if (v.getVisibility() != View.GONE) {
        v.measure(child_width_spec, child_height_spec);
      }
    }
    setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    float width = r - l;
    float height = b - t;

    float left = xoffset;
    float right = width - xoffset;

    getTarget(width, height, target);

    // Children 0 and 1 must exist and be EnTextView or the cast fails; each starts centred on
    // target.x.
    EnTextView line1 = (EnTextView) getChildAt(0);
    float a_hw = line1.getMeasuredWidth() / 2;
    float atleft = target.x - a_hw;
    float atright = target.x + a_hw;
    EnTextView line2 = (EnTextView) getChildAt(1);
    float b_hw = line2.getMeasuredWidth() / 2;
    float btleft = target.x - b_hw;
    float btright = target.x + b_hw;

    // Line1 ends on the baseline and line2 starts on it. With height 400, yoffset 40, line2 height
    // 30 and padding 10, the baseline is 180 and arrow_start_y is 220.
    float baseline = (height - yoffset) / 2;
    arrow_start_y = baseline + line2.getMeasuredHeight() + padding;

    // With target.y 230 in that case, the gap of 10 is under 20. arrow_start_y moves to 210 and
    // the baseline to 170, which lifts both lines.
    if ((target.y - arrow_start_y) < padding * 2) {
      /* keep the line at a fixed minimum length */

      arrow_start_y = target.y - padding * 2;
      baseline = arrow_start_y - padding - line2.getMeasuredHeight();
    }

    int gravity;
    if (Math.min(atleft, btleft) < left) {
      gravity = Gravity.LEFT;
      atleft = left;
      btleft = left;
      atright = atleft + line1.getMeasuredWidth();
      btright = btleft + line2.getMeasuredWidth();
    } else if (Math.max(atright, btright) > right) {
      gravity = Gravity.RIGHT;
      atright = right;
      btright = right;
      atleft = atright - line1.getMeasuredWidth();
      btleft = btright - line2.getMeasuredWidth();
    } else {
      gravity = Gravity.CENTER;
    }
    line1.setGravity(gravity);
    line1.layout(Math.round(atleft), Math.round(baseline - line1.getMeasuredHeight()), Math.round(atright), Math.round(baseline));
    line2.setGravity(gravity);
    line2.layout(Math.round(btleft), Math.round(baseline), Math.round(btright), Math.round(baseline + line2.getMeasuredHeight()));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Target remains at the origin until getTarget runs with a section set.
    if (!target.equals(0, 0)) {
      Path line = new Path();
      line.moveTo(target.x, arrow_start_y);
      line.lineTo(target.x, target.y);
      Path arrow = new Path();
      // The tip sits padding above yoffset from the bottom. The base is arrow_height higher, which
      // is target.y, so it meets the end of the line.
      arrow.moveTo(target.x, getMeasuredHeight() - yoffset - padding);
      arrow.rLineTo(-arrow_width / 2, -arrow_height);
      arrow.rLineTo(arrow_width, 0);
      arrow.close();
      canvas.drawPath(line, fg_stroke);
      canvas.drawPath(arrow, fg_fill);
    }
  }

  public void setSection(int i, int count) {
    active_section = i;
    num_sections = count;

    // The target and text positions are computed in onLayout, so a layout pass is requested too.
    requestLayout();
    invalidate();
  }

  /**
   * The inset width is split into equal slices and the target goes at the middle of the active
   * slice. Width 300, xoffset 15 and 3 sections give slices of 90, so section 1 has x 15 + 90 + 45
   * = 150. outTarget is left unchanged when no section is set.
   */
  void getTarget(float w, float h, PointF outTarget) {
    if (active_section == null || num_sections == null) {
      return;
    }

    float h_slice = (w - xoffset * 2) / num_sections;
    float x = h_slice * active_section + h_slice / 2;
    outTarget.set(xoffset + x, h - yoffset - padding - arrow_height);
  }
}
