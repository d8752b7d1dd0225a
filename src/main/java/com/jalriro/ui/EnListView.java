/*
 * Turns a mostly horizontal drag into swipe callbacks instead of list scrolling.
 * onInterceptTouchEvent and onTouchEvent share the start point, the accumulated distances and the
 * flags. A down event resets them, and move events add distance until horizontal travel beats
 * vertical travel and the doubled slop. After that, move events go to the listener until it
 * reports the swipe finished or the gesture ends with up or cancel.
 */
package com.jalriro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/** ListView that allows a swipe gesture */
public class EnListView extends ListView {

  /** Listens for swipe events */
  public interface OnSwipeListener {
    /**
     * Called as the user swipes
     *
     * @param dx
     *          horizontal distance from start of swipe
     * @param width
     *          width of the display region of the list view
     * @param height
     *          height of the display region of the list view
     * @return true once the swipe is finished and should be ended
     */
    boolean onSwipe(float dx, float width, float height);

    /**
     * Called when a handled swipe ends, either because onSwipe returned true or because the
     * gesture ended with up or cancel.
     */
    void onSwipeEnd();
  }

  /**
   * Twice the platform touch slop, so a swipe needs more travel than an ordinary drag.
   */
  private final int touch_slop;

  private float start_x;
  private float start_y;
  private float x_distance;
  private float y_distance;

  private boolean handle_swipe;
  private boolean done_swipe;
  /**
   * True when the down event reached this list's own onTouchEvent, so onTouchEvent also measures
   * distance.
   */
  private boolean touch_list;

  private OnSwipeListener swipe_listener;

  public EnListView(Context context, AttributeSet attrs) {
    super(context, attrs);

    touch_slop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
  }

  public void setOnSwipeListener(OnSwipeListener listener) {
    swipe_listener = listener;
  }

  /**
   * Each call adds the current offset from the start point, not the step since the last event.
   * Start_x 100 with moves to 110 then 120 gives x_distance 10 + 20 = 30.
   */
  private void addDistance(MotionEvent ev) {
    float cur_x = ev.getX();
    float cur_y = ev.getY();
    x_distance += Math.abs(cur_x - start_x);
    y_distance += Math.abs(cur_y - start_y);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean intercept = super.onInterceptTouchEvent(ev);

    switch (ev.getAction()) {
    case MotionEvent.ACTION_DOWN:
      handle_swipe = false;
      done_swipe = false;
      touch_list = false;
      start_x = ev.getX();
      start_y = ev.getY();
      x_distance = 0;
      y_distance = 0;
      break;
    case MotionEvent.ACTION_MOVE:
      if (!handle_swipe) {
        addDistance(ev);
        // A drag that is mostly horizontal but still below the slop, or has no listener, is not
        // intercepted, so children keep it.
        if (x_distance > y_distance) {
          if ((x_distance > touch_slop) && swipe_listener != null) {
            handle_swipe = true;
          } else {
            intercept = false;
          }
        }
      }
      break;
    }

    return intercept;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean ret = true;

    switch (ev.getAction()) {
    case MotionEvent.ACTION_DOWN:
      touch_list = true;
      break;
    case MotionEvent.ACTION_MOVE:
      if (touch_list) {
        addDistance(ev);
        if (x_distance > y_distance && (x_distance > touch_slop)) {
          handle_swipe = true;
        }
      }
      break;
    }

    if (handle_swipe && swipe_listener != null) {
      switch (ev.getAction()) {
      case MotionEvent.ACTION_MOVE:
        if (!done_swipe) {
          // dx is signed from the down position, so a leftward swipe is negative.
          done_swipe = swipe_listener.onSwipe(ev.getX() - start_x, getWidth(), getHeight());
        }
        if (!done_swipe) {
          // swipe still in progress
          return ret;
        }
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        break;
      // Any other action is consumed and leaves the swipe running.
      default:
        return ret;
      }
      // Reached when the listener finished the swipe or the gesture ended; the flags are cleared
      // before onSwipeEnd is called.
      handle_swipe = false;
      touch_list = false;
      swipe_listener.onSwipeEnd();
    } else {
      ret = super.onTouchEvent(ev);
    }

    return ret;
  }

  @Override
  public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    super.requestDisallowInterceptTouchEvent(disallowIntercept);
  }
}
