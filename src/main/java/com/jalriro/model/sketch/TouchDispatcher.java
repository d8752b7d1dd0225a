package com.jalriro.model.sketch;

import android.view.MotionEvent;

// TouchDispatcher dispatches touch events to an input listener if it is the first qualified and ready listener
// for the gesture. It also intercepts invalidated touch events and sends ACTION_CANCELs to those listeners.
public
class TouchDispatcher
{
	/**
	 * filter returning false stops a listener from qualifying for the rest of the gesture.
	 */
	public static
	abstract class Listener
	{
		public
		boolean filter( MotionEvent event )
		{
			return true;
		}

		public
		abstract boolean dispatch( MotionEvent event );
	}

	/**
	 * Qualification is stored in an int bitset, so at most 32 listeners can be used.
	 */
	final Listener listeners[];
	int bitset;

	public
	TouchDispatcher( Listener... listeners )
	{
		this.listeners = listeners;
	}

	public
	boolean onTouchEvent( MotionEvent event )
	{
		int action = event.getAction();

		// a new gesture qualifies every listener and is dispatched to all of them
		if( action == MotionEvent.ACTION_DOWN )
		{
			bitset = 0;

			for( int i = 0; i < listeners.length; ++i )
			{
				bitset |= 0x1 << i;
				listeners[ i ].dispatch( event );
			}
		}
		else
		{
			boolean accepted = false;
			int new_bitset = bitset; // retractable qualifications are based on the unmodified bitset

			for( int i = 0; i < listeners.length; ++i )
			{
				// Only the first listener that accepts gets the event; later listeners lose
				// qualification.
				if( accepted || !isQualified( bitset, i ) || !listeners[ i ].filter( event ) )
					new_bitset &= ~( 0x1 << i ); // retract qualification
				else
					accepted = ( listeners[ i ].dispatch( event ) || accepted );
			}

			// fire an ACTION_CANCEL for any retracted qualifications
			if( bitset != new_bitset )
			{
				// Only listeners that just lost qualification get a cancel, so each gets at most
				// one per gesture.
				MotionEvent cancel_event = MotionEvent.obtain( event );
				// obtain makes a copy, so the caller's event is not changed.
				cancel_event.setAction( MotionEvent.ACTION_CANCEL );

				for( int i = 0; i < listeners.length; ++i )
				{
					if( isQualified( bitset, i ) && !isQualified( new_bitset, i ) )
						listeners[ i ].dispatch( cancel_event );
				}
			}

			bitset = new_bitset;
		}

		return true;
	}

	static
	boolean isQualified( int set, int i )
	{
		return ( ( 0x1 << i & set ) != 0 );
	}
}
