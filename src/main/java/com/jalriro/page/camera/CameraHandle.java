/*
 * Wraps one opened legacy Camera in a state machine (OPEN, PREVIEWING, TAKING_PICTURE,
 * RECORDING_VIDEO, CLOSED) that gates each operation; a call not allowed in the current state is
 * logged and skipped rather than thrown. The expected order is setPreviewDisplay and
 * setDisplayOrientation while OPEN, then startPreview, then focus, takePicture or recordVideo, and
 * finally stopPreview and release. After takePicture the state stays TAKING_PICTURE until
 * startPreview resumes the preview. During recording the camera is unlocked and handed to a
 * VideoRecorderHandle, and it is relocked when the recorder reports RELEASED. The class also turns
 * device rotation and the sensor's mounting angle into display and picture rotations.
 */
package com.jalriro.page.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.jalriro.util.JalriroError;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class CameraHandle {
  private static final String TAG = "CameraHandle";
  private final Camera camera;
  public final Camera.CameraInfo info;
  public final int camera_id;
  /**
   * Set once through setPreviewDisplay; focus and takePicture do nothing while it is null.
   */
  private SurfaceHolder holder;
  private CameraState state;
  /**
   * Last picture rotation computed by updateCameraOrientation and returned by getRotation; it is 0
   * until that first call.
   */
  private int cameraAngle;

  public enum CameraState {
    OPEN,
    CLOSED,
    PREVIEWING,
    TAKING_PICTURE,
    RECORDING_VIDEO
  };

  public CameraHandle(Camera camera, Camera.CameraInfo info, int camera_id) {
    this.camera = camera;
    this.info = info;
    this.camera_id = camera_id;
    this.holder = null;
    this.state = CameraState.OPEN;
  }

  private void setState(CameraState new_state) {
    Log.i(TAG, "Camera State changed: " + state.toString() + " -> " + new_state.toString());
    state = new_state;
  }

  public CameraState getState() {
    return state;
  }

  /**
   * Switches to FOCUS_MODE_AUTO for a single autofocus pass, then restores the previous focus mode
   * in the callback, so a mode such as continuous focus resumes afterwards.
   */
  public void focus() {
    if (holder == null) {
      Log.e(TAG, "skip focus() because no surface");
      return;
    } else if (state != CameraState.PREVIEWING) {
      Log.e(TAG, "skip focus() from " + state.toString());
      return;
    }

    Camera.Parameters params = this.camera.getParameters();
    String old_focus = params.getFocusMode();

    try {
      Log.i(TAG, "switching to auto focus");
      params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
      this.camera.setParameters(params);
      this.camera.autoFocus(new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
          // The callback may arrive after release, so the camera is left alone once the state is
          // CLOSED.
          if (state != CameraState.CLOSED) {
            Log.i(TAG, "focus: " + success + ", going back to " + old_focus);
            // Autofocus is cancelled before the old mode is restored.
            camera.cancelAutoFocus();
            Camera.Parameters params = camera.getParameters();
            params.setFocusMode(old_focus);
            try {
              camera.setParameters(params);
            } catch (RuntimeException e) {
              // noop
            }
          }
        }
      });
    } catch (RuntimeException e) {
      // If starting autofocus throws, the old focus mode is put back at once; a second failure is
      // ignored.
      Log.w(TAG, "autofocus failure", e);
      params.setFocusMode(old_focus);
      try {
        this.camera.setParameters(params);
      } catch (RuntimeException e2) {
        // noop
      }
    }
  }

  /**
   * Runs one autofocus pass and takes the picture in its callback, whether or not focus succeeded;
   * if autofocus throws, the picture is taken straight away.
   */
  public void takePicture(final Camera.PictureCallback callback) {
    if (holder == null) {
      Log.e(TAG, "skip takePicture() because no surface");
      return;
    }

    final Runnable picture_taker = new Runnable() {
      @Override
      public void run() {
        // State is checked when the runnable runs, not when takePicture is called, because the
        // autofocus callback arrives later.
        if (state == CameraState.PREVIEWING) {
          // The state stays here after the picture; startPreview accepts TAKING_PICTURE so the
          // caller can resume the preview.
          setState(CameraState.TAKING_PICTURE);
          try {
            camera.takePicture(null, null, callback);
          } catch (RuntimeException e) {
            Log.e(TAG, "takePicture failure", e);
            setState(CameraState.PREVIEWING);
          }
        } else {
          Log.e(TAG, "skip takePicture() from " + state.toString());
        }
      }
    };

    try {
      this.camera.autoFocus(new Camera.AutoFocusCallback(){
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
          picture_taker.run();
        }
      });
    } catch (RuntimeException e) {
      Log.w(TAG, "autofocus failure", e);
      picture_taker.run();
    }
  }

  public VideoRecorderHandle recordVideo(Context context, final VideoRecorderHandle.OnStateChangeListener listener) {
    if (state == CameraState.OPEN) {
      // A camera that is only OPEN gets its preview started first, since recording starts only
      // from PREVIEWING.
      startPreview();
    }

    VideoRecorderHandle recorder_handle = null;
    if (state != CameraState.PREVIEWING) {
      Log.e(TAG, "skip recordVideo() from " + state.toString());
    } else {
      setState(CameraState.RECORDING_VIDEO);

      // getting parameters fails if the camera is disconnected, which is
      //  not treated as fatal.
      Camera.Parameters params;
      try {
        params = camera.getParameters();
      } catch (RuntimeException e) {
        JalriroError.nonfatal(TAG, "could not start recording video", e);
        return null;
      }

      // Unlocking lets the recorder use the camera; the wrapped listener below locks it again when
      // the recorder is released.
      camera.unlock();
      recorder_handle = new VideoRecorderHandle(context, this, camera, params,
          new VideoRecorderHandle.OnStateChangeListener() {
        @Override
        public void onStateChanged(VideoRecorderHandle.RecorderState s) {
          // The camera is relocked only on RELEASED while still recording, which returns it to
          // PREVIEWING.
          if (state == CameraState.RECORDING_VIDEO &&
              s == VideoRecorderHandle.RecorderState.RELEASED) {
            CameraHandle.this.camera.lock();
            setState(CameraState.PREVIEWING);
          }
          // Every recorder event is also forwarded to the caller's listener.
          listener.onStateChanged(s);
        };
        @Override
        public void onDuration(long duration, long max_duration) {
          listener.onDuration(duration, max_duration);
        }
        @Override
        public void onStop(File output_file){
          listener.onStop(output_file);
        }
      });
    }
    return recorder_handle;
  }

  public void startPreview() {
    long start = Calendar.getInstance().getTimeInMillis();
    // TAKING_PICTURE is accepted here so the preview can be resumed after a picture; on a runtime
    // exception the state is left unchanged.
    if (state == CameraState.OPEN || state == CameraState.TAKING_PICTURE) {
      try {
        // With no holder set, the preview starts without a display surface.
        if (holder != null) {
          try {
            camera.setPreviewDisplay(holder);
          } catch (IOException e) {
            Log.e(TAG, "error setting preview display", e);
          }
        }

        camera.startPreview();
        long end = Calendar.getInstance().getTimeInMillis();
        Log.d(TAG, "startPreview() took " + (end - start) + " ms");
        setState(CameraState.PREVIEWING);
      } catch (RuntimeException e) {
        Log.e(TAG, "ignoring runtime exception", e);
      }
    } else {
      Log.e(TAG, "skip startPreview() from " + state.toString());
    }
  }

  public void stopPreview() {
    long start = Calendar.getInstance().getTimeInMillis();
    // Calls from any other state are ignored without a log entry.
    if (state == CameraState.PREVIEWING) {
      camera.stopPreview();
      long end = Calendar.getInstance().getTimeInMillis();
      Log.d(TAG, "stopPreview() took " + (end - start) + " ms");
      setState(CameraState.OPEN);
    }
  }

  /**
   * Releases whatever the current state is; afterwards methods gated on CLOSED skip their work.
   */
  public void release() {
    long start = Calendar.getInstance().getTimeInMillis();
    this.camera.release();
    long end = Calendar.getInstance().getTimeInMillis();
    Log.d(TAG, "release() took " + (end - start) + " ms");
    setState(CameraState.CLOSED);
  }

  public Camera.Parameters getParameters() {
    Camera.Parameters parameters = null;
    // While recording, the camera is unlocked for the recorder, so parameter access is skipped.
    if (state == CameraState.CLOSED || state == CameraState.RECORDING_VIDEO) {
      Log.e(TAG, "skip getParameters() from " + state.toString());
    } else {
      try {
        parameters = this.camera.getParameters();
      } catch (RuntimeException e) {
        // fails if the camera is disconnected; not treated as fatal
        Log.e(TAG, "ignore getParameters() error in " + state.toString(), e);
      }
    }
    return parameters;
  }

  public void setParameters(Camera.Parameters params) {
    if (state == CameraState.CLOSED || state == CameraState.RECORDING_VIDEO) {
      Log.e(TAG, "skip setParameters() from " + state.toString());
    } else {
      try {
        this.camera.setParameters(params);
      } catch (RuntimeException e) {
        // fails if the camera is disconnected; not treated as fatal
        Log.e(TAG, "ignore setParameters() error in " + state.toString(), e);
      }
    }
  }

  public void setDisplayOrientation(int degrees) {
    // Only the OPEN state is accepted, so the orientation must be set before the preview starts.
    if (state == CameraState.OPEN) {
      try {
        this.camera.setDisplayOrientation(degrees);
      } catch (RuntimeException e) {
        // fails if the camera is disconnected; not treated as fatal
        Log.e(TAG, "ignore setDisplayOrientation() error in " + state.toString(), e);
      }
    } else {
      Log.e(TAG, "skip setDisplayOrientation() from " + state.toString());
    }
  }

  // the preview display is only set once
  public void setPreviewDisplay(SurfaceHolder holder) {
    // Passing the same holder again does nothing; a different holder is rejected once one is set.
    if (this.holder == holder) {
      // nop
    } else if (this.holder != null) {
      Log.e(TAG, "skip setPreviewDisplay() with new holder");
    } else {
      this.holder = holder;
    }
  }

  /**
   * Combines the display rotation with the sensor's mounting angle. Back camera at 90 with the
   * display at 90: (90 - 90 + 360) % 360 = 0. Front camera at 270 with the display at 0: 270, then
   * mirrored to (360 - 270) % 360 = 90.
   */
  public
  int getDisplayOrientation(Context context) {
    // current display rotation
    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    // Any rotation value other than the four cases leaves degrees at 0.
    int display_rotation = wm.getDefaultDisplay().getRotation();
    int degrees = 0;
    switch (display_rotation) {
      case Surface.ROTATION_0:
        degrees = 0;
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
    }

    int result;
    if (this.info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      result = (this.info.orientation + degrees) % 360;
      result = (360 - result) % 360;  // compensate the mirror
    } else {  // back-facing
      result = (this.info.orientation - degrees + 360) % 360;
    }

    return result;
  }

  /**
   * Swaps width and height when the display orientation is 90 or 270; for example, 1920x1080 at 90
   * becomes (1080, 1920).
   */
  public
  Pair<Integer, Integer> correctOrientation(Context context, int width, int height) {
    // correct for orientation difference
    switch (this.getDisplayOrientation(context)) {
      case 0:
      case 180:
        return new Pair<>(width, height);
    }

    return new Pair<>(height, width);
  }

  /**
   * Device orientation 90 on a back camera mounted at 90 gives 90 + 90 = 180. On a front camera
   * mounted at 270 it gives 90 + 180 + 270 = 540, which ensurePositiveAngle turns into 180.
   */
  public void updateCameraOrientation(int orientation) {
    cameraAngle = getCameraAngle(orientation);
    rotateCameraToAngle(cameraAngle);
  }

  private int getCameraAngle(int orientation) {
    int naturalTargetAngle = findTargetAngleAssumingNaturalAlignment(orientation);
    return applyCameraOffset(naturalTargetAngle);
  }


  /**
   * adds the camera's mounting orientation to the target angle
   * @param naturalTargetAngle ; the angle the image would be at if rotated naturally
   */
  private int applyCameraOffset(int naturalTargetAngle) {
    int cameraAngle;

    // For a front camera turned sideways this already includes the extra 180 degrees from
    // findTargetAngleAssumingNaturalAlignment.
    cameraAngle = naturalTargetAngle;

    // add the camera preview's offset
    cameraAngle += info.orientation;

    // and make sure we've got the right camera angle for that
    cameraAngle = ensurePositiveAngle(cameraAngle);

    return cameraAngle;
  }

  /**
   * adds 180deg of rotation for the front camera when the device is sideways
   * @param orientation ; angle of the device
   * @return ; the device angle with the front camera correction applied
   */
  private int findTargetAngleAssumingNaturalAlignment(int orientation) {
    // we only need 180deg special rotation for the front camera, and lower angles don't need it
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && orientation % 180 != 0) {
      // Only device angles that are not multiples of 180, such as 90 or 270, get the extra turn.
      orientation += 180;
    }

    return orientation;
  }

  /**
   * @param angle ; can be a positive or negative number, or 360
   * @return an angle that represents the same rotation as the input, but on [0, 359]
   */
  private int ensurePositiveAngle(int angle) {
    // For example, -90 becomes 270 and 540 becomes 180.
    return (angle + 360) % 360;
  }

  private void rotateCameraToAngle(int angleInDegrees) {
    // Goes through the state-gated getParameters and setParameters, so nothing happens while
    // CLOSED or RECORDING_VIDEO, or when reading the parameters fails.
    Camera.Parameters params = getParameters();
    if (params != null) {
      params.setRotation(angleInDegrees);
      setParameters(params);
    }
  }

  public int getRotation(){
    return cameraAngle;
  }

  /**
   * Sets the first preference the device supports, in the order given; if none is supported, or
   * the supported list is null, the mode is left unchanged. With preferences
   * ("continuous-picture", "auto") on a device that lists only "auto", "auto" is set.
   */
  public static
  void setFocusModeParameter(Camera.Parameters parameters, String... preferences) {
    List<String> supported_focus_modes = parameters.getSupportedFocusModes();
    if (supported_focus_modes == null) {
      return;
    }
    for (String v : preferences) {
      if (supported_focus_modes.contains(v)) {
        parameters.setFocusMode(v);
        return;
      }
    }
  }

  public static
  void setHiddenParameter(Camera.Parameters params, String values_key, String key, String value) {
    // only set the value if the key exists and the value is listed as possible
    if (params.get(key) == null) {
      return;
    }

    String possible_values_str = params.get(values_key);
    if (possible_values_str == null) {
      return;
    }

    // values_key holds a comma-separated list; the value must match one entry exactly, since
    // entries are not trimmed.
    String[] possible_values = possible_values_str.split(",");
    for (String possible : possible_values) {
      if (possible.equals(value)) {
        params.set(key, value);
        return;
      }
    }
  }
}
