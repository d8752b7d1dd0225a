/*
 * Opens a camera off the main thread, first with the preferred facing and then, if that fails,
 * with the opposite facing, and passes the resulting CameraHandle (or null) to the callback on the
 * main thread. openCamera scans camera ids in order and skips any whose info or open call throws.
 * A camera that was opened after the task was cancelled is released instead of being delivered.
 */
package com.jalriro.page.camera;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Calendar;

public class CameraOpenTask extends AsyncTask<Void, Void, CameraHandle> {
  static final String TAG = "CameraOpenTask";
  public interface OnCameraOpened {
    public void onCameraOpened(CameraHandle camera_handle);
  }

  /**
   * Null means any facing, so the first camera that opens is used.
   */
  private Integer preference;
  private OnCameraOpened callback;

  public CameraOpenTask(Integer preference, OnCameraOpened callback) {
    this.preference = preference;
    this.callback = callback;
  }

  @Override
  protected CameraHandle doInBackground(Void... params) {
    CameraHandle result;
    result = openCamera(preference);

    // Falling back to the other facing happens only when a facing was requested.
    if (result == null && preference != null) {
      result = openCamera(preference == Camera.CameraInfo.CAMERA_FACING_FRONT ?
          Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
    }
    return result;
  }

  private static CameraHandle openCamera(Integer pref) {
    Camera camera = null;
    Camera.CameraInfo info = new Camera.CameraInfo();

    int camera_id = 0;
    int numberOfCameras = Camera.getNumberOfCameras();
    long start, end;
    start = Calendar.getInstance().getTimeInMillis();
    while (camera_id < numberOfCameras) {
      try {
        android.hardware.Camera.getCameraInfo(camera_id, info);
      } catch (RuntimeException e) {
        // skip this camera and try the next one
        Log.i(TAG, "Camera " + camera_id + " failed to open", e);
        camera_id++;
        continue;
      }

      // A camera whose facing does not match is passed over without being opened.
      if (pref == null || info.facing == pref) {
        try {
          camera = android.hardware.Camera.open(camera_id);
        } catch (RuntimeException e) {
          // skip this camera and try the next one
          Log.i(TAG, "Camera " + camera_id + " failed to open", e);
          camera_id++;
          continue;
        }

        break;
      }
      camera_id++;
    }
    end = Calendar.getInstance().getTimeInMillis();

    Log.d(TAG, "Camera open took " + (end - start) + " ms");

    // At the break, camera_id and info both belong to the camera that was opened.
    return (camera == null) ? null : new CameraHandle(camera, info, camera_id);
  }

  protected void onPostExecute(CameraHandle camera) {
    this.callback.onCameraOpened(camera);
  }

  @Override
  protected void onCancelled(CameraHandle camera) {
    // A camera opened after cancellation is released so the device is not left held.
    if (camera != null) {
      camera.release();
    }
  }
}
