/*
 * Edits one measurement shape chosen by a hit. The handler state is an immutable
 * EditMeasurementState snapshot, and every edit builds a new one and pushes it through the owner
 * as a new SketchState. A touch down decides whether the gesture grabs the start point, the end
 * point or the measurement line. Moves only update scratch points and redraw, and the up event
 * commits the offset or the new endpoint. draw previews the live drag from those scratch points
 * without touching the state. finish turns the final snapshot back into a SketchMeasurement on the
 * hit's layer, and the public accessors and replace read or swap the snapshot from any
 * SketchState<?>.
 */
package com.jalriro.model.sketch.state;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import com.jalriro.R;
import com.jalriro.linalg.LinAlgUtil;
import com.jalriro.linalg.LineSegment;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.serializable.SerializableTextPaint;
import com.jalriro.model.sketch.shape.SketchMeasurement;
import com.jalriro.model.sketch.shape.SketchShape;
import com.jalriro.model.sketch.state.util.PointHandle;
import com.jalriro.model.sketch.state.util.SnapStack;
import com.jalriro.ui.brand.Brand;
import com.jalriro.ui.sketch.EnSketchEditToolbar;
import com.jalriro.util.EnDrawUtil;
import com.jalriro.util.JalriroError;

public class EditMeasurementHandler extends StateHandler<EditMeasurementHandler.EditMeasurementState>
{
	private static final String TAG = "EditMeasurementHandler";

	/**
	 * Immutable value used as the handler state, so SketchState snapshots already pushed keep
	 * their own values. The fields are final, but the PointF objects inside them are mutable, so
	 * start and end must not be changed in place.
	 */
	static class EditMeasurementState
	{
		final int color;
		final SerializableTextPaint.TextSize size;
		final PointF start;
		final PointF end;
		final String text;
		final SketchMeasurement.Placement placement;

		private EditMeasurementState( int color,
		                              SerializableTextPaint.TextSize size,
		                              PointF start,
		                              PointF end,
		                              String text,
		                              SketchMeasurement.Placement placement )
		{
			this.color = color;
			this.size = size;
			this.start = start;
			this.end = end;
			this.text = text;
			this.placement = placement;
		}

		/**
		 * Passes the measurement's getter results straight through; no copy step happens here.
		 */
		EditMeasurementState( SketchMeasurement measurement )
		{
			this( measurement.getColor(),
			      measurement.getSize(),
			      measurement.getStart(),
			      measurement.getEnd(),
			      measurement.getText(),
			      measurement.getPlacement() );
		}

		/**
		 * Callers pass the handler's reused eventMovePoint field, which every later touch
		 * rewrites, so the new start is stored via LinAlgUtil.clone rather than as that reference.
		 */
		public EditMeasurementState replaceStart( PointF newStart )
		{
			return new EditMeasurementState( color, size, LinAlgUtil.clone( newStart ), end, text, placement );
		}

		public EditMeasurementState replaceEnd( PointF newEnd )
		{
			return new EditMeasurementState( color, size, start, LinAlgUtil.clone( newEnd ), text, placement );
		}

		/**
		 * Moves both ends by the same delta into new PointF objects and leaves the old snapshot's
		 * points as they were. For example, start (0,0) and end (100,0) with dx 15 and dy -15 give
		 * (15,-15) and (115,-15).
		 */
		public EditMeasurementState offset( float dx, float dy )
		{
			return new EditMeasurementState( color, size, new PointF( start.x + dx, start.y + dy ), new PointF( end.x + dx, end.y + dy ), text, placement );
		}
	}

	/**
	 * This is the shape being edited and its layer. The shape seeds the initial state, and
	 * layerIndex is where finish inserts the result.
	 */
	final SketchState.Hit<SketchMeasurement> hit;
	/**
	 * Draws the endpoint handles and the measurement path and does the endpoint hit tests. Its
	 * color is refreshed from the state on every draw.
	 */
	final PointHandle pointHandle;
	/**
	 * Thin outline drawn around the text bounds.
	 */
	final Paint textBoundsPaint;

