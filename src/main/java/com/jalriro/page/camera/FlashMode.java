package com.jalriro.page.camera;

import android.content.res.Resources;
import android.hardware.Camera;

import com.jalriro.R;

/** Mode for flash.
 */
public enum FlashMode {

	/** Equivalent to Camera.Parameters.FLASH_MODE_AUTO */
	AUTO {
		@Override
		public String getMode() {
			return Camera.Parameters.FLASH_MODE_AUTO;
		}
		
		@Override
		public String toString(Resources res) {
			return res.getString(R.string.page_camera_flash_auto);
		}
		
		@Override
		public int getDrawableID() {
			return R.drawable.camera_flash_auto;
		}
	},
	
	/** Equivalent to no flash mode sent to camera.
	 * Used as a placeholder when mode is unknown or unset.
	 */
	NONE {
		// Null makes callers skip setting a flash mode on the camera.
		@Override
		public String getMode() {
			return null;
		}
		
		@Override
		public String toString(Resources res) {
			return res.getString(R.string.page_camera_flash_none);
		}
		
		@Override
		public int getDrawableID() {
			// Shares the "off" icon with OFF, so the two look alike in the UI.
			return R.drawable.camera_flash_off;
		}
	},
	
	/** Equivalent to Camera.Parameters.FLASH_MODE_OFF */
	OFF {
		@Override
		public String getMode() {
			return Camera.Parameters.FLASH_MODE_OFF;
		}
		
		@Override
		public String toString(Resources res) {
			return res.getString(R.string.page_camera_flash_off);
		}
		
		@Override
		public int getDrawableID() {
			return R.drawable.camera_flash_off;
		}
	},
	
	/** Equivalent to Camera.Parameters.FLASH_MODE_ON */
	ON {
		@Override
		public String getMode() {
			return Camera.Parameters.FLASH_MODE_ON;
		}
		
		@Override
		public String toString(Resources res) {
			return res.getString(R.string.page_camera_flash_on);
		}
		
		@Override
		public int getDrawableID() {
			return R.drawable.camera_flash_on;
		}
	},
	
	/** Equivalent to Camera.Parameters.FLASH_MODE_TORCH */
	TORCH {
		@Override
		public String getMode() {
			return Camera.Parameters.FLASH_MODE_TORCH;
		}
		
		@Override
		public String toString(Resources res) {
			return res.getString(R.string.page_camera_flash_torch);
		}
		
		@Override
		public int getDrawableID() {
			return R.drawable.camera_flash_torch;
		}
	},
	
	/** Equivalent to Camera.Parameters.FLASH_MODE_RED_EYE */
	REDEYE {
		@Override
		public String getMode() {
			return Camera.Parameters.FLASH_MODE_RED_EYE;
		}

		@Override
		public int getDrawableID() {
			return R.drawable.camera_flash_redeye;
		}
		
		@Override
		public String toString(Resources res) {
			return res.getString(R.string.flash_redeye);
		}
	};
	
	/**
	 * Get the camera mode string.
	 * @return	The camera mode string for this mode.
	 */
	public abstract String getMode();
	
	/**
	 * Get the user-facing label for this flash mode.
	 * @param res	An android resources object.
	 * @return		The user-facing label for this flash mode.
	 */
	public abstract String toString(Resources res);
	
	public abstract int getDrawableID();
	
	/**
	 * Maps a camera flash mode string back to its enum. Null or any unrecognised string yields
	 * NONE, so unsupported vendor modes never throw.
	 */
	public static FlashMode from(String mode) {
		if (mode == null)
			return NONE;
		else if (mode.equals(Camera.Parameters.FLASH_MODE_OFF))
			return OFF;
		else if (mode.equals(Camera.Parameters.FLASH_MODE_ON))
			return ON;
		else if (mode.equals(Camera.Parameters.FLASH_MODE_AUTO))
			return AUTO;
		else if (mode.equals(Camera.Parameters.FLASH_MODE_TORCH))
			return TORCH;
		else if (mode.equals(Camera.Parameters.FLASH_MODE_RED_EYE))
			return REDEYE;
		else
			return NONE;
	}
}
