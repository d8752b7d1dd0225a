/*
 * Lets the user edit one sketch room as a closed ring of inner wall corners paired with a ring of
 * outer corners. Supported edits are dragging corners, inserting a corner at a wall midpoint,
 * deleting a corner by dropping it on a neighbour, moving the whole room, previewing a wall height
 * and cutting openings into walls. The committed room lives in the immutable EditRoomState held by
 * SketchState. During a gesture, overrideCollection holds a WallCollection view layered over that
 * state, and draw renders the view instead. On release, flush folds the view or the pending
 * translation into a new EditRoomState and pushes it; finish flushes once more and re-adds a
 * rebuilt SketchRoom.
 */
package com.jalriro.model.sketch.state;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.jalriro.R;
import com.jalriro.linalg.LinAlgUtil;
import com.jalriro.linalg.LineSegment;
import com.jalriro.linalg.Vector;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.shape.SketchRoom;
import com.jalriro.model.sketch.shape.SketchShape;
import com.jalriro.model.sketch.state.util.PointHandle;
import com.jalriro.model.sketch.state.util.SnapStack;
import com.jalriro.ui.brand.Brand;
import com.jalriro.util.EnDrawUtil;
import com.jalriro.util.JalriroError;

import java.util.ArrayList;

import org.pcollections.PVector;
import org.pcollections.TreePVector;

/**
 * The handler state is an EditRoomState. The mutable fields below hold per-gesture and per-frame
 * scratch data on the handler itself, outside the pushed state.
 */
public class EditRoomHandler extends StateHandler<EditRoomHandler.EditRoomState> {

  private static final String TAG = "EditRoomHandler";

  /**
   * Source of the initial state through hit.shape; finish puts the edited room back at
   * hit.layerIndex.
   */
  final SketchState.Hit<SketchRoom> hit;
  /**
   * Both paths are rewound at the start of each draw pass and reused, so drawing allocates no new
   * paths.
   */
  final Path path = new Path();
  final Path ceilingPath = new Path();
  /**
   * outerBounds grows over both inner and outer corners, while innerBounds grows over inner
   * corners only. Together they place the ceiling outline above the room.
   */
  final RectF outerBounds = new RectF();
  final RectF innerBounds = new RectF();
  final Matrix matrix = new Matrix();
  final PointF midPoint = new PointF();
  /**
   * Square around the down point, padded on every side by the sketch touch slop, in event
   * coordinates. A wall line crossing it counts as grabbed.
   */
  final RectF downRect = new RectF();
  /**
   * eventDown and eventMove come from the event argument and give the translation offset.
   * screenDown and screenMove come from the screen event and only decide whether the finger moved
   * past the slop.
   */
  final PointF eventDown = new PointF();
  final PointF eventMove = new PointF();
  final PointF eventPoint = new PointF();
  final PointF screenDown = new PointF();
  final PointF screenMove = new PointF();
  final PointHandle pointHandle;
  final PointHandle.Icon pointDeleteIcon;
  /**
   * Opening mode needs two taps. After the first valid tap, hasOpeningPoint is true and
   * openingPoint1 holds the point snapped to a wall; the second tap fills openingPoint2.
   */
  boolean hasOpeningPoint = false;
  final PointF openingPoint1 = new PointF();
  final PointF openingPoint2 = new PointF();
  boolean didTouch = false;
  /**
   * Set once screen-space movement exceeds the slop and kept for the rest of the gesture; a
   * release without it counts as a tap.
   */
  boolean didMove = false;
  /**
   * Non-null while a corner drag, a corner insert or a wall-height preview is under way. Both draw
   * passes, touchOpening and flush read it in place of state.handlerState.
   */
  WallCollection overrideCollection;

  public EditRoomHandler(StateOwner owner, SketchState.Hit<SketchRoom> hit) {
    super(owner);
    this.hit = hit;
    // Handles and lines start in black; the delete icon marks neighbouring corners that a dragged
    // corner can be dropped on.
    final Resources res = owner.getContext().getResources();
    pointHandle = new PointHandle(owner.getContext(), res.getColor(R.color.enBlack));
    pointDeleteIcon =
        new PointHandle.Icon(res.getDrawable(R.drawable.sketch_handle_delete));
  }

  @Override
  EditRoomState getInitialState() {
    // Seeds walls, outer corners, the height multiple and the ceiling flag from the room, with
    // opening mode off.
    return EditRoomState.fromRoom(hit.shape);
  }

  @Override
  void draw(Canvas canvas, QueryableMatrix transform, SketchState<EditRoomState> state) {
    // The isAddingOpening flag lives in the pushed state, so undoing a toggleOpening also switches
    // the drawing and touch behaviour back.
    if (state.handlerState.isAddingOpening) {
      drawOpening(canvas, transform, state);
    } else {
      drawNormal(canvas, transform, state);
    }
  }

  @Override
  boolean touch(
      SketchTouchSlop slop,
      MotionEvent screen,
      MotionEvent event,
      SketchState<EditRoomState> state) {
    return state.handlerState.isAddingOpening
        ? touchOpening(slop, screen, event, state)
        : touchNormal(slop, screen, event, state);
  }