	public EditMeasurementHandler( StateOwner owner, SketchState.Hit<SketchMeasurement> hit )
	{
		super( owner );
		this.hit = hit;
		this.pointHandle = new PointHandle( owner.getContext(),
		                                    hit.shape.getColor(),
		                                    0,
		                                    owner.getContext().getResources().getDimension( R.dimen.sketchMeasurementStroke ) );

		this.textBoundsPaint = new Paint();
		this.textBoundsPaint.setColor( Brand.getPrimary() );
		this.textBoundsPaint.setAntiAlias( true );
		this.textBoundsPaint.setStyle( Paint.Style.STROKE );
		this.textBoundsPaint.setStrokeJoin( Paint.Join.ROUND );
		this.textBoundsPaint.setStrokeCap( Paint.Cap.ROUND );
		this.textBoundsPaint.setStrokeWidth( owner.getContext().getResources().getDimension( R.dimen.singlePixel ) );
	}

	@Override
	EditMeasurementState getInitialState()
	{
		return new EditMeasurementState( hit.shape );
	}

	/**
	 * Scratch objects reused across touch events. The event points share the coordinate space of
	 * the state's start and end. The screen points are raw view coordinates and are used only for
	 * the touch-slop movement test.
	 */
	final Path path = new Path();
	final PointF eventPoint = new PointF();
	final PointF eventDownPoint = new PointF();
	final PointF eventMovePoint = new PointF();
	final PointF screenDownPoint = new PointF();
	final PointF screenMovePoint = new PointF();
	final RectF touchRect = new RectF();
	final Matrix matrix = new Matrix();

	/**
	 * Gesture flags are set on down and cleared on up and cancel. After a down, at most one of
	 * isDragging, isDraggingStart and isDraggingEnd is true, and didMove latches once the finger
	 * leaves the touch slop.
	 */
	boolean isDragging = false;
	boolean didMove = false;
	boolean didTouchText = false;
	boolean isDraggingStart = false;
	boolean isDraggingEnd = false;

	@Override
	void draw( Canvas com, QueryableMatrix transform, SketchState<EditMeasurementState> state )
	{
		// The handle color follows the snapshot, so a color pushed through replace shows on the
		// next frame.
		pointHandle.setColor( state.handlerState.color, 0 );

		// While an endpoint is dragged, the live finger point takes the place of the stored one.
		PointF start = isDraggingStart ? eventMovePoint : state.handlerState.start;
		PointF end = isDraggingEnd ? eventMovePoint : state.handlerState.end;

		// Handles are hidden during a whole-line drag because start and end still hold the
		// pre-drag positions.
		if ( !isDragging )
		{
			pointHandle.drawPoint( com, transform, start );
			pointHandle.drawPoint( com, transform, end );
		}

		SketchMeasurement.DrawInfo drawInfo = new SketchMeasurement.DrawInfo( this.owner.getConfig(),
		                                                                      state.getBaseScale(),
		                                                                      state.handlerState.placement,
		                                                                      start,
		                                                                      end,
		                                                                      state.handlerState.text,
		                                                                      SerializableTextPaint.create( this.owner.getContext(), state.handlerState.color, 0, getSize( state ) ) );

		// During a whole-line drag, the path and the clip path are shifted by the finger delta in
		// sketch coordinates before transform maps them to the screen. This makes the preview
		// match what offset stores on up.
		if ( isDragging && didMove )
		{
			matrix.reset();
			matrix.postTranslate( eventMovePoint.x - eventDownPoint.x,
			                      eventMovePoint.y - eventDownPoint.y );

			drawInfo.path.transform( matrix );
			drawInfo.clipPath.transform( matrix );
		}

		// The measurement path is drawn everywhere except inside the clip path. save and restore
		// keep that clip away from the outline and text drawn next.
		com.save();
		transform.transformPath( drawInfo.clipPath, drawInfo.drawClipPath );
		com.clipPath( drawInfo.drawClipPath, Region.Op.DIFFERENCE );
		pointHandle.drawPath( com, transform, drawInfo.path, 200 );
		com.restore();

		// drawInfo.path is reused for the text-bounds rectangle, so the line geometry is gone from
		// here on.
		drawInfo.path.rewind();
		drawInfo.path.addRect( drawInfo.textBounds, Path.Direction.CCW );

		// The rectangle gets the same drag shift; the clip path is not needed again.
		if ( isDragging && didMove )
		{
			matrix.reset();
			matrix.postTranslate( eventMovePoint.x - eventDownPoint.x,
			                      eventMovePoint.y - eventDownPoint.y );

			drawInfo.path.transform( matrix );
		}

		transform.transformPath( drawInfo.path, drawInfo.drawPath );
		com.drawPath( drawInfo.drawPath, textBoundsPaint );

		// The canvas itself is transformed, then moved to the padded top-left corner of the text
		// bounds plus any drag delta, so the text lines up with the shifted outline.
		com.save();
		transform.mutableTransformCanvas( com );
		com.translate( drawInfo.textBounds.left + drawInfo.textPadding,
		               drawInfo.textBounds.top + drawInfo.textPadding );
		if ( isDragging && didMove )
		{
			com.translate( eventMovePoint.x - eventDownPoint.x,
			               eventMovePoint.y - eventDownPoint.y );
		}
		drawInfo.textLayout.draw( com );
		com.restore();
	}

