package com.jalriro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.jalriro.R;

/**
 * A ViewGroup that lays out its children horizontally, and evenly across its horizontal area. Adjacent children are
 * laid out so that they overlap each other by skipLarge.
 *
 */
@RemoteViews.RemoteView
public class EnOverlappingLinearLayout extends ViewGroup {

  int active_children = 0;
  final int overlap;

  public EnOverlappingLinearLayout(Context context) {
    super(context);

    // Each child is later widened by half this value into each neighbour, so adjacent children
    // share exactly this many pixels.
    overlap = context.getResources().getDimensionPixelSize(R.dimen.skipLarge);
  }

  public EnOverlappingLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    overlap = context.getResources().getDimensionPixelSize(R.dimen.skipLarge);
  }

  public EnOverlappingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    overlap = context.getResources().getDimensionPixelSize(R.dimen.skipLarge);
  }

  @Override
  public boolean shouldDelayChildPressedState() {
    return false;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int child_count = getChildCount();
    active_children = 0;
    for (int i = 0; i < child_count; i++) {
      View v = getChildAt(i);
      if (v.getVisibility() != View.GONE) {
        active_children++;
        measureChild(v, widthMeasureSpec, heightMeasureSpec);
      }
    }
    // The size comes only from the suggested minimum and the specs, not from the children, so the
    // parent must give this view a size.
    setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // active_children is set in onMeasure; with none visible there is nothing to lay out and no
    // division by zero.
    if (active_children == 0) {
      return;
    }

    int osh = overlap / 2;
    int width = r - l; // total width

    int child_count = getChildCount();

    // Integer division drops the remainder, so up to active_children - 1 pixels stay empty on the
    // right, e.g. 100 px over 3 children gives 33 px each.
    int col_width = width / active_children;
    int cols_count = 0;
    for (int i = 0; i < child_count; i++) {
      View v = getChildAt(i);
      if (v.getVisibility() != GONE) {
        // layout takes coordinates relative to this view, so the left edge starts at 0 and l is
        // not added.
        int x = cols_count * col_width;
        int x_end = x + col_width;
        // extend into the neighbouring columns by half the overlap
        if (cols_count != 0) {
          x -= osh;
        }
        if (cols_count != active_children - 1) {
          x_end += osh;
        }
        v.layout(x, 0, x_end, b - t);
        cols_count++;
      }
    }
  }
}
