/*
 * A resolver feeds raw angles into updateOrientation, which normalises them and notifies the
 * listener only when the snapped value changes, passing both the new and the previous angle. The
 * constructor wires up FallbackResolver, whose own constructor immediately reports 0, so the
 * listener gets (0, 0) before enable() is ever called. enable and disable only forward to the
 * resolver.
 */
package com.jalriro.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationListener;

/**
 * Tracks the device orientation, snapped to multiples of 90 degrees.
 * Uses the android OrientationListener; GravMagneticResolver can derive
 * the orientation from gravity and magnetic field sensors instead.
 */
public class OrientationManager
{
	private static final String TAG = "Orientation";
	
	public interface OrientationChangeListener
	{
		public void onOrientationChanged(
			int angle, int prev_angle);
	}

	public OrientationManager(Context context, OrientationChangeListener listener)
	{
		this.listener = listener;
		this.resolver = new FallbackResolver(this, context);
	}

	/**
	 * -1 means no angle has been reported yet; getOrientation reports 0 until then.
	 */
	int angle = -1;

	final OrientationChangeListener listener;
	final Resolver resolver;

	void updateOrientation(int new_angle)
	{
		
		int old_angle = angle;
		angle = new_angle;

		// Rounds to the nearest multiple of 90; e.g. 44 gives 0 and 46 gives 90, while 350 gives
		// round(3.89) = 4, so 360, which the loop below folds to 0.
		angle = Math.round(angle / 90f) * 90;

		while (angle >= 360) {
			angle -= 360;
		}
		
		while (angle < 0) {
			angle += 360;
		}
		

		if (old_angle != angle) {
			// On the first change the previous angle is passed as the new one, so listeners never
			// see -1.
			listener.onOrientationChanged(angle, old_angle == -1 ? angle : old_angle);
		}
	}

	public int getOrientation()
	{
		return angle == -1 ? 0 : angle;
	}

	public void enable()
	{
		resolver.enable();
	}

	public void disable()
	{
		resolver.disable();
	}

	static interface Resolver
	{
		public void enable();
		public void disable();
	}

	static class FallbackResolver
		extends OrientationListener
		implements Resolver
	{
		final OrientationManager manager;

		public FallbackResolver(OrientationManager manager, Context context)
		{
			super(context);
			this.manager = manager;
			// Runs while the OrientationManager constructor is still executing, after listener is
			// assigned but before resolver is, and sets the first angle to 0.
			onOrientationChanged(0);
		}

		public void onOrientationChanged(int angle)
		{
			// OrientationListener reports ORIENTATION_UNKNOWN when the device lies near flat;
			// those readings are dropped, so the last angle stays.
			if (angle != ORIENTATION_UNKNOWN) {
				manager.updateOrientation(angle);
			}
		}
	}

	static class GravMagneticResolver
		implements
			Resolver,
			SensorEventListener
	{
		private static final String TAG = "GravMagneticOrientation";
		/**
		 * Indices into the array filled by SensorManager.getOrientation, whose slot 0 is azimuth;
		 * values are in radians.
		 */
		private static final int PITCH = 1;
		private static final int ROLL = 2;

		final SensorManager sensor_manager;
		final Sensor sensor_gravity;
		final Sensor sensor_magnetic;
		final OrientationManager orientation_manager;

		final float[] gravity = new float[3];
		final float[] geomagnetic = new float[3];
		final float[] rotation = new float[9];
		final float[] orientation = new float[3];

		GravMagneticResolver(
			OrientationManager orientation_manager,
			SensorManager sensor_manager,
			Sensor sensor_gravity,
			Sensor sensor_magnetic)
		{
			this.orientation_manager = orientation_manager;
			this.sensor_manager = sensor_manager;
			this.sensor_gravity = sensor_gravity;
			this.sensor_magnetic = sensor_magnetic;
		}

		public void onSensorChanged(SensorEvent event)
		{
			float[] fill;
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
			case Sensor.TYPE_GRAVITY:
				fill = gravity;
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				fill = geomagnetic;
				break;
			default:
				fill = null;
			}

			if (fill == null) {
				Log.e(TAG, "Received data from an unexpected sensor.");
				return;
			}

			// Copies only as many values as both arrays hold. Each sensor type's latest reading
			// persists, so every event is combined with the other sensor's most recent values.
			for (int i = 0; i < fill.length && i < event.values.length; i++) {
				fill[i] = event.values[i];
			}

			// Rebuilds the rotation matrix from the current gravity and magnetic vectors on every
			// event, then converts it to azimuth, pitch and roll.
			SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic);
			SensorManager.getOrientation(rotation, orientation);

			if (isValid(orientation)) {
				orientation_manager.updateOrientation(computeAngle(orientation));
			}
		}

		public void enable()
		{
			// Both sensors share this listener, and onSensorChanged tells them apart by type;
			// disable() unregisters both in one call.
			sensor_manager.registerListener(this, sensor_gravity,
			                                SensorManager.SENSOR_DELAY_NORMAL);
			sensor_manager.registerListener(this, sensor_magnetic,
			                                SensorManager.SENSOR_DELAY_NORMAL);
		}

		public void disable()
		{
			sensor_manager.unregisterListener(this);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) { }

		/**
		 * Rejects near-flat poses, where both pitch and roll are within 0.1 radians (about 5.7
		 * degrees) of zero.
		 */
		private static boolean isValid(float[] orientation)
		{
			return Math.max(Math.abs(orientation[PITCH]),
			                Math.abs(orientation[ROLL])) > 0.1f;
		}

		private static int computeAngle(float[] orientation)
		{
			float abs_pitch = Math.abs(orientation[PITCH]);
			float abs_roll = Math.abs(orientation[ROLL]);

			// Roll decides only when pitch is under 0.5 radians and roll exceeds it; e.g. pitch
			// 0.2 with roll -1.2 gives 270, while pitch -1.0 with roll 1.2 takes the pitch branch
			// and gives 0.
			if (abs_pitch < 0.5f && abs_roll > abs_pitch) {
				if (orientation[ROLL] < 0)
					return 270;
				else
					return 90;
			} else {
				if (orientation[PITCH] < 0)
					return 0;
				else
					return 180;
			}
		}
	}
}