	@Override
	boolean touch( SketchTouchSlop touchSlop, MotionEvent screen, MotionEvent event, SketchState<EditMeasurementState> state )
	{
		// Read once and reused by every branch below.
		eventPoint.set( event.getX(), event.getY() );

		switch ( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
			{
				didMove = false;
				screenDownPoint.set( screen.getX(), screen.getY() );
				screenMovePoint.set( screenDownPoint );
				eventDownPoint.set( eventPoint );
				eventMovePoint.set( eventPoint );

				// Both endpoints use the same tolerance. If they are close enough that both hit,
				// the start wins below.
				isDraggingStart = pointHandle.didTouch( touchSlop, state.handlerState.start, eventPoint, 15f );
				isDraggingEnd = pointHandle.didTouch( touchSlop, state.handlerState.end, eventPoint, 15f );

				path.rewind();
				// Built from the stored snapshot only to get offsetStart, offsetEnd and textBounds
				// for hit testing.
				SketchMeasurement.DrawInfo drawInfo = new SketchMeasurement.DrawInfo( this.owner.getConfig(),
				                                                                      state.getBaseScale(),
				                                                                      state.handlerState.placement,
				                                                                      state.handlerState.start,
				                                                                      state.handlerState.end,
				                                                                      state.handlerState.text,
				                                                                      SerializableTextPaint.create( this.owner.getContext(), state.handlerState.color, 0, SerializableTextPaint.TextSize.normal ) );


				// A square extending the touch slop on each side of the down point. For example,
				// slop 12 at (100,50) gives left 88, top 38, right 112 and bottom 62.
				touchRect.set( eventDownPoint.x, eventDownPoint.y, eventDownPoint.x, eventDownPoint.y );
				touchRect.inset( -touchSlop.getSketchTouchSlop(), -touchSlop.getSketchTouchSlop() );

				isDragging = LineSegment.intersectRect( drawInfo.offsetStart, drawInfo.offsetEnd, touchRect );
				didTouchText = EnDrawUtil.overlap( touchRect, drawInfo.textBounds );

				// An endpoint grab takes priority over dragging the line, so only one kind of drag
				// runs.
				if ( isDraggingStart )
				{
					isDraggingEnd = false;
					isDragging = false;
				}
				else if ( isDraggingEnd )
				{
					isDraggingStart = false;
					isDragging = false;
				}

				// The down is consumed only when something was grabbed; otherwise the method ends
				// with false.
				if ( isDragging || isDraggingStart || isDraggingEnd )
				{
					owner.invalidate();
					return true;
				}

				break;
			}

			case MotionEvent.ACTION_UP:
			{
				// Up repeats the move bookkeeping, so the final finger position counts even when
				// no move event came first.
				screenMovePoint.set( screen.getX(), screen.getY() );
				if ( touchSlop.didMove( screenDownPoint, screenMovePoint ) )
				{
					didMove = true;
				}
				eventMovePoint.set( eventPoint );

				// The final endpoint position goes through SnapStack.snap in eventMovePoint before
				// replaceStart or replaceEnd read that field.
				if ( isDraggingStart || isDraggingEnd )
				{
					SnapStack.snap( pointHandle, touchSlop, eventMovePoint, 15f, state );
				}

				// newState starts as the same object as state, and the identity check below tells
				// whether anything changed.
				SketchState<EditMeasurementState> newState = state;
				// The offset runs from the down point to the final point, both in sketch
				// coordinates.
				if ( isDragging && didMove )
				{
					float dx = eventMovePoint.x - eventDownPoint.x;
					float dy = eventMovePoint.y - eventDownPoint.y;
					newState = newState.mutate()
					                   .set( state.handlerState.offset( dx, dy ) )
					                   .build();
				}

				// Each branch builds from state.handlerState rather than newState. Because down
				// leaves at most one drag flag set, no earlier change is lost.
				if ( isDraggingStart )
				{
					newState = newState.mutate()
					                   .set( state.handlerState.replaceStart( eventMovePoint ) )
					                   .build();
				}

				if ( isDraggingEnd )
				{
					newState = newState.mutate()
					                   .set( state.handlerState.replaceEnd( eventMovePoint ) )
					                   .build();
				}

				// Handles a tap that grabbed no endpoint. On the text it opens the toolbar's
				// measurement editor. Away from the line and text it hit-tests the down point and
				// switches to that shape's edit state, or to a MoveHandler when nothing is hit. A
				// tap on the line alone does nothing.
				if ( !didMove &&
				     !isDraggingEnd &&
				     !isDraggingStart )
				{
					if ( didTouchText )
					{
						EnSketchEditToolbar toolbar = this.owner.getDrawable().getToolbar();
						// getToolbar may return null, and then the tap is ignored.
						if ( null != toolbar )
						{
							toolbar.editMeasurement();
						}
					}
					else if ( !isDragging )
					{
						SketchState.Hit<? extends SketchShape> hit = state.hit( touchSlop, eventDownPoint.x, eventDownPoint.y, 63 );
						if ( hit != null )
						{
							owner.pushState( hit.editState( this.owner, state ) );
						}
						else
						{
							owner.pushState( state.setHandler( new MoveHandler( this.owner ) ) );
						}
					}
				}

				// Flags are cleared on every up, whichever branch ran, so the next gesture starts
				// fresh.
				isDragging = false;
				didMove = false;
				didTouchText = false;
				isDraggingStart = false;
				isDraggingEnd = false;

				// Only a changed snapshot is pushed. A tap leaves newState equal to state and ends
				// with false, even when it already pushed another handler's state above.
				if ( newState != state )
				{
					owner.pushState( newState );
					return true;
				}

				break;
			}

			case MotionEvent.ACTION_MOVE:
			{
				screenMovePoint.set( screen.getX(), screen.getY() );
				if ( touchSlop.didMove( screenDownPoint, screenMovePoint ) )
				{
					didMove = true;
				}
				eventMovePoint.set( eventPoint );

				// Snapping on each move lets draw preview the snapped endpoint.
				if ( isDraggingStart || isDraggingEnd )
				{
					SnapStack.snap( pointHandle, touchSlop, eventMovePoint, 15f, state );
				}

				if ( isDragging || isDraggingStart || isDraggingEnd )
				{
					owner.invalidate();
					return true;
				}

				break;
			}

			// Cancel drops the gesture without changing state, so the next draw falls back to the
			// stored snapshot.
			case MotionEvent.ACTION_CANCEL:
			{
				isDragging = false;
				didMove = false;
				didTouchText = false;
				isDraggingStart = false;
				isDraggingEnd = false;
				break;
			}
		}

		return false;
	}

