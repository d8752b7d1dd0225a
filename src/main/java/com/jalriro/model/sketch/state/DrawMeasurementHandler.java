/*
 * Lets the user place a measurement between two snapped points, either by dragging from start to
 * end or by tapping a start point and then tapping or dragging to the end. Touch events update
 * shared point fields and push new sketch states. A release with distinct endpoints opens
 * SketchMeasurementEditorDialog, and only its confirmed value adds a SketchMeasurement and clears
 * the stored start. draw reads the same fields to preview the pending start handle and, while a
 * finger is down, the measurement line.
 */
package com.jalriro.model.sketch.state;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.jalriro.R;
import com.jalriro.linalg.LinAlgUtil;
import com.jalriro.modal.SketchMeasurementEditorDialog;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.serializable.SerializableTextPaint;
import com.jalriro.model.sketch.shape.SketchMeasurement;
import com.jalriro.model.sketch.state.util.PointHandle;
import com.jalriro.model.sketch.state.util.SnapStack;
import com.jalriro.util.Deferred;

public class DrawMeasurementHandler extends AbstractDrawHandler<DrawMeasurementHandler.DrawMeasurementState> {
  /**
   * Carries a pending start point between taps; null means no start has been chosen yet, which is
   * also the initial state.
   */
  static class DrawMeasurementState {
    final PointF initialPoint;

    DrawMeasurementState(PointF initialPoint) {
      // Callers pass the handler's reused eventMovePoint, which later events overwrite, so the
      // point goes through LinAlgUtil.clone instead of being kept as given.
      this.initialPoint = LinAlgUtil.clone(initialPoint);
    }
  }

  /**
   * Screen-space points feed only the slop test that decides whether the gesture was a drag; the
   * event-space points are snapped and become the measurement's endpoints.
   */
  final PointF screenDownPoint = new PointF();
  final PointF screenMovePoint = new PointF();
  /**
   * isDown gates the live preview in draw; didMove latches once slop is exceeded and is reset on
   * up and on cancel.
   */
  boolean isDown = false;
  boolean didMove = false;
  final PointF eventDownPoint = new PointF();
  final PointF eventMovePoint = new PointF();
  final Path path = new Path();
  final Path drawPath = new Path();
  final int color;
  final SerializableTextPaint.TextSize size;
  final SketchMeasurement.Placement placement;
  final Paint paint;
  final PointHandle pointHandle;
  final SerializableTextPaint textPaint;

  public DrawMeasurementHandler(StateOwner owner, int color, SerializableTextPaint.TextSize size, SketchMeasurement.Placement placement) {
    super(owner);
    this.color = color;
    this.size = size;
    this.placement = placement;
    this.paint = SketchMeasurement.createPaint(owner.getContext(), color);
    pointHandle = new PointHandle(owner.getContext(), color);
    // This paint is used only for the preview in draw; the committed shape gets the chosen size
    // instead.
    textPaint = SerializableTextPaint.create(owner.getContext(), color, 0, SerializableTextPaint.TextSize.normal);
  }

  @Override
  DrawMeasurementState getInitialState() {
    return new DrawMeasurementState(null);
  }

