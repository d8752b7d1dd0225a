/*
 * Lets the user tap or drag one node shape. The handler keeps no SketchState data, since its state
 * type is Void, and moves the node by calling setLocation on the hit's shape. A down inside the
 * padded bounds grabs the node, and moves only redraw a shifted preview. The up either commits the
 * move and triggers a node move event, triggers a click event, or, on a tap elsewhere, hands
 * control to another shape's edit state or to the done handler. touch tests against the cached
 * bounds, so these must be recomputed whenever the shape or hit changes.
 */
package com.jalriro.model.sketch.state;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.jalriro.R;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.shape.SketchNode;
import com.jalriro.model.sketch.shape.SketchShape;
import com.jalriro.ui.brand.Brand;
import com.jalriro.util.EnDrawUtil;

public class EditNodeHandler extends StateHandler<Void>
{
	/**
	 * Not final, because replace swaps in a new hit.
	 */
	SketchState.Hit<SketchNode> hit;
	/**
	 * The handler to return when leaving, if one was given; otherwise getDoneHandler makes a
	 * MoveHandler.
	 */
	final DrawNodeHandler oldHandler;
	final Path path = new Path();
	final Path drawPath = new Path();
	final Paint paint;
	/**
	 * Cached hit area in sketch coordinates, used by touch and draw. It holds whatever the last
	 * recomputeBounds call set, so after a moisture node is drawn, touch tests the zoom-based box.
	 */
	final RectF bounds;
	final PointF eventDown = new PointF();
	final PointF eventMove = new PointF();
	final PointF screenDown = new PointF();
	final PointF screenMove = new PointF();
	final RectF touchRect = new RectF();

	/**
	 * isDown and didTouch gate the drag preview in draw. didMove latches once the screen movement
	 * passes the slop.
	 */
	boolean isDown = false;
	boolean didMove = false;
	boolean didTouch = false;

	public EditNodeHandler( StateOwner owner, SketchState.Hit<SketchNode> hit, DrawNodeHandler oldHandler )
	{
		super( owner );
		this.hit = hit;
		this.oldHandler = oldHandler;

		Resources res = owner.getContext().getResources();

		this.paint = new Paint();
		this.paint.setAntiAlias( true );
		this.paint.setStyle( Paint.Style.STROKE );
		this.paint.setStrokeJoin( Paint.Join.ROUND );
		this.paint.setStrokeCap( Paint.Cap.ROUND );
		this.paint.setStrokeWidth( res.getDimension( R.dimen.sketchPathStroke ) );
		this.paint.setColor( Brand.getPrimary() );

		this.bounds = new RectF();
		recomputeBounds();
	}

	@Override
	Void getInitialState()
	{
		return null;
	}

	@Override
	void draw( Canvas com, QueryableMatrix transform, SketchState<Void> state )
	{
		float dx = 0;
		float dy = 0;
		// The preview offset is the finger delta only for a grabbed node that moved past the slop;
		// otherwise the node is drawn in place.
		if ( isDown && didMove && didTouch )
		{
			dx = eventMove.x - eventDown.x;
			dy = eventMove.y - eventDown.y;
		}

		com.save();
		transform.mutableTransformCanvas( com );
		com.translate( dx, dy );
		hit.shape.drawInSketchCoords( com, transform );
		com.restore();

		path.rewind();

		// For a moisture icon, the box is rebuilt from the current zoom so it keeps a fixed
		// on-screen size. The two canvas scale calls cancel out, leaving the canvas as it was for
		// drawPath.
		if ( hit.shape.getData().optString( "icon" ).equals( "moisture" ) )
		{
			com.scale( 1f / transform.getScale(), 1f / transform.getScale() );
			recomputeBounds( transform.getScale() );
			path.addRect( bounds.left + dx,
			              bounds.top + dy,
			              bounds.right + dx,
			              bounds.bottom + dy,
			              Path.Direction.CCW );
			transform.transformPath( path, drawPath );
			com.scale( transform.getScale(), transform.getScale() );
		}
		else
		{
			path.addRect( bounds.left + dx,
			              bounds.top + dy,
			              bounds.right + dx,
			              bounds.bottom + dy,
			              Path.Direction.CCW );
			transform.transformPath( path, drawPath );
		}

		com.drawPath( drawPath, paint );
	}