	@Override
	SketchState<?> finish( SketchState<EditMeasurementState> state )
	{
		// Rebuilds a SketchMeasurement from the final snapshot with the owner's config and the
		// state's base scale, then adds it to the layer the hit came from.
		SketchMeasurement vector = new SketchMeasurement(
				this.owner.getConfig(),
				state.getBaseScale(),
				state.handlerState.color,
				state.handlerState.size,
				state.handlerState.start,
				state.handlerState.end,
				state.handlerState.text,
				state.handlerState.placement );

		return state.mutate()
		            .add( hit.layerIndex, vector )
		            .build();
	}

	/**
	 * The text is constant, and context is not used.
	 */
	public String getMinibarDescription( Context context )
	{
		return "Tap and drag to move measurement";
	}

	/**
	 * The button info is computed from the placement and the start and end coordinates of the
	 * current snapshot.
	 */
	public SketchMeasurement.ButtonInfo getMinibarButtonInfo( Context context, SketchState<?> stateObj )
	{
		EditMeasurementState state = (EditMeasurementState) stateObj.handlerState;
		return SketchMeasurement.ButtonInfo.getButtonInfo( context, state.placement, state.start.x, state.start.y, state.end.x, state.end.y );
	}

	/**
	 * Maps the pressed button to a Placement index, flipped when buttonInfo.inverted: which 0
	 * picks VALUES[1] and which 1 picks VALUES[0]. All other fields carry over. A handlerState of
	 * another type is reported as nonfatal and ignored.
	 */
	public void onMinibarButtonClick( int which, SketchState<?> stateObj, SketchMeasurement.ButtonInfo buttonInfo )
	{
		if ( !( stateObj.handlerState instanceof EditMeasurementState ) )
		{
			JalriroError.nonfatal( TAG, "illegal state downcast", new Throwable() );
			return;
		}

		SketchState<EditMeasurementState> state = (SketchState<EditMeasurementState>) stateObj;

		EditMeasurementState newState = new EditMeasurementState(
				state.handlerState.color,
				state.handlerState.size,
				state.handlerState.start,
				state.handlerState.end,
				state.handlerState.text,
				SketchMeasurement.Placement.VALUES[ buttonInfo.inverted ? 1 - which : which ] );

		owner.pushState( state.mutate().set( newState ).build() );
	}