  @Override
  boolean touch(SketchTouchSlop slop, MotionEvent screen, MotionEvent event, final SketchState<DrawMeasurementState> state) {
    boolean handled = false;

    switch(event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        isDown = true;
        didMove = false;
        screenDownPoint.set(screen.getX(), screen.getY());
        screenMovePoint.set(screenDownPoint);

        eventDownPoint.set(event.getX(), event.getY());
        SnapStack.snap(pointHandle, slop, eventDownPoint, 15, state);

        // Seeding the move point from the snapped down point gives draw a valid end before any
        // move event arrives.
        eventMovePoint.set(eventDownPoint);
        owner.pushState(state.mutate().captureBaseScale(owner.captureBaseScale()).build());
        handled = true;
        break;
      case MotionEvent.ACTION_MOVE:
        screenMovePoint.set(screen.getX(), screen.getY());
        eventMovePoint.set(event.getX(), event.getY());

        SnapStack.snap(pointHandle, slop, eventMovePoint, 15, state);

        if(slop.didMove(screenDownPoint, screenMovePoint)) {
          didMove = true;
        }

        // Redraws only after the slop threshold, so jitter during a tap neither repaints nor
        // consumes the move.
        if(didMove) {
          owner.invalidate();
          handled = true;
        }
        break;
      case MotionEvent.ACTION_UP:
        screenMovePoint.set(screen.getX(), screen.getY());
        eventMovePoint.set(event.getX(), event.getY());

        SnapStack.snap(pointHandle, slop, eventMovePoint, 15, state);

        if(slop.didMove(screenDownPoint, screenMovePoint)) {
          didMove = true;
        }

        // A still tap with no pending start only stores the snapped tap point; for example, a tap
        // at (10, 20) becomes initialPoint and is drawn as a lone handle.
        if(!didMove && state.handlerState.initialPoint == null) {
          owner.pushState(state.mutate().set(new DrawMeasurementState(eventMovePoint)).build());
        } else {
          // the measurement tool requires unique start and end points so we get the actual start/end points
          // from either the mouse interaction or previous state if we're continuing from a prior selection.
          final PointF start = LinAlgUtil.clone(state.handlerState.initialPoint == null ? eventDownPoint : state.handlerState.initialPoint);
          final PointF end = LinAlgUtil.clone(eventMovePoint);

          // Example: with (10, 20) stored, a later tap that snaps back to (10, 20) gives equal
          // points, so the pending start is cleared instead of opening the dialog.
          if(start.equals(end)) {
            owner.pushState(state.mutate().set(new DrawMeasurementState(null)).build());
          } else {
            SketchMeasurementEditorDialog dialog = SketchMeasurementEditorDialog.newInstance(null, placement, start, end);
            // The shape is added only when the dialog resolves; its text and placement come from
            // the dialog's value, not from the handler's placement field.
            dialog.deferred.done(new Deferred.Callback<SketchMeasurementEditorDialog.Value>() {
              @Override
              public void call(SketchMeasurementEditorDialog.Value val) {
                SketchMeasurement shape = new SketchMeasurement(owner.getConfig(), state.getBaseScale(), color, size, start, end, val.text, val.placement);
                owner.pushState(state.mutate().add(shape).set(new DrawMeasurementState(null)).build());
              }
            });
            owner.showDialog(dialog);
          }
        }

        isDown = false;
        didMove = false;
        handled = true;
        break;
      case MotionEvent.ACTION_CANCEL:
        isDown = false;
        didMove = false;
        handled = true;
        break;
    }

    return handled;
  }

  @Override
  void draw(Canvas canvas, QueryableMatrix transform, SketchState<DrawMeasurementState> state) {
    // the starting point is the stored initial point, falling back to the touch-down point while dragging.
    if(state.handlerState.initialPoint != null || isDown) {
      PointF start = state.handlerState.initialPoint != null ? state.handlerState.initialPoint : eventDownPoint;
      // The end handle and the line appear only while a finger is down; between taps only the
      // start handle is shown.
      PointF end = isDown ? eventMovePoint : null;

      pointHandle.drawPoint(canvas, transform, start);

      if(end !=null) {
        pointHandle.drawPoint(canvas, transform, end);
        // "xxxx" is placeholder label text used only to lay out the preview; the path is mapped to
        // screen through transform before it is drawn.
        SketchMeasurement.DrawInfo drawInfo = new SketchMeasurement.DrawInfo(owner.getConfig(), state.getBaseScale(), placement, start, end, "xxxx", textPaint);
        transform.transformPath(drawInfo.path, drawPath);
        canvas.drawPath(drawPath, paint);
      }
    }
  }

  @Override
  SketchState<?> finish(SketchState<DrawMeasurementState> state) {
    // Leaving the tool commits nothing; a stored start point simply stays in the returned state.
    return state;
  }

  @Override
  public String getMinibarDescription(Context context) {
    return context.getResources().getString(
        R.string.sketch_minibar_draw_text,
        "Measurement",
        AbstractDrawHandler.getStrokeDescription(context, color),
        size.getDescription(context)
    );
  }
}
