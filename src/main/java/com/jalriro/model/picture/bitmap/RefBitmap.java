/*
 * Wraps a bitmap in a manual reference count and recycles it when decrement drops the count to
 * zero or below. setBitmap recycles any old bitmap and resets the count to zero, so a holder must
 * increment before getBitmap hands the bitmap out. Unique holds at most one counted reference and
 * releases or moves it through set and takeOwnership.
 */
package com.jalriro.model.picture.bitmap;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;

public class RefBitmap
{
	private Bitmap bm;
	/**
	 * Zero means nobody holds the bitmap; getBitmap then logs and returns null.
	 */
	private int refcount;
	private int full_width;
	private int full_height;

	public RefBitmap( DimensionedBitmap dimbm )
	{
		setBitmap( dimbm );
	}

	public RefBitmap( Bitmap bm )
	{
		setBitmap( bm );
	}

	public synchronized void decrement()
	{
		// Example: at count 1 a decrement reaches 0 and recycles; a later decrement goes to -1 and
		// recycle does nothing because bm is already null.
		if( --refcount <= 0 )
			recycle();
	}

	public Bitmap getBitmap()
	{
		Bitmap value = null;

		if( refcount == 0 )
			Crashlytics.logException( new RuntimeException( "refcount is 0" ) );
		else if( bm.isRecycled() )
			Crashlytics.logException( new RuntimeException( "bitmap already recycled" ) );
		else
			value = bm;

		return value;
	}

	public int getFullWidth()
	{
		return full_width;
	}

	public int getFullHeight()
	{
		return full_height;
	}

	public synchronized void increment()
	{
		increment( 1 );
	}

	public synchronized void increment( int amount )
	{
		refcount += amount;
	}

	public void setBitmap( DimensionedBitmap dimbm )
	{
		recycle();
		this.refcount = 0;
		bm = dimbm.bitmap;
		full_width = dimbm.full_width;
		full_height = dimbm.full_height;
	}

	public void setBitmap( Bitmap bitmap )
	{
		recycle();
		this.refcount = 0;
		bm = bitmap;
		full_width = bm.getWidth();
		full_height = bm.getHeight();
	}

	void recycle()
	{
		if( bm != null )
		{
			bm.recycle();
			bm = null;
		}
	}

	public static class Unique
	{
		RefBitmap bm;

		public void set( @Nullable RefBitmap new_bm )
		{
			// Setting the same reference again is skipped, because decrementing first could reach
			// zero and recycle the bitmap before the increment.
			if( bm == new_bm )
				return;
			if( bm != null )
			{
				bm.decrement();
				bm = null;
			}
			if( new_bm != null )
			{
				new_bm.increment();
				bm = new_bm;
			}
		}

		public void takeOwnership( @NonNull Unique other )
		{
			set( null );
			bm = other.bm;
			other.bm = null;
		}

		public boolean isEmpty()
		{
			return bm == null;
		}

		public void borrow( @NonNull Scope sc )
		{
			if( bm != null )
				sc.scope( bm );
		}
	}

	public interface Scope
	{
		void scope( RefBitmap ref );
	}
}
