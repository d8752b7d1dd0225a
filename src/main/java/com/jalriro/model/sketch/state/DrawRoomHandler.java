/*
 * Lets the user outline a room by tapping corner points, then tapping the first point again to
 * close it. Each still tap pushes a new state whose immutable point list holds one more snapped
 * point; drags are ignored. Closing, or leaving the tool through finish, runs flush, which turns
 * three or more points into a SketchRoom. On closing, the new room is taken out of the shapes and
 * handed to an EditRoomHandler.
 */
package com.jalriro.model.sketch.state;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.v4.util.Pair;
import android.view.MotionEvent;

import com.jalriro.R;
import com.jalriro.linalg.LinAlgUtil;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.shape.SketchRoom;
import com.jalriro.model.sketch.state.util.PointHandle;
import com.jalriro.model.sketch.state.util.SnapStack;

import java.util.ArrayList;

import org.pcollections.PVector;
import org.pcollections.TreePVector;

public class DrawRoomHandler extends AbstractDrawHandler<DrawRoomHandler.DrawRoomState> {
  static final float DEFAULT_WALL_HEIGHT_MULTIPLIER = 1.0f;

  static class DrawRoomState {
    /**
     * Corners in tap order; add returns a new state instead of changing this one, so earlier
     * states pushed to the owner keep their points.
     */
    final PVector<PointF> points;

    DrawRoomState() {
      this(TreePVector.<PointF>empty());
    }

    DrawRoomState(PVector<PointF> points) {
      this.points = points;
    }

    DrawRoomState add(PointF point) {
      return new DrawRoomState(points.plus(LinAlgUtil.clone(point)));
    }
  }

  final PointF screenDown = new PointF();
  final PointF screenMove = new PointF();
  boolean didMove = false;

  final PointF eventPoint = new PointF();

  final Path path = new Path();

  final PointHandle pointHandle;

  public DrawRoomHandler(StateOwner owner) {
    super(owner);

    pointHandle = new PointHandle(owner.getContext(), owner.getContext().getResources().getColor(R.color.enBlack));
  }

  @Override
  DrawRoomState getInitialState() {
    return new DrawRoomState();
  }

  @Override
  boolean touch(SketchTouchSlop slop, MotionEvent screen, MotionEvent event, SketchState<DrawRoomState> state) {
    // Overwritten on every event, and snapped only at the step where a corner is added.
    eventPoint.set(event.getX(), event.getY());

    switch(event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        didMove = false;
        screenDown.set(screen.getX(), screen.getY());
        break;
      case MotionEvent.ACTION_MOVE:
        screenMove.set(screen.getX(), screen.getY());
        if(slop.didMove(screenDown, screenMove)) {
          didMove = true;
        }
        break;
      case MotionEvent.ACTION_UP:
        screenMove.set(screen.getX(), screen.getY());
        if(slop.didMove(screenDown, screenMove)) {
          didMove = true;
        }

        // Movement past slop, or a cancel earlier in the gesture, makes the release do nothing and
        // return false.
        if(didMove) {
          // noop
        } else {
          if(state.handlerState.points.size() > 0) {
            // The close test compares the raw, unsnapped tap with the first corner at tolerance
            // 15, before snapping runs.
            boolean touchFirst = pointHandle.didTouch(slop, state.handlerState.points.get(0), eventPoint, 15);

            if(touchFirst) {
              Pair<SketchState<DrawRoomState>, SketchState.Hit<SketchRoom>> pair = flush(state);

              if(pair.second != null) {
                // Switches to EditRoomHandler without running finish, and removes the new room
                // from the pushed state's shapes; the edit handler receives it through the hit.
                owner.pushState(pair.first.setHandlerNoFinish(new EditRoomHandler(owner, pair.second)).mutate().remove(pair.second.shape).build());
              } else {
                // With fewer than three points, closing discards them and starts an empty outline.
                owner.pushState(pair.first.mutate().set(new DrawRoomState()).build());
              }

              return true;
            }
          }

          // Corner taps also snap to the owner's grid provider.
          SnapStack.snap(pointHandle, slop, eventPoint, 15, owner.getGridSnapProvider(), state);

          SketchState<?> next = state.mutate().set(state.handlerState.add(eventPoint)).build();
          owner.pushState(next);

          return true;
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        // Marks the gesture as moved, so a release after a cancel adds no point.
        didMove = true;
        break;
    }

    return false;
  }

  @Override
  void draw(Canvas canvas, QueryableMatrix transform, SketchState<DrawRoomState> state) {
    for(PointF point : state.handlerState.points) {
      pointHandle.drawPoint(canvas, transform, point);
    }

    // The preview is an open polyline through the corners in order; the closing edge back to the
    // first point is not drawn.
    if(state.handlerState.points.size() > 1) {
      path.rewind();
      PointF point;
      for(int i=0; i<state.handlerState.points.size(); i++) {
        point = state.handlerState.points.get(i);
        if(i == 0) {
          path.moveTo(point.x, point.y);
        } else {
          path.lineTo(point.x, point.y);
        }
      }

      pointHandle.drawPath(canvas, transform, path, 50);
    }
  }

  /**
   * Example: corners A, B and C give a room with three walls, one per point in order, with the
   * base scale captured at flush time; with fewer than three points the state is returned
   * unchanged and the hit is null.
   */
  Pair<SketchState<DrawRoomState>, SketchState.Hit<SketchRoom>> flush(SketchState<DrawRoomState> state) {
    if(state.handlerState.points.size() < 3) {
      return new Pair<SketchState<DrawRoomState>, SketchState.Hit<SketchRoom>>(state, null);
    } else {
      SketchState.Mutator<DrawRoomState> mutator = state.mutate();

      mutator.captureBaseScale(owner.captureBaseScale());

      ArrayList<SketchRoom.Wall> walls = new ArrayList<>();

      for(PointF point : state.handlerState.points) {
        walls.add(new SketchRoom.Wall(SketchRoom.WallType.wall, point));
      }

      SketchRoom room = new SketchRoom(owner.getConfig(), mutator.getBaseScale(), false, DEFAULT_WALL_HEIGHT_MULTIPLIER, walls);
      SketchState.Hit<SketchRoom> hit = mutator.addHit(room);
      return new Pair<>(mutator.build(), hit);
    }
  }

  @Override
  SketchState<DrawRoomState> finish(SketchState<DrawRoomState> state) {
    // Switching away commits a room when at least three corners exist; otherwise the pending
    // points are left as they are.
    return flush(state).first;
  }

  @Override
  public String getMinibarDescription(Context context) {
    return "Tap to create room outline.";
  }
}