  void drawNormal(Canvas canvas, QueryableMatrix transform, SketchState<EditRoomState> state) {
    path.rewind();
    ceilingPath.rewind();
    outerBounds.setEmpty();
    innerBounds.setEmpty();
    // The colour is reset every frame because drawOpening switches pointHandle to the brand
    // highlight.
    pointHandle.setColor(owner.getConfig().getResources().getColor(R.color.enBlack), 0);
    // A gesture preview takes precedence over the committed state.
    final WallCollection collection =
        overrideCollection != null ? overrideCollection : state.handlerState;
    float translateX = eventMove.x - eventDown.x;
    float translateY = eventMove.y - eventDown.y;
    // A room translation is shown only when the down landed on a wall line (didTouch) and the
    // finger has moved on at least one axis.
    final boolean isTranslating = didTouch && (translateX != 0f || translateY != 0f);
    final int numWalls = collection.size();
    for (int currentIndex = 0; currentIndex < numWalls; ++currentIndex) {
      // Indices wrap around the ring so the last segment closes back to the first corner. For
      // example, with 4 walls, index 0 gets prev 3 and next 1.
      int prevIndex = (currentIndex - 1 + numWalls) % numWalls;
      int nextIndex = (currentIndex + 1) % numWalls;
      final PointF currentInner = collection.inner(currentIndex);
      final PointF nextInner = collection.inner(nextIndex);
      final PointF currentOuter = collection.outer(currentIndex);
      final PointF nextOuter = collection.outer(nextIndex);

      // The wall type at index i describes the segment from corner i to corner i+1. Only wall
      // segments draw their inner and outer lines, which leaves a gap at each opening.
      if (collection.wallType(currentIndex) == SketchRoom.WallType.wall) {
        path.moveTo(currentInner.x, currentInner.y);
        path.lineTo(nextInner.x, nextInner.y);
        path.moveTo(currentOuter.x, currentOuter.y);
        path.lineTo(nextOuter.x, nextOuter.y);
      }

      // A corner gets handles and an outer-to-inner connector when either segment meeting there is
      // a wall. A corner between two openings draws nothing.
      if (collection.wallType(currentIndex) == SketchRoom.WallType.wall ||
          collection.wallType(prevIndex) == SketchRoom.WallType.wall) {
        // Corner handles are hidden during any override or translation, so only the moving outline
        // shows.
        if (overrideCollection == null && !isTranslating) {
          pointHandle.drawPoint(canvas, transform, currentInner);
          pointHandle.drawPoint(canvas, transform, currentOuter);
        }
        path.moveTo(currentOuter.x, currentOuter.y);
        path.lineTo(currentInner.x, currentInner.y);
      }

      if (state.handlerState.showCeiling) {
        // The first corner resets both rectangles, and later corners grow them. Because
        // outerBounds also takes outer corners, it always encloses innerBounds.
        if (currentIndex == 0) {
          EnDrawUtil.setRect(innerBounds, currentInner.x, currentInner.y);
          EnDrawUtil.setRect(outerBounds, currentInner.x, currentInner.y);
        } else {
          innerBounds.union(currentInner.x, currentInner.y);
          outerBounds.union(currentInner.x, currentInner.y);
        }
        outerBounds.union(currentOuter.x, currentOuter.y);
        ceilingPath.moveTo(currentInner.x, currentInner.y);
        ceilingPath.lineTo(nextInner.x, nextInner.y);
      }
    }

    // The translation preview shifts the finished path, not the corners, so the state stays
    // unchanged until flush applies the same offset.
    if (isTranslating) {
      matrix.reset();
      matrix.postTranslate(translateX, translateY);
      path.transform(matrix);
    }
    pointHandle.drawPath(canvas, transform, path,200);

    // Small midpoint handles mark wall segments where a new corner can be inserted. touchNormal
    // tests the same midpoints to start an InsertInner.
    if (!isTranslating && overrideCollection == null) {
      for (int i = 0; i < numWalls; ++i) {
        if (collection.wallType(i) == SketchRoom.WallType.wall) {
          LineSegment.midpoint(midPoint, collection.inner(i), collection.inner((i + 1) % numWalls));
          pointHandle.drawPoint(canvas, transform, midPoint, 10f);
        }
      }
    }

    if (state.handlerState.showCeiling) {
      // The ceiling is lifted so its lowest inner point lands a px(50f) gap above the room's top.
      // For example, with inner y from 100 to 300, outer top 80 and a gap of 50, the translation
      // is 300 − 80 + 50 = 270, so y 300 moves to 30, which is 50 above 80.
      float ceilingTranslation = innerBounds.bottom - outerBounds.top + owner.getConfig().px(50f);
      matrix.reset();
      matrix.postTranslate(0f, -ceilingTranslation);
      // The ceiling copy follows the room while a translation is previewed.
      if (isTranslating) {
        matrix.postTranslate(translateX, translateY);
      }
      ceilingPath.transform(matrix);
      pointHandle.drawPath(canvas, transform, ceilingPath,200);
    }

    // During a corner drag, delete icons sit on both neighbours only when the room has more than
    // three corners, matching allowDelete.
    if (overrideCollection instanceof DragInner) {
      DragInner dragInner = (DragInner) overrideCollection;
      if (dragInner.allowDelete()) {
        pointHandle.drawIcon(canvas, transform, dragInner.prevInnerPoint(), pointDeleteIcon);
        pointHandle.drawIcon(canvas, transform, dragInner.nextInnerPoint(), pointDeleteIcon);
      }
      pointHandle.drawPoint(canvas, transform, dragInner.getPoint());
    }
    if (overrideCollection instanceof DragOuter) {
      pointHandle.drawPoint(canvas, transform, ((DragOuter) overrideCollection).getPoint());
    }
    // A freshly inserted corner always shows the neighbours as drop targets; dropping on one turns
    // the view back into the unchanged parent.
    if (overrideCollection instanceof InsertInner) {
      InsertInner insertInner = (InsertInner) overrideCollection;
      pointHandle.drawIcon(canvas, transform, insertInner.prevInnerPoint(), pointDeleteIcon);
      pointHandle.drawIcon(canvas, transform, insertInner.nextInnerPoint(), pointDeleteIcon);
      pointHandle.drawPoint(canvas, transform, insertInner.getPoint());
    }
  }

