package com.jalriro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.jalriro.adapter.StableIDArrayAdapter;

/** ListView whose rows can be dragged to a new place; a row's handle starts the drag */
public class EnReorderableListView extends ListView {

  private int down_x;
  private int down_y;
  private int drag_position = INVALID_POSITION;

  public EnReorderableListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Drags the row under the last touch-down until the finger lifts */
  public void startDrag() {
    // If the last touch-down was not on a row, this is INVALID_POSITION and no drag starts.
    drag_position = pointToPosition(down_x, down_y);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
      // The point is recorded on every touch-down, because the handle calls startDrag later in the
      // gesture.
      down_x = (int) ev.getX();
      down_y = (int) ev.getY();
    }
    // Once a drag has started, the rest of the gesture comes to this list, not to the handle.
    return drag_position != INVALID_POSITION || super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (drag_position == INVALID_POSITION) {
      return super.onTouchEvent(ev);
    }
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        // The dragged row swaps places with each row the finger moves onto.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        // The list's adapter must be a StableIDArrayAdapter.
        StableIDArrayAdapter adapter = (StableIDArrayAdapter) getAdapter();
        // Disabled rows are never swapped. A jump over several rows in one move swaps the two
        // ends: from 2 to 5 swaps rows 2 and 5 and leaves 3 and 4 in place.
        if (position != INVALID_POSITION && position != drag_position && adapter.isEnabled(position)) {
          adapter.swap(drag_position, position);
          adapter.notifyDataSetChanged();
          drag_position = position;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        drag_position = INVALID_POSITION;
        break;
    }
    // Every event of a drag is consumed, so the list does not scroll or click meanwhile.
    return true;
  }
}