	@Override
	boolean touch( SketchTouchSlop touchSlop, MotionEvent screen, MotionEvent event, SketchState<Void> state )
	{
		switch ( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
			{
				isDown = true;
				didMove = false;

				screenDown.set( screen.getX(), screen.getY() );
				screenMove.set( screenDown );
				eventDown.set( event.getX(), event.getY() );
				eventMove.set( eventDown );

				touchRect.set( eventDown.x, eventDown.y, eventDown.x, eventDown.y );
				touchRect.inset( -touchSlop.getSketchTouchSlop(),
				                 -touchSlop.getSketchTouchSlop() );

				// The node is grabbed when the slop square around the down point overlaps the
				// padded bounds.
				didTouch = EnDrawUtil.overlap( bounds, touchRect );

				if ( didTouch )
				{
					owner.invalidate();
					return true;
				}

				break;
			}

			case MotionEvent.ACTION_UP:
			{
				eventMove.set( event.getX(), event.getY() );
				screenMove.set( screen.getX(), screen.getY() );
				if ( touchSlop.didMove( screenDown, screenMove ) )
				{
					didMove = true;
				}

				boolean shouldRedraw = false;

				// A drag moves the node by the down-to-up delta. For example, location (50,80),
				// down (10,10) and up (30,5) give (70,75). The bounds are then recomputed and the
				// new location is reported after conversion by the config's dp.
				if ( didTouch && didMove )
				{
					shouldRedraw = true;

					float x = hit.shape.getLocation().x + ( eventMove.x - eventDown.x );
					float y = hit.shape.getLocation().y + ( eventMove.y - eventDown.y );

					hit.shape.setLocation( x, y );
					recomputeBounds();

					owner.trigger( "node:" + hit.shape.getNamespace() + ":move",
					               hit.shape.getData(),
					               (double) owner.getConfig().dp( x ),
					               (double) owner.getConfig().dp( y ) );
				}
				else if ( didTouch && !didMove )
				{
					shouldRedraw = true;
					owner.trigger( "node:" + hit.shape.getNamespace() + ":click",
					               hit.shape.getData() );
				}
				else if ( !didTouch && !didMove )
				{
					shouldRedraw = true;

					SketchState.Hit<? extends SketchShape> hit = state.hit( touchSlop, eventMove.x, eventMove.y, 63 );
					if ( hit != null )
					{
						owner.pushState( hit.editState( this.owner, state ) );
					}
					else
					{
						owner.pushState( state.setHandler( getDoneHandler() ) );
					}
				}

				isDown = false;
				didTouch = false;
				didMove = false;

				if ( shouldRedraw )
				{
					owner.invalidate();
					return true;
				}

				break;
			}

			case MotionEvent.ACTION_MOVE:
			{
				eventMove.set( event.getX(), event.getY() );
				screenMove.set( screen.getX(), screen.getY() );
				if ( touchSlop.didMove( screenDown, screenMove ) )
				{
					didMove = true;
				}

				if ( didTouch )
				{
					owner.invalidate();
					return true;
				}

				break;
			}

			case MotionEvent.ACTION_CANCEL:
			{
				isDown = false;
				didTouch = false;
				didMove = false;

				break;
			}
		}

		return false;
	}

	@Override
	SketchState<?> finish( SketchState<Void> state )
	{
		return state;
	}

	public SketchNode getNode()
	{
		return hit.shape;
	}

	/**
	 * Points the handler at a new hit, then refreshes the cached bounds and the view.
	 */
	public void replace( SketchState.Hit<SketchNode> newHit )
	{
		this.hit = newHit;
		recomputeBounds();
		owner.invalidate();
	}

	/**
	 * Pads the shape's bounds on every side by skipMedium times the node's base scale.
	 */
	void recomputeBounds()
	{
		Resources res = owner.getContext().getResources();
		float p = hit.shape.getBaseScale() * res.getDimension( R.dimen.skipMedium );

		this.bounds.set( hit.shape.getBounds() );
		this.bounds.inset( -p, -p );
	}

	/**
	 * Centers a box on the node's location using the bounds' width and height divided by scale,
	 * padded by skipMedium divided by scale. For example, width 40 and height 20 at scale 2 around
	 * (100,100) give x 90 to 110 and y 95 to 105 before padding.
	 */
	void recomputeBounds( float scale )
	{
		Resources res = owner.getContext().getResources();
		float p = res.getDimension( R.dimen.skipMedium ) / scale;

		float top = hit.shape.getLocation().y - ( hit.shape.getBounds().height() / 2f / scale );
		float bottom = hit.shape.getLocation().y + ( hit.shape.getBounds().height() / 2f / scale );
		float left = hit.shape.getLocation().x - ( hit.shape.getBounds().width() / 2f / scale );
		float right = hit.shape.getLocation().x + ( hit.shape.getBounds().width() / 2f / scale );
		this.bounds.set( left, top, right, bottom );
		this.bounds.inset( -p, -p );
	}

	/**
	 * Falls back to a new MoveHandler when no old handler was given.
	 */
	public StateHandler<?> getDoneHandler()
	{
		return oldHandler != null ? oldHandler : new MoveHandler( this.owner );
	}
}