  boolean touchNormal(
      SketchTouchSlop slop,
      MotionEvent screen,
      MotionEvent event,
      SketchState<EditRoomState> state) {
    // Event-space position of this event; every branch below reads it.
    eventPoint.set(event.getX(), event.getY());
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        screenDown.set(screen.getX(), screen.getY());
        screenMove.set(screenDown);
        eventDown.set(eventPoint);
        eventMove.set(eventPoint);
        downRect.set(eventPoint.x, eventPoint.y, eventPoint.x, eventPoint.y);
        downRect.inset(-slop.getSketchTouchSlop(), -slop.getSketchTouchSlop());
        didTouch = false;
        didMove = false;
        // Any preview left from an earlier gesture, including a wall-height preview, is discarded
        // on a new down.
        overrideCollection = null;
        float px = owner.getConfig().px(50f);
        // Offset distance between the inner and outer rings in event units. For example, px(50f) =
        // 100 at scale 1 with a multiple of 0.5 gives 50.
        float wallHeight = px * state.getBaseScale() * state.handlerState.wallHeightMultiple;
        int numWalls = state.handlerState.walls.size();
        // Scans corners from last to first. For each index, the inner corner is tried first, then
        // the outer corner, then the midpoint of the segment to the next corner, and the first
        // handle hit returns at once. Line hits only set didTouch and the scan goes on, so a
        // handle found later still wins over a line.
        for (int i = numWalls - 1; i >= 0; --i) {
          PointF point = state.handlerState.walls.get(i).point;
          if (pointHandle.didTouch(slop, point, eventPoint, 15f)) {
            overrideCollection =
                new DragInner(state.handlerState, wallHeight, i, eventPoint, false);
            // Grabbing a handle is not a translation, so didTouch is cleared even if an earlier
            // line test set it.
            didTouch = false;
            owner.invalidate();
            return true;
          }
          point = state.handlerState.outer.get(i);
          if (pointHandle.didTouch(slop, point, eventPoint, 15f)) {
            overrideCollection = new DragOuter(state.handlerState, wallHeight, i, eventPoint);
            didTouch = false;
            owner.invalidate();
            return true;
          }
          PointF start = state.handlerState.walls.get(i).point;
          PointF end = state.handlerState.walls.get((i + 1) % numWalls).point;
          LineSegment.midpoint(midPoint, start, end);
          if (pointHandle.didTouch(slop, midPoint, eventPoint, 15f)) {
            overrideCollection =
                new InsertInner(state.handlerState, wallHeight, i, eventPoint, false);
            didTouch = false;
            owner.invalidate();
            return true;
          }
          // The inner line, the outer line and the corner connector each count as grabbing the
          // room for translation. Unlike drawing, these tests ignore the wall type.
          if (LineSegment.intersectRect(start, end, downRect)) {
            didTouch = true;
          }
          start = state.handlerState.outer.get(i);
          end = state.handlerState.outer.get((i + 1) % numWalls);
          if (LineSegment.intersectRect(start, end, downRect)) {
            didTouch = true;
          }
          start = state.handlerState.outer.get(i);
          end = state.handlerState.walls.get(i).point;
          if (LineSegment.intersectRect(start, end, downRect)) {
            didTouch = true;
          }
        }
        // A down on a line is claimed. Otherwise the method falls through to return false.
        if (didTouch) {
          return true;
        }
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        screenMove.set(screen.getX(), screen.getY());
        // Movement is measured between the screen-space points against the slop, and once true it
        // stays true.
        if (slop.didMove(screenDown, screenMove)) {
          didMove = true;
        }
        eventMove.set(eventPoint);
        // SnapStack.snap receives eventMove, which the translation reads; the override
        // replacements below are passed eventPoint instead.
        SnapStack.snap(pointHandle, slop, eventMove, 15f, owner.getGridSnapProvider(), state);
        // Each move builds a fresh view from the original parent with the new point, so previews
        // never stack on one another.
        if (overrideCollection instanceof DragInner) {
          overrideCollection =
              ((DragInner) overrideCollection).replace(slop, pointHandle, eventPoint);
          owner.invalidate();
          return true;
        }
        if (overrideCollection instanceof DragOuter) {
          overrideCollection = ((DragOuter) overrideCollection).replace(eventPoint);
          owner.invalidate();
          return true;
        }
        if (overrideCollection instanceof InsertInner) {
          overrideCollection =
              ((InsertInner) overrideCollection).replace(slop, pointHandle, eventPoint);
          owner.invalidate();
          return true;
        }
        // A translation needs only a redraw, because drawNormal derives the offset from eventMove
        // and eventDown.
        if (didTouch) {
          owner.invalidate();
          return true;
        }
        break;
      }
      case MotionEvent.ACTION_UP: {
        screenMove.set(screen.getX(), screen.getY());
        if (slop.didMove(screenDown, screenMove)) {
          didMove = true;
        }
        eventMove.set(eventPoint);
        SnapStack.snap(pointHandle, slop, eventMove, 15f, owner.getGridSnapProvider(), state);
        // The release position is applied once more, so the stored geometry matches where the
        // finger lifted.
        if (overrideCollection instanceof DragInner) {
          overrideCollection =
              ((DragInner) overrideCollection).replace(slop, pointHandle, eventPoint);
        }
        if (overrideCollection instanceof DragOuter) {
          overrideCollection = ((DragOuter) overrideCollection).replace(eventPoint);
        }
        if (overrideCollection instanceof InsertInner) {
          overrideCollection =
              ((InsertInner) overrideCollection).replace(slop, pointHandle, eventPoint);
        }
        // A drag, insert, preview or line grab commits as one pushed state through flush, and all
        // gesture flags reset.
        if (overrideCollection != null || didTouch) {
          owner.pushState(flush(state));
          didMove = false;
          didTouch = false;
          overrideCollection = null;
          return true;
        } else if (!didMove) {
          SketchState.Hit<? extends SketchShape> hit =
              state.hit(slop, eventDown.x, eventDown.y, 63);
          if (hit != null) {
            owner.pushState(hit.editState(owner, state));
          } else {
            owner.pushState(state.setHandler(new MoveHandler(owner)));
          }
          return true;
        }
        break;
      }
      // Cancel drops the preview and pushes nothing.
      case MotionEvent.ACTION_CANCEL: {
        didTouch = false;
        didMove = false;
        overrideCollection = null;
        break;
      }
    }
    return false;
  }

  void drawOpening(Canvas canvas, QueryableMatrix transform, SketchState<EditRoomState> state) {
    path.rewind();
    ceilingPath.rewind();
    outerBounds.setEmpty();
    innerBounds.setEmpty();
    // Same source choice as drawNormal, so a wall-height preview also shows here.
    final WallCollection collection =
        overrideCollection != null ? overrideCollection : state.handlerState;
    final int numWalls = collection.size();
    // Opening mode draws only the inner lines of wall segments, in the highlight colour. Outer
    // corners here only widen the ceiling bounds.
    for (int currentIndex = 0; currentIndex < numWalls; ++currentIndex) {
      int nextIndex = (currentIndex + 1) % numWalls;
      final PointF currentInner = collection.inner(currentIndex);
      final PointF nextInner = collection.inner(nextIndex);
      if (collection.wallType(currentIndex) == SketchRoom.WallType.wall) {
        path.moveTo(currentInner.x, currentInner.y);
        path.lineTo(nextInner.x, nextInner.y);
      }
      if (state.handlerState.showCeiling) {
        if (currentIndex == 0) {
          EnDrawUtil.setRect(innerBounds, currentInner.x, currentInner.y);
          EnDrawUtil.setRect(outerBounds, currentInner.x, currentInner.y);
        } else {
          innerBounds.union(currentInner.x, currentInner.y);
          outerBounds.union(currentInner.x, currentInner.y);
        }
        PointF currentOuter = collection.outer(currentIndex);
        outerBounds.union(currentOuter.x, currentOuter.y);
        ceilingPath.moveTo(currentInner.x, currentInner.y);
        ceilingPath.lineTo(nextInner.x, nextInner.y);
      }
    }
    pointHandle.setColor(Brand.getHighlight(), 0);
    pointHandle.drawPath(canvas, transform, path, 200);
    if (state.handlerState.showCeiling) {
      float ceilingTranslation = innerBounds.bottom - outerBounds.top + owner.getConfig().px(50f);
      matrix.reset();
      matrix.postTranslate(0f, -ceilingTranslation);
      ceilingPath.transform(matrix);
      // The ceiling stays black so it stands apart from the highlighted walls.
      pointHandle.setColor(owner.getConfig().getResources().getColor(R.color.enBlack), 0);
      pointHandle.drawPath(canvas, transform, ceilingPath, 200);
    }
    // The first chosen point stays visible until the second tap resolves it.
    if (hasOpeningPoint) {
      pointHandle.drawPoint(canvas, transform, openingPoint1);
    }
  }

  boolean touchOpening(
      SketchTouchSlop slop,
      MotionEvent screen,
      MotionEvent event,
      SketchState<EditRoomState> state) {
    eventPoint.set(event.getX(), event.getY());
    // Read for every action, so a pending wall-height preview is where points are picked.
    final WallCollection collection =
        overrideCollection != null ? overrideCollection : state.handlerState;
    final int numWalls = collection.size();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        eventDown.set(eventPoint);
        eventMove.set(eventPoint);
        downRect.set(eventPoint.x, eventPoint.y, eventPoint.x, eventPoint.y);
        downRect.inset(-slop.getSketchTouchSlop(), -slop.getSketchTouchSlop());
        screenDown.set(screen.getX(), screen.getY());
        screenMove.set(screenDown);
        didTouch = false;
        didMove = false;
        // Only wall segments can take an opening, and the down is claimed on the first inner wall
        // line crossing downRect. didTouch is overwritten per segment, but the early return means
        // it ends false when the loop completes.
        for (int i = 0; i < numWalls; ++i) {
          PointF current = collection.inner(i);
          PointF next = collection.inner((i + 1) % numWalls);
          if (collection.wallType(i) == SketchRoom.WallType.wall) {
            didTouch = LineSegment.intersectRect(current, next, downRect);
            if (didTouch) {
              return true;
            }
          }
        }
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        eventMove.set(eventPoint);
        screenMove.set(screen.getX(), screen.getY());
        if (slop.didMove(screenDown, screenMove)) {
          didMove = true;
        }
        // Staying claimed keeps the gesture here, but moving never changes the opening points.
        return didTouch;
      }
      case MotionEvent.ACTION_UP: {
        eventMove.set(eventPoint);
        screenMove.set(screen.getX(), screen.getY());
        if (slop.didMove(screenDown, screenMove)) {
          didMove = true;
        }
        // Only a tap that began on a wall and stayed within the slop picks a point, and the point
        // comes from eventDown, not the release position.
        if (didTouch && !didMove) {
          if (!hasOpeningPoint) {
            if (pointOnWall(slop, collection, eventDown, openingPoint1)) {
              hasOpeningPoint = true;
              return true;
            }
          } else {
            if (pointOnWall(slop, collection, eventDown, openingPoint2)) {
              // Both points must lie on the same wall segment; the opening is cut into the first
              // such segment that insertOpening actually changes.
              for (int i = 0; i < numWalls; ++i) {
                PointF current = collection.inner(i);
                PointF next = collection.inner((i + 1) % numWalls);
                if (collection.wallType(i) == SketchRoom.WallType.wall) {
                  boolean onLine1 =
                      LineSegment.isPointOnLine(current, next, openingPoint1);
                  boolean onLine2 =
                      LineSegment.isPointOnLine(current, next, openingPoint2);
                  if (onLine1 && onLine2) {
                    float px = owner.getConfig().px(50f);
                    // Same formula as in touchNormal, using the current multiple.
                    float wallHeight = px * state.getBaseScale() * state.handlerState.wallHeightMultiple;
                    EditRoomState nextState = state.handlerState.insertOpening(
                        wallHeight,
                        state.handlerState.wallHeightMultiple,
                        collection,
                        i,
                        openingPoint1,
                        openingPoint2);
                    if (nextState != state.handlerState) {
                      // A successful cut pushes a state whose isAddingOpening is false, so the
                      // editor leaves opening mode.
                      owner.pushState(state.mutate().set(nextState).build());
                      didMove = false;
                      didTouch = false;
                      return true;
                    }
                  }
                }
              }
              // With no shared wall segment, or no change from insertOpening, the second point
              // becomes the new first point so the user can pick another end.
              openingPoint1.set(openingPoint2);
              return true;
            }
          }
        }
        break;
      }
      case MotionEvent.ACTION_CANCEL: {
        didTouch = false;
        didMove = false;
        break;
      }
    }
    return false;
  }

  /**
   * Snaps a point onto the nearest wall segment in ring order. A corner within the handle radius
   * wins and is copied exactly, which lets an opening start or end precisely at a segment end so
   * insertOpening detects cutStart or cutEnd. Otherwise LineSegment.pointOnLine with the slop
   * decides and fills out. The first match ends the search.
   */
  private boolean pointOnWall(
      SketchTouchSlop slop, WallCollection collection, PointF point, PointF out) {
    final int numWalls = collection.size();
    for (int i = 0; i < numWalls; ++i) {
      PointF current = collection.inner(i);
      PointF next = collection.inner((i + 1) % numWalls);
      if (collection.wallType(i) == SketchRoom.WallType.wall) {
        if (pointHandle.didTouch(slop, current, point, 15f)) {
          out.set(current);
          return true;
        }
        if (pointHandle.didTouch(slop, next, point, 15f)) {
          out.set(next);
          return true;
        }
        if (LineSegment.pointOnLine(slop.getSketchTouchSlop(), current, next, point, out)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Commits any pending gesture, then builds a SketchRoom from the walls, multiple, ceiling flag
   * and base scale and adds it back at the original layer index. The outer corners in the state
   * are not passed to SketchRoom.
   */
  @Override
  SketchState<?> finish(SketchState<EditRoomState> state) {
    final SketchState<EditRoomState> next = flush(state);
    final SketchRoom room = new SketchRoom(
        owner.getConfig(),
        next.getBaseScale(),
        next.handlerState.showCeiling,
        next.handlerState.wallHeightMultiple,
        next.handlerState.walls);
    return next.mutate().add(hit.layerIndex, room).build();
  }

  /**
   * An override wins over a translation, and its corners are copied into a new EditRoomState.
   * Otherwise a line grab that moved applies eventMove − eventDown as a translation. With neither,
   * the same state is returned unchanged.
   */
  private SketchState<EditRoomState> flush(SketchState<EditRoomState> state) {
    if (overrideCollection != null) {
      SketchState<EditRoomState> newState =
          state.mutate().set(state.handlerState.replaceCollection(overrideCollection)).build();
      overrideCollection = null;
      return newState;
    } else {
      float translateX = eventMove.x - eventDown.x;
      float translateY = eventMove.y - eventDown.y;
      if (didTouch && (translateX != 0 || translateY != 0)) {
        state = state.mutate().set(state.handlerState.translate(translateX, translateY)).build();
        didTouch = false;
      }
    }
    return state;
  }

  /**
   * Callers pass an untyped SketchState, so each public accessor checks the handler state type. A
   * mismatch is reported as nonfatal, and getters return 0 or false instead of throwing.
   */
  public float getWallHeightMultiple(SketchState<?> stateObj) {
    final float multiple;
    if (!(stateObj.handlerState instanceof EditRoomState)) {
      JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
      multiple = 0f;
    } else {
      EditRoomState handlerState = (EditRoomState) stateObj.handlerState;
      multiple = handlerState.wallHeightMultiple;
    }
    return multiple;
  }

  public boolean isShowingCeiling(SketchState<?> stateObj) {
    final boolean showing;
    if (!(stateObj.handlerState instanceof EditRoomState)) {
      JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
      showing = false;
    } else {
      EditRoomState handlerState = (EditRoomState) stateObj.handlerState;
      showing = handlerState.showCeiling;
    }
    return showing;
  }

  /**
   * Pushes a copy with showCeiling flipped, keeping walls and outer corners as they are.
   */
  public void toggleCeiling(SketchState<?> stateObj) {
    if (!(stateObj.handlerState instanceof EditRoomState)) {
      JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
    } else {
      SketchState<EditRoomState> state = (SketchState<EditRoomState>) stateObj;
      EditRoomState next = new EditRoomState(
          state.handlerState.walls,
          state.handlerState.outer,
          state.handlerState.wallHeightMultiple,
          !state.handlerState.showCeiling,
          state.handlerState.isAddingOpening);
      owner.pushState(state.mutate().set(next).build());
    }
  }

  /**
   * Unlike the toggles, this rebuilds the outer ring from the inner walls at the new height,
   * px(50f) × base scale × multiple, and stores the multiple with it.
   */
  public void setWallHeightMultiple(SketchState<?> stateObj, float wallHeightMultiple) {
    if (!(stateObj.handlerState instanceof EditRoomState)) {
      JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
    } else {
      SketchState<EditRoomState> state = (SketchState<EditRoomState>) stateObj;
      float wallHeight =
          owner.getConfig().px(50f) * state.getBaseScale() * wallHeightMultiple;
      EditRoomState next = new EditRoomState(
          state.handlerState.walls,
          wallHeight,
          wallHeightMultiple,
          state.handlerState.showCeiling,
          state.handlerState.isAddingOpening);
      owner.pushState(state.mutate().set(next).build());
    }
  }

  /**
   * Preview only, with nothing pushed. A null multiple clears the preview; otherwise an
   * OverrideWallHeight view shows the new outer ring. While set, flush through finish would commit
   * it, and the next touch down discards it.
   */
  public void overrideWallHeightMultiple(SketchState<?> stateObj, Float wallHeightMultiple) {
    if (!(stateObj.handlerState instanceof EditRoomState)) {
      JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
    } else {
      SketchState<EditRoomState> state = (SketchState<EditRoomState>) stateObj;
      if (wallHeightMultiple == null) {
        overrideCollection = null;
      } else {
        float wallHeight =
            owner.getConfig().px(50f) * state.getBaseScale() * wallHeightMultiple;
        overrideCollection = new OverrideWallHeight(state.handlerState, wallHeight);
      }
      owner.invalidate();
    }
  }

  public boolean isAddingOpening(SketchState<?> stateObj) {
    final boolean adding;
    if (!(stateObj.handlerState instanceof EditRoomState)) {
      JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
      adding = false;
    } else {
      EditRoomState handlerState = (EditRoomState) stateObj.handlerState;
      adding = handlerState.isAddingOpening;
    }
    return adding;
  }

  /**
   * hasOpeningPoint is cleared on every toggle, so a half-chosen opening is not carried into the
   * next session.
   */
  public void toggleOpening(SketchState<?> stateObj) {
    if (!(stateObj.handlerState instanceof EditRoomState)) {
      JalriroError.nonfatal(TAG, "illegal state downcast", new Throwable());
    } else {
      SketchState<EditRoomState> state = (SketchState<EditRoomState>) stateObj;
      EditRoomState next = new EditRoomState(
          state.handlerState.walls,
          state.handlerState.outer,
          state.handlerState.wallHeightMultiple,
          state.handlerState.showCeiling,
          !state.handlerState.isAddingOpening);
      hasOpeningPoint = false;
      owner.pushState(state.mutate().set(next).build());
    }
  }

  /**
   * A read-only ring of corners. inner(i) and outer(i) are the matching corners on each side of
   * the wall, and wallType(i) types the segment from corner i to corner (i + 1) mod size. Each
   * preview class wraps a parent and overrides only what changes.
   */
  interface WallCollection {
    int size();
    PointF inner(int index);
    PointF outer(int index);
    SketchRoom.WallType wallType(int index);
  }

  /**
   * Immutable snapshot pushed through SketchState. walls and outer must have the same length,
   * because every reader indexes outer by wall index.
   */
  public static class EditRoomState implements WallCollection {

    final PVector<SketchRoom.Wall> walls;
    final PVector<PointF> outer;
    final boolean showCeiling;
    final float wallHeightMultiple;
    final boolean isAddingOpening;

    public EditRoomState(
        PVector<SketchRoom.Wall> walls,
        PVector<PointF> outer,
        float wallHeightMultiple,
        boolean showCeiling,
        boolean isAddingOpening) {
      this.walls = walls;
      this.outer = outer;
      this.showCeiling = showCeiling;
      this.wallHeightMultiple = wallHeightMultiple;
      this.isAddingOpening = isAddingOpening;
    }

    /**
     * Derives the outer ring from the walls at the given wall height through offsetPoints with
     * flag 0, the same direction every inner-to-outer rebuild in this file uses.
     */
    public EditRoomState(
        PVector<SketchRoom.Wall> walls,
        float wallHeight,
        float wallHeightMultiple,
        boolean showCeiling,
        boolean isAddingOpening) {
      this.walls = walls;
      this.showCeiling = showCeiling;
      this.wallHeightMultiple = wallHeightMultiple;
      this.isAddingOpening = isAddingOpening;
      this.outer = TreePVector.from(SketchRoom.offsetPoints(new SketchRoom.PointList() {
        @Override
        public int size() {
          return walls.size();
        }

        @Override
        public PointF get(int i) {
          return walls.get(i).point;
        }
      }, wallHeight, 0));
    }

    /**
     * Reads the view once into persistent vectors, so the result no longer depends on the parent
     * view. The height multiple and both flags carry over.
     */
    public EditRoomState replaceCollection(final WallCollection collection) {
      final int numWalls = collection.size();
      ArrayList<SketchRoom.Wall> mutableWalls = new ArrayList<>(numWalls);
      ArrayList<PointF> mutableOuter = new ArrayList<>(numWalls);
      for (int i = 0; i < numWalls; ++i) {
        mutableWalls.add(new SketchRoom.Wall(collection.wallType(i), collection.inner(i)));
        mutableOuter.add(collection.outer(i));
      }
      return new EditRoomState(
          TreePVector.from(mutableWalls),
          TreePVector.from(mutableOuter),
          wallHeightMultiple, showCeiling, isAddingOpening);
    }

    /**
     * Shifts every inner and outer corner by the same offset into new points, so the ring shape is
     * kept.
     */
    public EditRoomState translate(float x, float y) {
      final int numWalls = walls.size();
      ArrayList<SketchRoom.Wall> mutableWalls = new ArrayList<>(numWalls);
      ArrayList<PointF> mutableOuter = new ArrayList<>(numWalls);
      for (int i = 0; i < numWalls; ++i) {
        SketchRoom.Wall currentWall = walls.get(i);
        PointF currentOuter = outer.get(i);
        PointF wallPoint = new PointF(currentWall.point.x + x, currentWall.point.y + y);
        PointF outerPoint = new PointF(currentOuter.x + x, currentOuter.y + y);
        mutableWalls.add(new SketchRoom.Wall(currentWall.type, wallPoint));
        mutableOuter.add(outerPoint);
      }
      return new EditRoomState(
          TreePVector.from(mutableWalls),
          TreePVector.from(mutableOuter),
          wallHeightMultiple, showCeiling, isAddingOpening);
    }

    /**
     * Cuts an opening between p1 and p2 on the segment starting at wallIndex. Each point is placed
     * by its distance from the segment start; the callers check that both lie on the segment. The
     * result gains 0, 1 or 2 corners, the outer ring is rebuilt, and opening mode is switched off.
     */
    public EditRoomState insertOpening(
        float wallHeight,
        float wallHeightMultiple,
        WallCollection collection,
        int wallIndex,
        PointF p1,
        PointF p2) {
      final int numWalls = collection.size();
      PointF current = collection.inner(wallIndex);
      PointF next = collection.inner((wallIndex + 1) % numWalls);
      Vector wallVec = new Vector(current, next);
      float wallLength = wallVec.magnitude();
      float p1Mag = new Vector(current, p1).magnitude();
      float p2Mag = new Vector(current, p2).magnitude();
      // The nearer point becomes notch1, so taps in either order give the same cut.
      float notch1Mag = Math.min(p1Mag, p2Mag);
      float notch2Mag = Math.max(p1Mag, p2Mag);
      PointF notch1 = wallVec.scale(notch1Mag / wallLength).add(current);
      PointF notch2 = wallVec.scale(notch2Mag / wallLength).add(current);
      // Ends within LinAlgUtil.isClose of the segment's start or end merge with the existing
      // corners instead of adding zero-length segments.
      boolean cutStart = LinAlgUtil.isClose(notch1Mag, 0f);
      boolean cutEnd = LinAlgUtil.isClose(notch2Mag, wallLength);
      ArrayList<SketchRoom.Wall> mutableWalls = new ArrayList<>(numWalls);
      for (int i = 0; i < numWalls; ++i) {
        if (i == wallIndex) {
          // For example, on a segment 10 long with points at 3 and 7: neither end is cut, so the
          // segment becomes wall from current, opening from 3, and wall from 7. With points at 0
          // and 10, the whole segment turns into an opening.
          if (cutStart && cutEnd) {
            mutableWalls.add(new SketchRoom.Wall(SketchRoom.WallType.opening, current));
          } else if (cutStart) {
            mutableWalls.add(new SketchRoom.Wall(SketchRoom.WallType.opening, current));
            mutableWalls.add(new SketchRoom.Wall(SketchRoom.WallType.wall, notch2));
          } else if (cutEnd) {
            mutableWalls.add(new SketchRoom.Wall(SketchRoom.WallType.wall, current));
            mutableWalls.add(new SketchRoom.Wall(SketchRoom.WallType.opening, notch1));
          } else {
            mutableWalls.add(new SketchRoom.Wall(SketchRoom.WallType.wall, current));
            mutableWalls.add(new SketchRoom.Wall(SketchRoom.WallType.opening, notch1));
            mutableWalls.add(new SketchRoom.Wall(SketchRoom.WallType.wall, notch2));
          }
        } else {
          mutableWalls.add(new SketchRoom.Wall(collection.wallType(i), collection.inner(i)));
        }
      }
      // The outer ring is rebuilt because the corner count can change.
      ArrayList<PointF> mutableOuter = SketchRoom.offsetPoints(new SketchRoom.PointList() {
        @Override
        public int size() {
          return mutableWalls.size();
        }

        @Override
        public PointF get(int i) {
          return mutableWalls.get(i).point;
        }
      }, wallHeight, 0);
      return new EditRoomState(
          TreePVector.from(mutableWalls),
          TreePVector.from(mutableOuter),
          wallHeightMultiple, showCeiling, false);
    }

    /**
     * Opening mode always starts off for a newly entered room.
     */
    public static EditRoomState fromRoom(SketchRoom room) {
      return new EditRoomState(room.walls, room.outerPoints, room.wallHeightMultiple, room.showCeiling, false);
    }

    @Override
    public int size() {
      return walls.size();
    }

    @Override
    public PointF inner(int i) {
      return walls.get(i).point;
    }

    @Override
    public PointF outer(int i) {
      return outer.get(i);
    }

    @Override
    public SketchRoom.WallType wallType(int i) {
      return walls.get(i).type;
    }
  }

  /**
   * Preview of dragging inner corner index to point. With isDeleting set, the view drops that
   * corner entirely and joins its neighbours with a wall segment. The outer ring is recomputed
   * from the moved or reduced inner ring.
   */
  static class DragInner implements WallCollection {

    private final WallCollection parent;
    private final float wallHeight;
    private final int index;
    private final PointF point;
    private final boolean isDeleting;
    private final ArrayList<PointF> outerPoints;

    DragInner(
        final WallCollection parent,
        final float wallHeight,
        final int index,
        final PointF point,
        final boolean isDeleting) {
      this.parent = parent;
      this.wallHeight = wallHeight;
      this.index = index;
      // eventPoint is reused on every event, so the view keeps its own copy.
      this.point = LinAlgUtil.clone(point);
      this.isDeleting = isDeleting;
      // A deleting view offsets the ring with the dragged corner removed.
      if (isDeleting) {
        outerPoints = SketchRoom.offsetPoints(new SketchRoom.PointList() {
          @Override
          public int size() {
            return parent.size() - 1;
          }

          @Override
          public PointF get(int i) {
            return parent.inner(i >= index ? i + 1 : i);
          }
        }, wallHeight, 0);
      } else {
        outerPoints = SketchRoom.offsetPoints(new SketchRoom.PointList() {
          @Override
          public int size() {
            return parent.size();
          }

          @Override
          public PointF get(int i) {
            return i == index ? point : parent.inner(i);
          }
        }, wallHeight, 0);
      }
    }

    @Override
    public int size() {
      return isDeleting ? parent.size() - 1 : parent.size();
    }

    @Override
    public PointF inner(int i) {
      return isDeleting ? parent.inner(i >= index ? i + 1 : i) : (i == index ? point : parent.inner(i));
    }

    @Override
    public PointF outer(int i) {
      return isDeleting ? outerPoints.get(i) : outerPoints.get(i);
    }

    @Override
    public SketchRoom.WallType wallType(int i) {
      // Deleting corner 2 of 5, the view reads parent corners 0, 1, 3, 4, and segment 1 (corner 1
      // to 3) is forced to a wall.
      return isDeleting
          ? (i == index - 1 ? SketchRoom.WallType.wall : parent.wallType(i >= index ? i + 1 : i))
          : parent.wallType(i);
    }

    DragInner replace(SketchTouchSlop slop, PointHandle handle, PointF nextPoint) {
      // Each move rebuilds from the same parent and decides anew whether the drop would delete.
      return new DragInner(parent, wallHeight, index, nextPoint, shouldDelete(slop, handle, nextPoint));
    }

    PointF getPoint() {
      return point;
    }

    /**
     * Both neighbours wrap around the parent ring.
     */
    PointF prevInnerPoint() {
      return parent.inner((index - 1 + parent.size()) % parent.size());
    }

    PointF nextInnerPoint() {
      return parent.inner((index + 1) % parent.size());
    }

    /**
     * More than three corners are required, so deleting one still leaves a closed polygon of at
     * least three.
     */
    boolean allowDelete() {
      return parent.size() > 3;
    }

    /**
     * Deletes when the dragged point lands within the handle radius of either neighbour.
     */
    boolean shouldDelete(SketchTouchSlop slop, PointHandle handle, PointF ref) {
      return allowDelete() && (
          handle.didTouch(slop, prevInnerPoint(), ref, 15f)
              || handle.didTouch(slop, nextInnerPoint(), ref, 15f));
    }
  }

  /**
   * Preview of a new inner corner inserted after index, on the segment from corner index to index
   * + 1. With isDeleting set, the view equals the parent, cancelling the insert.
   */
  static class InsertInner implements WallCollection {

    private final WallCollection parent;
    private final float wallHeight;
    private final int index;
    private final PointF point;
    private final boolean isDeleting;
    private final ArrayList<PointF> outerPoints;

    InsertInner(final WallCollection parent, float wallHeight, int index, PointF point, boolean isDeleting) {
      this.parent = parent;
      this.wallHeight = wallHeight;
      this.index = index;
      this.point = LinAlgUtil.clone(point);
      this.isDeleting = isDeleting;
      if (isDeleting) {
        outerPoints = null;
      } else {
        // offsetPoints calls inner, which reads index, point and isDeleting, so those fields must
        // be assigned before this runs.
        outerPoints = SketchRoom.offsetPoints(new SketchRoom.PointList() {
          @Override
          public int size() {
            return parent.size() + 1;
          }

          @Override
          public PointF get(int i) {
            return inner(i);
          }
        }, wallHeight, 0);
      }
    }

    @Override
    public int size() {
      return isDeleting ? parent.size() : parent.size() + 1;
    }

    @Override
    public PointF inner(int i) {
      return isDeleting ? parent.inner(i) : (
          i <= index ? parent.inner(i) : ((i - 1) == index ? point : parent.inner(i - 1))
      );
    }

    @Override
    public PointF outer(int i) {
      return isDeleting ? parent.outer(i) : outerPoints.get(i);
    }

    @Override
    public SketchRoom.WallType wallType(int i) {
      // Parent of 4, index 1: corners p0, p1, new, p2, p3 with types t0, wall, t1, t2, t3. The
      // part before the new corner is always a wall, and the part after it keeps the split
      // segment's old type.
      return isDeleting ? parent.wallType(i) : (
          i < index ? parent.wallType(i) : (i == index ? SketchRoom.WallType.wall : parent.wallType(i - 1))
      );
    }

    InsertInner replace(SketchTouchSlop slop, PointHandle handle, PointF nextPoint) {
      return new InsertInner(parent, wallHeight, index, nextPoint, shouldDelete(slop, handle, nextPoint));
    }

    PointF getPoint() {
      return point;
    }

    /**
     * The ends of the split segment serve as drop targets.
     */
    PointF prevInnerPoint() {
      return parent.inner(index);
    }

    PointF nextInnerPoint() {
      return parent.inner((index + 1) % parent.size());
    }

    boolean shouldDelete(SketchTouchSlop slop, PointHandle handle, PointF ref) {
      return handle.didTouch(slop, prevInnerPoint(), ref, 15f) || handle.didTouch(slop, nextInnerPoint(), ref, 15f);
    }
  }

  /**
   * Keeps the inner ring and type of the parent and shows only an outer ring offset by the preview
   * height.
   */
  static class OverrideWallHeight implements WallCollection {

    final WallCollection parent;
    final float wallHeight;
    final ArrayList<PointF> outerPoints;

    OverrideWallHeight(WallCollection parent, float wallHeight) {
      this.parent = parent;
      this.wallHeight = wallHeight;
      this.outerPoints = SketchRoom.offsetPoints(new SketchRoom.PointList() {
        @Override
        public int size() {
          return parent.size();
        }

        @Override
        public PointF get(int i) {
          return parent.inner(i);
        }
      }, wallHeight, 0);
    }

    @Override
    public int size() {
      return parent.size();
    }

    @Override
    public PointF inner(int i) {
      return parent.inner(i);
    }

    @Override
    public PointF outer(int i) {
      return outerPoints.get(i);
    }

    @Override
    public SketchRoom.WallType wallType(int i) {
      return parent.wallType(i);
    }
  }

  /**
   * Preview of dragging outer corner index. The inner ring is rebuilt from the outer ring, so
   * moving one outer corner reshapes the inner corners near it.
   */
  static class DragOuter implements WallCollection {

    final WallCollection parent;
    final float wallHeight;
    final int index;
    final PointF point;
    final ArrayList<PointF> innerPoints;

    DragOuter(WallCollection parent, float wallHeight, int index, PointF point) {
      this.parent = parent;
      this.wallHeight = wallHeight;
      this.index = index;
      this.point = LinAlgUtil.clone(point);
      // Unlike the other views, this offsets from the outer ring with flag 1. offsetPoints calls
      // outer, which reads index and point, so those are assigned first.
      this.innerPoints = SketchRoom.offsetPoints(new SketchRoom.PointList() {
        @Override
        public int size() {
          return parent.size();
        }

        @Override
        public PointF get(int i) {
          return outer(i);
        }
      }, wallHeight, 1);
    }

    @Override
    public int size() {
      return parent.size();
    }

    @Override
    public PointF inner(int i) {
      return innerPoints.get(i);
    }

    @Override
    public PointF outer(int i) {
      return i == index ? point : parent.outer(i);
    }

    @Override
    public SketchRoom.WallType wallType(int i) {
      return parent.wallType(i);
    }

    DragOuter replace(PointF nextPoint) {
      return new DragOuter(parent, wallHeight, index, nextPoint);
    }

    public PointF getPoint() {
      return point;
    }
  }
}