	/**
	 * These accessors accept any SketchState. When its handlerState is not an
	 * EditMeasurementState, they report a nonfatal error and return a fallback: empty text, normal
	 * size, color 0, left placement or a null point.
	 */
	public String getText( SketchState<?> stateObj )
	{
		if ( !( stateObj.handlerState instanceof EditMeasurementState ) )
		{
			JalriroError.nonfatal( TAG, "illegal state downcast", new Throwable() );
			return "";
		}
		EditMeasurementState state = (EditMeasurementState) stateObj.handlerState;
		return state.text;
	}

	public SerializableTextPaint.TextSize getSize( SketchState<?> stateObj )
	{
		if ( !( stateObj.handlerState instanceof EditMeasurementState ) )
		{
			JalriroError.nonfatal( TAG, "illegal state downcast", new Throwable() );
			return SerializableTextPaint.TextSize.normal;
		}
		EditMeasurementState state = (EditMeasurementState) stateObj.handlerState;
		return state.size;
	}

	public int getColor( SketchState<?> stateObj )
	{
		if ( !( stateObj.handlerState instanceof EditMeasurementState ) )
		{
			JalriroError.nonfatal( TAG, "illegal state downcast", new Throwable() );
			return 0;
		}
		EditMeasurementState state = (EditMeasurementState) stateObj.handlerState;
		return state.color;
	}

	public SketchMeasurement.Placement getPlacement( SketchState<?> stateObj )
	{
		if ( !( stateObj.handlerState instanceof EditMeasurementState ) )
		{
			JalriroError.nonfatal( TAG, "illegal state downcast", new Throwable() );
			return SketchMeasurement.Placement.left;
		}
		EditMeasurementState state = (EditMeasurementState) stateObj.handlerState;
		return state.placement;
	}

	public PointF getStart( SketchState<?> stateObj )
	{
		if ( !( stateObj.handlerState instanceof EditMeasurementState ) )
		{
			JalriroError.nonfatal( TAG, "illegal state downcast", new Throwable() );
			return null;
		}

		EditMeasurementState state = (EditMeasurementState) stateObj.handlerState;
		return state.start;
	}

	public PointF getEnd( SketchState<?> stateObj )
	{
		if ( !( stateObj.handlerState instanceof EditMeasurementState ) )
		{
			JalriroError.nonfatal( TAG, "illegal state downcast", new Throwable() );
			return null;
		}
		EditMeasurementState state = (EditMeasurementState) stateObj.handlerState;
		return state.end;
	}

	/**
	 * Replaces text, placement, size and color in one new snapshot, keeps the endpoints, and
	 * pushes the result. A wrong state type is reported and ignored.
	 */
	public void replace( SketchState<?> stateObj, String text, SketchMeasurement.Placement placement, SerializableTextPaint.TextSize size, int color )
	{
		if ( !( stateObj.handlerState instanceof EditMeasurementState ) )
		{
			JalriroError.nonfatal( TAG, "illegal state downcast", new Throwable() );
			return;
		}

		SketchState<EditMeasurementState> state = (SketchState<EditMeasurementState>) stateObj;

		EditMeasurementState newState = new EditMeasurementState( color,
		                                                          size,
		                                                          state.handlerState.start,
		                                                          state.handlerState.end,
		                                                          text,
		                                                          placement );

		owner.pushState( state.mutate().set( newState ).build() );
	}
}
